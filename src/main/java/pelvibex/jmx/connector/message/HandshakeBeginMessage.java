/*
 * Holds a profiles string and a version string, set once by the constructor and read through
 * getters.
 */
package pelvibex.jmx.connector.message;

public class HandshakeBeginMessage implements IMessage {
	private String profiles;
	private String version;

	public HandshakeBeginMessage(String profiles, String version) {
		this.profiles = profiles;
		this.version = version;
	}

	public String getProfiles() {
		return profiles;
	}

	public String getVersion() {
		return version;
	}
}
