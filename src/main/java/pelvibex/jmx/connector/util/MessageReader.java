/*
 * Runs a background thread that pulls messages from an IReader and routes them: a ResponseMessage
 * whose id matches a registered MessageWrapper wakes the caller blocked in waitForResponse, while
 * all other messages and read errors go to the IMessageCallback. Callers register a wrapper before
 * sending a request and then wait on it. The stopped flag, guarded by lock, ties the thread's life
 * to stop(), which also releases every pending waiter so that it fails with
 * ConnectionClosedException.
 */
package pelvibex.jmx.connector.util;

import pelvibex.jms.common.FMQI18Nutil;
import pelvibex.jmx.connector.impl.ConnectionClosedException;
import pelvibex.jmx.connector.impl.TimeoutException;
import pelvibex.jmx.connector.message.IMessage;
import pelvibex.jmx.connector.message.ResponseMessage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Method Summary</p>
 * <table>
 * <tr>
 * <td>onMessage(Message)</td>
 * </tr>
 * </table>
 */
public class MessageReader {

    /**
     * Waiting list
     */
    private Hashtable waitList;
    /**
     * Reader thread
     */
    private Reader readerTask;

    private boolean stopped;

    private Object lock = new Object();
    /**
     * MessageCallback, used to propagate messages received from server to the client
     */
    IMessageCallback m_callback = null;
    /**
     * Source of the messages
     */
    private IReader source = null;

    /**
     * Constructor
     */
    public MessageReader(IReader reader){
        this.source = reader;
        waitList = new Hashtable();
        readerTask = new Reader();
        // The flag turns false only once the reader thread starts running, so isStopped can still
        // return true right after start() returns.
        stopped = true; //initially
    }

    public boolean isStopped(){
        synchronized (lock) {
            return stopped;
        }
    }

    public void setMessageCallback(IMessageCallback callback){
        m_callback = callback;
    }

    public void start(){
        if(stopped)
            new Thread(readerTask).start();
    }

    /**
     * This breaks from the loop, inturn un-blocking the blocked read
     * operation.
     */
    public void stop(){
        // The flag is set before waiters are woken so that each woken waitForResponse sees
        // isStopped and throws ConnectionClosedException rather than TimeoutException.
        synchronized(lock){
            if(!stopped){
                stopped = true;
            }
        }
        //discontinue blockers
        for(Enumeration e = waitList.elements(); e.hasMoreElements();){
            MessageWrapper mw = (MessageWrapper)e.nextElement();
            synchronized(mw){
                mw.notify();
            }
        }
        waitList.clear();
    }

    public void addToWaitList(MessageWrapper messageWrapper){
        String messageId = messageWrapper.getMessageId();
        waitList.put(messageId, messageWrapper);
    }

    public ResponseMessage waitForResponse(MessageWrapper messageWrapper,
                                                  long timeout) throws IOException, TimeoutException,
            ConnectionClosedException {
        String messageId = messageWrapper.getMessageId();
        boolean isInterrupted = false;

        // Rejects a wrapper that was not registered or was replaced by another wrapper under the
        // same id.
        if(waitList.get(messageId) != messageWrapper)
            throw new IOException(FMQI18Nutil.getL10NMsg(MessageReader.class, "Message_wrapper_has_not_been_added_in_the_wait_list"));
        synchronized(messageWrapper){
            try{
                // Tested under the monitor the reader holds while setting the reply, so a reply
                // delivered before this call skips the wait; a timeout of 0 waits until notified.
                if(!messageWrapper.hasReceived())
                    messageWrapper.wait(timeout);
            }catch(InterruptedException interruptedex){
                isInterrupted = true;
            }
            waitList.remove(messageId);
        }
        // Outcome order: a reply wins, then a stopped reader gives ConnectionClosedException, then
        // an uninterrupted wait means the timeout ran out; only an interrupt on a running reader
        // reaches the final IOException.
        if (messageWrapper.hasReceived())
            return messageWrapper.getMessage();
        if(isStopped())
            throw new ConnectionClosedException(FMQI18Nutil.getL10NMsg(MessageReader.class, "Connection_has_been_closed_or_broken"));
        //not interrupted, so the wait has timed out
        if(!isInterrupted)
            throw new TimeoutException(FMQI18Nutil.getL10NMsg(MessageReader.class, "Server_response_timeout_has_occured"));
        throw new IOException(FMQI18Nutil.getL10NMsg(MessageReader.class, "Unexpected_Condition"));
    }

    private class Reader implements Runnable {

        public void run(){
            IMessage msg;
            synchronized(lock){
                stopped = false;
            }
            // The flag is checked only between reads, so after stop() the thread leaves once the
            // current readMessage returns or throws.
            while(!isStopped()){
                try{
                    msg = source.readMessage();
                    // Null reads are ignored rather than treated as end of stream.
                    if(msg == null)
                        continue;
                    if(!(msg instanceof ResponseMessage)){
                        m_callback.onMessage(msg);
                        continue;
                    }
                    ResponseMessage responseMessage = (ResponseMessage)msg;
                    MessageWrapper wrapper = ((MessageWrapper)waitList.get(responseMessage.getMessageId()));
                    if(wrapper != null){
                        synchronized(wrapper){
                            wrapper.setMessage(responseMessage);
                            wrapper.notify();
                        }
                    }else{
                        //Notify the messageCallback if required.
                        m_callback.onMessage(responseMessage);
                    }
                }catch(Exception e){
                    // While the reader is running, each read failure is passed to the callback and
                    // reading continues; a failure after stop() ends the loop.
                    if(!isStopped()){
                        //notify client of exceptions
                        if(m_callback != null)
                            m_callback.onException(e);
                        continue;
                    }
                    break;
                }
            }
            synchronized(lock){
                // Set on every exit so that start() can launch a new thread later.
                stopped = true;
            }
        }

    }

}
