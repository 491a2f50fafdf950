package pelvibex.jmx.connector.message;

public class NotificationResponseMessage extends ResponseMessage
{
    /**
     * Any Object is accepted, but it must be Serializable for the message to serialize.
     */
    private Object result;

    /**
     * Public constructor.
     *
     * @param messageId The request message Id.
     */
    public NotificationResponseMessage(String messageId, Object result)
    {
    	super(messageId);
        this.result = result;
    }

    public Object getResult(){
    	return result;
    }
}
