/*
 * Deploys the XML realm against a private component registry and MBean server, with an event
 * manager whose notifications are collected into events. The configuration manager is a dynamic
 * proxy that builds each config from a class name and sets its path to "realm". FMQ_DB_PATH points
 * at a temporary folder whose realm subfolder holds a copy of the profile's acl.xml. startRealm
 * registers and starts the principal and ACL managers but only creates the realm manager, so each
 * test starts it itself. Started components are kept newest first, so teardown destroys them in
 * reverse start order.
 */
package pelvibex.jms.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelvibex.fw.events.def.ExEventManagerServiceMBean;

import pelvibex.container.ComponentRegistry;
import pelvibex.container.ComponentRegistryImpl;
import pelvibex.jms.cfgmgr.IConfigurationManager;
import pelvibex.jms.cm.SocketReadHandlerTest;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.events.system.JMSGroupEvent;
import pelvibex.jms.events.system.JMSRealmEvent;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.realm.principal.PrincipalManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The xml realm of the PelvibexMQ profile (realm-service.xml) set up as the deployer sets it up:
 * registered, given the logger factory, the config provider and its dependencies, created, started.
 */
public class XmlRealmTest
{
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so every test starts from
     * the copied acl.xml alone.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ComponentRegistryImpl registry = new ComponentRegistryImpl();
    private final MBeanServer server = MBeanServerFactory.createMBeanServer();
    /**
     * Components whose internalCreate and internalStart ran, newest at index 0; stopRealm takes
     * entries from the front, and undeploy destroys whatever is left in that order.
     */
    private final List<ComponentMBean> started = new ArrayList<ComponentMBean>();
    /**
     * Every notification from the event manager, in arrival order; the restart test reads indexes
     * 0 and 2.
     */
    private final List<Notification> events = Collections.synchronizedList(new ArrayList<Notification>());
    /**
     * Replaced by each startRealm call, so after a restart it refers to the new instance.
     */
    private RealmManagerServiceMBean realm;

