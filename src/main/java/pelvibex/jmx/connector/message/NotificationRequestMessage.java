/*
 * Carries a start sequence number, a maximum notification count and a timeout for a notification
 * fetch on a connection; RequestMessage assigns the message id.
 */
package pelvibex.jmx.connector.message;

public class NotificationRequestMessage extends RequestMessage
{
	private long timeout;
    private int maxNotifs;
    private long seqNumber;

    /**
     * The argument order is sequence number, count, timeout, unlike the field order.
     */
    public NotificationRequestMessage(String connectionId, long seqNumber, int maxNotifs, long timeout)
    {
    	super(connectionId);
        this.timeout = timeout;
        this.maxNotifs = maxNotifs;
        this.seqNumber = seqNumber;
    }

    public long getTimeout(){
    	return timeout;
    }

    public long getSeqNumber(){
    	return seqNumber;
    }

    public int getMaxNotifs(){
    	return maxNotifs;
    }
}
