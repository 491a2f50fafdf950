/*
 * Base message naming a profile; the constructor is protected, so subclasses supply the name.
 */
package pelvibex.jmx.connector.message;

public class ProfileMessage implements IMessage
{
	private String profileName;

	protected ProfileMessage(String profileName)
	{
		this.profileName = profileName;
	}

	public String getProfileName()
	{
		return profileName;
	}
}