    /**
     * Whatever method is called on the proxy, args[0] is taken as a class name, and a new instance
     * is made with its no-argument constructor.
     */
    private final IConfigurationManager configs = (IConfigurationManager) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] {IConfigurationManager.class}, (proxy, method, args) -> {
                Object config = Class.forName((String) args[0]).getDeclaredConstructor().newInstance();
                try
                {
                    // Configs without a setPath(String) method are returned as they are.
                    config.getClass().getMethod("setPath", String.class).invoke(config, "realm");
                } catch (NoSuchMethodException e)
                {
                }
                return config;
            });

    @Before
    public void deploy() throws Exception
    {
        // Set before any component is registered or created, so all of them see the temporary
        // folder.
        System.setProperty("FMQ_DB_PATH", tmp.getRoot().getAbsolutePath());
        File realmDir = tmp.newFolder("realm");
        // The source path is relative to the working directory, so the test must run from the
        // project root; if the file is missing, the copy throws and every test errors.
        Files.copy(new File("home/fmq/profiles/PelvibexMQ/conf/realm/acl.xml").toPath(), new File(realmDir, "acl.xml").toPath());
        // The registry is created and bound to the server, and registers itself under
        // ComponentRegistry.name before any other component registers.
        registry.create();
        registry.setServer(server);
        registry.register(new ObjectName(ComponentRegistry.name), registry);
        ExEventManagerServiceMBean eventManager = register(new ExEventManagerServiceMBean(), "PelvibexMQ.Events:Name=EventManager");
        // No filter and no handback, so every notification the event manager sends is recorded.
        eventManager.addNotificationListener((n, handback) -> events.add(n), null, null);
        startRealm();
    }

    /**
     * Order matters: the principal manager is registered first so the ACL manager and realm can be
     * wired to it by name. After this runs, started holds the ACL manager at index 0, the
     * principal manager at 1 and the event manager at 2.
     */
    private void startRealm() throws Exception
    {
        pelvibex.jms.realm.principal.xml.PrincipalManagerServiceMBean principals =
                register(new pelvibex.jms.realm.principal.xml.PrincipalManagerServiceMBean(), "PelvibexMQ.Realm:Name=PrincipalManager");
        pelvibex.jms.realm.acl.xml.AclManagerServiceMBean acls =
                register(new pelvibex.jms.realm.acl.xml.AclManagerServiceMBean(), "PelvibexMQ.Realm:Name=AclManager");
        acls.setPrincipalManager(new ObjectName("PelvibexMQ.Realm:Name=PrincipalManager"));
        realm = register(new RealmManagerServiceMBean(), "PelvibexMQ.Realm:Name=RealmManager");
        realm.setPrincipalManager(new ObjectName("PelvibexMQ.Realm:Name=PrincipalManager"));
        realm.setAclManager(new ObjectName("PelvibexMQ.Realm:Name=AclManager"));
        realm.setResourceEventManager(new ObjectName("PelvibexMQ.Events:Name=EventManager"));
        for (ComponentMBean component : new ComponentMBean[] {principals, acls})
            start(component);
        realm.internalCreate();
    }

    /**
     * Registers the component, then gives it the logger factory and the proxy configs. Only the
     * event manager is also created and started here, which places it at the back of started,
     * behind the realm components.
     */
    private <T extends ComponentMBean> T register(T component, String name) throws Exception
    {
        registry.register(new ObjectName(name), component);
        component.setM_logFactory(SocketReadHandlerTest.LOGGERS);
        setConfigs(component);
        if (component instanceof ExEventManagerServiceMBean)
        {
            ((ExEventManagerServiceMBean) component).setLoggerName("Pelvibex.FMQ.Events");
            start(component);
        }
        return component;
    }

    private void setConfigs(ComponentMBean component) throws Exception
    {
        // The field is declared on RuntimeMBean, so it is looked up there and opened with
        // setAccessible; a component's own class would not expose it through getDeclaredField.
        java.lang.reflect.Field field = pelvibex.jms.jmx.RuntimeMBean.class.getDeclaredField("m_configurationManager");
        field.setAccessible(true);
        field.set(component, configs);
    }

    private void start(ComponentMBean component) throws Exception
    {
        component.internalCreate();
        component.internalStart();
        // Inserting at the front keeps the newest component first for reverse-order teardown.
        started.add(0, component);
    }

    /**
     * The realm is destroyed first, since it is not in started. The two newest started entries are
     * the ACL manager, then the principal manager, and the names array lists them in that same
     * order so each deregistration matches what was destroyed. The event manager stays running.
     */
    private void stopRealm() throws Exception
    {
        realm.internalDestroy();
        registry.deregister(new ObjectName("PelvibexMQ.Realm:Name=RealmManager"));
        for (String name : new String[] {"AclManager", "PrincipalManager"})
        {
            started.remove(0).internalDestroy();
            registry.deregister(new ObjectName("PelvibexMQ.Realm:Name=" + name));
        }
    }

    /**
     * The realm is destroyed on its own because start never added it to started; then the
     * remaining components go down newest first.
     */
    @After
    public void undeploy() throws Exception
    {
        realm.internalDestroy();
        for (ComponentMBean component : started)
            component.internalDestroy();
        registry.deregister(new ObjectName(ComponentRegistry.name));
        registry.destroy();
        MBeanServerFactory.releaseMBeanServer(server);
    }

    /**
     * deploy only creates the realm, so any operation must fail with a message containing
     * NOT_STARTED.
     */
    @Test
    public void operationBeforeStartIsRefused() throws Exception
    {
        try
        {
            realm.authenticateUser("admin", "passwd");
            fail("authenticated before start");
        } catch (PelvibexException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("NOT_STARTED"));
        }
    }

    @Test
    public void usersGroupsAndAclsAsAnAdministratorUsesThem() throws Exception
    {
        realm.internalStart();
        assertTrue(realm.authenticateUser("admin", "passwd"));
        // Names come back upper-cased: "alice" is returned as "ALICE".
        assertEquals("ALICE", realm.createUser("alice", "pw1").getName());
        assertTrue(realm.authenticateUser("alice", "pw1"));
        assertFalse(realm.authenticateUser("alice", "wrong"));
        assertTrue(realm.changePasswd("alice", "pw1", "pw2"));
        assertTrue(realm.authenticateUser("alice", "pw2"));

        realm.createGroup("devs");
        assertTrue(realm.addMember("devs", "alice"));
        // listMembers yields a map whose toString shows alice under the key User1.
        assertEquals("{User1=ALICE}", realm.listMembers("devs").toString());
        assertTrue(realm.listAllUsers().containsValue("ALICE"));

        assertTrue(realm.setACL("alice", "DEFAULT", "CREATE_QUEUE_SENDER"));
        try
        {
            // The realm refuses to delete a user while the DEFAULT ACL names it, and reports
            // PRINCIPAL_BOUND.
            realm.deleteUser("alice");
            fail("deleted a user an ACL names");
        } catch (PelvibexException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("PRINCIPAL_BOUND"));
        }

        // Exactly three events by this point; only the first (the user creation, status true) and
        // the third (alice added to a group) are inspected.
        assertEquals(3, events.size());
        JMSRealmEvent created = (JMSRealmEvent) events.get(0);
        assertEquals("alice", created.getRealmName());
        assertEquals("User", created.getType());
        assertTrue(created.isStatus());
        JMSGroupEvent added = (JMSGroupEvent) events.get(2);
        assertEquals("alice", added.getUserName());

        // Fresh principal, ACL and realm managers are built over the same folder, so the checks
        // below only pass if the password, the membership and the ACL entry were saved and read
        // back.
        stopRealm();
        startRealm();
        realm.internalStart();
        assertTrue(realm.authenticateUser("alice", "pw2"));
        assertEquals("{User1=ALICE}", realm.listMembers("devs").toString());
        Acl acl = realm.findAcl("DEFAULT");
        List<String> principals = new ArrayList<String>();
        for (Enumeration entries = acl.entries(); entries.hasMoreElements(); )
            principals.add(((AclEntry) entries.nextElement()).getPrincipal().getName());
        assertTrue(principals.toString(), principals.contains("ALICE"));
    }

    @Test
    public void aclStillListsAndSavesAfterAUserItNamesIsDeleted() throws Exception
    {
        realm.internalStart();
        realm.createUser("bob", "pw1");
        assertTrue(realm.setACL("bob", "DEFAULT", "CREATE_QUEUE_SENDER"));
        // started.get(1) is the principal manager, given startRealm's order. Deleting through it
        // directly returns true, unlike realm.deleteUser, which refuses in the other test.
        assertTrue(((PrincipalManager) started.get(1).getResource()).deleteUser("bob"));
        List<String> principals = new ArrayList<String>();
        for (Enumeration entries = realm.findAcl("DEFAULT").entries(); entries.hasMoreElements(); )
            principals.add(((AclEntry) entries.nextElement()).getPrincipal().getName());
        // Once bob is gone, the DEFAULT ACL must still enumerate, and without BOB.
        assertFalse(principals.toString(), principals.contains("BOB"));
        realm.createUser("carol", "pw1");
        // A later setACL on the same ACL must still succeed after the deletion.
        assertTrue(realm.setACL("carol", "DEFAULT", "CREATE_QUEUE_SENDER"));
    }
}
