/*
 * Serves requests from connected JMX clients. It opens its own session on the connection shared
 * with `JMSServerConnection` and listens on the request and notification destinations with the
 * same `onMessage`. A `RequestMessage` with a reply-to goes to the request handler, and the
 * `ResponseMessage` is sent back through `JMSServerConnection.createResponseMessage`, so
 * correlation data carries over. A `CloseMessage` makes the server connection drop the sending
 * client, identified by its "clientid" string property. The expected order is construct, `create`,
 * `setRequestHandler`, `start`.
 */
package pelvibex.jmx.connector.impl.jms.server;

import pelvibex.jms.common.PelvibexIOException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.rm.def.ResourceManager;
import pelvibex.jms.rm.def.Resources;
import pelvibex.jmx.connector.ConnectorErrorCodes;
import pelvibex.jmx.connector.impl.IRequestHandler;
import pelvibex.jmx.connector.message.CloseMessage;
import pelvibex.jmx.connector.message.RequestMessage;
import pelvibex.jmx.connector.message.ResponseMessage;

import java.io.Serializable;
import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

public class JMXClientHandle implements MessageListener, ConnectorErrorCodes
{
    private final static Resources resources = ResourceManager.getPackageResources(JMXClientHandle.class);
    private JMSServerConnection serverConnection;
    private IPelvibexLogger logger;

    private IRequestHandler requestHandler;
    private Hashtable env;

    private Connection connection;
    private Session session;
    private MessageProducer producer;
    private MessageConsumer requestConsumer;
    private MessageConsumer notificationConsumer;
    private Destination requestDestination;
    private Destination notificationDestination;

    public JMXClientHandle(JMSServerConnection serverConnection, Destination requestDestination, Destination notificationDestination, Connection connection, Hashtable env)
    {
        this.serverConnection = serverConnection;
        this.env = env;
        // Copied once, so the server connection's logger must already exist when this handle is
        // constructed.
        logger = serverConnection.m_connectorLogger;
        this.requestDestination = requestDestination;
        this.notificationDestination = notificationDestination;
        this.connection = connection;
    }

    public void setRequestHandler(IRequestHandler requestHandler)
    {
        this.requestHandler = requestHandler;
    }

    public void create() throws PelvibexIOException
    {
        initSession();
    }

    /**
     * The shared connection is started only when the server connection built it; an external
     * connection is left as its owner set it.
     */
    public void start() throws PelvibexIOException
    {
        try
        {
            if (!serverConnection.m_bExternalJMS)
            {
                connection.start();
                if (isLoggerEnabled())
                    logger.info(JMXClientHandle.class, "Started_Connection_for_receiving_JMX_client_requests");
            }
        }
        catch (JMSException e)
        {
            throw new PelvibexIOException(JMXClientHandle.class, "ERROR START CONNECTION",
                    "Exception_occured_while_starting_connection", e);
        }
    }

    /**
     * Closes the shared connection whatever `m_bExternalJMS` says, which under JMS also closes
     * this handle's session, consumers and producer. Close errors are ignored.
     */
    public void stop() throws PelvibexIOException
    {
        try
        {
            connection.close();
        }
        catch (JMSException e)
        {

        }
    }

    /**
     * A message whose body is null or not an object is dropped. Client id is read first, so it may
     * be null for requests with no "clientid" property.
     */
    public void onMessage(Message msg)
    {
        //retreive clientId for the message
        String clientId = getClientId(msg);
        if (isLoggerEnabled())
            logger.info(JMXClientHandle.class, "Got_request_for_client_"/*NOI18N*/, clientId);
        //extract the message object
        Object messageObject = getMessageObject(msg);
        if (messageObject == null)
            return;
        if (messageObject instanceof RequestMessage)
            handleRequest(msg, (RequestMessage) messageObject, clientId);

        if (messageObject instanceof CloseMessage)
            handleCloseMessage((CloseMessage) messageObject, clientId);
        if (isLoggerEnabled())
            logger.info(JMXClientHandle.class, "Sent_the_response_for_client_"/*NOI18N*/, clientId);
    }

    boolean isLoggerEnabled()
    {
        return logger != null;
    }

    void destroy() throws PelvibexIOException
    {
        releaseResources();
    }

    /**
     * Only sends the close notice; the server connection's map entry stays until the client
     * answers with its own close.
     */
    void closeClient(Destination destination) throws PelvibexIOException
    {
        sendCloseMessage(destination);
    }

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

