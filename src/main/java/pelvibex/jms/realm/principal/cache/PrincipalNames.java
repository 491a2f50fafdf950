/*
 * Upper-cased list of principal names with the time it was filled. Adding skips a name already
 * present in any case, so each name appears once, and removal also matches case-insensitively.
 * getNames enumerates a copy, while clear() keeps the timestamp, unlike PrincipalEnum's.
 */
package pelvibex.jms.realm.principal.cache;

import java.util.Enumeration;
import java.util.Vector;

class PrincipalNames
{
	private long timeStamp;
	private Vector names;

	PrincipalNames (long time)
	{
		names = new Vector ();
		this.timeStamp = time;
	}
	public long getTimeStamp ()
	{
		return timeStamp;
	}
	
	public Vector getObject ()
	{
		return names;
	}

	public Enumeration getNames ()
	{
		return (new Vector (names)).elements ();
	}

	public void addElement (String name)
	{
		if (!names.contains (name.toUpperCase ()))
		names.addElement (name.toUpperCase ());
	}

	public int size ()
	{
		return names.size ();
	}	

	public void removeElement (String name)
	{
		names.removeElement (name.toUpperCase ());
	}
	
	public void clear ()
	{
		names.clear ();
	}

	/**
	 * Writes each stored name to standard output, one per line.
	 */
	void print ()
	{
		Enumeration enumeration = names.elements ();
		while (enumeration.hasMoreElements ())
		{
			Object o = enumeration.nextElement ();
			System.out.println ("Name => " + o);
		}
	}
}
