/*
 * Sends an error through EventGenerator to a queue on an in-process ActiveMQ broker and reads it
 * back from the same queue. The checks cover the error code, the message, the exception text, the
 * input body wrapped in CDATA, a fault namespace, and the input's ORDER_ID property carried over
 * to the error message.
 */
package pelvibex.esb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

public class EventGeneratorTest
{
    @Test
    public void sendErrorDeliversTheErrorDocumentWithTheInputMessage() throws Exception
    {
        // The vm: URL starts an embedded broker in this JVM with persistence and JMX turned off.
        Connection connection = new ActiveMQConnectionFactory("vm://esb?broker.persistent=false&broker.useJmx=false").createConnection();
        try
        {
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            Queue errors = session.createQueue("ERRORS");
            MessageConsumer consumer = session.createConsumer(errors);
            // Producer and consumer share the ERRORS queue, so the consumer receives exactly what
            // the generator sends.
            EventGenerator generator = new EventGenerator(session.createProducer(errors));

            TextMessage input = session.createTextMessage("<order id=\"7\"/>");
            input.setStringProperty("ORDER_ID", "7");
            // The arguments are the code, the message, the cause, the input message, and an empty
            // TextMessage as the last argument.
            generator.sendError("E1", "order rejected", new IllegalStateException("no stock"), input,
                    session.createTextMessage());

            // Waits up to 5000 ms; receive returns null if nothing arrives in that time.
            TextMessage error = (TextMessage) consumer.receive(5000);
            String xml = error.getText();
            assertTrue(xml, xml.contains("<errorCode>E1</errorCode>"));
            assertTrue(xml, xml.contains("<errorMessage>order rejected</errorMessage>"));
            assertTrue(xml, xml.contains("java.lang.IllegalStateException: no stock"));
            assertTrue(xml, xml.contains("<inputMessage><![CDATA[<order id=\"7\"/>]]></inputMessage>"));
            assertTrue(xml, xml.contains("http://www.pelvibex.com/fesb/activity/fault"));
            assertEquals("7", error.getStringProperty("ORDER_ID"));
        }
        finally
        {
            // Closing in finally also closes the session and consumer, even when an assertion
            // fails.
            connection.close();
        }
    }
}
