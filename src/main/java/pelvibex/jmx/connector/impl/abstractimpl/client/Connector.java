/*
 * Abstract client-side JMX connector built on a client connection taken from the environment.
 * connect moves it from initialized to connected: it loads the class loader, connection and
 * configuration through ConfigLoader, opens the connection and creates a notification dispatcher.
 * close moves it to closed and tears down the connection, every MBeanServerConnection handed out,
 * and the dispatcher. State changes run under a static lock shared by all instances. The
 * connection reports status back through the listener callbacks, which become
 * JMXConnectionNotifications with increasing sequence numbers for registered connection listeners.
 */
package pelvibex.jmx.connector.impl.abstractimpl.client;

import pelvibex.jms.common.FMQI18Nutil;
import pelvibex.jmx.connector.IConnectorConstants;
import pelvibex.jmx.connector.impl.IClientConnection;
import pelvibex.jmx.connector.impl.IClientConnectionStatusListener;
import pelvibex.jmx.connector.impl.abstractimpl.ObjectReaderWriter;
import pelvibex.jmx.connector.impl.abstractimpl.client.config.ClientConfiguration;
import pelvibex.jmx.connector.util.ConfigLoader;
import pelvibex.jmx.connector.util.SmartHashtable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

public abstract class Connector implements JMXConnector, IClientConnectionStatusListener, IConnectorConstants
{
    /**
     * Static, so connect, close and checkConnected are serialized across every Connector instance,
     * not just within this one.
     */
    private static final Object lock = new Object();

    /**
     * Environment built from the constructor map and extended by connect; ConfigLoader reads the
     * class loader, connection and configuration from it.
     */
    protected Hashtable                     m_env;

    // 1 = initialized, 2 = connected, 3 = closed
    private transient int                    state = 1;

    private IClientConnection                       connection;
    private ClassLoader                             classLoader;
    private ObjectReaderWriter                      objectReaderWriter;
    /**
     * Sequence number for connection notifications; it starts at 1 and is incremented after each
     * send.
     */
    private transient long                           seqNo;
    private final NotificationBroadcasterSupport broadcaster;
    private NotificationDispatcher notificationDispatcher;
    private ClientConfiguration clientConfiguration;
    private JMXServiceURL serviceURL;
    /**
     * Every MBeanServerConnectionImpl handed out is kept here so close can terminate it; the list
     * is cleared on close.
     */
    private ArrayList mbeanServerConnections;

    public Connector()
    {
        this(null);
    }

    public Connector(Map environment)
    {
        this(environment, null);
    }

    public Connector(Map environment, JMXServiceURL serviceURL)
    {
        m_env = new SmartHashtable(environment);
        this.serviceURL = serviceURL;
        broadcaster = new NotificationBroadcasterSupport();
        seqNo = 1;
        state = 1;
        mbeanServerConnections = new ArrayList();
    }

    public String getConnectionId() throws IOException
    {
        checkConnected();
        return connection.getConnectionId();
    }

    /**
     * Does not check state; call after connect, because connection, dispatcher, configuration,
     * reader/writer and class loader are only set there.
     */
    public MBeanServerConnection getMBeanServerConnection()
    {
        MBeanServerConnectionImpl mbeanServerConnectionImpl = new MBeanServerConnectionImpl(connection, notificationDispatcher, this, clientConfiguration, objectReaderWriter, classLoader);
        mbeanServerConnections.add(mbeanServerConnectionImpl);
        return mbeanServerConnectionImpl;
    }

    /**
     * Same as the no-argument form, but the result carries the given subject, and this overload
     * does not pass the connector itself.
     */
    public MBeanServerConnection getMBeanServerConnection(Subject subject) {
        MBeanServerConnectionImpl mbeanServerConnectionImpl = new MBeanServerConnectionImpl(connection, notificationDispatcher, clientConfiguration, objectReaderWriter, classLoader, subject);
        mbeanServerConnections.add(mbeanServerConnectionImpl);
        return mbeanServerConnectionImpl;
    }

    public JMXServiceURL getConnectURL()
    {
        return serviceURL;
    }

    public void connect() throws IOException
    {
        connect((Map) null);
    }

