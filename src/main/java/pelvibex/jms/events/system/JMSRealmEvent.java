/*
 * Reports a realm registration change as an event of type System.Realm; the name, type and status
 * are set through setters after construction and read back through the getters.
 */
package pelvibex.jms.events.system;

import com.pelvibex.fw.events.PelvibexEvent;

/**
 * A realm was registered (status true) or unregistered (status false).
 */
public class JMSRealmEvent extends PelvibexEvent
{
    public static final String TYPE = "System.Realm";

    private String m_realmName;
    private String m_type;
    /**
     * False until setStatus is called, so an event that was never filled reads as an
     * unregistration.
     */
    private boolean m_status;

    public JMSRealmEvent(Object source)
    {
        super(TYPE, source, 0);
    }

    public String getRealmName()
    {
        return m_realmName;
    }

    public void setRealmName(String value)
    {
        m_realmName = value;
    }

    public String getType()
    {
        return m_type;
    }

    public void setType(String value)
    {
        m_type = value;
    }

    public boolean isStatus()
    {
        return m_status;
    }

    public void setStatus(boolean value)
    {
        m_status = value;
    }
}
