/*
 * Carries a snapshot of heap figures as an event of type System.Memory; the creator sets the three
 * byte counts after construction, and each stays at zero until it is set.
 */
package pelvibex.jms.events.system;

import com.pelvibex.fw.events.PelvibexEvent;

/**
 * The heap of the server: total, consumed and free memory in bytes.
 */
public class JMSMemoryEvent extends PelvibexEvent
{
    public static final String TYPE = "System.Memory";

    /**
     * The three counts are stored as given; nothing here checks that consumed plus free equals
     * total.
     */
    private long m_totalMemory;
    private long m_consumedMemory;
    private long m_freeMemory;

    public JMSMemoryEvent(Object source)
    {
        super(TYPE, source, 0);
    }

    public long getTotalMemory()
    {
        return m_totalMemory;
    }

    public void setTotalMemory(long value)
    {
        m_totalMemory = value;
    }

    public long getConsumedMemory()
    {
        return m_consumedMemory;
    }

    public void setConsumedMemory(long value)
    {
        m_consumedMemory = value;
    }

    public long getFreeMemory()
    {
        return m_freeMemory;
    }

    public void setFreeMemory(long value)
    {
        m_freeMemory = value;
    }
}
