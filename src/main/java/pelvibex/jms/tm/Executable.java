package pelvibex.jms.tm;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.util.IPelvibexList;
import pelvibex.jms.util.IPelvibexListNode;
import pelvibex.jms.util.IPelvibexQueueable;

/**
 * <code>Executable</code> Class
 * <p>
 * Any executable that wants to be run under Pelvibex Thread Manager should
 * implement this class.
 */

public abstract class Executable implements IPelvibexQueueable,
	IPelvibexListNode, TmErrorCodes {
    /****************************************************************************
     * THREAD MANAGER
     ****************************************************************************/

    protected IThreadManager m_threadManager = null;

    /**
     * Must be set before start. Otherwise start throws ERR_NULL_THREAD_MANAGER_ERROR.
     */
    public void setThreadManager(IThreadManager threadManager) {
	m_threadManager = threadManager;
    }

    /****************************************************************************
     * Scheduling Information
     ****************************************************************************/

    private byte threadType;

    /**
     * Holds the handle returned by startThread.
     */
    private Runnable runnable;

    /**
     * Volatile because stop is called from a different thread than the one inside run.
     */
    private volatile boolean stopped;

    /****************************************************************************
     * IPelvibexQueueable implementation
     ****************************************************************************/

    private IPelvibexQueueable next;

    public final IPelvibexQueueable getNext() {
	return next;
    }

    /**
     * Returns the executable itself, so queues built from these nodes carry no separate payload.
     */
    public final Object getData() {
	return this;
    }

    /****************************************************************************
     * IPelvibexListNode implementation
     ****************************************************************************/

    private IPelvibexListNode nextNode;

    private IPelvibexListNode prevNode;

    private IPelvibexList list;

    public final IPelvibexListNode getNextNode() {
	return nextNode;
    }

    public final IPelvibexListNode getPrevNode() {
	return prevNode;
    }

    public final Object getNodeData() {
	return this;
    }

    public final IPelvibexList getList() {
	return list;
    }

    public final void setNext(IPelvibexQueueable next) {
	this.next = next;
    }

    public final void setNextNode(IPelvibexListNode nextNode) {
	this.nextNode = nextNode;
    }

    public final void setPrevNode(IPelvibexListNode prevNode) {
	this.prevNode = prevNode;
    }

    public final void setList(IPelvibexList list) {
	this.list = list;
    }

    /****************************************************************************
     * Operations
     ****************************************************************************/

    public Executable(byte threadType) {
	this.threadType = threadType;
	stopped = false;
    }

    public final void start() throws PelvibexException {
	if (m_threadManager == null)
	    throw new PelvibexException(Executable.class,
		    ERR_NULL_THREAD_MANAGER_ERROR,
		    "Executable.start.toBeFilled0");
	// threadType is forwarded unchanged, and it is one of the IThreadManager thread type
	// constants.
	runnable = m_threadManager.startThread(threadType, this);
    }

    /**
     * Calls execute() in a loop until stop() is called by
     * some other thread or execute() returns false.
     */
    public final void run() {
	// stopped is only checked between execute calls. A blocked execute must be made to return by
	// interruptOperation.
	while (!stopped)
	    if (!execute())
		break;
    }

    /**
     * This method is used to stop the executable. It marks it as
     * stopped and calls interruptOperation() defined in derived classes.
     */

    public final void stop() {
	// Once stopped is set, further calls return without calling interruptOperation again.
	if (stopped)
	    return;
	stopped = true;
	interruptOperation();
    }

    /**
     * Return false to end the run loop after this iteration.
     */
    public abstract boolean execute();

    // ensures that next iteration returns immediately
    public abstract void interruptOperation();

    /**
     * KeThread calls this before run. If it throws, neither run nor onClose is called.
     */
    public abstract void onStart();

    /**
     * KeThread calls this after run has returned or thrown.
     */
    public abstract void onClose();
}
