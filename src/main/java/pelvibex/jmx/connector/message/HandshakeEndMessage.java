/*
 * Holds an arbitrary context object and a connection id, both final; the context must itself be
 * serializable for this message to serialize.
 */
package pelvibex.jmx.connector.message;

public class HandshakeEndMessage implements IMessage {
	private final Object context;
	private final String connectionId;

	public HandshakeEndMessage(Object context, String connectionId) {
		this.context = context;
		this.connectionId = connectionId;
	}

	public Object getContext() {
		return context;
	}

	public String getConnectionId() {
		return connectionId;
	}
}
