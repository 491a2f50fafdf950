/*
 * Answers a connection request with an accepted flag and a connection id, both fixed by the
 * constructor since no setters exist.
 */
package pelvibex.jmx.connector.message;

public class ConnectionResponseMessage implements IMessage
{
    private boolean accepted;
    private String connectionId;

    public ConnectionResponseMessage(String connectionId, boolean accepted)
    {
        this.accepted = accepted;
    	this.connectionId = connectionId;
    }

    public boolean isAccepted()
    {
        return accepted;
    }

	public String getConnectionId() {
		return connectionId;
	}
}
