package pelvibex.jms.tm;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.events.system.IDataMonitor;

/**
 * <code>IThreadManager</code> Interface
 * <p>
 * Any class which wants to provide threadpool functionality must implement this.
 */
public interface IThreadManager extends IDataMonitor{
    /**
     * Thread types accepted by startThread and releaseIdleThreads. Executable stores one of these
     * as its threadType.
     */
    public static final byte CRITICAL_OPERATIONS_THREAD = 2;
    public static final byte ROUTINE_OPERATIONS_THREAD = 1;
    public static final byte GENERALISED_WORKER_THREAD = 0;

    /**
     * This method is used to start the given Executable on a thread of the
     * requested type. If no thread can be provided, a PelvibexException is thrown.
     * <p>
     *
     * @param threadType  The type of thread requested
     * @param application The Executable object to be executed.
     */
    public Runnable startThread(byte threadType, Executable application) throws PelvibexException;

    public Runnable addThread(Executable op) throws PelvibexException;

    /**
     * KeThread calls this each time it goes idle. A false return makes the thread shut down
     * instead of waiting for work.
     */
    public boolean releaseThread(Runnable thread) throws PelvibexException;

    /**
     * KeThread calls this when its run loop ends, and also from finalize if run never finished.
     */
    public void removeThread(Runnable thread) throws PelvibexException;

    public void registerThreadConsumer(IThreadConsumer threadConsumer) throws PelvibexException;

    public void unregisterThreadConsumer(IThreadConsumer threadConsumer) throws PelvibexException;

	public void releaseIdleThreads(byte type) throws PelvibexException;
}