    /**
     * Returns null when the property is missing or cannot be read.
     */
    private String getClientId(Message message)
    {
        String sClientId = null;
        try
        {
            sClientId = message.getStringProperty("clientid");
        }
        catch (JMSException e)
        {
            //ignore
        }
        return sClientId;
    }

    private void handleCloseMessage(CloseMessage closeRequest, String clientId)
    {
        if (isLoggerEnabled())
            logger.info(JMXClientHandle.class, "Handling_close_Message_"/*NOI18N*/, closeRequest);

        removeClient(clientId);
    }

    private void removeClient(String clientId)
    {
        serverConnection.onClientClose(clientId);
    }

    /**
     * Both consumers share one session and one listener, so requests and notification-destination
     * messages are handled one at a time on that session.
     */
    private void initSession() throws PelvibexIOException
    {
        try
        {
            if (isLoggerEnabled())
                logger.trace(JMXClientHandle.class, "Connection_created_"/*NOI18N*/);

            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            requestConsumer = session.createConsumer(requestDestination, null);
            notificationConsumer = session.createConsumer(notificationDestination);

            producer = session.createProducer(null);
            requestConsumer.setMessageListener(this);
            notificationConsumer.setMessageListener(this);

        }
        catch (JMSException e)
        {
            throw new PelvibexIOException("FAILED TO CREATE JMS OBJECTS", e);
        }
    }

    /**
     * Listeners are detached before each consumer closes. The first JMSException skips every later
     * close.
     */
    private void releaseResources()
    {
        try
        {
            if (requestConsumer != null)
            {
                requestConsumer.setMessageListener(null);
                requestConsumer.close();
            }
            if (notificationConsumer != null)
            {
                notificationConsumer.setMessageListener(null);
                notificationConsumer.close();
            }
            if (producer != null)
                producer.close();
            if (session != null)
                session.close();
            if (connection != null)
                connection.close();
        }
        catch (JMSException e)
        {
            //ignore
        }
    }

    /**
     * A request is served only if it has a reply-to. A null client id is accepted without
     * registration only when authentication is disabled; otherwise an id missing from the server's
     * map is registered with this reply-to. Any failure, including one from the request handler,
     * is logged and no reply is sent.
     */
    private void handleRequest(Message msg, RequestMessage requestMessage, String clientId)
    {
        if (!isValidRequest(msg, requestMessage))
        {
            if (isLoggerEnabled())
                logger.trace(JMXClientHandle.class, "Warning_Ignoring_invalid_request_"/*NOI18N*/);
            return;
        }

        try
        {
            Destination jmsReplyTo = msg.getJMSReplyTo();

            // anonymous clients are accepted without registration when authentication is disabled
            if (clientId == null && serverConnection.m_bDisableAuthentication){
            } else
                if (!serverConnection.isValidClient(clientId))
                    serverConnection.revalidateClient(clientId, jmsReplyTo);

            ResponseMessage respMsg = requestHandler.serveRequest(requestMessage);

            ObjectMessage finalMsg = JMSServerConnection.createResponseMessage(msg, session, respMsg);

            // The reply is non-persistent, at default priority, with time-to-live 0, which under
            // JMS means it never expires.
            producer.send(jmsReplyTo, finalMsg, DeliveryMode.NON_PERSISTENT,
                    Message.DEFAULT_PRIORITY, 0);
        }
        catch (JMSException e)
        {
            if (isLoggerEnabled())
                logger.debug(e);
        }
        //extra precaution to ensure that server does not fail because of this
        catch (Throwable t)
        {
            if (isLoggerEnabled())
                logger.debug(t);
        }

    }

    /**
     * Valid means only that a reply-to destination is present; a read error counts as invalid.
     */
    private boolean isValidRequest(Message msg, RequestMessage requestMessage)
    {
        try
        {
            if (msg.getJMSReplyTo() != null)
                return true;
        }
        catch (JMSException e)
        {
        }
        return false;
    }

    /**
     * Nothing is sent before `create` has built the session and producer. The close message uses
     * the producer's default delivery settings, and send errors are ignored.
     */
    private void sendCloseMessage(Destination destination)
    {
        if (session == null)
            return;
        if (producer == null)
            return;

        try
        {
            CloseMessage closeMessage = new CloseMessage();
            ObjectMessage message = session.createObjectMessage(closeMessage);
            producer.send(destination, message);
        }
        catch (JMSException e)
        {
            //ignore
        }
    }
}
