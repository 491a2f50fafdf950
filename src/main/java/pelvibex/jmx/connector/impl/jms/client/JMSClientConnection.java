/*
 * Runs the client side of a JMX connector over JMS queues. connect fills in default settings and
 * looks up a queue connection factory and three queues through JNDI. It then opens one connection
 * and one session, and performs a credential handshake on the connect queue that yields the client
 * id. After that, request wraps each RequestMessage in an ObjectMessage, sends it through one of
 * two long-lived requestors, and unwraps the ResponseMessage from the reply. The connected flag,
 * the JMS objects and the optional status listener are shared by connect, request, close and the
 * JMS exception callback, and releaseResources tears the JMS objects down and nulls them.
 */
package pelvibex.jmx.connector.impl.jms.client;

import pelvibex.jms.common.FMQI18Nutil;
import pelvibex.jms.common.PelvibexIOException;
import pelvibex.jmx.connector.IConnectorConstants;
import pelvibex.jmx.connector.TRACE;
import pelvibex.jmx.connector.impl.IClientConnection;
import pelvibex.jmx.connector.impl.IClientConnectionStatusListener;
import pelvibex.jmx.connector.message.CloseMessage;
import pelvibex.jmx.connector.message.ConnectionRequestMessage;
import pelvibex.jmx.connector.message.ConnectionResponseMessage;
import pelvibex.jmx.connector.message.MBeanServerRequestMessage;
import pelvibex.jmx.connector.message.NotificationRequestMessage;
import pelvibex.jmx.connector.message.RequestMessage;
import pelvibex.jmx.connector.message.ResponseMessage;
import pelvibex.jmx.connector.util.ConfigLoader;

