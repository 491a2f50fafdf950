/*
 * Serves requests on the server side of a JMX connector. Each decoded request goes either to an
 * MBean server or to a notification buffer, and the outcome comes back as a reply. serveRequest
 * checks the message type, calls serveMBeanRequest or serveNotificationRequest, and serializes the
 * result, or whatever was thrown, through the ObjectReaderWriter into a response that carries the
 * request's message id. Per-connection state sits in two tables keyed by connection id. addClient
 * has to run for a connection before that connection adds or fetches buffered listeners.
 * removeClient and terminate unregister those listeners from the buffer again.
 */
package pelvibex.jmx.connector.impl.abstractimpl.server;

import pelvibex.jms.common.FMQI18Nutil;
import pelvibex.jms.common.PelvibexIOException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jmx.connector.IConnectorConstants;
import pelvibex.jmx.connector.impl.IRequestHandler;
import pelvibex.jmx.connector.impl.abstractimpl.ListenerInfo;
import pelvibex.jmx.connector.impl.abstractimpl.ObjectReaderWriter;
import pelvibex.jmx.connector.message.MBeanServerRequestMessage;
import pelvibex.jmx.connector.message.MBeanServerResponseMessage;
import pelvibex.jmx.connector.message.NotificationRequestMessage;
import pelvibex.jmx.connector.message.NotificationResponseMessage;
import pelvibex.jmx.connector.message.RequestMessage;
import pelvibex.jmx.connector.message.ResponseMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanServer;
import javax.management.NotificationFilter;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.remote.JMXServerErrorException;
import javax.management.remote.MBeanServerForwarder;
import javax.management.remote.NotificationResult;
import javax.security.auth.Subject;

public class RequestHandler implements IConnectorConstants, IRequestHandler {
    /**
     * May be null; every log call checks for it, and in the MBean branch the stack trace goes to
     * standard error instead.
     */
    IPelvibexLogger m_loggerCS;
    /**
     * Guards state so that checkConnected and terminate see a consistent value.
     */
    private final Object stateLock = new Object();
    private final MBeanServer mbeanServer;
    private final ObjectReaderWriter objectReaderWriter;
    private final ClassLoader classLoader;
    /**
     * When non-null, this wraps the real server and is stored as mbeanServer, so every dispatched
     * call goes through it first.
     */
    private MBeanServerForwarder mbeanServerForwarder = null;
    // 1 = created, 2 = started, 3 = terminated
    private transient int state = 1;
    private NotificationBuffer notificationBuffer;
    /**
     * Maps a connection id to its own Hashtable from Integer listener id to ListenerInfo, holding
     * the buffered listeners that connection registered.
     */
    private Hashtable clientListeners;
    /**
     * Maps a connection id to its delegation Subject; it gets an entry only when a subject is
     * given, and removeClient clears it.
     */
    private Hashtable clientSubjects;
    /**
     * Source of buffered listener ids, shared by all connections; the post-increment makes the
     * first id 0.
     */
    private int listenerIdCounter = 0;

    /**
     * Ends with state 2, so the handler accepts requests as soon as it is built, with no separate
     * start call.
     */
    RequestHandler(MBeanServer server, NotificationBuffer notificationBuffer,
                   ObjectReaderWriter readerWriter, ClassLoader classLoader,
                   IPelvibexLogger loggerCS, MBeanServerForwarder mbeanServerForwarder) {
        this.mbeanServerForwarder = mbeanServerForwarder;
        if (this.mbeanServerForwarder != null) {
            this.mbeanServer = mbeanServerForwarder;
            // Points the forwarder at the real server so that calls made on the forwarder reach
            // the registered MBeans.
            this.mbeanServerForwarder.setMBeanServer(server);
        } else {
            this.mbeanServer = server;
        }
        this.notificationBuffer = notificationBuffer;
        this.objectReaderWriter = readerWriter;
        this.classLoader = classLoader;
        clientSubjects = new Hashtable();
        this.m_loggerCS = loggerCS;
        this.clientListeners = new Hashtable();
        this.state = 2;
    }

