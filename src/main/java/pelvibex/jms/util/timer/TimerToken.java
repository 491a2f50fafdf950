package pelvibex.jms.util.timer;

import java.util.TimerTask;

/**
 * <code>TimerToken</code> identifies a callback registered with a {@link JMSTimer};
 * it is passed back to cancel the registration.
 */
public class TimerToken
{
    final ITimerCallback m_callback;
    /**
     * Replaced on every rescheduling; written and read under the JMSTimer's lock.
     */
    TimerTask m_task;

    TimerToken(ITimerCallback callback)
    {
        m_callback = callback;
    }
}
