/*
 * Holds one request's id and, once delivered, its response; waiters and the delivering thread
 * synchronize on the wrapper itself.
 */
package pelvibex.jmx.connector.util;

import pelvibex.jmx.connector.message.ResponseMessage;

public class MessageWrapper {
    /**
     * Represents the immutable id of message.
     */
    private String messageId;

    /**
     * Stores the received message.
     */
    private ResponseMessage message = null;
    /**
     * Tracks delivery separately from message, so setMessage(null) still counts as a received
     * reply.
     */
    private boolean received = false;

    public MessageWrapper(String mId) {
        messageId = mId;
    }

    public ResponseMessage getMessage() {
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessage(ResponseMessage msg) {
        message = msg;
        received = true;
    }
    public boolean hasReceived(){
        return received;
    }
}
