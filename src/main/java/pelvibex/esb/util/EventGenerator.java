/*
 * Serialises an error, its stack trace and the text of the failed input message into an XML fault
 * document and sends it as a JMS text message. Every sendError overload fills its missing
 * arguments with null and delegates to the five-argument form, which builds the XML, copies the
 * input message onto the target through MessageUtil, sets the XML as the target's text and hands
 * it to sendMessage. sendMessage picks the error or event destination and needs a producer set
 * through a constructor or setProducer. Failures surface as FrameWorkException keyed by Bundle
 * constants.
 */
package pelvibex.esb.util;

import com.pelvibex.fw.error.FrameWorkException;
import com.pelvibex.util.ExceptionUtil;
import com.pelvibex.xml.sax.XMLCreator;

import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.TextMessage;
import javax.xml.transform.stream.StreamResult;

public class EventGenerator {

    private static final String ERROR_ELEMENT = "Error";
    private static final String ERROR_CODE_ELEMENT = "errorCode";
    private static final String ERROR_MESSAGE_ELEMENT = "errorMessage";
    private static final String ERROR_DETAIL_ELEMENT = "errorDetail";
    private static final String DATA_ELEMENT = "data";
    /**
     * Passed as sendMessage's isError flag: ENABLED selects errorDestination and DISABLED selects
     * eventDestination.
     */
    private static final boolean ENABLED = true;
    private static final boolean DISABLED = false;

    private MessageProducer producer;
    private Destination errorDestination;
    /**
     * Either destination may be null, in which case sendMessage sends to the producer's own
     * destination.
     */
    private Destination eventDestination;

    private String faultTargetNameSpace = "http://www.pelvibex.com/fesb/activity/fault";

    public EventGenerator(MessageProducer producer, Destination errorDestination, Destination eventDestination) {
        this.producer = producer;
        this.errorDestination = errorDestination;
        this.eventDestination = eventDestination;
    }

    public EventGenerator() {
        this(null, null, null);
    }

    public EventGenerator(MessageProducer producer) {
        this(producer, null, null);
    }

    /**
     * @return the faultTargetNameSpace
     */
    public String getFaultTargetNameSpace() {
        return faultTargetNameSpace;
    }

    /**
     * @return the producer
     */
    public MessageProducer getProducer() {
        return producer;
    }

    /**
     * @return the errorDestination
     */
    public Destination getErrorDestination() {
        return errorDestination;
    }

    /**
     * @return the eventDestination
     */
    public Destination getEventDestination() {
        return eventDestination;
    }

    /**
     * @param producer the producer to set
     */
    public void setProducer(MessageProducer producer) {
        this.producer = producer;
    }

    /**
     * @param faultTargetNameSpace the faultTargetNameSpace to set
     */
    public void setFaultTargetNameSpace(String faultTargetNameSpace) {
        this.faultTargetNameSpace = faultTargetNameSpace;
    }

    /**
     * @param errorDestination the errorDestination to set
     */
    public void setErrorDestination(Destination errorDestination) {
        this.errorDestination = errorDestination;
    }

    /**
     * @param eventDestination the eventDestination to set
     */
    public void setEventDestination(Destination eventDestination) {
        this.eventDestination = eventDestination;
    }

