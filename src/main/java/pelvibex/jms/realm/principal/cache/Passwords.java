/*
 * Holds one cached password digest with the time it was stored, so the entry can expire.
 */
package pelvibex.jms.realm.principal.cache;

class Passwords
{
	private long timeStamp;
	private String password;

	Passwords (String password, long time)
	{
		this.password = password;
		this.timeStamp = time;		
	}
	
	public long getTimeStamp ()
	{
		return timeStamp;
	}
	
	public String getPassword ()
	{
		return password;
	}
}
