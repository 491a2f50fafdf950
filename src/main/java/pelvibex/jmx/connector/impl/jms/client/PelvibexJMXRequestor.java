/*
 * Turns one-way queue sends into request/reply calls. Each instance owns a temporary reply queue,
 * a sender to the target queue and a receiver that delivers replies asynchronously to onMessage. A
 * request stamps the reply-to queue and a fresh RequestId, sends, then waits on a
 * PelvibexSelectableQueue for the reply that onMessage files under that id, so replies are matched
 * by id rather than by arrival order.
 */
package pelvibex.jmx.connector.impl.jms.client;

import pelvibex.jms.common.FMQI18Nutil;
import pelvibex.jms.util.PelvibexSelectableQueue;
import pelvibex.jms.util.IdGenerator;
import pelvibex.jmx.connector.IConnectorConstants;
import pelvibex.jmx.connector.TRACE;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TemporaryQueue;

import org.apache.log4j.Logger;

public class PelvibexJMXRequestor
        implements MessageListener, IConnectorConstants, TRACE {
    Logger LOGGER = Logger.getLogger(PelvibexJMXRequestor.class.getPackage().getName());

    private QueueSession session = null;
    private TemporaryQueue replyQueue;
    private QueueSender sender;
    private QueueReceiver receiver;
    private PelvibexSelectableQueue selectableQueue;
    private String replyQueueName = null;

    /**
     * The reply queue name is read once here because every request id is generated from it.
     */
    public PelvibexJMXRequestor(QueueSession session, Queue queue)
            throws JMSException {
        this.session = session;
        this.replyQueue = session.createTemporaryQueue();
        this.sender = session.createSender(queue);
        this.receiver = session.createReceiver(replyQueue);
        receiver.setMessageListener(this);
        selectableQueue = new PelvibexSelectableQueue();
        this.replyQueueName = replyQueue.getQueueName();
    }

    public Message request(Message requestMessage)
            throws JMSException {

        //Set reply To
        requestMessage.setJMSReplyTo(replyQueue);
        String requestId = assignRequestId(requestMessage);
        // Non-persistent, default priority, and a time-to-live of 0, which in JMS means the
        // request never expires.
        sender.send(requestMessage, DeliveryMode.NON_PERSISTENT,
                Message.DEFAULT_PRIORITY, 0);

        //return message
        return ((Message) selectableQueue.popWithWait(requestId, 0L));
    }

    /**
     * Synchronized, so calls through this overload are sent and awaited one at a time, with the
     * lock held during the wait. onMessage is not synchronized, so replies are still filed
     * meanwhile.
     */
    public synchronized Message request(Message requestMessage, long timeout)
            throws JMSException {

        // Set the reply to
        requestMessage.setJMSReplyTo(replyQueue);
        String requestId = assignRequestId(requestMessage);
        sender.send(requestMessage, DeliveryMode.NON_PERSISTENT,
                Message.DEFAULT_PRIORITY, 0);

        // Returns the corresponding message
        return ((Message) selectableQueue.popWithWait(requestId, timeout));
    }

    /**
     * Sender and receiver close before the temporary queue is deleted, since JMS refuses to delete
     * a temporary queue that still has an open consumer.
     */
    public synchronized void close()
            throws JMSException {
        this.sender.close();
        this.receiver.close();
        replyQueue.delete();
        selectableQueue.close();
    }

    // Generates an upper-case request id from the reply queue name and
    // stores it on the message
    private String assignRequestId(Message message)
            throws JMSException {
        String requestId = IdGenerator.generate(this.replyQueueName);
        requestId = requestId.toUpperCase();
        message.setStringProperty("RequestId", requestId);
        return requestId;
    }

    // The reply is pushed into the selectable queue under its RequestId and
    // notified, so that the popWithWait in request or request(timeout) can
    // return it.
    public void onMessage(Message msg) {
        try {
            // A reply without a RequestId matches no waiting request and is dropped, logged only
            // when JMXClientConnection is at least 4.
            if (!msg.propertyExists("RequestId")) {
                if (JMXClientConnection >= 4) {
                    LOGGER.debug(
                            FMQI18Nutil.getL10NMsg(
                                    PelvibexJMXRequestor.class,
                                    "Warning_Dropping_message_as_request_Id_does_not_exist"));
                }
                return;
            }

            // Upper-cased as in assignRequestId, so a reply whose RequestId differs only in case
            // still reaches its waiting request.
            String requestId = msg.getStringProperty("RequestId").toUpperCase();
            selectableQueue.pushWithNotify(requestId, msg);
        }
        catch (JMSException e) {
            // A failure reading the property drops the reply without filing it, so no waiting
            // request receives it.
            if (JMXClientConnection >= 4) {
                LOGGER.debug(
                        FMQI18Nutil.getL10NMsg(
                                PelvibexJMXRequestor.class,
                                "Exception_occured_while_retrieving_the_string_property_", e));
            }

        }
    }
}
