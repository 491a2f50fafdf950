/*
 * Accepts JMX client connections over JMS and answers them. `create` reads the environment and
 * either reuses a connection given through `setConnection` or builds one from a JNDI-looked-up
 * factory. It then opens a session, creates the connect, notification and request destinations,
 * and listens on the connect destination. Each connect message is authenticated; an accepted one
 * gets a generated client id, which is stored with its reply-to destination in
 * `clientDestinations` and returned in a `ConnectionResponseMessage`. Request and notification
 * traffic goes to one `JMXClientHandle`, built on the first `start`, which shares the connection
 * and calls back into `onClientClose`, `revalidateClient` and `isValidClient`. The required call
 * order is `setConnection` (optional), `create`, `start`, then `stop`.
 */
package pelvibex.jmx.connector.impl.jms.server;

import pelvibex.jms.common.FMQI18Nutil;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.common.PelvibexIOException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.util.IdGenerator;
import pelvibex.jmx.connector.ConnectorErrorCodes;
import pelvibex.jmx.connector.IConnectorConstants;
import pelvibex.jmx.connector.impl.IRequestHandler;
import pelvibex.jmx.connector.impl.IServerConnection;
import pelvibex.jmx.connector.impl.IServerConnectionStatusListener;
import pelvibex.jmx.connector.impl.jms.client.JMSDefaultConfiguration;
import pelvibex.jmx.connector.message.ConnectionRequestMessage;
import pelvibex.jmx.connector.message.ConnectionResponseMessage;
import pelvibex.jmx.connector.util.MyPrincipal;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.management.remote.JMXAuthenticator;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;

public class JMSServerConnection implements IServerConnection, IConnectorConstants, MessageListener, ConnectorErrorCodes
{
    /**
     * True when the connection came from `setConnection`; `start` and `stop` then leave starting
     * and closing it to whoever supplied it, and `JMXClientHandle.start` checks the same flag.
     */
    protected boolean m_bExternalJMS;
    IPelvibexLogger m_connectorLogger;
    String m_userName = null;
    String m_password = null;

    /**
     * Environment passed to `create`; it is also handed to the client handle when that is built.
     */
    Hashtable m_envProperties;
    /**
     * if this flag is set then even security credentials specified by user are ignored
     */
    boolean m_bDisableAuthentication = false;

    /**
     * Kept here so a handle built later gets it, and forwarded at once if the handle already
     * exists.
     */
    private IRequestHandler requestHandler;
    private IServerConnectionStatusListener statusListener = null;
    private Destination connectDestination;
    private Destination notificationDestination;
    private Destination requestDestination;
    private ConnectionFactory connectionFactory;
    private Connection connection;
    private Session session;
    private MessageConsumer consumer;
    private MessageProducer producer;
    private IdGenerator idGenerator;
    private JMXAuthenticator authenticator = null;
    /**
     * Maps each generated or revalidated client id to the reply-to destination its messages answer
     * to; entries go on a close message from the client or when registration fails.
     */
    private Hashtable clientDestinations = new Hashtable();
    /**
     * Built lazily by the first `start` and reused by later starts.
     */
    private JMXClientHandle clientHandle;

    public JMSServerConnection()
    {
    }

    public void setRequestHandler(IRequestHandler requestHandler)
    {
        this.requestHandler = requestHandler;
        propagateRequestHandler(requestHandler);
    }

    /**
     * Must come before `create`, because `initJms` only builds its own connection when this field
     * is still null.
     */
    public void setConnection(Connection connection)
    {
        this.connection = connection;
        m_bExternalJMS = true;
    }

    public void disableAuthentication(boolean disableAuthentication)
    {
        this.m_bDisableAuthentication = disableAuthentication;
    }

    /**
     * The logger is created before `initJms` and therefore before any client handle, because
     * `JMXClientHandle` copies `m_connectorLogger` once in its constructor.
     */
    public void create(Hashtable props) throws PelvibexIOException
    {
       JMSDefaultConfiguration.checkDefault(props);
       this.m_envProperties = props;

        // When this key is absent, `authenticate` accepts every sender, with or without
        // credentials.
        authenticator = (JMXAuthenticator) m_envProperties.get("jmx.remote.authenticator");
        m_connectorLogger = createLogger(props);
        initJms(props);
    }

