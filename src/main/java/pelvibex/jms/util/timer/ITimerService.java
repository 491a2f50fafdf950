package pelvibex.jms.util.timer;

import pelvibex.jms.common.PelvibexException;

/**
 * <code>ITimerService</code> hands out the timer shared by the components of a server.
 */
public interface ITimerService
{
    /**
     * @return the shared timer; a new one if the previous one was cancelled
     * @exception PelvibexException if no timer can be created
     */
    public JMSTimer getTimer() throws PelvibexException;
}
