/*
 * Name-keyed map of Principals with one timestamp for the whole map. Keys are upper-cased on add,
 * lookup and removal, so names differing only in case share one entry and the last one added
 * replaces the earlier. clear() empties the map and zeroes the timestamp, and the caller then sets
 * a new one.
 */
package pelvibex.jms.realm.principal.cache;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;

class PrincipalEnum
{
	private long timeStamp;
	private Hashtable principals;

	PrincipalEnum(long time)
	{
		principals = new Hashtable();
		this.timeStamp = time;
	}
	
	public long getTimeStamp ()
	{
		return timeStamp;
	}
	
	public Hashtable getObject ()
	{
		return principals;
	}

	/**
	 * The keys are the upper-cased names, not necessarily the principals' own spelling.
	 */
	public Enumeration getNames ()
	{
		return principals.keys ();
	}

	public Principal getPrincipal (String name)
	{
		return (Principal)principals.get (name.toUpperCase ());
	}

	public void setTimeStamp (long stamp)
	{
		this.timeStamp = stamp;
	}
	
	public void clear ()
	{
		timeStamp = 0;
		principals.clear ();
	}

	public void addPrincipal (Principal p)
	{
		principals.put (p.getName ().toUpperCase (), p);	
	}

	public void removePrincipal (String p)
	{
		principals.remove (p.toUpperCase ());
	}
}
