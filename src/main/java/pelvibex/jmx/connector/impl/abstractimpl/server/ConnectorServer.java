/*
 * Runs a JMX connector server on top of a server connection obtained from the environment map.
 * Under one lock, start builds an object reader/writer, a class loader, a server configuration, a
 * notification buffer and a request handler. It then wires the handler into the connection and
 * registers itself for client events before starting the connection. Connection callbacks add or
 * remove clients on the handler or close failing clients, and stop shuts down the connection,
 * handler and buffer. The logger and forwarder must be set before start, since only start passes
 * them on.
 */
package pelvibex.jmx.connector.impl.abstractimpl.server;

import pelvibex.jms.common.PelvibexIOException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jmx.connector.ConnectorErrorCodes;
import pelvibex.jmx.connector.IConnectorConstants;
import pelvibex.jmx.connector.impl.IServerConnection;
import pelvibex.jmx.connector.impl.IServerConnectionStatusListener;
import pelvibex.jmx.connector.impl.abstractimpl.ObjectReaderWriter;
import pelvibex.jmx.connector.impl.abstractimpl.server.config.ServerConfiguration;
import pelvibex.jmx.connector.util.ConfigLoader;

import java.io.IOException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.MBeanServerForwarder;
import javax.security.auth.Subject;

public class ConnectorServer extends JMXConnectorServer implements IConnectorConstants, IServerConnectionStatusListener, ConnectorErrorCodes
{
    /**
     * Static, so start, stop and isActive are serialized across every instance in the JVM, not
     * just per object.
     */
    private static final Object lock = new Object();
    protected MBeanServerForwarder m_mbeanForwarder;
    protected JMXServiceURL m_address;

    IPelvibexLogger m_loggerCS;
    // 1 = close pending, 2 = open, 3 = closed
    private transient int state;
    private IServerConnection serverConnection;
    private transient MBeanServer mbeanServer;
    private RequestHandler requestHandler;
    private ObjectReaderWriter objectReaderWriter;
    private ClassLoader classLoader;
    private Hashtable attributes;
    private NotificationBuffer notificationBuffer;
    private ServerConfiguration serverConfiguration;

    public ConnectorServer()
    {
        this(null);
    }

    public ConnectorServer(Map env)
    {
        this(env, null);
    }

    /**
     * Copying env into a Hashtable detaches it from the caller's map and throws
     * NullPointerException on any null key or value. No MBeanServer is attached here, so start
     * fails unless getMBeanServer yields one by then.
     */
    public ConnectorServer(Map env, JMXServiceURL url)
    {
        m_address = url;
        attributes = (env == null) ? new Hashtable() : new Hashtable(env);
    }

    public ConnectorServer(Map env, JMXServiceURL url, MBeanServer mbs)
    {
        super(mbs);
        m_address = url;
        attributes = (env == null) ? new Hashtable() : new Hashtable(env);
    }

    public JMXServiceURL getAddress()
    {
        return m_address;
    }

    /**
     * A read-only view backed by the live table, not a snapshot.
     */
    public Map getAttributes()
    {
        return Collections.unmodifiableMap(attributes);
    }

    public boolean isActive()
    {
        // Only state 2 counts as active; the initial 0, pending 1 and closed 3 all report false.
        synchronized(lock)
        {
            if (state == 2)
            {
                return true;
            }
            return false;
        }
    }

    public void setLogger(IPelvibexLogger logger)
    {
        m_loggerCS = logger;
    }

    /**
     * Only stores the forwarder, accepts null and never throws. It takes effect only through the
     * RequestHandler built by the next start.
     */
    @Override
    public void setMBeanServerForwarder(MBeanServerForwarder mbf) throws IllegalArgumentException
    {
        m_mbeanForwarder = mbf;
    }

    public void start() throws IOException
    {
        synchronized(lock)
        {
            // Only a running server returns early; a stopped one (state 3) runs the full setup
            // again with new components.
            if (state == 2)
            {
                return;
            }

            mbeanServer = getMBeanServer();
            if (mbeanServer == null)
            {
                throw new PelvibexIOException(ConnectorServer.class, "CONNECTOR NOT ATTACHED TO MBEAN SEREVR", "Connector_is_not_attached_with_MBean_server");
            }

            // Each step below feeds a later one: the class loader and configuration must exist
            // before the buffer and handler, and the handler takes the buffer.
            objectReaderWriter = new ObjectReaderWriter();

            try {
                classLoader = ConfigLoader.resolveServerClassLoader(mbeanServer, attributes);
            }
            catch (InstanceNotFoundException infe)
            {
                throw new PelvibexIOException(ConnectorServer.class, "Instance_of_MBean_whose_classLoader_was_requestetd_is_not_registered");
            }

            //create server configuration
            serverConfiguration = ConfigLoader.getServerConfiguration(attributes);

            //initialize notification buffer
            notificationBuffer = new NotificationBuffer(
                    mbeanServer,
                    serverConfiguration,
                    objectReaderWriter,
                    m_loggerCS);

            //initialize request handler
            requestHandler = new RequestHandler(
                    mbeanServer,
                    notificationBuffer,
                    objectReaderWriter,
                    classLoader,
                    m_loggerCS,
                    m_mbeanForwarder
            );

            ///get the server connection
            serverConnection = ConfigLoader.getServerConnection(attributes);

            //set the request handler
            serverConnection.setRequestHandler(requestHandler);

            ///set the server to listen for client connection events
            serverConnection.registerConnectionStatusListener(this);

            ///start the connection
            serverConnection.create(attributes);
            // The handler and this listener are attached before the connection starts, so client
            // events arriving afterwards find requestHandler set.
            serverConnection.start();

            // Set only after every step has succeeded. If any step throws, state keeps its old
            // value and a later start repeats the whole setup.
            state = 2;
        }
    }

    public void stop() throws IOException
    {
        synchronized(lock)
        {
            // A pending close is only marked closed; no teardown happens on this path.
            if(state == 1)
            {
                state = 3;
                return;
            }

            if(state == 3)
            {
                throw new PelvibexIOException("ALREADY STOPPED");
            }

            // Marked closed before teardown, so a second stop throws even if the steps below fail
            // partway.
            state = 3;
            // Errors from stopping the connection are swallowed, so the handler and buffer below
            // are still released.
            try
            {
                serverConnection.stop();
            }
            catch(Exception e)
            {
            }

            // Null when no start got far enough to build these.
            if(requestHandler != null)
            {
                requestHandler.terminate();
            }

            if(notificationBuffer != null)
            {
                notificationBuffer.dispose();
            }
        }
    }

    public void clientConnectionOpened(String clientId, Subject subject)
    {
        // Not guarded by the lock; this relies on start having set requestHandler before the
        // connection can report any clients.
        requestHandler.addClient(clientId, subject);
    }

    public void clientConnectionClosed(String clientId)
    {
        requestHandler.removeClient(clientId);
    }

    public void clientConnectionFailed(String clientId)
    {
        try
        {
            // Closing errors are ignored, and this path does not itself remove the client from the
            // request handler.
            serverConnection.closeClient(clientId);
        } catch (Exception e)
        {
        }
    }

    public void connectionFailed()
    {
    }

    public void onException(String clientId, Exception exception)
    {
        // Handled the same way as a failed client connection: the client is closed and any error
        // during closing is ignored.
        try
        {
            ///close connection with the client
            serverConnection.closeClient(clientId);
        } catch (Exception e)
        {
        }
    }
}