    /**
     * The XML is finished before the target message is touched, so a failure while building it
     * leaves targetMessage unchanged.
     */
    public void sendError(String errorCode, String errorMessage, Throwable cause, Message inputMessage,
                          Message targetMessage) throws FrameWorkException {


        String xml = null;

        try {

            StringWriter strWriter = new StringWriter();
            XMLCreator xmlCreator = new XMLCreator(new StreamResult(strWriter), true, false);

            // Read through the getter so a subclass overriding getFaultTargetNameSpace changes the
            // namespace given to the root element.
            String faultTargetNameSpace = getFaultTargetNameSpace();

            // cdata-section-elements is the standard XSLT output property listing elements whose
            // text is written as CDATA, here the stack trace and the copied input text.
            xmlCreator.setOuputProperty("cdata-section-elements", "errorDetail inputMessage");

            xmlCreator.startDocument();

            xmlCreator.startElement(faultTargetNameSpace, ERROR_ELEMENT);

            xmlCreator.addElement(ERROR_CODE_ELEMENT, errorCode);
            xmlCreator.addElement(ERROR_MESSAGE_ELEMENT, errorMessage);

            xmlCreator.startElement(ERROR_DETAIL_ELEMENT);
            // The whole stack trace of cause goes in as CDATA, so characters such as < in it need
            // no escaping.
            xmlCreator.addCDATA(ExceptionUtil.getStackTrace(cause));
            xmlCreator.endElement();

            // A null input gives null text and the data block is left out; a JMSException from
            // getText is reported below as ERROR_FETCHING_DATA, while a non-text input fails the
            // cast and becomes ERROR_GENERATING_ERROR_XML.
            String text = getMessageText(inputMessage);
            if (text != null) {
                xmlCreator.startElement(DATA_ELEMENT);

                xmlCreator.startElement("inputMessage");
                xmlCreator.addCDATA(text);
                xmlCreator.endElement();
                xmlCreator.endElement();
            }

            // Closes the root Error element, after which the full document sits in the writer's
            // buffer.
            xmlCreator.endElement();
            xmlCreator.endDocument();

            xml = strWriter.getBuffer().toString();
            strWriter.close();
        } catch (Exception ex) {
            // Inside this block only getMessageText declares JMSException, so that case is
            // reported as a data-fetch failure and anything else as a failure to generate the XML.
            if (ex instanceof JMSException) {
                throw new FrameWorkException(Bundle.class,
                        Bundle.ERROR_FETCHING_DATA, ex);
            } else {
                throw new FrameWorkException(Bundle.class,
                        Bundle.ERROR_GENERATING_ERROR_XML, ex);
            }
        }

        try {

            // Copies the input message onto the target before its text is replaced by the fault
            // XML; with the overloads that take no input message, inputMessage is null here.
            MessageUtil.cloneMessage(inputMessage, targetMessage);
            ((TextMessage) targetMessage).setText(xml);
            // ENABLED routes the fault to errorDestination.
            sendMessage(targetMessage, ENABLED);

        } catch (Exception ex) {
            // A FrameWorkException from sendMessage is rethrown untouched to keep its key; a
            // JMSException from cloning or setText becomes ERROR_SETTING_MESSAGE, and other
            // exceptions, such as a ClassCastException when targetMessage is not a TextMessage,
            // become ERROR_SENDING_MESSAGE, both carrying the generated XML.
            if (ex instanceof FrameWorkException)
                throw (FrameWorkException) ex;
            else if (ex instanceof JMSException) {
                throw new FrameWorkException(Bundle.class,
                        Bundle.ERROR_SETTING_MESSAGE, xml, ex);
            } else {
                throw new FrameWorkException(Bundle.class,
                        Bundle.ERROR_SENDING_MESSAGE, xml, ex);
            }
        }
    }

    /**
     * This and the overloads below pass null for whichever of errorCode, cause and inputMessage
     * they omit; a null inputMessage drops the data element from the fault.
     */
    public void sendError(String errorMessage, Throwable cause,
                          Message inputMessage, Message targetMessage) throws FrameWorkException {
        sendError(null, errorMessage, cause, inputMessage, targetMessage);
    }

    public void sendError(String errorCode, String errorMessage, Throwable cause, Message targetMessage)
            throws FrameWorkException {
        sendError(errorCode, errorMessage, cause, null, targetMessage);
    }

    public void sendError(String errorMessage, Throwable cause, Message targetMessage) throws FrameWorkException {
        sendError(null, errorMessage, cause, null, targetMessage);
    }

    public void sendError(String errorCode, String errorMessage, Message inputMessage,
                          Message targetMessage) throws FrameWorkException {
        sendError(errorCode, errorMessage, null, inputMessage, targetMessage);
    }

    public void sendError(String errorMessage, Message inputMessage, Message targetMessage)
            throws FrameWorkException {
        sendError(null, errorMessage, null, inputMessage, targetMessage);
    }

    public void sendError(String errorCode, String errorMessage, Message targetMessage) throws FrameWorkException {
        sendError(errorCode, errorMessage, null, null, targetMessage);
    }

    public void sendError(String errorMessage, Message targetMessage) throws FrameWorkException {
        sendError(null, errorMessage, null, null, targetMessage);
    }

    public void raiseEvent(String eventName, String eventData, String eventNamespace, Message targetMessage)
            throws FrameWorkException {

    }

    public void raiseEvent(String eventName, String eventData, String eventNamespace, Message targetMessage,
                           String loggerName, Level loggingLevel) throws FrameWorkException {

        // Returns before delegating when the named logger would not log at loggingLevel, so
        // raising the event follows that logger's configured level.
        if( !Logger.getLogger(loggerName).isLoggable(loggingLevel))
            return;

        raiseEvent(eventName, eventData, eventNamespace, targetMessage);

    }

    /**
     * Casts without checking the type, so a message that is not a TextMessage throws
     * ClassCastException.
     */
    private String getMessageText(Message message) throws JMSException {
        return (message == null) ? null : ((TextMessage) message).getText();
    }

    private void sendMessage(Message message, boolean isError)
            throws FrameWorkException {

        // Chosen before the producer check, so a producer is required even when a destination is
        // set.
        Destination destination = (isError) ? errorDestination
                : eventDestination;

        if (producer == null) {

            throw new FrameWorkException(Bundle.class,
                    Bundle.NULL_VALUE_DEST_OR_PROD);

        }

        try {

            // A null destination falls back to send(message), which uses the destination the
            // producer was created with.
            if (destination != null) {

                producer.send(destination, message);
            } else {

                producer.send(message);
            }
        } catch (JMSException e) {

            // Wraps any JMSException from send under ERROR_SENDING_MESSAGE.
            throw new FrameWorkException(Bundle.class,
                    Bundle.ERROR_SENDING_MESSAGE, e);
        }
    }

}
