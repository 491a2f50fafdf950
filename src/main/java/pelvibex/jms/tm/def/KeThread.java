package pelvibex.jms.tm.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.common.ResourceExhaustedException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.tm.ExThread;
import pelvibex.jms.tm.Executable;
import pelvibex.jms.tm.IThreadManager;
import pelvibex.jms.tm.TmErrorCodes;
import pelvibex.jms.util.IPelvibexList;
import pelvibex.jms.util.IPelvibexListNode;
import pelvibex.jms.util.IPelvibexQueueable;

/**
 * <code>KeThread</code> Class
 * <p>
 * A pooled kernel thread, internal to the thread manager, which runs the
 * Executables handed to it and waits for new work in between.
 * 
 */
class KeThread implements Runnable, IPelvibexQueueable,
		IPelvibexListNode, TmErrorCodes {
	/**
	 * Created on the first start and reused after that. Until then it is null, and toString yields
	 * "null".
	 */
	private Thread thread = null;

	/**
	 * the executable which is to be executed
	 */
	private volatile Executable executable;

	/**
	 * flag: true if busy, i.e currently running, false if idle, i.e currently
	 * free
	 */
	private boolean busy = false;

	/**
	 * flag: true if terminated, the thread's run() method must terminate
	 */
	private volatile boolean terminated = false;

	/**
	 * the thread manager
	 */
	private IThreadManager threadManager;

	/** logger for logging messages */

	IPelvibexLogger threadManagerLogger;

	/**
	 * constructor.
	 */
	KeThread(IThreadManager threadManager, IPelvibexLogger threadManagerLogger) {
		this.threadManager = threadManager;
		this.threadManagerLogger = threadManagerLogger;
	}

	/**
	 * Set when run ends, so that finalize does not remove this thread from the manager a second
	 * time.
	 */
	private boolean finished = false;

	/*----------------------
	 * IPelvibexQueueable implementation ---------------------*/

	private IPelvibexQueueable next;

	/**
	 * This method will return the next queued object.
	 * 
	 * @return IFQueuble object
	 */
	public IPelvibexQueueable getNext() {
		return next;
	}

	/*----------------------
	 * IPelvibexListNode implementation ---------------------*/

	private IPelvibexListNode nextNode;

	private IPelvibexListNode prevNode;

	private IPelvibexList list;

	/**
	 * This method will return data stored at node.
	 * 
	 * @return data of the node
	 */
	public Object getData() {
		return this;
	}

	/**
	 * This method will return next node which is linked with node.
	 * 
	 * @return next node
	 */
	public IPelvibexListNode getNextNode() {
		return nextNode;
	}

	/**
	 * This method will return previous node which is linked with node.
	 * 
	 * @return previous node
	 */
	public IPelvibexListNode getPrevNode() {
		return prevNode;
	}

	/**
	 * This method will return data stored at node.
	 * 
	 * @return data
	 */
	public Object getNodeData() {
		return this;
	}

	/**
	 * This method will return parent list for this node.
	 * 
	 * @return parent list of node
	 */
	public IPelvibexList getList() {
		return list;
	}

	/**
	 * This method will set next element which is queued.
	 * 
	 * @param next
	 *            element which is queued
	 */
	public void setNext(IPelvibexQueueable next) {
		this.next = next;
	}

	/**
	 * This method will set next node in the list.
	 * 
	 * @param nextNode
	 *            element placed next to the node
	 */
	public void setNextNode(IPelvibexListNode nextNode) {
		this.nextNode = nextNode;
	}

	/**
	 * This method will set previous node in the list.
	 * 
	 * @param prevNode
	 *            element palced just before the node
	 */
	public void setPrevNode(IPelvibexListNode prevNode) {
		this.prevNode = prevNode;
	}

	/**
	 * This method will set parent list for this node.
	 * 
	 * @param list
	 *            IFList Object
	 */
	public void setList(IPelvibexList list) {
		this.list = list;
	}

	/**
	 * The thread's run() method. Do not use directly, it is already being
	 * called. It will stop after terminated is set to true and will sleep when
	 * executable is null
	 */
	public void run() {
		try {
			while (!terminated) {
				try {
					// Returns at once if work is already assigned. After an interrupt, the loop
					// goes back to check terminated.
					awaitWork();
				} catch (final InterruptedException e) {
					continue;
				}
				try {
					if (executable != null)
						executable.onStart();
				} catch (final Throwable ex) {
					// A failed onStart skips both run and onClose for this executable.
					executable = null;
					threadManagerLogger
							.debug(KeThread.class,
									"KeThread.run.unableToInit", ex); //$NON-NLS-1$
					continue;
				}
				try {
					// executable is null when awaitWork returned without work, for example after a
					// shutdown. The null checks let the loop fall through to the terminated test.
					if (executable != null)
						executable.run();
				} catch (final Throwable ex) {
					threadManagerLogger.debug(ex);
				}

				threadManagerLogger.info(KeThread.class,
						"KeThread.run.outOfLoop");

				try {
					if (executable != null) {
						executable.onClose();
						// Clearing this makes the next awaitWork mark the thread idle and hand it
						// back to the manager.
						executable = null;
					}
				} catch (final Throwable ex) {
					executable = null;
					threadManagerLogger.debug(KeThread.class,
							"KeThread.run.unableToClean", ex); //$NON-NLS-1$
				}
			}
		} catch (final Throwable ex) {
			threadManagerLogger.debug(KeThread.class, "KeThread.run.kill", ex); //$NON-NLS-1$
		} finally {
			finished = true;
			try {
				// Runs however the loop ends, so a dead kernel thread never stays registered.
				threadManager.removeThread(this);
			} catch (final PelvibexException e) {
			}
		}
	}

	public void finalize() {
		if (finished)
			return;
		try {
			threadManager.removeThread(this);
		} catch (final PelvibexException ex) {
		}
	}

	public String toString() {
		return "" + thread; //$NON-NLS-1$
	}

	/**
	 * called by thread manager to get busy/free status
	 * 
	 * @return true if busy, false if free
	 */
	synchronized boolean isBusy() {
		return busy;
	}

	/**
	 * called by thread manager to run the given executable on this kernel
	 * thread, creating the underlying thread on first use or waking it up
	 * otherwise.
	 * 
	 * @param executable
	 *            an executable application
	 */
	synchronized void start(Executable executable) throws PelvibexException {
		// A terminated KeThread cannot be reused.
		if (terminated) {
			throw new PelvibexException(KeThread.class,
					ERR_THREAD_STARTUP_FAILURE, "KeThread.start.toBeFilled0"); //$NON-NLS-1$
		}
		// A KeThread holds only one executable at a time.
		if (busy) {
			throw new PelvibexException(KeThread.class, ERR_THREAD_BUSY,
					"KeThread.start.toBeFilled1"); //$NON-NLS-1$
		}

		// Set before starting or notifying, so awaitWork sees the work and does not wait.
		this.executable = executable;

		try {
			busy = true;
			if (thread == null) {
				thread = new ExThread(this, "kernel thread"); //$NON-NLS-1$
				thread.start();
			} else {
				// awaitWork checks executable under the same lock before waiting, so work assigned
				// between iterations is not lost.
				wakeUp();
			}
		} catch (final Exception ex) {
			throw new PelvibexException(KeThread.class,
					ERR_THREAD_CREATION_FAILURE, "KeThread.start.toBeFilled2",
					ex); //$NON-NLS-1$
		} catch (final Throwable ex) {
			// Errors, such as an OutOfMemoryError when no native thread can be created, are
			// reported as resource exhaustion.
			throw new ResourceExhaustedException(KeThread.class,
					ERR_THREAD_CREATION_FAILURE,
					"Failed_to_create_new_kernel_thread", ex);
		}
	}

	/**
	 * called by thread manager to stop executing executable
	 */

	synchronized void stop() {
		// Only interrupts the executable. The kernel thread stays alive for reuse.
		if (!busy)
			return;
		if (executable != null)
			executable.interruptOperation();
	}

	/**
	 * called by thread manager to close and stop this thread.
	 */

	void shutdown() {
		// Not synchronized, so it relies on terminated being volatile for the run loop to see it.
		terminated = true;
		if (executable != null)
			executable.interruptOperation(); // allow executable to close, even
												// in case shutdown
												// immediately after start.
		Thread thread = this.thread;
		if (!Thread.interrupted())
			interruptThread();

	}

	/**
	 * called by thread's run() method to wait for new Work
	 */
	private synchronized void awaitWork() throws InterruptedException {
		if (executable != null)
			return;
		// Cleared before releaseThread, so the manager sees this thread as idle.
		busy = false;
		try {
			if (threadManager.releaseThread(this)) {
				try {
					// A wakeup that brings no work returns with executable null, and run simply
					// calls awaitWork again.
					wait();
				} catch (final InterruptedException ex) {
					throw ex;
				} catch (final Exception ex) {
					threadManagerLogger.debug(KeThread.class,
							"KeThread.wait.failed", ex);
				}
			} else {
				// The manager declined to take the thread back, so it terminates instead of
				// waiting.
				shutdown();
			}
		} catch (final PelvibexException e) {
		}
	}

	/**
	 * called by start() method to wake up suspended thread when new work
	 * arrives
	 */
	private synchronized void wakeUp() {

		// A single notify is enough, because only the kernel thread waits on this monitor.
		notify();

	}

	/**
	 * called by shutdown() method to stop the thread.
	 */

	private void interruptThread() {
		try {
			terminated = true;
			// If no thread was ever created, the resulting NullPointerException is caught and
			// logged.
			thread.interrupt();
		} catch (final Exception ex) {
			threadManagerLogger
					.debug(KeThread.class, "KeThread.close.unable", ex); //$NON-NLS-1$
		}
	}
};
