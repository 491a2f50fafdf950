/*
 * Runs the LDAP principal and ACL managers, and the ldap2 principal manager, against an external
 * LDAP server whose URL comes from PELVIBEX_TEST_LDAP_URL; each test is skipped when it is unset.
 * The @Before step writes a Configs.xml with three configs pointing at that URL, and config()
 * loads one by type and name, after which each test configures, creates and starts its manager
 * directly, with no registry. One test routes the connection through a local forwarding proxy that
 * can cut it, to check failure and reconnect, and the last starts the broker through fmq.sh and
 * reads its log.
 */
package pelvibex.jms.realm.principal.ldap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.util.Collections;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.directory.InitialDirContext;

import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pelvibex.jms.cfgmgr.def2.ConfigManager;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.log.none.NullLogger;
import pelvibex.jms.realm.SecurityPermissions;
import pelvibex.jms.realm.acl.ldap.AclManagerImpl;
import pelvibex.jms.realm.acl.ldap.config.AclManagerConfig;
import pelvibex.jms.util.timer.JMSTimer;

/**
 * The LDAP realms against the slapd that .ci/run starts (its URL in PELVIBEX_TEST_LDAP_URL),
 * configured as the defaults of their descriptors.
 */
public class LdapRealmTest
{
    /**
     * Base DN under which the test entries live and the lookup URL is built.
     */
    static final String BASE = "dc=pelvibex,dc=test";
    static final String ROOT = "cn=admin," + BASE;

    /**
     * Hands out Log4J loggers by name but a NullLogger for every Pelvibex logger, with no trace
     * levels and no components.
     */
    public static final IPelvibexLoggerFactory LOGGERS = new IPelvibexLoggerFactory()
    {
        public Logger getLog4JLogger(String name) { return Logger.getLogger(name); }
        public IPelvibexLogger getLogger(String name) { return new NullLogger(); }
        public void setTraceLevel(String name, int level) { }
        public void setTraceLevel(int level) { }
        public Hashtable getAllComponents() { return new Hashtable(); }
        public int getLevelForComponent(String name) { return 0; }
    };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConfigManager m_configs;
    private String m_url;

    @Before
    public void configsPointAtTheTestServer() throws Exception
    {
        // Kept in m_url for the tests that build their own URLs and configs from it.
        String url = m_url = System.getenv("PELVIBEX_TEST_LDAP_URL");
        // Skips rather than fails each test when the variable is missing.
        assumeTrue("no test LDAP server (bash .ci/run starts one)", url != null);
        // Ldap and Acl get only the URL; Ldap2 also gets LdapPollInterval 60000, the interval the
        // timer test checks for a registered timer.
        Files.writeString(tmp.newFile("Configs.xml").toPath(),
            "<Container xmlns=\"http://pelvibex.com/types/common\">"
            + "<PrincipalManagerConfig ObjectName=\"Test.Realm:Name=Ldap,type=config\" LdapProviderUrl=\"" + url + "\"/>"
            + "<AclManagerConfig ObjectName=\"Test.Realm:Name=Acl,type=config\" LdapProviderUrl=\"" + url + "\"/>"
            + "<PrincipalManagerConfig ObjectName=\"Test.Realm:Name=Ldap2,type=config\" LdapProviderUrl=\"" + url
            + "\" LdapPollInterval=\"60000\"/></Container>");
        m_configs = new ConfigManager();
        // The temporary folder root holds Configs.xml, so it is the config path.
        m_configs.setConfigPath(tmp.getRoot().getPath());
        m_configs.createService();
    }

    private IConfig config(Class type, String name) throws Exception
    {
        // Looks up by the type's class name and the ObjectName Test.Realm:Name=<name>, for example
        // ("Ldap") asks for Test.Realm:Name=Ldap.
        return m_configs.loadDMI(type.getName(), new ObjectName("Test.Realm:Name=" + name), false);
    }

