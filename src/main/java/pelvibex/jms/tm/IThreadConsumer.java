package pelvibex.jms.tm;

/**
 * <code>IThreadConsumer</code> Interface
 * <p>
 * To be implemented by classes that depend on a common threadpool for their operation.
 */

public interface IThreadConsumer {
    /**
     * Asks the consumer to hand back the idle threads it holds for the given type.
     */
    public void releaseIdleThreads(byte threadType) ;
}