    /**
     * Returns null for any message type other than the two handled here, and also when encoding a
     * failure throws in turn.
     */
    public ResponseMessage serveRequest(RequestMessage requestMessage) {
        ResponseMessage responseMessage = null;

        // The connection id picks out the client's listener table for listener operations and
        // notification fetches.
        String connId = requestMessage.getConnectionId();

        if (m_loggerCS != null)
            m_loggerCS.trace(FMQI18Nutil.getL10NMsg(RequestHandler.class, "Serving_a_request"));

        if (requestMessage instanceof MBeanServerRequestMessage) {
            if (m_loggerCS != null)
                m_loggerCS.trace(FMQI18Nutil.getL10NMsg(RequestHandler.class, "Serving_a_MBean_request"));

            MBeanServerRequestMessage rm = null;
            try {
                rm = (MBeanServerRequestMessage) requestMessage;
                // Runs before dispatch, so after terminate the IOException it throws is caught
                // below and sent back as the response payload.
                checkConnected();
                Object result = serveMBeanRequest(connId, (MBeanServerRequestMessage) requestMessage);
                // Void operations leave result null, and that null is encoded and sent as well.
                responseMessage = new MBeanServerResponseMessage(rm.getMessageId(), objectReaderWriter.writeObject(result));
                if (m_loggerCS != null)
                    m_loggerCS.trace(FMQI18Nutil.getL10NMsg(RequestHandler.class, "Served_MBEan_request_sucessfully"));
            } catch (Exception e) {
                // Exceptions from dispatch are returned to the client inside the response instead
                // of being propagated; if encoding fails too, responseMessage stays null.
                try {
                    responseMessage = new MBeanServerResponseMessage(rm.getMessageId(), objectReaderWriter.writeObject(e));
                } catch (Exception ioe) {

                }
                if (m_loggerCS != null)
                    m_loggerCS.error(FMQI18Nutil.getL10NMsg(RequestHandler.class, "Exception_Served_MBean_request_sucessfully"));
                else
                    e.printStackTrace();
            } catch (Error e) {
                try {
                    // JMXServerErrorException carries the Error as its cause, so the client gets
                    // an exception it can read in place of the raw Error.
                    responseMessage = new MBeanServerResponseMessage(rm.getMessageId(), objectReaderWriter.writeObject(new JMXServerErrorException(FMQI18Nutil.getL10NMsg(RequestHandler.class, "Error_thrown_while_processing_request"), e)));
                } catch (Exception ioe) {

                }
                if (m_loggerCS != null)
                    m_loggerCS.error(FMQI18Nutil.getL10NMsg(RequestHandler.class, "Error_Served_Mbean_request_sucessfully"));
                else
                    e.printStackTrace();
            }
        } else if (requestMessage instanceof NotificationRequestMessage) {
            if (m_loggerCS != null)
                m_loggerCS.trace(FMQI18Nutil.getL10NMsg(RequestHandler.class, "Serving_a_notification_request"));

            NotificationRequestMessage nm = null;
            try {
                nm = (NotificationRequestMessage) requestMessage;
                // Unlike the MBean branch, this path does not call checkConnected.
                NotificationResult result = serveNotificationRequest(connId, nm);
                responseMessage = new NotificationResponseMessage(nm.getMessageId(), objectReaderWriter.writeObject(result));
                if (m_loggerCS != null)
                    m_loggerCS.trace(FMQI18Nutil.getL10NMsg(RequestHandler.class, "Served_Notification_request_sucessfully"));
            } catch (Exception e) {
                try {
                    responseMessage = new NotificationResponseMessage(nm.getMessageId(), objectReaderWriter.writeObject(e));
                } catch (Exception ioe) {

                }
                if (m_loggerCS != null)
                    m_loggerCS.error(FMQI18Nutil.getL10NMsg(RequestHandler.class, "Exception_Served_Notification_request_sucessfully"));
            } catch (Error e) {
                try {
                    responseMessage = new NotificationResponseMessage(nm.getMessageId(), objectReaderWriter.writeObject(new JMXServerErrorException(FMQI18Nutil.getL10NMsg(RequestHandler.class, "Error_thrown_while_processing_request"), e)));
                } catch (Exception ioe) {}

                if (m_loggerCS != null)
                    m_loggerCS.error(FMQI18Nutil.getL10NMsg(RequestHandler.class, "Error_Served_Notification_request_sucessfully"));
            }
        }

        return responseMessage;
    }