    @Test
    public void usersGroupsAndAclsLiveInTheDirectory() throws Exception
    {
        // Each manager in this file goes through setLogger, configure, create and start in that
        // order.
        pelvibex.jms.realm.principal.ldap.PrincipalManagerImpl users = new pelvibex.jms.realm.principal.ldap.PrincipalManagerImpl();
        users.setLogger(LOGGERS);
        users.configure(config(pelvibex.jms.realm.principal.ldap.config.PrincipalManagerConfig.class, "Ldap"));
        users.create();
        users.start();
        // admin/passwd must already exist in the directory.
        assertTrue(users.authenticateUser("admin", "passwd"));
        Principal alice = users.createUser("alice", "pw1", false);
        assertTrue(users.authenticateUser("alice", "pw1"));
        assertFalse(users.authenticateUser("alice", "pw2"));
        // An empty password must be rejected, since an LDAP simple bind with an empty password is
        // treated as anonymous and would succeed.
        assertFalse("an empty password binds anonymously", users.authenticateUser("alice", ""));

        users.createGroup("devs");
        // Membership is added on one getGroup result and checked on another, so the change has to
        // reach the directory rather than stay on one object.
        assertTrue(users.getGroup("devs").addMember(alice));
        Group devs = users.getGroup("devs");
        assertTrue(devs.isMember(alice));
        assertTrue(Collections.list(users.getGroupsForPrincipal("alice")).contains(devs));

        AclManagerImpl acls = new AclManagerImpl();
        acls.setLogger(LOGGERS);
        // The ACL manager is given this principal manager before it is configured and created.
        acls.setPrincipalManager(users);
        acls.configure(config(AclManagerConfig.class, "Acl"));
        acls.create();
        acls.start();
        Acl acl = acls.addAcl("q1", users.getUser("admin"));
        AclEntry entry = acls.createAclEntry();
        entry.setPrincipal(alice);
        entry.addPermission(acls.getPermission(SecurityPermissions.CREATE_QUEUE_SENDER));
        acl.addEntry(users.getUser("admin"), entry);
        assertTrue(acls.setACL("q1", acl));

        // ACL names come back upper-cased: "q1" is listed as "Q1".
        assertEquals(Collections.singletonList("Q1"), Collections.list(acls.getAclNames()));
        AclEntry read = (AclEntry) acls.getAcl("q1").entries().nextElement();
        assertEquals("ALICE", read.getPrincipal().getName());
        assertEquals(acls.getPermission(SecurityPermissions.CREATE_QUEUE_SENDER).toString(),
                     read.permissions().nextElement().toString());
        try
        {
            // Deleting a principal still named by ACL Q1 must fail with PRINCIPAL_BOUND; the
            // AssertionError is not a PelvibexException, so the catch below lets it through.
            acls.deletePrincipal("alice");
            throw new AssertionError("alice is named by ACL Q1");
        }
        catch (pelvibex.jms.common.PelvibexException e)
        {
            assertEquals("PRINCIPAL_BOUND", e.getErrorCode());
        }
        // Cleanup in dependency order, ACL, then group, then user; && stops at the first call that
        // returns false.
        assertTrue(acls.removeACL("q1") && users.deleteGroup("devs") && users.deleteUser("alice"));
        assertFalse(users.authenticateUser("alice", "pw1"));
    }

