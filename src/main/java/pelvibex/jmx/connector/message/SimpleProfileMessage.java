/*
 * Fixes the profile name to "Simple" and carries a user name and a password as plain strings.
 */
package pelvibex.jmx.connector.message;

public class SimpleProfileMessage extends ProfileMessage
{
	private String userName;
	private String password;

	public SimpleProfileMessage(String userName, String password)
	{
		super("Simple");
		this.userName = userName;
		this.password = password;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPassword()
	{
		return password;
	}
}
