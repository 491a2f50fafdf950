/*
 * Pairs a received notification with the ObjectName it is associated with and a sequence number;
 * all three are set once in the constructor and only read afterwards.
 */
package pelvibex.jmx.connector.impl.abstractimpl;

import javax.management.Notification;
import javax.management.ObjectName;

public class NotificationWrapper
{
	private long seqNo;
	private Notification notification;
	private ObjectName objectName;
	
	public NotificationWrapper(Notification notification, ObjectName objectName, long seqNo)
	{
		this.notification = notification;
		this.objectName = objectName;
		this.seqNo = seqNo;
	}
	
	public Notification getNotification()
	{
		return notification;
	}
	
	public ObjectName getObjectName()
	{
		return objectName;
	}
	
	public long getSeqNo()
	{
		return seqNo;
	}
}
