package pelvibex.jms.util.timer;

import pelvibex.jms.jmx.ComponentMBean;

/**
 * <code>TimerServiceMBean</code> is the component that hands out the {@link JMSTimer}
 * shared by the components of a server; it is its own resource.
 */
public class TimerServiceMBean extends ComponentMBean implements ITimerService
{
    private JMSTimer m_timer;

    public Object getResource()
    {
        return this;
    }

    public synchronized JMSTimer getTimer()
    {
        // A cancelled timer is replaced on the next call, so callers after destroyService get a
        // working one.
        if (m_timer == null || m_timer.isCancelled())
            m_timer = new JMSTimer();
        return m_timer;
    }

    /**
     * destroys the service: the timer is cancelled
     */
    protected synchronized void destroyService()
    {
        if (m_timer != null)
            m_timer.cancel();
        // The next getTimer creates a new timer.
        m_timer = null;
    }
}
