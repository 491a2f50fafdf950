package pelvibex.jms.events.system;

import com.pelvibex.fw.events.PelvibexEvent;

/**
 * The state of the thread pool: threads in use, idle threads and the time spent in thread crunch.
 */
public class JMSThreadEvent extends PelvibexEvent
{
    public static final String TYPE = "System.Thread";

    private long m_crunchTime;
    /**
     * Idle threads, counted apart from m_numberOfThreads, the threads in use.
     */
    private int m_idleNoOfThreads;
    private int m_numberOfThreads;

    public JMSThreadEvent(Object source)
    {
        super(TYPE, source, 0);
    }

    public long getCrunchTime()
    {
        return m_crunchTime;
    }

    /**
     * Time spent in thread crunch.
     */
    public void setCrunchTime(long value)
    {
        m_crunchTime = value;
    }

    public void setIdleNoOfThreads(int value)
    {
        m_idleNoOfThreads = value;
    }

    public void setNumberOfThreads(int value)
    {
        m_numberOfThreads = value;
    }
}