    public void start() throws PelvibexIOException
    {
        try
        {
           // Only a connection this object created is started here; an external one is expected to
           // be started by its owner.
           if(!m_bExternalJMS)
                connection.start();
        }
        catch (JMSException e)
        {
            throw new PelvibexIOException("ERROR START CONNECTION" /*NI18N*/, e);
        }

        // The first start builds, creates and starts the handle; later starts only restart it.
        startClientHandle();
        if (isLoggerEnabled())
            m_connectorLogger.trace("JMS Connector Server started successfully" /*NOI18N*/);
    }


    /**
     * Close messages go out first, while the handle's session and producer are still open.
     * Stopping the handle then closes the shared connection, before this method's own close of a
     * self-made connection.
     */
    public void stop() throws PelvibexIOException
    {
        closeAllClients();
        stopClientHandle();
        try
        {
            if(!m_bExternalJMS)
                connection.close();
        }
        catch (JMSException e)
        {
            throw new PelvibexIOException("ERROR STOP CONNECTION", e);
        }
    }

    public void registerConnectionStatusListener(IServerConnectionStatusListener listener)
    {
        this.statusListener = listener;
    }

    public void closeClient(String clientId) throws PelvibexIOException
    {
        // Unknown ids are ignored; the map entry is kept here and removed only when the client's
        // close message reaches `onClientClose`.
        if (!containsClient(clientId))
            return;
        closeClientDestination(clientId);
    }

    /**
     * Every failure ends in the catch below, so the JMS listener thread keeps running; this
     * includes the `SecurityException` thrown by `handleConnectionRequest`.
     */
    public void onMessage(Message message)
    {
        try
        {
            //authenticate the sender before the message body is read
            if (!authenticate(getStringProperty(message, Context.SECURITY_PRINCIPAL), getStringProperty(message, Context.SECURITY_CREDENTIALS)))
            {
                // A rejected sender gets a negative response (null id, false) when it named a
                // reply-to; otherwise it is dropped silently.
                if (getReplyTo(message) != null)
                    producer.send(getReplyTo(message), createResponseMessage(message, session, new ConnectionResponseMessage(null, false)), DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY, 0);
                return;
            }

            //extract the message object
            Object messageObject = getMessageObject(message);
            if (isLoggerEnabled())
                m_connectorLogger.info(JMSServerConnection.class, "Received_a_request_"/*NOI18N*/, messageObject);
            // Non-object messages and bodies that fail to deserialize arrive here as null and are
            // dropped, and objects of other types fall through unhandled.
            if (messageObject == null)
                return;

            if (messageObject instanceof ConnectionRequestMessage)
                handleConnectionRequest(message, (ConnectionRequestMessage) messageObject);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            if (isLoggerEnabled())
                m_connectorLogger.debug(t);
        }
    }

    /**
     * Also used by `JMXClientHandle` for request replies. The response copies the request's JMS
     * correlation id and its "RequestId" string property, so a request with correlation "c1" and
     * RequestId "7" gets a reply carrying "c1" and "7". A null session yields null.
     */
    public static ObjectMessage createResponseMessage(Message requestMessage, Session session, Serializable responseMessage) throws JMSException
    {
        if (session == null)
            return null;

        ObjectMessage msg = session.createObjectMessage(responseMessage);

        //always mark resposne correlative
        //update the JMS co-relative id if required
        String corrId = requestMessage.getJMSCorrelationID();
        if (corrId != null)
            msg.setJMSCorrelationID(corrId);

        //update the requestId
        if (requestMessage.propertyExists("RequestId"))
            msg.setStringProperty("RequestId", requestMessage.getStringProperty("RequestId"));

        return msg;
    }

    protected boolean isValidClient(String clientId)
    {
        return clientDestinations.containsKey(clientId);
    }

