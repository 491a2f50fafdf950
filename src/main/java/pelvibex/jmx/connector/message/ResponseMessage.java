package pelvibex.jmx.connector.message;

/**
 * Holds the request's id so a reply can be paired with its request.
 */
public class ResponseMessage implements IMessage {
	protected final String m_messageId;
	/**
	 * Public constructor.
	 *
	 * @param messageId The request message Id.
	 */
	public ResponseMessage(String messageId) {
		m_messageId = messageId;
	}

	public String getMessageId() {
		return m_messageId;
	}
}
