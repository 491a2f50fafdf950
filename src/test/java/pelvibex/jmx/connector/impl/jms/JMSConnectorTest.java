/*
 * Runs a JMX connector server over JMS queues once for the whole class, with a Counter MBean
 * registered in the platform MBean server. The server and the clients share the broker settings
 * from jndi(); client() adds the client connection, user admin and a password, then merges
 * client.conf. The authenticator accepts only admin with the public credential "pw". The tests
 * cover attribute reads, invoke, notification delivery with handback, listener removal, use after
 * close, a wrong password and a config key that is not accepted.
 */
package pelvibex.jmx.connector.impl.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.AttributeChangeNotification;
import javax.management.AttributeNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnector;
import javax.security.auth.Subject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import pelvibex.jmx.connector.impl.jms.client.JMSClientConnection;
import pelvibex.jmx.connector.impl.jms.client.JMSConnector;
import pelvibex.jmx.connector.impl.jms.server.JMSConnectorServer;
import pelvibex.jmx.connector.impl.jms.server.JMSServerConnection;
import pelvibex.jmx.connector.util.ConfigLoader;

/**
 * JMX over JMS queues of an in-VM ActiveMQ broker.
 */
public class JMSConnectorTest
{
    /**
     * Standard MBean pattern: Counter implements CounterMBean, giving it a read-only Value
     * attribute and an increment operation.
     */
    public interface CounterMBean
    {
        int getValue();

        void increment();
    }

    public static class Counter extends NotificationBroadcasterSupport implements CounterMBean
    {
        /**
         * Starts at 0 and is shared by all tests, as the MBean is registered once per class; only
         * one test increments it.
         */
        private int m_value;

        public int getValue()
        {
            return m_value;
        }

        public void increment()
        {
            m_value++;
            // The sequence number is the new value and the timestamp 0; old and new values are
            // m_value - 1 and m_value.
            sendNotification(new AttributeChangeNotification(this, m_value, 0, "incremented", "Value", "int", m_value - 1, m_value));
        }
    }

    private static final String NAME = "test:type=Counter";
    private static JMSConnectorServer s_server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // Unregistered in stopServer so the name is free again in the shared platform server.
        mbs.registerMBean(new Counter(), new ObjectName(NAME));
        Hashtable env = jndi();
        env.put("jmx.remote.message.connection.server", new JMSServerConnection());
        // Credentials arrive as a Subject. The first principal must be named admin and the public
        // credentials must contain "pw", otherwise null is returned; a subject with no principals
        // makes next() throw.
        env.put("jmx.remote.authenticator", (JMXAuthenticator) credentials -> {
            Subject subject = (Subject) credentials;
            Principal user = subject.getPrincipals().iterator().next();
            return "admin".equals(user.getName()) && subject.getPublicCredentials().contains("pw") ? subject : null;
        });
        s_server = new JMSConnectorServer(env, null, mbs);
        s_server.start();
        assertTrue(s_server.isActive());
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        s_server.stop();
        ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(NAME));
    }

    @Test
    public void clientReachesMBeansAndNotifications() throws Exception
    {
        JMXConnector connector = new JMSConnector(client("pw"));
        connector.connect();
        MBeanServerConnection mbsc = connector.getMBeanServerConnection();
        ObjectName name = new ObjectName(NAME);

        // Reads 0 on the fresh counter, since increment is only invoked later in this test.
        assertEquals(0, mbsc.getAttribute(name, "Value"));
        try
        {
            mbsc.getAttribute(name, "Missing");
            fail("unknown attribute read");
        }
        catch (AttributeNotFoundException expected)
        {
        }

        BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
        // Records each notification with its handback; the blocking queue lets the test wait for
        // delivery from another thread.
        NotificationListener listener = (n, handback) -> received.add(new Object[]{n, handback});
        mbsc.addNotificationListener(name, listener, null, "handback");
        mbsc.invoke(name, "increment", null, null);
        // Waits up to 10 seconds; if nothing arrives, got is null and the next line fails with a
        // NullPointerException.
        Object[] got = received.poll(10, TimeUnit.SECONDS);
        assertEquals(1, ((AttributeChangeNotification) got[0]).getNewValue());
        assertEquals("handback", got[1]);

        // A new but equal ObjectName still finds the listener; removing it a second time must
        // throw ListenerNotFoundException.
        mbsc.removeNotificationListener(new ObjectName(NAME), listener);
        try
        {
            mbsc.removeNotificationListener(name, listener);
            fail("listener removed twice");
        }
        catch (ListenerNotFoundException expected)
        {
        }
        // Once the connector is closed, calls on the connection obtained earlier must throw
        // IOException.
        connector.close();
        try
        {
            mbsc.getMBeanCount();
            fail("closed connection served");
        }
        catch (IOException expected)
        {
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception
    {
        try
        {
            new JMSConnector(client("wrong")).connect();
            fail("wrong password accepted");
        }
        catch (IOException e)
        {
            assertEquals("client_not_accepted_by_the_server,_please_check_username_and_password", e.getMessage());
        }
    }

    @Test
    public void configFileWithUnknownKeyIsRefused() throws Exception
    {
        try
        {
            ConfigLoader.enhanceEnvFrmConfigFile(jndi(), resource("badkey.conf"));
            fail("unknown key accepted");
        }
        catch (IOException e)
        {
            assertEquals("Bad_key_name_at_line {2, " + resource("badkey.conf") + "}", e.getMessage());
        }
    }

    /**
     * The client environment: broker settings, client connection, user admin and the given
     * password, then enhanced from client.conf.
     */
    private static Map client(String password) throws IOException
    {
        Hashtable env = jndi();
        env.put("jmx.remote.message.connection", new JMSClientConnection());
        env.put("java.naming.security.principal", "admin");
        env.put("java.naming.security.credentials", password);
        return ConfigLoader.enhanceEnvFrmConfigFile(env, resource("client.conf"));
    }

    private static String resource(String name)
    {
        // Resolved next to this class in its package; a missing resource makes getResource return
        // null and getPath throw.
        return JMSConnectorTest.class.getResource(name).getPath();
    }

    private static Hashtable jndi()
    {
        Hashtable env = new Hashtable();
        env.put("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        env.put("java.naming.provider.url", "vm://jmx?broker.persistent=false&broker.useJmx=false");
        env.put("connectionFactoryNames", "primaryQCF");
        env.put("queue.JMX_CONNECT_QUEUE", "JMX_CONNECT_QUEUE");
        env.put("queue.JMX_SERVICE_QUEUE", "JMX_SERVICE_QUEUE");
        env.put("trustAllPackages", "true");
        return env;
    }
}
