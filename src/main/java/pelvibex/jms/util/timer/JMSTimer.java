package pelvibex.jms.util.timer;

import com.pelvibex.util.ExceptionUtil;

import pelvibex.jms.common.PelvibexException;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <code>JMSTimer</code> calls back each registered {@link ITimerCallback} after its delay,
 * and again after the delay the callback returns, until it returns -1 or is cancelled.
 * All callbacks run on one daemon thread.
 */
public class JMSTimer
{
    /**
     * A daemon thread, so it never keeps the JVM alive. Callbacks run one at a time, and a slow
     * one delays the rest.
     */
    private final Timer m_timer = new Timer("JMSTimer", true);
    private final Set m_tokens = new HashSet();
    private boolean m_cancelled;

    /**
     * Registers a callback to be called after <code>delay</code> milliseconds.
     *
     * @exception PelvibexException if the timer has been cancelled
     */
    public synchronized TimerToken _registerTimer(long delay, ITimerCallback callback) throws PelvibexException
    {
        if (m_cancelled)
            throw new PelvibexException(JMSTimer.class, "TIMER_CANCELLED", "The timer has been cancelled");
        TimerToken token = new TimerToken(callback);
        // Added before scheduling, so fire finds the token registered even with a delay of 0.
        m_tokens.add(token);
        schedule(token, delay);
        return token;
    }

    /**
     * Cancels the registration the token stands for.
     */
    public synchronized void _cancelTimer(TimerToken token)
    {
        // Unknown or already finished tokens are ignored. A callback already running still
        // completes; fire then finds the token gone and does not reschedule.
        if (token == null || !m_tokens.remove(token))
            return;
        token.m_task.cancel();
    }

    /**
     * @return true if no callback is registered
     */
    public synchronized boolean allTimersUnregistered()
    {
        return m_tokens.isEmpty();
    }

    /**
     * Stops the timer; registered callbacks are not called any more.
     */
    public synchronized void cancel()
    {
        m_cancelled = true;
        // Clearing the tokens makes a callback that is running return without rescheduling on the
        // cancelled Timer, which would throw IllegalStateException.
        m_tokens.clear();
        m_timer.cancel();
    }

    /**
     * @return true if {@link #cancel()} was called
     */
    public synchronized boolean isCancelled()
    {
        return m_cancelled;
    }

    private void schedule(final TimerToken token, long delay)
    {
        token.m_task = new TimerTask()
        {
            public void run()
            {
                fire(token);
            }
        };
        // A negative delay becomes 0, since Timer.schedule rejects negative delays.
        m_timer.schedule(token.m_task, Math.max(0, delay));
    }

    private void fire(TimerToken token)
    {
        long next = -1;
        try
        {
            // Called outside the lock, so a callback may register or cancel timers. A
            // RuntimeException is printed and counts as -1, which ends the registration.
            next = token.m_callback._onTimer();
        }
        catch (RuntimeException e)
        {
            ExceptionUtil.printStackTrace(e);
        }
        synchronized (this)
        {
            // A token cancelled during the callback is not rescheduled.
            if (!m_tokens.contains(token))
                return;
            // Any value of 0 or less, not only -1, ends the registration. Each repeat needs a new
            // TimerTask, because a TimerTask can be scheduled only once.
            if (next > 0)
                schedule(token, next);
            else
                m_tokens.remove(token);
        }
    }
}
