package pelvibex.jms.util.timer;

/**
 * <code>ITimerService</code> hands out the timer shared by the components of a server.
 */
public interface ITimerService
{
    /**
     * @return the shared timer; a new one if the previous one was cancelled
     */
    public JMSTimer getTimer();
}