    /**
     * Adds or replaces the entry for a client id that a request presented but the map lacks, using
     * that request's reply-to, and reports it to the listener as opened.
     */
    protected void revalidateClient(String clientId, Destination clientDest)
    {
        clientDestinations.put(clientId, clientDest);
        if (statusListener != null)
            statusListener.clientConnectionOpened(clientId, null);
    }

    boolean isLoggerEnabled()
    {
        return m_connectorLogger != null;
    }

    /**
     * Called by the client handle when a `CloseMessage` arrives; a null id is ignored, and the
     * listener hears of the close even if the id was not registered.
     */
    void onClientClose(String clientId)
    {
        if (clientId == null)
            return;
        if (clientDestinations != null)
            clientDestinations.remove(clientId);
        if (statusListener != null)
            statusListener.clientConnectionClosed(clientId);
    }

    /**
     * Returns null for non-object messages and when `getObject` throws, so callers only need a
     * null check.
     */
    private Object getMessageObject(Message message)
    {
        if (!(message instanceof ObjectMessage))
            return null;
        ObjectMessage objMessage = (ObjectMessage) message;

        Serializable object = null;
        try
        {
            object = objMessage.getObject();
        }
        catch (JMSException e)
        {
            e.printStackTrace();
        }
        return object;
    }

    private boolean containsClient(String clientId)
    {
        if (clientDestinations.containsKey(clientId))
            return true;
        return false;
    }

    /**
     * Authentication is checked again here with the same properties. On failure a negative
     * response is sent if possible and the `SecurityException` is left for `onMessage` to catch. A
     * valid request without a reply-to is not registered, since the new id could not be delivered.
     */
    private void handleConnectionRequest(Message message, ConnectionRequestMessage connectRequest) throws JMSException
    {
        if (isLoggerEnabled())
            m_connectorLogger.info(JMSServerConnection.class, "Handling_connection_request_Message_"/*NOI18N*/, connectRequest);

        if (connectRequest == null)
            return;

        //retreive user name and password
        String userName = getStringProperty(message, Context.SECURITY_PRINCIPAL);
        String password = getStringProperty(message, Context.SECURITY_CREDENTIALS);

        //authenticate the user
        boolean valid = authenticate(userName, password);
        if (isLoggerEnabled())
            m_connectorLogger.info(JMSServerConnection.class, "User_"/*NOI18N*/, userName, valid);
        if (!valid && getReplyTo(message) != null)
            producer.send(getReplyTo(message), createResponseMessage(message, session, new ConnectionResponseMessage(null, false)), DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY, 0);
        if (!valid)  throw new SecurityException(FMQI18Nutil.getL10NMsg(JMSServerConnection.class, "User_" /*NOI18N*/, userName));


        Destination replyTo = getReplyTo(message);
        if (replyTo == null)
            return;
        if (isLoggerEnabled())
            m_connectorLogger.info(JMSServerConnection.class, "Reply_to_destination_"/*NOI18N*/, replyTo);

        registerClient(message, replyTo);
    }

    /**
     * The request handler is set before the handle is started, and the handle shares this object's
     * connection and destinations.
     */
    private void createClientHandle() throws PelvibexIOException
    {
        if (clientHandle == null)
        {
            clientHandle = new JMXClientHandle(this, requestDestination, notificationDestination, connection, m_envProperties);
            clientHandle.create();
            clientHandle.setRequestHandler(requestHandler);
            clientHandle.start();
        }
    }

