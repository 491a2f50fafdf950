/*
 * Holds one group membership change as an event of type System.Group, built from its source and
 * then filled field by field through the setters; the constructor sets none of the fields.
 */
package pelvibex.jms.events.system;

import com.pelvibex.fw.events.PelvibexEvent;

/**
 * A user or group was added to (status true) or removed from (status false) a group.
 */
public class JMSGroupEvent extends PelvibexEvent
{
    /**
     * Type string handed to the PelvibexEvent constructor and shared by every instance.
     */
    public static final String TYPE = "System.Group";

    private String m_groupName;
    private String m_userName;
    private boolean m_status;
    private String m_realm;

    public JMSGroupEvent(Object source)
    {
        super(TYPE, source, 0);
    }

    public void setGroupName(String value)
    {
        m_groupName = value;
    }

    public String getUserName()
    {
        return m_userName;
    }

    public void setUserName(String value)
    {
        m_userName = value;
    }

    public boolean isStatus()
    {
        return m_status;
    }

    public void setStatus(boolean value)
    {
        m_status = value;
    }

    public void setRealm(String value)
    {
        m_realm = value;
    }
}
