/*
 * Deploys realm components in-process the way the deployer would: each is registered in a
 * ComponentRegistryImpl, given the test loggers and a configuration manager, wired to its
 * dependencies by name, then created and started. The started and names lists are kept
 * newest-first and in step, so stop(n) tears down the most recently deployed components and
 * undeploy drains both after each test. Tests drive the principal and ACL managers through their
 * resources, stop and redeploy them, and check that users, groups, passwords and ACLs survive or
 * refresh as expected. The @Before step runs first because it sets the system properties and the
 * Configs.xml the components read.
 */
package pelvibex.jms.realm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import pelvibex.container.ComponentRegistry;
import pelvibex.container.ComponentRegistryImpl;
import pelvibex.jms.cfgmgr.IConfigurationManager;
import pelvibex.jms.cfgmgr.def2.ConfigManager;
import pelvibex.jms.cm.SocketReadHandlerTest;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.def.CacheServiceMBean;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.RuntimeMBean;
import pelvibex.jms.realm.acl.AclManager;
import pelvibex.jms.realm.principal.PrincipalManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.management.ObjectName;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file (def), caching and rdbms realms as their deploy files name them, on a copy of the
 * PelvibexMQ profile's conf folder: configs from Configs.xml and the descriptors' defaults,
 * statement files from the folder, stores under a temporary FMQ_DB_PATH.
 */
public class StoreRealmTest
{
    /**
     * Domain and key prefix shared by every realm ObjectName below; each realm component name is
     * appended to it.
     */
    static final String REALM = "PelvibexMQ.Realm:Name=";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ComponentRegistryImpl registry = new ComponentRegistryImpl();
    /**
     * Components in reverse start order; index 0 is the last deployed, which is why the ACL
     * manager is read at 0 and the principal manager at 1.
     */
    private final List<ComponentMBean> started = new ArrayList<ComponentMBean>();
    /**
     * ObjectNames kept at the same indexes as started, so stop deregisters the name that belongs
     * to the component it stops.
     */
    private final List<ObjectName> names = new ArrayList<ObjectName>();
    /**
     * Set in profile; the proxy reads it only when a method is called, so it can still be null
     * when the field initializer below builds the proxy.
     */
    private ConfigManager m_configs;