    /**
     * The entry is stored and the listener told "opened" before the response is sent. If sending
     * throws anything, the entry is removed and the listener told "failed", so the id is never
     * left mapped after a failed reply.
     */
    private void registerClient(Message rawRequest, Destination replyTo)
    {
        String newClientId = generateClientId();
        if (isLoggerEnabled())
            m_connectorLogger.info(JMSServerConnection.class, "ClientId_generated_for_this_client_" /*NOI18N*/, newClientId);
        try
        {
            clientDestinations.put(newClientId, replyTo);
            if (statusListener != null)
                statusListener.clientConnectionOpened(newClientId, null);
            sendConnectResponse(rawRequest, replyTo, newClientId);
        }
        catch (JMSException e)
        {
            clientDestinations.remove(newClientId);
            if (statusListener != null)
                statusListener.clientConnectionFailed(newClientId);
            if (isLoggerEnabled())
                m_connectorLogger.debug(e);
        }
        catch (Throwable t)
        {
            clientDestinations.remove(newClientId);
            if (statusListener != null)
                statusListener.clientConnectionFailed(newClientId);
            //ignore exception
            if (isLoggerEnabled())
                m_connectorLogger.debug(t);
        }
    }

    private void startClientHandle() throws PelvibexIOException
    {
        if (clientHandle == null)
            createClientHandle();
        else
            clientHandle.start();
    }

    /**
     * Handle stop errors are only printed, so `stop` goes on to close the connection.
     */
    private void stopClientHandle() throws PelvibexIOException
    {
        try
        {
            if (clientHandle != null)
                clientHandle.stop();
        }
        catch (PelvibexIOException e)
        {
            e.printStackTrace();
        }
    }

    private void propagateRequestHandler(IRequestHandler requestHandler)
    {
        if (clientHandle != null)
            clientHandle.setRequestHandler(requestHandler);
    }

    /**
     * The factory and the three destination names come from the "JMX_CONNECTION_FACTORY" and
     * "JMX_*_QUEUE_CONST" keys. Credentials come from the JNDI principal and credentials keys and
     * are used only when this object builds the connection itself.
     */
    private void initJms(Hashtable env) throws PelvibexIOException
    {
        //extract credentials, connection factory and queue names
        m_userName = (String)env.get(Context.SECURITY_PRINCIPAL);
        m_password = (String)env.get(Context.SECURITY_CREDENTIALS);
        
        String connectionFactoryName = (String) env.get("JMX_CONNECTION_FACTORY");
        String connectQueueName = (String) env.get("JMX_CONNECT_QUEUE_CONST");
        String notificationQueueName = (String) env.get("JMX_NOTIFICATION_QUEUE_CONST");
        String requestQueueName = (String) env.get("JMX_REQUEST_QUEUE_CONST");

        try
        {
            // The JNDI context is created from the same environment even for an external
            // connection, though only the self-built path performs a lookup.
            InitialContext context = new InitialContext(env);
            if (connection == null)
            {
                connectionFactory = (ConnectionFactory) context.lookup(connectionFactoryName);
                connection = connectionFactory.createConnection(m_userName,m_password);
                // The fixed client id is set only on a self-built connection.
                connection.setClientID("CONNECT_QUEUE_CLIENT_ID"/*NOI18N*/);
                m_bExternalJMS = false;
            }

            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

            // A queue session gets queues with the configured names; any other session gets topics
            // with "_Topic" appended, so a connect name "JMX_CONNECT" becomes topic
            // "JMX_CONNECT_Topic".
            if (session instanceof QueueSession)
            {
                connectDestination = session.createQueue(connectQueueName);
                notificationDestination = session.createQueue(notificationQueueName);
                requestDestination = session.createQueue(requestQueueName);
            }
            else
            {
                connectDestination = session.createTopic(connectQueueName + "_Topic"/*NOI18N*/);
                notificationDestination = session.createTopic(notificationQueueName + "_Topic"/*NOI18N*/);
                requestDestination = session.createTopic(requestQueueName + "_Topic"/*NOI18N*/);
            }

            consumer = session.createConsumer(connectDestination, null);
            consumer.setMessageListener(this);

            // The producer has no destination, so each send names its target, such as a client's
            // reply-to.
            producer = session.createProducer(null);
        }
        catch (JMSException e)
        {
            throw new PelvibexIOException("FAILED TO CREATE JMS OBJECTS", e);
        }
        catch (NamingException e)
        {
            throw new PelvibexIOException("FAILED TO LOOKUP NAMED OBJECTS", e);
        }
    }

