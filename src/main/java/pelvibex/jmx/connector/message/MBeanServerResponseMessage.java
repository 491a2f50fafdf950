/*
 * Pairs an untyped operation result with a message id, which is handed to ResponseMessage.
 */
package pelvibex.jmx.connector.message;

public class MBeanServerResponseMessage extends ResponseMessage
{
	private Object wrappedResult;

	public MBeanServerResponseMessage(String messageId, Object wrappedResult)
	{
		super(messageId);
		this.wrappedResult = wrappedResult;
	}

	public Object getWrappedResult()
	{
		return wrappedResult;
	}
}
