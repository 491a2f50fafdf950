package pelvibex.esb.util;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;

public class MessageUtil {
    /**
     * Copies the headers a client may set (correlation id, type, reply-to,
     * priority, delivery mode, expiration) and the properties of
     * <code>src</code> to <code>target</code>. A null <code>src</code> copies
     * nothing.
     */
    public static void cloneMessage(Message src, Message target) throws JMSException {
        // A null src returns before target is touched.
        if (src == null)
            return;

        // Message id, timestamp, destination and the redelivered flag are not copied.
        target.setJMSCorrelationID(src.getJMSCorrelationID());
        target.setJMSType(src.getJMSType());
        target.setJMSReplyTo(src.getJMSReplyTo());
        target.setJMSPriority(src.getJMSPriority());
        target.setJMSDeliveryMode(src.getJMSDeliveryMode());
        target.setJMSExpiration(src.getJMSExpiration());

        // Each value keeps its type through the object accessors; target must be writable, or JMS
        // throws MessageNotWriteableException.
        for (Enumeration names = src.getPropertyNames(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            target.setObjectProperty(name, src.getObjectProperty(name));
        }
    }
}
