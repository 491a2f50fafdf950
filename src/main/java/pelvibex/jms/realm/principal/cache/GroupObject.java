/*
 * Pairs one principal's group list with the time it was fetched, so its age can be checked.
 */
package pelvibex.jms.realm.principal.cache;

import java.util.Vector;

class GroupObject
{
	private long timeStamp;
	private Vector groups;

	GroupObject (Vector groups, long time)
	{
		this.groups = groups;
		this.timeStamp = time;		
	}
	
	public long getTimeStamp ()
	{
		return timeStamp;
	}
	
	public Vector getObject ()
	{
		return groups;
	}

}
