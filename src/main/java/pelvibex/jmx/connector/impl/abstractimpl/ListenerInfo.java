/*
 * Holds one notification listener registration. It records the MBean name, listener, filter,
 * handback, delegation subject, an id, a connection id and a first sequence number, all as public
 * mutable fields. similarTo matches a registration against a pattern in which null fields act as
 * wildcards.
 */
package pelvibex.jmx.connector.impl.abstractimpl;

import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.security.auth.Subject;

public class ListenerInfo
{
	public ObjectName               m_name;
	public NotificationListener     m_listener;
	public NotificationFilter       m_filter;
	public Object                   m_handback;
	public Subject                  m_delegationSubject;
	public Integer 					m_id;
	public String					m_connectionId;
	public long						m_lFirstSeqNo;

	public ListenerInfo(
			Integer id,
			ObjectName name,
			NotificationListener listener,
	        NotificationFilter filter,
	        Object handback,
	        Subject delegationSubject)
	{
		// When no connection id is given, the connection id defaults to "-1", and the first
		// sequence number also starts at -1 until setFisrtSeqNumber is called.
		m_connectionId = "-1";
		m_lFirstSeqNo = -1;
		m_id = id;
		m_name = name;
		m_listener = listener;
		m_filter = filter;
		m_handback = handback;
		m_delegationSubject = delegationSubject;
	}

	public ListenerInfo(
			Integer id,
			String connectionId,
			ObjectName name,
			NotificationListener listener,
	        NotificationFilter filter,
	        Object handback,
	        Subject delegationSubject)
	{
		m_connectionId = "-1";
		m_lFirstSeqNo = -1;
		m_id = id;
		m_connectionId = connectionId;
		m_name = name;
		m_listener = listener;
		m_filter = filter;
		m_handback = handback;
		m_delegationSubject = delegationSubject;
	}

	public void setFisrtSeqNumber(long lFirstSeqNo)
	{
		m_lFirstSeqNo = lFirstSeqNo;
	}

	/**
	 * Treats o as a pattern: each non-null field of o must match this registration, and null
	 * fields match anything. Id and name are compared with equals, while listener, filter,
	 * handback and subject are compared by identity; connection id and first sequence number are
	 * ignored. For example, a pattern with only m_listener set matches every registration of that
	 * listener instance, whatever its name or filter.
	 */
	public boolean similarTo(ListenerInfo o)
	{
		if (o.m_id != null && !o.m_id.equals(m_id))
			return false;
		if (o.m_name != null && !o.m_name.equals(m_name))
		    return false;
		if (o.m_listener != null && o.m_listener != m_listener)
		    return false;
		if (o.m_filter != null && o.m_filter != m_filter)
		    return false;
		if (o.m_handback != null && o.m_handback != m_handback)
		    return false;
		if (o.m_delegationSubject != null && o.m_delegationSubject != m_delegationSubject)
		    return false;

		return true;
    }
}