    /**
     * A property read error becomes null, which `authenticate` treats as missing credentials when
     * an authenticator is set.
     */
    private String getStringProperty(Message message, String propName)
    {
        try
        {
            return message.getStringProperty(propName);
        }
        catch (JMSException e)
        {
            return null;
        }
    }

    /**
     * A read error is treated as no reply-to.
     */
    private Destination getReplyTo(Message message)
    {
        Destination replyDest = null;
        try
        {
            replyDest = message.getJMSReplyTo();
        }
        catch (JMSException e)
        {
        //return null afterwards
        }
        return replyDest;
    }

    private void sendConnectResponse(Message requestMessage, Destination destination, String clientId) throws JMSException
    {
        if (isLoggerEnabled())
            m_connectorLogger.info(JMSServerConnection.class, "Sending_Connect_response_on_" /*NOI18N*/, destination, clientId);
        if (destination == null)
            return;

        //if the connection request is accepted then the clientId is the message
        ConnectionResponseMessage response = new ConnectionResponseMessage(clientId, true);
        ObjectMessage msg = createResponseMessage(requestMessage, session, response);

        producer.send(destination, msg, DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY, 0);
        if (isLoggerEnabled())
            m_connectorLogger.info(JMSServerConnection.class, "Sent_connect_response_for_clientId_" /*NOI18N*/, clientId);
    }

    /**
     * Sends a `CloseMessage` to the client's recorded destination through the handle; nothing is
     * sent if the handle has not been built yet.
     */
    private void closeClientDestination(String clientId) throws PelvibexIOException
    {
        if (clientDestinations == null)
            return;

        Destination dest = (Destination) clientDestinations.get(clientId);
        if (dest == null)
            return;

        if (clientHandle != null)
            clientHandle.closeClient(dest);
    }

    private String generateClientId()
    {
        return IdGenerator.generate("JMX_CONNECTOR_CLIENT"/*NOI18N*/);
    }

    /**
     * Checks run in this order: the disable flag, then a missing authenticator, then null
     * credentials. The user name becomes a `MyPrincipal` and the password a public credential of a
     * fresh Subject, and a non-null result from the authenticator means accepted. Exceptions
     * thrown by the authenticator reach the caller.
     */
    private boolean authenticate(String userName, String password)
    {
        //authentication switched off
        if(m_bDisableAuthentication)
            return true;

        if (authenticator == null)
            return true;
        if ((userName == null) || (password == null))
            return false;

        MyPrincipal principal = new MyPrincipal(userName);
        Subject credentials = new Subject();
        credentials.getPrincipals().add(principal);
        credentials.getPublicCredentials().add(password);

        Subject authenticateedSubject = authenticator.authenticate(credentials);
        //non-null authenticated subjects implies valid user
        if (authenticateedSubject != null)
            return true;
        return false;
    }

    /**
     * The factory is read from "pelvibex.jmx.connector.logFactory". With no factory, or if
     * `getLogger` fails, the logger stays null and every log call in both classes is skipped
     * through `isLoggerEnabled`.
     */
    private IPelvibexLogger createLogger(Hashtable env)
    {
        IPelvibexLoggerFactory factory = (IPelvibexLoggerFactory) env.get("pelvibex.jmx.connector.logFactory");
        if (factory == null)
            return null;
        try
        {
            return factory.getLogger("Pelvibex.FMQ.Services.ConnectorServer");
        }
        catch (PelvibexException e)
        {
            return null;
        }
    }

    /**
     * `closeClient` does not change the map, so enumerating its keys is not disturbed. The first
     * `PelvibexIOException` ends the loop, and the remaining clients get no close message.
     */
    private void closeAllClients()
    {
        try
        {
            Enumeration clientEnum = clientDestinations.keys();
            while (clientEnum.hasMoreElements())
            {
                String clientId = (String) clientEnum.nextElement();
                closeClient(clientId);
            }
        }
        catch (PelvibexIOException e)
        {
            //ignore
            if (isLoggerEnabled()) m_connectorLogger.debug(e);
        }
    }
}