    /**
     * Switches on the method id and reads the arguments by position. Filters, handbacks, parameter
     * arrays, queries and attributes arrive encoded and are decoded with readObject against
     * classLoader. Names, class names and signatures are cast directly. Returns null for void
     * operations.
     */
    Object serveMBeanRequest(String connId, MBeanServerRequestMessage msg)
            throws Exception {
        Object result = null;

        Object[] methodParams = msg.getParams();

        switch (msg.getMethodId()) {
            case MBeanServerRequestMessage.ADD_NOTIFICATION_LISTENER: // add a buffered notification listener for this connection
                // With the counter at 5, this listener gets id 5 and the counter moves to 6.
                Integer listenerId = new Integer(listenerIdCounter++);
                // Only the id, connection, source MBean name and decoded filter are filled in; the
                // other slots are null.
                ListenerInfo li = new ListenerInfo(listenerId, connId, (ObjectName) methodParams[0], null
                        , (NotificationFilter) objectReaderWriter.readObject(methodParams[1], classLoader), null, null);

                // Registers with the buffer first, then records the listener in the client's table
                // so REMOVE_NOTIFICATION_LISTENER and removeClient can find it; the lookup needs
                // addClient to have run for connId.
                notificationBuffer.addListener(li);
                ((Hashtable) clientListeners.get(connId)).put(listenerId, li);
                // The client keeps this id to remove the listener later.
                result = listenerId;
                break;

            case MBeanServerRequestMessage.ADD_NOTIFICATION_LISTENER_OBJECTNAME: // add an MBean as notification listener
                // Here the listener is another MBean, handled by the MBean server itself; it is
                // not tracked per connection, so removeClient does not remove it.
                mbeanServer.addNotificationListener((ObjectName) methodParams[0],
                        (ObjectName) methodParams[1],
                        (NotificationFilter) objectReaderWriter.readObject(methodParams[2], classLoader),
                        objectReaderWriter.readObject(methodParams[3], classLoader));
                break;

            case MBeanServerRequestMessage.CREATE_MBEAN:
                result = mbeanServer.createMBean((String) methodParams[0], (ObjectName) methodParams[1]);
                break;

            case MBeanServerRequestMessage.CREATE_MBEAN_PARAMS:
                result = mbeanServer.createMBean((String) methodParams[0],
                        (ObjectName) methodParams[1], (Object[]) objectReaderWriter.readObject(methodParams[2], classLoader),
                        (String[]) methodParams[3]);
                break;

            case MBeanServerRequestMessage.CREATE_MBEAN_LOADER:
                result = mbeanServer.createMBean((String) methodParams[0],
                        (ObjectName) methodParams[1], (ObjectName) methodParams[2]);
                break;

            case MBeanServerRequestMessage.CREATE_MBEAN_LOADER_PARAMS:
                result = mbeanServer.createMBean((String) methodParams[0],
                        (ObjectName) methodParams[1], (ObjectName) methodParams[2],
                        (Object[]) objectReaderWriter.readObject(methodParams[3], classLoader), (String[]) methodParams[4]);
                break;

            case MBeanServerRequestMessage.GET_ATTRIBUTE:
                result = mbeanServer.getAttribute((ObjectName) methodParams[0], (String) methodParams[1]);
                break;

            case MBeanServerRequestMessage.GET_ATTRIBUTES:
                result = mbeanServer.getAttributes((ObjectName) methodParams[0], (String[]) methodParams[1]);
                break;

            case MBeanServerRequestMessage.GET_DEFAULT_DOMAIN:
                result = mbeanServer.getDefaultDomain();
                break;

            case MBeanServerRequestMessage.GET_DOMAINS:
                result = mbeanServer.getDomains();
                break;

            case MBeanServerRequestMessage.GET_MBEAN_COUNT:
                // The int count is boxed into result so it can be encoded like the other results.
                result = mbeanServer.getMBeanCount();
                break;

            case MBeanServerRequestMessage.GET_MBEAN_INFO:
                result = mbeanServer.getMBeanInfo((ObjectName) methodParams[0]);
                break;

            case MBeanServerRequestMessage.GET_OBJECT_INSTANCE:
                result = mbeanServer.getObjectInstance((ObjectName) methodParams[0]);
                break;

            case MBeanServerRequestMessage.INVOKE:
                result = mbeanServer.invoke((ObjectName) methodParams[0], (String) methodParams[1],
                        (Object[]) objectReaderWriter.readObject(methodParams[2], classLoader), (String[]) methodParams[3]);
                break;

            case MBeanServerRequestMessage.IS_INSTANCE_OF:
                // Boxed to Boolean because the result is passed on as an Object to be encoded.
                result = new Boolean(mbeanServer.isInstanceOf((ObjectName) methodParams[0], (String) methodParams[1]));
                break;

            case MBeanServerRequestMessage.IS_REGISTERED:
                result = new Boolean(mbeanServer.isRegistered((ObjectName) methodParams[0]));
                break;

            case MBeanServerRequestMessage.QUERY_MBEANS:
                result = mbeanServer.queryMBeans((ObjectName) methodParams[0], (QueryExp) objectReaderWriter.readObject(methodParams[1], classLoader));
                break;

            case MBeanServerRequestMessage.QUERY_NAMES:
                result = mbeanServer.queryNames((ObjectName) methodParams[0],
                        (QueryExp) objectReaderWriter.readObject(methodParams[1], classLoader));
                break;

            case MBeanServerRequestMessage.REMOVE_NOTIFICATION_LISTENER: // remove buffered listeners of this connection by id
                // Only the id array in the second parameter is read; the first parameter is not
                // used in this case.
                Integer[] listenerIds = (Integer[]) methodParams[1];

                new ArrayList();
                String errorParams = "";
                InstanceNotFoundException instException = null;
                ListenerNotFoundException listenerException = null;
                // Every id is handled even after one fails. For example, with ids {3, 7} where
                // only 3 is known, 3 is removed and errorParams becomes "7,".
                for (int i = 0; i < listenerIds.length; i++) {
                    Object o = ((Hashtable) clientListeners.get(connId)).remove(listenerIds[i]);
                    if (o == null)
                        errorParams += (listenerIds[i] + ",");
                    else
                        try {
                            this.notificationBuffer.removeListener((ListenerInfo) o);
                        } catch (InstanceNotFoundException inf) {
                            instException = inf;
                        } catch (ListenerNotFoundException lnf) {
                            listenerException = lnf;
                        }
                }

                // Reports one failure in a fixed order: unknown ids first, then the last
                // InstanceNotFoundException, then the last ListenerNotFoundException. Earlier
                // exceptions of the same kind are dropped.
                if (!errorParams.equals(""))
                    throw new ListenerNotFoundException(FMQI18Nutil.getL10NMsg(RequestHandler.class, "Could_not_find_listener_with_ids", errorParams));
                else if (instException != null)
                    throw instException;
                else if (listenerException != null)
                    throw listenerException;
                break;

            case MBeanServerRequestMessage.REMOVE_NOTIFICATION_LISTENER_OBJECTNAME:
                mbeanServer.removeNotificationListener((ObjectName) methodParams[0],
                        (ObjectName) methodParams[1]);
                break;

            case MBeanServerRequestMessage.REMOVE_NOTIFICATION_LISTENER_OBJECTNAME_FILTER_HANDBACK:
                mbeanServer.removeNotificationListener((ObjectName) methodParams[0],
                        (ObjectName) methodParams[1], (NotificationFilter) objectReaderWriter.readObject(methodParams[2], classLoader),
                        objectReaderWriter.readObject(methodParams[3], classLoader));
                break;

            case MBeanServerRequestMessage.SET_ATTRIBUTE:
                mbeanServer.setAttribute((ObjectName) methodParams[0],
                        (Attribute) objectReaderWriter.readObject(methodParams[1], classLoader));
                break;

            case MBeanServerRequestMessage.SET_ATTRIBUTES:
                result = mbeanServer.setAttributes((ObjectName) methodParams[0],
                        (AttributeList) objectReaderWriter.readObject(methodParams[1], classLoader));
                break;

            case MBeanServerRequestMessage.UNREGISTER_MBEAN:
                mbeanServer.unregisterMBean((ObjectName) methodParams[0]);
                break;
            default:
                // An unknown method id becomes a PelvibexIOException carrying that id, which
                // serveRequest encodes into the response.
                throw new PelvibexIOException(RequestHandler.class, "_is_not_supported_yet", new Integer(msg.getMethodId()));
        }

        return result;
    }

