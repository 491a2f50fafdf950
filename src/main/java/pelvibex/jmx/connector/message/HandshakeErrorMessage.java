/*
 * Carries one final text detail, set only by the constructor.
 */
package pelvibex.jmx.connector.message;

public class HandshakeErrorMessage implements IMessage {
	private final String detail;

	public HandshakeErrorMessage(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}
}
