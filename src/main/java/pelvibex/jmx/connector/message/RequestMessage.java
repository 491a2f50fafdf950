/*
 * Base for requests: records the connection id and stamps each instance with a decimal id string
 * from a counter shared JVM-wide.
 */
package pelvibex.jmx.connector.message;

public class RequestMessage implements IMessage
{
    private static final int[] lock = new int[0];
    private static long nextId = 0;
    protected final String m_messageId;
    private String connectionId;
    public RequestMessage(String connectionId)
    {
    	this.connectionId = connectionId;
        // The first request built gets "0" and the next "1", counting across all subclasses and
        // connections.
        m_messageId = Long.toString(RequestMessage.nextId());
    }


    private static long nextId()
    {
        // Locking makes the read-and-increment atomic, so concurrent constructors never get the
        // same id.
        synchronized (RequestMessage.lock)
        {
            return RequestMessage.nextId++;
        }
    }

    public String getMessageId()
    {
        return m_messageId;
    }

	public String getConnectionId() {
		return connectionId;
	}
}
