/*
 * Reads connector messages from a JMS receiver, blocking until one arrives; a null receive yields
 * null, and any failure, including a non-ObjectMessage or a foreign payload, becomes an
 * IOException carrying the cause's text.
 */
package pelvibex.jmx.connector.impl.jms.client;

import pelvibex.jmx.connector.message.IMessage;
import pelvibex.jmx.connector.util.IReader;

import java.io.IOException;

import javax.jms.ObjectMessage;
import javax.jms.QueueReceiver;

public class JMSReader implements IReader {
    QueueReceiver m_receiver;

    public JMSReader(QueueReceiver receiver) {
        m_receiver = receiver;
    }

    public IMessage readMessage() throws IOException {
        try {
            ObjectMessage message = (ObjectMessage) m_receiver.receive();
            if (message == null)
                return null;
            return (IMessage) message.getObject();
        }
        catch (Exception e) {
            throw new java.io.IOException(e.toString());
        }
    }

}
