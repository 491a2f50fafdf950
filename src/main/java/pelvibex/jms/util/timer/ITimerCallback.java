package pelvibex.jms.util.timer;

/**
 * <code>ITimerCallback</code> is called back by a {@link JMSTimer} when the delay
 * it was registered with has passed.
 */
public interface ITimerCallback
{
    /**
     * Called when the timer fires.
     *
     * @return the delay in milliseconds after which to be called again, or -1 to stop
     */
    public long _onTimer();
}
