/*
 * Pairs JMS replies with callers blocked on them and forwards everything else to a callback. A
 * caller registers a MessageWrapper under its message id, sends its request, then waits on that
 * wrapper. onMessage unwraps each ObjectMessage; when a ResponseMessage's id matches a waiting
 * wrapper, it stores the response and notifies that wrapper. Unsolicited messages, unmatched
 * responses and JMS errors go to the IMessageCallback, which must be set before such traffic
 * arrives.
 */
package pelvibex.jmx.connector.util;

import pelvibex.jms.common.FMQI18Nutil;
import pelvibex.jmx.connector.message.IMessage;
import pelvibex.jmx.connector.message.ResponseMessage;

import java.io.IOException;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * <p>Method Summary</p>
 * <table>
 * <tr>
 * <td>onMessage(Message)</td>
 * </tr>
 * </table>
 */
public class JMSMessageListener implements MessageListener{

    /**
     * Waiting list
     */
    private Hashtable waitList = new Hashtable();

    /**
     * MessageCallback, used to propagate messages received from server to the client
     */
    private IMessageCallback messageCallback;

    /**
     * Constructor
     */
    public JMSMessageListener(){
    }

    public void setMessageCallback(IMessageCallback messageCallback){
        this.messageCallback = messageCallback;
    }

    /**
     * Must be called before the request is sent, otherwise a fast reply finds no entry and is
     * handed to the callback instead; a second wrapper with the same id replaces the first.
     */
    public void addToWaitList(MessageWrapper messageWrapper){
        String messageId = messageWrapper.getMessageId();
        waitList.put(messageId, messageWrapper);
    }

    public ResponseMessage waitForResponse(MessageWrapper messageWrapper) throws IOException{
        // A timeout of zero makes Object.wait block until the reply's notify.
        return waitForResponse(messageWrapper, 0);
    }

    public ResponseMessage waitForResponse(MessageWrapper messageWrapper, long timeout) throws IOException{
        String messageId = messageWrapper.getMessageId();

        // Identity check: a wrapper that was never registered, or was displaced by another with
        // the same id, is rejected.
        if(waitList.get(messageId) != messageWrapper){
            throw new IOException(FMQI18Nutil.getL10NMsg(JMSMessageListener.class, "Message_wrapper_has_not_been_added_in_the_wait_list"));
        }

        synchronized(messageWrapper){
            try{
                // The flag is checked under the wrapper's monitor, which onMessage also holds
                // while setting it, so a reply that arrived before this call is not missed.
                if(!messageWrapper.hasReceived())
                    messageWrapper.wait(timeout);
            }catch(InterruptedException interruptedex){
            }
            // The entry is removed whether or not a reply came, so a late reply goes to the
            // callback.
            waitList.remove(messageId);
        }
        if (messageWrapper.hasReceived()){
            return messageWrapper.getMessage();
        }
        throw new IOException(FMQI18Nutil.getL10NMsg(JMSMessageListener.class, "Server_response_timeout_or_interrupt_has_occured"));
    }

    /**
     * Receives a new message.
     *
     * @param msg the received JMS object message
     */
    public void onMessage(Message msg){
        try{
            IMessage message = (IMessage)((ObjectMessage)msg).getObject();
            if(!(message instanceof ResponseMessage)){
                messageCallback.onMessage(message);
                return;
            }
            ResponseMessage responseMessage = (ResponseMessage)message;
            // Get message info from message id. This is the actual blocker
            MessageWrapper wrapper = (MessageWrapper)waitList.get(responseMessage.getMessageId());
            if(wrapper != null){
                synchronized(wrapper){
                    wrapper.setMessage(responseMessage);
                    wrapper.notify();
                }
            }else{
                //Notify the messageCallback if required.
                messageCallback.onMessage(responseMessage);
            }
        }catch(JMSException jmsException){
            messageCallback.onException(jmsException);
        }
    }
}