    /**
     * Hands all of this connection's buffered listeners, along with the client's sequence number,
     * timeout and maximum count, to the buffer, which chooses which notifications to return.
     */
    NotificationResult serveNotificationRequest(String connId, NotificationRequestMessage msg)
            throws Exception {
        return notificationBuffer.getNotifications(((Hashtable) clientListeners.get(connId)).values(),
                msg.getSeqNumber(), msg.getTimeout(), msg.getMaxNotifs());
    }

    /**
     * Only state 2 passes; state 1 (created) and state 3 (terminated) are both rejected.
     */
    void checkConnected() throws IOException {
        synchronized (stateLock) {
            if (state != 2)
                throw new PelvibexIOException(RequestHandler.class, "The_request_handler_on_server_has_been_terminated");
        }
    }

    /**
     * Sets state 3 under the lock so later MBean requests fail in checkConnected, then removes
     * each known client while still holding the lock.
     */
    void terminate() {
        synchronized (stateLock) {
            this.state = 3;

            Enumeration enumeration = this.clientListeners.keys();
            while (enumeration.hasMoreElements())
                removeClient((String) enumeration.nextElement());
        }
    }

    /**
     * The new listener table starts empty; a null subject leaves no entry in clientSubjects.
     */
    void addClient(String connId, Subject delegSubj) {
        clientListeners.put(connId, new Hashtable());
        if (delegSubj != null)
            clientSubjects.put(connId, delegSubj);
    }

    /**
     * An unknown connection id is tolerated, since both lookups then find nothing; the subject
     * entry is removed in either case.
     */
    void removeClient(String connId) {
        if (m_loggerCS != null)
            m_loggerCS.trace(FMQI18Nutil.getL10NMsg(RequestHandler.class, "REMOVING_CLIENT",
                    connId));

        Hashtable listeners = ((Hashtable) clientListeners.get(connId));
        if (listeners != null) {
            Iterator iterator = listeners.values().iterator();
            while (iterator.hasNext()) {
                try {
                    // A failure to remove one listener from the buffer is ignored, so the
                    // remaining listeners are still removed.
                    this.notificationBuffer.removeListener((ListenerInfo) iterator.next());
                } catch (Exception e) {}
            }
            // The table is dropped only after all of its listeners have been taken out of the
            // buffer.
            clientListeners.remove(connId);
        }
        clientSubjects.remove(connId);
    }
}
