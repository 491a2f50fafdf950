/*
 * A serializable message with no fields, so its class alone is its content.
 */
package pelvibex.jmx.connector.message;

public class ConnectionRequestMessage implements IMessage
{
	public ConnectionRequestMessage() { }
}