    /**
     * The map given here is merged into m_env before anything is loaded, so its keys override
     * those from the constructor. Calling again while connected does nothing, and calling after
     * close throws.
     */
    public void connect(java.util.Map environment) throws java.io.IOException
    {
        synchronized(lock) {
            switch(state) {
                case 1:
                    if(null != environment) m_env.putAll(environment);
                    classLoader = ConfigLoader.getClassLoader(m_env);
                    objectReaderWriter = new ObjectReaderWriter();
                    connection = ConfigLoader.getClientConnection(m_env);
                    // Throws while state is still 1, so connect can be retried with a different
                    // environment.
                    if(null == connection)
                        throw new IllegalArgumentException(FMQI18Nutil.getL10NMsg(Connector.class,"IConnection_is_not_provided_in_environment"));
                    // Registered before connection.connect so that status callbacks fired while
                    // the connection opens already reach this connector.
                    connection.registerConnectionStatusListener(this);
                    clientConfiguration = ConfigLoader.getClientConfiguration(m_env);
                    connection.connect(m_env);
                    notificationDispatcher = new NotificationDispatcher(connection, clientConfiguration, objectReaderWriter, this, classLoader, m_env);
                    // Reached only if connection.connect and dispatcher creation succeed; if
                    // either throws, state stays 1.
                    state = 2;
                    return;
                case 2:
                    return;
                case 3:
                    throw new IOException(FMQI18Nutil.getL10NMsg(Connector.class,"Connection_has_been_closed"));
            }
            // Reached only for a state outside 1 to 3.
            throw new IOException(FMQI18Nutil.getL10NMsg(Connector.class,"Bad_state_in_BasicConnector"));
        }
    }

    public void close() throws IOException
    {
        // The public close always uses mode 2, so the client connection is closed as well.
        close(2);
    }

    public void addConnectionNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
    {
        if (listener == null)
            throw new NullPointerException("listener");
        broadcaster.addNotificationListener(listener, filter, handback);
    }

    public void removeConnectionNotificationListener(NotificationListener listener) throws ListenerNotFoundException
    {
        if (listener == null)
            throw new NullPointerException("listener");
        broadcaster.removeNotificationListener(listener);
    }

    public void removeConnectionNotificationListener(NotificationListener l, NotificationFilter f, Object h) throws ListenerNotFoundException
    {
        if (l == null)
            throw new NullPointerException("listener");
        broadcaster.removeNotificationListener(l, f, h);
    }
    
    /**
     * A connection error closes the connector fully; any failure from close, including the error
     * for an already closed connector, is swallowed.
     */
    public void onException(Exception ex)
    {
        try
        {
            close(2);
        }
        catch(Exception exx)
        {

        }
    }

    /**
     * Each status callback becomes a JMXConnectionNotification of the matching type for connection
     * listeners.
     */
    public void connectionOpened()
    {
        sendNotification(JMXConnectionNotification.OPENED, "Connection has been opened");
    }

    public void connectionClosed()
    {
        sendNotification(JMXConnectionNotification.CLOSED, "Connection has been closed");
    }

    public void connectionFailed()
    {
        sendNotification(JMXConnectionNotification.FAILED, "Connection has failed");
    }

    // termMode 2 also closes the underlying client connection
    protected void close(int termMode) throws java.io.IOException
    {
        // Holds only the latest failure, so a dispatcher failure replaces an earlier connection
        // close failure.
        Exception err = null;

        synchronized(lock) {
            // A second close fails; closing a connector that never connected only marks it closed.
            if(state == 3)
                throw new IOException(FMQI18Nutil.getL10NMsg(Connector.class,"Connection_Already_terminated"));

            if(state == 1) {
                state = 3;
                return;
            }

            // Set before teardown so the connector counts as closed even if a later step fails.
            state = 3;
            if (termMode == 2)
            {
                try
                {
                    connection.close();
                }
                catch (Exception ex)
                {
                    err = ex;
                }
            }

            // Each MBeanServerConnectionImpl is terminated before the dispatcher is.
            for(int i = 0; i < mbeanServerConnections.size(); i++)
            {
                ((MBeanServerConnectionImpl) mbeanServerConnections.get(i)).terminate();
            }
            
        	mbeanServerConnections.clear();

            try
            {
                notificationDispatcher.terminate();
            }
            catch (Exception ex)
            {
                err = ex;
            }
        }

        // Thrown outside the lock, after all teardown steps have run, wrapping only the last
        // error.
        if(null != err)
            throw new IOException(FMQI18Nutil.getL10NMsg(Connector.class,"Exception_while_closing_connection", err));
    }

    protected void sendNotification(String type, String msg)
    {
        // The connection id stays null when no connection has been loaded yet; seqNo++ gives each
        // notification the next number, 1, 2, 3 and so on.
        String connectionId = null;
        if(null != connection)
            connectionId = connection.getConnectionId();
        JMXConnectionNotification notif = new JMXConnectionNotification(type, this, connectionId, seqNo++, msg, null);
        broadcaster.sendNotification(notif);
    }

    protected void sendNotification(String type, String msg, Object userData)
    {
        String connectionId = null;
        if(null != connection)
            connectionId = connection.getConnectionId();
        JMXConnectionNotification notif = new JMXConnectionNotification(type, this, connectionId, seqNo++, msg, userData);
        broadcaster.sendNotification(notif);
    }

    /**
     * Only state 2 passes, so both a fresh connector and a closed one throw here.
     */
    protected void checkConnected() throws IOException
    {
        synchronized(lock) {
            if(state != 2)
                throw new IOException(FMQI18Nutil.getL10NMsg(Connector.class,"Connector_is_not_connected"));
        }
    }
}
