package pelvibex.jmx.connector.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Principal;
import java.security.acl.Acl;
import java.util.Collections;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Test;

import pelvibex.container.ComponentRegistry;
import pelvibex.container.ComponentRegistryImpl;
import pelvibex.container.Deployer;
import pelvibex.container.LifecycleManager;

/**
 * Deploys the realm and the RMI connector in-process from a copy of the
 * PelvibexMQ profile and connects with realm credentials.
 */
public class RmiConnectorMBeanTest
{
    private static final String CONNECTOR = "PelvibexMQ.Services:Name=RmiConnector";

    @Test
    public void realmUserReachesTheServerOverRmi() throws Exception
    {
        // Works on a temporary copy, so rewriting Configs.xml below never changes the profiles in
        // the working tree.
        Path home = Files.createTempDirectory("rmi");
        // A relative path, so the test must run with the project root as working directory.
        File profiles = new File("home/fmq/profiles");
        copy(profiles.toPath(), home);
        int port;
        // Port 0 asks for a port that is free now; the socket is closed again so the connector can
        // bind it.
        try (ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        Path configs = home.resolve("PelvibexMQ/conf/Configs.xml");
        // Every RMIServerPort="digits" attribute is rewritten. Without one, the profile's own port
        // stays and the assertion on RMIServerPort fails.
        Files.writeString(configs, Files.readString(configs).replaceAll("RMIServerPort=\"\\d+\"", "RMIServerPort=\"" + port + "\""));

        File profile = home.resolve("PelvibexMQ").toFile();
        // Set before the first deploy and never cleared, so they last for the rest of the JVM.
        System.setProperty("PROFILES_HOME", home.toString());
        System.setProperty("profile.home", profile.getPath());
        System.setProperty("FMQ_CONFIG_PATH", new File(profile, "conf").getPath());
        System.setProperty("FMQ_DB_PATH", new File(profile, "run").getPath());
        System.setProperty("PELVIBEX_HOME", new File("home").getAbsolutePath());

        ComponentRegistryImpl registry = new ComponentRegistryImpl();
        registry.create();
        Deployer deployer = new Deployer();
        LifecycleManager lifecycleManager = new LifecycleManager();
        // The three hand-made components are registered under their own names; the finally block
        // deregisters exactly these names.
        registry.register(new ObjectName(ComponentRegistry.name), registry);
        registry.register(new ObjectName(Deployer.name), deployer);
        registry.register(new ObjectName(LifecycleManager.NAME), lifecycleManager);
        deployer.setLifecycleManager(lifecycleManager);
        deployer.setComponentRegistry(registry);
        try
        {
            // The connector is deployed last, after the realm whose users connectAndDestroy logs
            // in with.
            deployer.deploy(new File(home.toFile(), "container-service.xml"));
            deployer.deploy(new File(profile, "deploy/events-service.xml"));
            deployer.deploy(new File(profile, "deploy/realm-service.xml"));
            deployer.deploy(new File(profile, "deploy/rmiconnector-service.xml"));
            connectAndDestroy(port, registry);
        }
        finally
        {
            // Runs even when a deploy or an assertion fails.
            deployer.undeploy();
            for (String name : new String[]{ComponentRegistry.name, Deployer.name, LifecycleManager.NAME})
                registry.deregister(new ObjectName(name));
            registry.destroy();
        }
    }

    private void connectAndDestroy(int port, ComponentRegistry registry) throws Exception
    {
        // The connector must be bound as "fmq" in the RMI registry on the rewritten port.
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/fmq");
        try (JMXConnector connector = JMXConnectorFactory.connect(url, credentials("admin", "passwd")))
        {
            MBeanServerConnection mbsc = connector.getMBeanServerConnection();
            // The port is boxed to Integer, so the attribute must be an Integer to compare equal.
            assertEquals(port, mbsc.getAttribute(new ObjectName(CONNECTOR), "RMIServerPort"));
            // Keys are upper-cased user names and counts are strings; "1" holds because this is
            // the only open connection.
            assertEquals("1", ((Map) mbsc.getAttribute(new ObjectName(CONNECTOR), "JMXConnectedUsers")).get("ADMIN"));
            ObjectName realm = new ObjectName("PelvibexMQ.Realm:Name=RealmManager");
            String s = String.class.getName();
            assertEquals("ALICE", ((Principal) mbsc.invoke(realm, "createUser", new Object[]{"alice", "pw1"}, new String[]{s, s})).getName());
            assertEquals("DEFAULT", ((Acl) mbsc.invoke(realm, "findAcl", new Object[]{"DEFAULT"}, new String[]{s})).getName());
            // "int" is the primitive type name, matching the autoboxed 8.
            assertEquals("CREATE_PUBLISHER", mbsc.invoke(realm, "findPermission", new Object[]{8}, new String[]{"int"}).toString());
        }
        try
        {
            // Only a SecurityException counts as refused; any other exception fails the test.
            JMXConnectorFactory.connect(url, credentials("admin", "wrong"));
            fail("wrong password accepted");
        }
        catch (SecurityException expected)
        {
        }
        ((RmiConnectorMBean) registry.lookup(new ObjectName(CONNECTOR))).destroyService();
    }

    private static Map credentials(String user, String password)
    {
        // The standard credentials form for JMX over RMI: a two-element array of user name and
        // password.
        return Collections.singletonMap(JMXConnector.CREDENTIALS, new String[]{user, password});
    }

    private static void copy(Path from, Path to) throws Exception
    {
        // Files.walk lists a directory before its contents, so each directory exists before files
        // are copied into it.
        try (var paths = Files.walk(from))
        {
            for (Path p : (Iterable<Path>) paths::iterator)
                Files.copy(p, to.resolve(from.relativize(p).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