    @Test
    public void aMembershipCheckFailsWhenTheConnectionDropsThenReconnects() throws Exception
    {
        // The proxy forwards to the host and port of the real server's URL.
        URI server = new URI(m_url);
        AtomicBoolean drop = new AtomicBoolean();
        // Port 0 picks a free loopback port; closing the socket at the end of the try makes accept
        // throw, which ends the accept loop.
        try (ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()))
        {
            Thread accepting = new Thread(() -> {
                try
                {
                    while (true)
                    {
                        // Each accepted client gets its own upstream connection and two pump
                        // threads, one per direction.
                        Socket client = proxy.accept(), upstream = new Socket(server.getHost(), server.getPort());
                        new Thread(() -> {
                            try
                            {
                                byte[] buffer = new byte[8192];
                                // read returns -1 at end of stream, so the loop ends when the
                                // client closes its side.
                                for (int n; (n = client.getInputStream().read(buffer)) > 0; )
                                {
                                    // compareAndSet clears the flag, so only the first client
                                    // message after drop.set(true) closes both sockets; the write
                                    // that follows then throws and ends this pump.
                                    if (drop.compareAndSet(true, false))
                                    {
                                        client.close();
                                        upstream.close();
                                    }
                                    upstream.getOutputStream().write(buffer, 0, n);
                                }
                            }
                            catch (Exception e) { }
                        }).start();
                        new Thread(() -> {
                            // Copies server replies back to the client until either side closes.
                            try { upstream.getInputStream().transferTo(client.getOutputStream()); }
                            catch (Exception e) { }
                        }).start();
                    }
                }
                catch (Exception e) { }
            });
            accepting.start();
            pelvibex.jms.realm.principal.ldap.config.PrincipalManagerConfig config = (pelvibex.jms.realm.principal.ldap.config.PrincipalManagerConfig)
                config(pelvibex.jms.realm.principal.ldap.config.PrincipalManagerConfig.class, "Ldap");
            // Points the manager at the proxy's port instead of the server itself.
            config.setLdapProviderUrl("ldap://127.0.0.1:" + proxy.getLocalPort());
            pelvibex.jms.realm.principal.ldap.PrincipalManagerImpl users = new pelvibex.jms.realm.principal.ldap.PrincipalManagerImpl();
            users.setLogger(LOGGERS);
            users.configure(config);
            users.create();
            users.start();
            Principal dave = users.createUser("dave", "pw4", false);
            users.createGroup("ops");
            try
            {
                assertTrue(users.getGroup("ops").addMember(dave));
                // Reaches the private m_ldapManager and its getUserInGrp(group, user) by
                // reflection to run one membership check directly.
                Field field = users.getClass().getDeclaredField("m_ldapManager");
                field.setAccessible(true);
                Method check = field.getType().getMethod("getUserInGrp", String.class, String.class);
                check.setAccessible(true);
                assertEquals(true, check.invoke(field.get(users), "ops", "dave"));
                // Arms the proxy so the next request cuts the connection in the middle of a check.
                drop.set(true);
                try
                {
                    check.invoke(field.get(users), "ops", "dave");
                    throw new AssertionError("a check across the dropped connection answered");
                }
                catch (InvocationTargetException e)
                {
                    // The failure reaches the caller wrapped in InvocationTargetException, with
                    // error code LDAP_GRP_FOR_USER_ERR.
                    assertEquals("LDAP_GRP_FOR_USER_ERR", ((pelvibex.jms.common.PelvibexException) e.getCause()).getErrorCode());
                }
                // The same call succeeds right after, so the manager must reconnect after a
                // dropped connection.
                assertEquals(true, check.invoke(field.get(users), "ops", "dave"));
            }
            finally
            {
                // Removes dave and ops even when an assert fails, so reruns against the same
                // server start clean.
                users.deleteGroup("ops");
                users.deleteUser("dave");
            }
        }
    }

    @Test
    public void ldap2WithAPollIntervalRegistersItsTimer() throws Exception
    {
        JMSTimer timer = new JMSTimer();
        // This PrincipalManagerImpl is the ldap2 class of this package, unlike the ldap classes
        // named in full above.
        PrincipalManagerImpl users = new PrincipalManagerImpl();
        try
        {
            users.setLogger(LOGGERS);
            users.configure(config(pelvibex.jms.realm.principal.ldap2.config.PrincipalManagerConfig.class, "Ldap2"));
            // The timer is swapped in before create, and the next assert shows create has
            // registered a timer on it.
            users.m_ldapManager.setTimerService(() -> timer);
            users.create();
            assertFalse(timer.allTimersUnregistered());
            Hashtable<String, Object> env = new Hashtable<>();
            // A plain JNDI lookup below BASE checks that an entry cn=LDAPFailoverObject exists
            // after create.
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, m_url + "/" + BASE);
            assertEquals("cn=LDAPFailoverObject," + BASE, new InitialDirContext(env).lookup("cn=LDAPFailoverObject"));
            users.start();
            users.createUser("bob", "pw3", false);
            assertTrue(users.authenticateUser("bob", "pw3"));
            users.deleteUser("bob");
        }
        finally
        {
            // Cancels the timer whether or not the test passed.
            timer.cancel();
        }
    }

    @Test
    public void fmqShDeploysTheLdap2RealmFile() throws Exception
    {
        // Copies the whole home tree so the profile can be edited; Files.walk visits a directory
        // before its contents, so each directory is created before its files are copied.
        Path home = tmp.getRoot().toPath().resolve("home");
        try (Stream<Path> files = Files.walk(Paths.get("home")))
        {
            for (Path p : (Iterable<Path>) files::iterator)
                Files.copy(p, home.resolve(Paths.get("home").relativize(p).toString()));
        }
        Path profile = home.resolve("fmq/profiles/PelvibexMQ");
        // Deploys only the events, jms and ldap2 realm files.
        Files.writeString(profile.resolve("deploy/Deploy.xml"),
            "<deploy>events-service.xml, jms-service.xml, realm-ldap2-service.xml</deploy>");
        Path configs = profile.resolve("conf/Configs.xml");
        // Adds the realm's configs for the test server, the principal manager polling every 1000.
        Files.writeString(configs, Files.readString(configs).replace("</Container>",
            "<PrincipalManagerConfig ObjectName=\"PelvibexMQ.Realm:Name=PrincipalManager,type=config\" LdapProviderUrl=\""
            + m_url + "\" LdapPollInterval=\"1000\"/><AclManagerConfig ObjectName=\"PelvibexMQ.Realm:Name=AclManager,type=config\""
            + " LdapProviderUrl=\"" + m_url + "\"/></Container>"));
        File out = tmp.newFile("out.txt");
        ProcessBuilder pb = new ProcessBuilder("sh", home.resolve("fmq/bin/fmq.sh").toString());
        pb.environment().put("PELVIBEX_BUILD", new File("target").getAbsolutePath());
        pb.environment().remove("PELVIBEX_HOME");
        // Output and errors go to out.txt; after 120 seconds the process is killed and whatever it
        // logged is read.
        Process p = pb.redirectErrorStream(true).redirectOutput(out).start();
        if (!p.waitFor(120, TimeUnit.SECONDS))
            p.destroyForcibly();
        String log = Files.readString(out.toPath());
        // The licence message marks a point in the log; both realm components must report STARTED
        // before it, and indexOf > 0 needs each line to be found after the log's first character.
        int licence = log.indexOf("No licensed component deployed");
        assertTrue(log, licence > 0);
        for (String name : new String[] {"PrincipalManager", "AclManager"})
        {
            int started = log.indexOf("state STARTED for component PelvibexMQ.Realm:Name=" + name + "\n");
            assertTrue(name + " not started:\n" + log, started > 0 && started < licence);
        }
    }
}