    /**
     * Every IConfigurationManager method is answered by loadDMI on the first two arguments, so
     * only calls shaped like (type name, ObjectName) get a meaningful answer from the copied
     * Configs.xml.
     */
    private final IConfigurationManager configs = (IConfigurationManager) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] {IConfigurationManager.class},
            (proxy, method, args) -> m_configs.loadDMI((String) args[0], (ObjectName) args[1], false));

    @Before
    public void profile() throws Exception
    {
        // The source path is relative, so the test must run with the project root as working
        // directory; copies keep edits and stores away from the checked-in profile.
        Path conf = tmp.newFolder("conf").toPath();
        for (String name : new String[] {"Configs.xml", "realm-principal.sql.properties", "realm-acl.sql.properties"})
            Files.copy(new File("home/fmq/profiles/PelvibexMQ/conf", name).toPath(), conf.resolve(name));
        Path configsXml = conf.resolve("Configs.xml");
        // Adds two principal manager configs before the closing tag: the cached one with
        // RefreshTime 300, shorter than the cache test's 400 ms sleep, and the authenticating one
        // with a long refresh but EveryTimeAuthenticate set.
        Files.writeString(configsXml, Files.readString(configsXml).replace("</Container>",
            "<PrincipalManagerConfig ObjectName=\"" + REALM + "CachedPrincipalManager,type=config\" RefreshTime=\"300\"/>"
            + "<PrincipalManagerConfig ObjectName=\"" + REALM + "AuthenticatingPrincipalManager,type=config\""
            + " RefreshTime=\"60000\" EveryTimeAuthenticate=\"true\"/></Container>"));
        // Stores go under a fresh run folder for each test, so data from one test is not seen by
        // the next; the rdbms test checks a file under it.
        System.setProperty("FMQ_DB_PATH", tmp.newFolder("run").getAbsolutePath());
        System.setProperty("FMQ_CONFIG_PATH", conf.toString());
        // Built after both properties are set, with its path pointing at the copied folder.
        m_configs = new ConfigManager();
        m_configs.setConfigPath(conf.toString());
        m_configs.createService();
        // The registry registers itself under ComponentRegistry.name; undeploy reverses this after
        // the components are gone.
        registry.create();
        registry.register(new ObjectName(ComponentRegistry.name), registry);
    }

    @After
    public void undeploy() throws Exception
    {
        // Stops one at a time, newest first, so each component goes down before the ones it was
        // wired to.
        while (!started.isEmpty())
            stop(1);
        registry.deregister(new ObjectName(ComponentRegistry.name));
        registry.destroy();
    }

    /** registers, joins and starts a component as the deployer does with a deploy file's mbean entry */
    private <T extends ComponentMBean> T deploy(T component, String name, String... depends) throws Exception
    {
        // Registration comes first, mirroring the deployer; creation and start happen only after
        // the dependencies are set.
        registry.register(new ObjectName(name), component);
        component.setM_logFactory(SocketReadHandlerTest.LOGGERS);
        // The proxy is written by reflection into m_configurationManager, a field declared on
        // RuntimeMBean that every component subclass inherits.
        Field field = RuntimeMBean.class.getDeclaredField("m_configurationManager");
        field.setAccessible(true);
        field.set(component, configs);
        // depends holds setter-suffix and ObjectName pairs: ("Cache", "PelvibexMQ:Name=Cache")
        // calls setCache(new ObjectName("PelvibexMQ:Name=Cache")); an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < depends.length; i += 2)
            component.getClass().getMethod("set" + depends[i], ObjectName.class).invoke(component, new ObjectName(depends[i + 1]));
        component.internalCreate();
        component.internalStart();
        // Prepended so started.get(0) is always the newest component.
        started.add(0, component);
        names.add(0, new ObjectName(name));
        return component;
    }

    private void stop(int count) throws Exception
    {
        for (int i = 0; i < count; i++)
        {
            // remove(0) takes the newest; asking to stop more than were started throws
            // IndexOutOfBoundsException.
            ComponentMBean component = started.remove(0);
            component.internalStop();
            component.internalDestroy();
            // Pairs with started.remove(0) because deploy prepends to both lists.
            registry.deregister(names.remove(0));
        }
    }

    /**
     * A component whose resource is not a PrincipalManager makes this cast throw
     * ClassCastException.
     */
    private static PrincipalManager principals(ComponentMBean component)
    {
        return (PrincipalManager) component.getResource();
    }

    /**
     * Four components in dependency order: a shared cache, an ACL cache, the principal manager on
     * the shared cache, then the ACL manager on the ACL cache and the principal manager; stop(4)
     * undoes exactly this set.
     */
    private void deployFileRealm() throws Exception
    {
        deploy(new CacheServiceMBean(), "PelvibexMQ:Name=Cache");
        deploy(new CacheServiceMBean(), REALM + "AclCache");
        deploy(new pelvibex.jms.realm.principal.def.PrincipalManagerServiceMBean(), REALM + "PrincipalManager",
               "Cache", "PelvibexMQ:Name=Cache");
        deploy(new pelvibex.jms.realm.acl.def.AclManagerServiceMBean(), REALM + "AclManager",
               "Cache", REALM + "AclCache", "PrincipalManager", REALM + "PrincipalManager");
    }

    /**
     * Two components and no caches, the ACL manager depending only on the principal manager;
     * stop(2) undoes this set.
     */
    private void deployRdbmsRealm() throws Exception
    {
        deploy(new pelvibex.jms.realm.principal.rdbms.PrincipalManagerServiceMBean(), REALM + "PrincipalManager");
        deploy(new pelvibex.jms.realm.acl.rdbms.AclManagerServiceMBean(), REALM + "AclManager",
               "PrincipalManager", REALM + "PrincipalManager");
    }

    /** creates alice in devs and the named ACL granting her a permission; the realm's components are the last two started */
    private void createAliceAndAcl(String aclName) throws Exception
    {
        PrincipalManager users = principals(started.get(1));
        AclManager acls = (AclManager) started.get(0).getResource();
        // admin/passwd must already exist in each realm's store; admin later owns the ACL.
        assertTrue(users.authenticateUser("admin", "passwd"));
        Principal alice = users.createUser("alice", "pw1", true);
        assertTrue(users.authenticateUser("alice", "pw1"));
        assertFalse(users.authenticateUser("alice", "pw2"));
        Group devs = users.createGroup("devs");
        assertTrue(devs.addMember(alice));
        Principal admin = users.getUser("admin");
        // admin is both the ACL owner and the caller passed to addEntry, which is the owner check
        // java.security.acl.Acl.addEntry makes.
        Acl acl = acls.addAcl(aclName, admin);
        AclEntry entry = acls.createAclEntry();
        entry.setPrincipal(alice);
        entry.addPermission(acls.getPermission(SecurityPermissions.CREATE_QUEUE_SENDER));
        acl.addEntry(admin, entry);
        // The ACL is only persisted when written back with setACL after the entry is added.
        assertTrue(acls.setACL(aclName, acl));
    }

    private void assertAliceAndAcl(String aclName) throws Exception
    {
        PrincipalManager users = principals(started.get(1));
        AclManager acls = (AclManager) started.get(0).getResource();
        assertTrue(users.authenticateUser("alice", "pw1"));
        assertTrue(users.getGroup("devs").isMember(users.getUser("alice")));
        // The message lists alice's groups so a failure shows what was found.
        assertTrue(Collections.list(users.getGroupsForPrincipal("alice")).toString(),
                   Collections.list(users.getGroupsForPrincipal("alice")).contains(users.getGroup("devs")));
        AclEntry read = (AclEntry) acls.getAcl(aclName).entries().nextElement();
        // The stored principal name comes back upper-cased: "alice" is read as "ALICE".
        assertEquals("ALICE", read.getPrincipal().getName());
        // Permissions are compared by their toString forms, not by equals.
        assertEquals(acls.getPermission(SecurityPermissions.CREATE_QUEUE_SENDER).toString(),
                     read.permissions().nextElement().toString());
    }

    @Test
    public void fileRealmKeepsUsersGroupsAndAclsOverARestart() throws Exception
    {
        deployFileRealm();
        createAliceAndAcl("q1");
        // Stops all four realm components, then redeploys over the same store folder so the
        // asserts read persisted data.
        stop(4);
        deployFileRealm();
        assertAliceAndAcl("q1");
    }

    @Test
    public void fileRealmRemovesAPrincipalFromAllAclsOnlyWhileStarted() throws Exception
    {
        deployFileRealm();
        createAliceAndAcl("q1");
        AclManager acls = (AclManager) started.get(0).getResource();
        // q1's only entry named alice, so removing her from all ACLs leaves it empty.
        acls.removePrincipalFromAllACLs("alice");
        assertFalse(acls.getAcl("q1").entries().hasMoreElements());
        // Stops only the ACL manager, the newest; the reference still held must then refuse the
        // call with PelvibexException.
        stop(1);
        try
        {
            acls.removePrincipalFromAllACLs("alice");
            fail("a stopped manager removed the principal");
        }
        catch (PelvibexException e)
        {
        }
    }

    @Test
    public void fileRealmKeepsAnAclWithANonAsciiNameOverARestart() throws Exception
    {
        // Skipped on platforms whose default charset is not UTF-8.
        Assume.assumeTrue(Charset.defaultCharset().equals(StandardCharsets.UTF_8));
        deployFileRealm();
        // The name is q followed by e-acute.
        createAliceAndAcl("q\u00e9");
        stop(4);
        deployFileRealm();
        assertAliceAndAcl("q\u00e9");
    }

    @Test
    public void fileRealmKeepsAUserWithANonAsciiNameOverARestart() throws Exception
    {
        Assume.assumeTrue(Charset.defaultCharset().equals(StandardCharsets.UTF_8));
        deployFileRealm();
        // The user name contains o-umlaut; authenticating after the redeploy shows it came back
        // from the store intact.
        principals(started.get(1)).createUser("j\u00f6rg", "pw1", true);
        stop(4);
        deployFileRealm();
        assertTrue(principals(started.get(1)).authenticateUser("j\u00f6rg", "pw1"));
    }

    @Test
    public void fileRealmStoresAPasswordChangedAsGivenAsItStoresAUserCreatedWithIt() throws Exception
    {
        deployFileRealm();
        // Cast to the file realm implementation for getPrincipal, whose results assertArrayEquals
        // compares.
        pelvibex.jms.realm.principal.def.PrincipalManagerImpl users =
                (pelvibex.jms.realm.principal.def.PrincipalManagerImpl) principals(started.get(1));
        users.createUser("bob", "pw2", false);
        users.createUser("carol", "pw1", false);
        assertTrue(users.changePassword("carol", "pw2", false));
        // bob created with pw2 and carol changed to pw2 must store identical values, so both paths
        // turn a password into the same stored form.
        assertArrayEquals(users.getPrincipal("bob"), users.getPrincipal("carol"));
    }

    @Test
    public void rdbmsRealmCreatesItsTablesAndKeepsUsersGroupsAndAclsOverARestart() throws Exception
    {
        deployRdbmsRealm();
        createAliceAndAcl("q1");
        // With both rdbms components stopped, the script file must exist under FMQ_DB_PATH,
        // showing the database was written to disk there.
        stop(2);
        assertTrue(new File(System.getProperty("FMQ_DB_PATH"), "RDBMS/SDB.script").exists());
        deployRdbmsRealm();
        assertAliceAndAcl("q1");
    }

    @Test
    public void cacheAnswersFromItsCacheUntilItsRefresh() throws Exception
    {
        deploy(new CacheServiceMBean(), "PelvibexMQ:Name=Cache");
        // A store principal manager on the cache, then a caching one whose fallback is that store,
        // using the cached config with RefreshTime 300.
        PrincipalManager store = principals(deploy(new pelvibex.jms.realm.principal.def.PrincipalManagerServiceMBean(),
                REALM + "StorePrincipalManager", "Cache", "PelvibexMQ:Name=Cache"));
        PrincipalManager cached = principals(deploy(new pelvibex.jms.realm.principal.cache.PrincipalManagerServiceMBean(),
                REALM + "CachedPrincipalManager", "FallbackPrincipalManager", REALM + "StorePrincipalManager"));
        cached.createUser("bob", "pw1", true);
        assertTrue(cached.authenticateUser("bob", "pw1"));
        // Changing bob's password directly in the store bypasses the cache, so until its refresh
        // the cache still accepts pw1 and rejects pw2.
        assertTrue(store.changePassword("bob", "pw2", true));
        assertTrue(cached.authenticateUser("bob", "pw1"));
        assertFalse(cached.authenticateUser("bob", "pw2"));
        // Sleeps past the cached manager's refresh time of 300; after it the cache answers with
        // the store's pw2.
        Thread.sleep(400);
        assertTrue(cached.authenticateUser("bob", "pw2"));
        assertFalse(cached.authenticateUser("bob", "pw1"));

        // Stops only the cached manager; the store keeps running with bob at pw2.
        stop(1);
        // This variant refreshes only every 60000 but has EveryTimeAuthenticate set, so a password
        // changed in the store is accepted at once.
        cached = principals(deploy(new pelvibex.jms.realm.principal.cache.PrincipalManagerServiceMBean(),
                REALM + "AuthenticatingPrincipalManager", "FallbackPrincipalManager", REALM + "StorePrincipalManager"));
        assertTrue(cached.authenticateUser("bob", "pw2"));
        assertTrue(store.changePassword("bob", "pw3", true));
        assertTrue(cached.authenticateUser("bob", "pw3"));
    }
}
