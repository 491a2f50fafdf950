/*
 * Carries a connection id and an optional text message, which stays null when the no-argument or
 * one-argument constructor is used.
 */
package pelvibex.jmx.connector.message;

public class CloseMessage implements IMessage
{
	private String message = null;
    private String connectionId;
	public CloseMessage(){
    }

	public CloseMessage(String connectionId){
		this.connectionId = connectionId;
	}

    public CloseMessage(String connectionId, String message)
    {
    	this.connectionId = connectionId;
        this.message = message;
    }

    public String getMessage(){
    	return message;
    }

	public String getConnectionId() {
		return connectionId;
	}
}