import java.io.Serializable;
import java.util.Hashtable;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class JMSClientConnection
        implements IClientConnection,
        ExceptionListener, IConnectorConstants, TRACE {
    Logger LOGGER = Logger.getLogger(JMSClientConnection.class.getPackage().getName());

    private Queue connectQueue;
    private Queue requestQueue;
    private Queue notificationQueue;
    private QueueConnection connection;
    private QueueSession session;
    /**
     * Long-lived requestors built once per connection on the shared session, each with its own
     * temporary reply queue; notification requests use the first, MBean server requests and the
     * close notice use the second.
     */
    private PelvibexJMXRequestor notificationRequestor;
    private PelvibexJMXRequestor mbeanRequestor;
    /**
     * Connection id from the server's accepted handshake reply; null until the first successful
     * connect, then stamped as the clientid property on every outgoing request.
     */
    private String clientId;
    private IClientConnectionStatusListener statusListener = null;
    /**
     * True only between a successful openConnection and the next markDisconnected or onException;
     * connect uses it to ignore repeated calls, and request refuses to send while it is false.
     */
    private boolean connected;
    /**
     * Environment as passed to connect, with defaults already filled in, kept so reconnect can
     * reopen with the same settings.
     */
    private Hashtable environment;

    /**
     * Optional server id read from JMX_CONNECTOR_SERVER_ID; when present it is copied onto the
     * handshake and onto every request message.
     */
    private String serverId;

    public JMSClientConnection() {
    }

    public String getConnectionId() {
        return clientId;
    }

    /**
     * Synchronized so two threads cannot open two connections at once; checkDefault modifies the
     * caller's Hashtable in place before it is stored.
     */
    public synchronized void connect(Hashtable environment)
            throws PelvibexIOException {
        // An already connected instance keeps its connection and ignores the new environment.
        if (connected)
            return;

        this.environment = environment;
        JMSDefaultConfiguration.checkDefault(environment);
        openConnection(environment);
    }

    public ResponseMessage request(RequestMessage request)
            throws PelvibexIOException {
        return request(request, 0L);
    }

    public ResponseMessage request(RequestMessage request, long timeout)
            throws PelvibexIOException {
        if (!connected)
            throw new PelvibexIOException(
                    FMQI18Nutil.getL10NMsg(
                            JMSClientConnection.class,
                            "Unable_to_process_request_as_not_connected_to_server_"));

        try {
            // A null reply means the requestor's wait ended without a reply carrying this
            // request's id, reported as a server timeout; otherwise the payload goes to
            // toResponseMessage.
            ObjectMessage response = (ObjectMessage) sendRequest(request, timeout);
            if (response == null)
                throw new PelvibexIOException(
                        FMQI18Nutil.getL10NMsg(
                                JMSClientConnection.class,
                                "Server_response_timeout_has_occured"));
            else
                return toResponseMessage(response.getObject());
        }
        catch (JMSException jmse) {
            // JMS failures are rethrown as PelvibexIOException with the original as cause, so
            // callers handle a single exception type.
            throw (PelvibexIOException) new PelvibexIOException().initCause(jmse);
        }
    }

    /**
     * The close notice must go out first, while the session and MBean requestor still exist; after
     * markDisconnected they are null and sendCloseMessage would return without sending.
     */
    public void close()
            throws PelvibexIOException {
        sendCloseMessage();
        markDisconnected();
    }

    public void registerConnectionStatusListener(IClientConnectionStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Called by the JMS provider when the connection fails. The flag is cleared before cleanup, so
     * a later close neither sends a close notice nor fires connectionClosed; the listener learns
     * of the failure through onException instead.
     */
    public void onException(JMSException jmse) {
        connected = false;

        if (JMXClientConnection >= 4)
            jmse.printStackTrace();

        //Notify the listener
        if (statusListener != null)
            statusListener.onException(jmse);
        //Release resources.
        releaseResources();
    }

    public void onMessage(Message message) {
        if (message instanceof CloseMessage)
            onCloseMessage((CloseMessage) message);
    }

    /**
     * Pause between reconnect attempts in milliseconds, from the RECONNECT_WAIT_INTERVAL system
     * property: "2500" gives 2500, while a missing value or "2s" gives 1000.
     */
    private long getReconnectWaitInterval() {
        long interval = 1000; //Default = 1sec
        String value = System.getProperty("RECONNECT_WAIT_INTERVAL");

        if (value == null)
            return interval;

        try {
            return Long.parseLong(value);
        }
        catch (Exception ex) {
        }

        return interval;
    }

    private void openConnection(Hashtable environment)
            throws PelvibexIOException {
        // The server id must be set before createJmsObjects, because the handshake message built
        // there already carries it.
        this.serverId = (String) environment.get("JMX_CONNECTOR_SERVER_ID");

        createJmsObjects(environment);
        // The requestors need the session created above, and connected is set only after both
        // steps succeed, so on any failure the instance stays disconnected and connectionOpened is
        // not fired.
        initRequestors();
        connected = true;
        if (statusListener != null) {
            statusListener.connectionOpened();
        }
    }

    private void createJmsObjects(Hashtable environment)
            throws PelvibexIOException {
        try {
            // Lookup names and credentials come from the string-valued copy returned by
            // ConfigLoader, which is also the JNDI environment for InitialContext.
            Hashtable env = ConfigLoader.getStringEnvironment(environment);
            InitialContext iniContext = new InitialContext(env);
            QueueConnectionFactory connectionFactory = (QueueConnectionFactory) iniContext.lookup(
                    (String) env.get("JMX_CONNECTION_FACTORY"));
            String connectQueueName = (String) env.get("JMX_CONNECT_QUEUE_CONST");
            String requestQueueName = (String) env.get("JMX_REQUEST_QUEUE_CONST");
            String notificationQueueName = (String) env.get("JMX_NOTIFICATION_QUEUE_CONST");
            connectQueue = (Queue) iniContext.lookup(connectQueueName);
            requestQueue = (Queue) iniContext.lookup(requestQueueName);
            notificationQueue = (Queue) iniContext.lookup(notificationQueueName);
            String username = (String) env.get("java.naming.security.principal");
            String password = (String) env.get("java.naming.security.credentials");

            // The password is kept out of the log; the debug message gets a fixed mask in its
            // place.
            if (JMXClientConnection >= 4)
                LOGGER.debug(
                        FMQI18Nutil.getL10NMsg(
                                JMSClientConnection.class,
                                "Creating_connection_with_username",
                                username,
                                "********"));
            connection = connectionFactory.createQueueConnection(username, password);

            if (JMXClientConnection >= 4)
                LOGGER.debug(
                        FMQI18Nutil.getL10NMsg(
                                JMSClientConnection.class,
                                "Connection_created"));
            connection.setExceptionListener(this);
            // The connection must be started before the handshake: JMS delivers nothing to the
            // requestor's message listener on a stopped connection, so the connect reply would
            // never arrive.
            connection.start();
            session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            ConnectionResponseMessage responseMessage =
                    sendConnectionRequest(environment);
            clientId = responseMessage.getConnectionId();
        }
        catch (NamingException ne) {
            ne.printStackTrace();
            throw new PelvibexIOException(
                    FMQI18Nutil.getL10NMsg(
                            JMSClientConnection.class,
                            "Exception_occured_while_looking_up_named_objects",
                            ne));
        }
        catch (JMSException jmse) {
            throw new PelvibexIOException(
                    FMQI18Nutil.getL10NMsg(
                            JMSClientConnection.class,
                            "Exception_occured_while_creating_connection_objects",
                            jmse));
        }
        catch (PelvibexIOException fmqe) {
            // A rejected or timed-out handshake lands here; markDisconnected closes the connection
            // and session opened above before the exception propagates.
            markDisconnected();
            throw fmqe;
        }
    }

    /**
     * Login handshake: sends a ConnectionRequestMessage to the connect queue through a temporary
     * requestor, with credentials and the optional server id as string properties. It then waits
     * up to the connect timeout for a ConnectionResponseMessage. Credentials are read from the
     * environment given to connect, not the ConfigLoader copy, and the temporary requestor is
     * closed in finally on every path.
     */
    private ConnectionResponseMessage sendConnectionRequest(Hashtable environment)
            throws PelvibexIOException {
        PelvibexJMXRequestor connectRequestor = null;
        try {
            String username = (String) environment.get("java.naming.security.principal");
            String password = (String) environment.get("java.naming.security.credentials");

            if (JMXClientConnection >= 4)
                LOGGER.debug(
                        FMQI18Nutil.getL10NMsg(
                                JMSClientConnection.class,
                                "Setting_username",
                                username,
                                "********"));

            int timeout = getConnectTimeout(environment);

            ConnectionRequestMessage entity = new ConnectionRequestMessage();
            ObjectMessage message = session.createObjectMessage(entity);
            message.setStringProperty("java.naming.security.principal", username);
            message.setStringProperty("java.naming.security.credentials", password);

            if (this.serverId != null)
                message.setStringProperty("JMX_CONNECTOR_SERVER_ID", this.serverId);

            connectRequestor = new PelvibexJMXRequestor(session, connectQueue);
            ObjectMessage omsg = (ObjectMessage) connectRequestor.request(message,
                    timeout);
            // No matching reply within the timeout; the error message includes the timeout value
            // used.
            if (omsg == null)
                throw new PelvibexIOException(
                        FMQI18Nutil.getL10NMsg(
                                JMSClientConnection.class,
                                "Connector_Server_did_not_respond_with_in_connect_timeout_",
                                new Integer(timeout)));

            ConnectionResponseMessage responseMessage = (ConnectionResponseMessage) omsg.getObject();

            // A reply that is not accepted becomes an exception pointing at the username and
            // password.
            if (responseMessage.isAccepted()) {
                return responseMessage;

            } else
                throw new PelvibexIOException(
                        FMQI18Nutil.getL10NMsg(
                                JMSClientConnection.class,
                                "client_not_accepted_by_the_server,_please_check_username_and_password"));
        }
        catch (JMSException jmse) {
            throw new PelvibexIOException(
                    FMQI18Nutil.getL10NMsg(
                            JMSClientConnection.class,
                            "Exception_occured_while_creating_JMX_connection",
                            jmse));
        }
        finally {
            closeRequestor(connectRequestor);
        }
    }

    private void initRequestors()
            throws PelvibexIOException {
        try {
            notificationRequestor = new PelvibexJMXRequestor(session, notificationQueue);
            mbeanRequestor = new PelvibexJMXRequestor(session, requestQueue);
        }
        catch (JMSException jmse) {
            throw new PelvibexIOException(
                    FMQI18Nutil.getL10NMsg(
                            JMSClientConnection.class,
                            "Exception_occured_while_creating_JMX_requestors",
                            jmse));
        }
    }

    /**
     * A ResponseMessage is returned as is; a CloseMessage means the server ended the session, so
     * the client is marked disconnected before throwing; any other payload is an error.
     */
    private ResponseMessage toResponseMessage(Object object)
            throws PelvibexIOException {
        if (object instanceof ResponseMessage)
            return (ResponseMessage) object;

        if (object instanceof CloseMessage) {
            markDisconnected();
            throw new PelvibexIOException(
                    FMQI18Nutil.getL10NMsg(
                            JMSClientConnection.class,
                            "Server_has_closed_the_connection"));
        }

        throw new PelvibexIOException(
                FMQI18Nutil.getL10NMsg(
                        JMSClientConnection.class,
                        "Unexpected_response_retrieved_from_server"));
    }

    /**
     * Picks the requestor by the request's type, checking notification requests first; a
     * RequestMessage of any other kind is rejected with an exception and nothing is sent.
     */
    private Message sendRequest(RequestMessage request, long timeout)
            throws JMSException, PelvibexIOException {
        ObjectMessage message = createMessage(request);

        if (request instanceof NotificationRequestMessage)
            return notificationRequestor.request(message, timeout);

        if (request instanceof MBeanServerRequestMessage)
            return mbeanRequestor.request(message, timeout);

        throw new PelvibexIOException(
                FMQI18Nutil.getL10NMsg(
                        JMSClientConnection.class,
                        "Unexpected_response_retrieved_from_JMX_server_",
                        message));
    }

    /**
     * Every outgoing request carries the clientid property and, when set, the server id alongside
     * the serialized payload.
     */
    private ObjectMessage createMessage(Serializable object)
            throws JMSException {
        ObjectMessage msg = session.createObjectMessage(object);
        msg.setStringProperty("clientid", clientId);
        if (this.serverId != null)
            msg.setStringProperty("JMX_CONNECTOR_SERVER_ID", this.serverId);
        return msg;
    }

    /**
     * Releases JMS objects first, then notifies the listener only if the instance was connected,
     * so a second close or a close after onException fires no extra connectionClosed.
     */
    private void markDisconnected() {
        releaseResources();
        if (statusListener != null && connected)
            statusListener.connectionClosed();
        connected = false;
    }

    /**
     * Best-effort close notice: skipped once the session or MBean requestor is gone, sent with a
     * wait of 1 whose result is discarded, and JMS errors are only printed when
     * JMXClientConnection is at least 4.
     */
    private void sendCloseMessage()
            throws PelvibexIOException {
        if (session == null || mbeanRequestor == null)
            return;
        try {
            CloseMessage closeMessage = new CloseMessage(clientId,
                    "Client is closing");
            ObjectMessage message = session.createObjectMessage(closeMessage);
            message.setStringProperty("clientid", clientId);
            //Ignore the response
            mbeanRequestor.request(message, 1);
        }

        catch (JMSException jmse) {
            if (JMXClientConnection >= 4)
                jmse.printStackTrace();
        }
    }

    /**
     * Closes requestors, then session, then connection, each in its own try so one failure does
     * not skip the rest. Requestors go first because their close deletes temporary queues. The
     * final block nulls all four fields even if a close threw, which the null checks here and in
     * sendCloseMessage rely on.
     */
    private void releaseResources() {
        try {
            if (mbeanRequestor != null) {
                mbeanRequestor.close();
                if (JMXClientConnection >= 4)
                    LOGGER.debug(
                            FMQI18Nutil.getL10NMsg(
                                    JMSClientConnection.class,
                                    "Nulling_the_query_re"));
            }
        }
        catch (Throwable t) {
            if (JMXClientConnection >= 4)
                t.printStackTrace();
        }

        try {
            if (notificationRequestor != null)
                notificationRequestor.close();
        }
        catch (Throwable t) {
            if (JMXClientConnection >= 4)
                t.printStackTrace();
        }

        try {
            if (session != null)
                session.close();
        }
        catch (Throwable t) {
            if (JMXClientConnection >= 4)
                t.printStackTrace();
        }

        try {
            if (connection != null)
                connection.close();

        }
        catch (Throwable t) {
            if (JMXClientConnection >= 4)
                t.printStackTrace();

        }
        finally {
            mbeanRequestor = null;
            connection = null;
            session = null;
            notificationRequestor = null;
        }
    }

    /**
     * Closes a possibly null requestor and swallows any failure, so cleanup in a finally block
     * cannot replace an exception already propagating.
     */
    private void closeRequestor(PelvibexJMXRequestor requestor) {
        if (requestor == null)
            return;

        try {
            requestor.close();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Reads CONNECT_TIMEOUT, which checkDefault sets to "10000" when absent; an unparsable value
     * such as "10s" prints the stack trace and falls back to 50000.
     */
    private int getConnectTimeout(Hashtable environment) {
        String value = (String) environment.get("CONNECT_TIMEOUT");
        try {
            return Integer.parseInt(value);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return 50000;
        }
    }

    /**
     * Closes in reaction to a server close notice; failures are dropped since there is no caller
     * to report them to.
     */
    private void onCloseMessage(CloseMessage msg) {
        try {
            close();
        }
        catch (Exception ex) {
            return;
        }
    }

    /**
     * Retries openConnection with the stored environment, sleeping the configured interval after
     * each failure; failures and interrupts are swallowed, so the loop ends only on success.
     */
    private void reconnect() {
        long interval = getReconnectWaitInterval();

        while (true) {
            try {
                openConnection(environment);
                break;
            }
            catch (PelvibexIOException fmqe) {
            }
            try {
                Thread.sleep(interval);
            }
            catch (InterruptedException inte) {
            }
        }
    }
}
