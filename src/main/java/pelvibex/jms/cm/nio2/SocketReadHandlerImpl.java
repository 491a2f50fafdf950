package pelvibex.jms.cm.nio2;

import pelvibex.jms.cm.ISocketReadHandler;
import pelvibex.jms.cm.ISocketReadJob;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.jm.IJobManager;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.util.queues.simple.SimpleQueue;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

/**
 * SocketReadHandlerImpl is the class which implements ISocketReadHandler, and is responsible for
 * waiting for the client to be ready and delegate it to the JobManager to serve it. The listening
 * of sockets is done using the non-blocking API of java.nio. I.e, a selector is used by a single
 * thread to wait on all the sockets.
 */

public class SocketReadHandlerImpl implements ISocketReadHandler, Runnable, Lifecycle, LifeCycleConstants, LifeCycleErrorCodes {
    protected IPelvibexLoggerFactory logger;
    private IPelvibexLogger log;
    private Selector selector;


    private IJobManager jobManager;
    //Job queue to hold all the unregistered ClientReadJobs
    private SimpleQueue jobQueue;

    /**
     * This flag is volatile because lifecycle calls write it while the select thread reads it.
     */
    private volatile boolean shutdownRequested = false;

    //lifecycle state: -1 invalid, 6 created, 3 running, 0 stopped, 5 destroyed
    private int state = -1;


    public SocketReadHandlerImpl() {
    }

    public void setLogger(IPelvibexLoggerFactory loggerFactory) throws PelvibexException {
        logger = loggerFactory;
        log = logger.getLogger("Pelvibex.FMQ.Services.ConnectionManager");
    }

    public void setJobManager(IJobManager jobManager) {
        this.jobManager = jobManager;
    }

    public void configure(IConfig props) throws PelvibexException {
        checkServiced();
    }

    /**
     * configure() fails until both a logger factory and a job manager have been supplied.
     */
    public void checkServiced() throws PelvibexException {
        if (logger == null)
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_SERVICED");
        if (jobManager == null)
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_SERVICED");
    }

    /**
     * Create is allowed from the invalid or destroyed state. A repeated create does nothing, and
     * any other state throws NOT_CREATABLE.
     */
    public synchronized void create() throws PelvibexException {
        if (state == 6)
            return;

        if (state == -1 || state == 5)
            state = 6;
        else
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_CREATABLE");
    }

    public synchronized void start() throws PelvibexException {
        if (state == 3)
            return;

        if (state == 6 || state == 0) {
            // Every start gets a fresh queue and selector, so a restart after stop() never uses
            // the closed selector. Jobs still queued from before are dropped.
            jobQueue = new SimpleQueue();
            shutdownRequested = false;
            try {
                selector = Selector.open();
            } catch (IOException e) {
                log.debug(SocketReadHandlerImpl.class, "unable_to_open_selector,probable_cause", e.toString(), e);
                throw new PelvibexException(SocketReadHandlerImpl.class, "unable_to_open_selector", e);
            }
            //Spawn a new thread to run this class
            new Thread(this, "NIO2 Select Thread").start();
            // The state becomes running only after the select thread has started. If Selector.open
            // fails, the state stays unchanged.
            state = 3;
        } else
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_STARTABLE");
    }

    public synchronized void stop() throws PelvibexException {
        if (state == 0)
            return;

        // Stop is valid only while running. A second stop does nothing.
        if (state == 3) {
            shutdown();
            state = 0;
        } else
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_STOPPABLE");
    }

    public synchronized void destroy() {
        if (state == 5)
            return;

        // Destroy shuts down from any state, even one that never started. shutdown() tolerates a
        // null queue and a null selector.
        shutdown();
        state = 5;
    }

    public synchronized void checkStarted() throws PelvibexException {
        if (state != 3)
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_STARTED");
    }


    /**
     * Only the select thread registers channels: it queues the job, and wakeup() makes select()
     * return so the queue is drained. This must be called only after start(), which creates the
     * queue and the selector.
     */
    public void addSocket(ISocketReadJob job) throws PelvibexException {
        log.trace(SocketReadHandlerImpl.class, "Adding_a_Socket_from_ReadHandler_", job);

        jobQueue.push(job);

        //preemptively interrupt the selector so that the job can be registered
        selector.wakeup();
    }

    public void removeSocket(ISocketReadJob job) throws PelvibexException {
        log.trace(SocketReadHandlerImpl.class, "Removing_a_Socket_from_ReadHandler_", job);
        //currently not implemented
    }


    public void run() {
        // The loop ends when shutdown is requested or when a later start() has replaced the
        // selector. This keeps an old thread from serving the new selector.
        Selector current = selector;
        try {
            while (!shutdownRequested && current == selector) {
                processSelect();
            }
        } catch (Throwable e) {
            //Select failed, the select thread exits
            log.debug(SocketReadHandlerImpl.class, "Select_failed", e);
        }
    }

    /**
     * This method is called to move the thread into exit state
     */
    public void shutdown() {
        // The flag is set before the selector is closed, so the woken select thread sees it and
        // exits.
        shutdownRequested = true;
        if (jobQueue != null)
            jobQueue.clear();
        closeSelector();
    }

    /**
     * processSelect dequeues from the jobQueue and calls the registerSocket method
     * for each job. The selector then does a select on all the registered channels.
     * If there is a positive return, the readable keys in the selectedKeys set are
     * handed off to the job manager; invalid or non-readable keys get their jobs cancelled.
     * The select operation is blocked until at least one channel is ready or the
     * selector is woken up.
     */
    private void processSelect() throws Exception {
        ISocketReadJob job = null;
        SelectionKey key = null;
        // Pending jobs are registered before each select, on this thread.
        while ((job = (ISocketReadJob) jobQueue.pop()) != null) {
            registerSocket(job);
        }

        // select() returns 0 when only woken up. The loop then comes back to drain the queue
        // again.
        if (selector.select() > 0) {
            Set keys = selector.selectedKeys();
            if (keys != null) {
                for (Iterator i = keys.iterator(); i.hasNext(); ) {
                    key = (SelectionKey) i.next();
                    if (key.isValid() && key.isReadable())
                        handOffReadyKey(key);
                    else
                        cancelKey(key);
                }
                // The selector never removes keys from the selected set by itself. Without this
                // clear, each key would be handled again on the next round.
                keys.clear();
            }
        }
    }


    private void cancelKey(SelectionKey key) {
        ClientReadJob job = (ClientReadJob) key.attachment();
        job.cancel();
    }

    /**
     * Read interest is cleared before the hand-off so the selector doesn't report the same channel
     * while a worker reads it. ClientReadJob.execute() restores it.
     */
    private void handOffReadyKey(SelectionKey sea) {
        ClientReadJob readJob = (ClientReadJob) sea.attachment();
        //delegate the handling of this read job to an utility thread
        //mark the socket to NOT be included in the list of all sockets in interested operations
        sea.interestOps(sea.interestOps() & ~SelectionKey.OP_READ);
        //make the socket blocking
        try {
        	// Any failure to switch modes is ignored, and the job is handed off anyway.
        	readJob.m_job.getSocket().getChannel().configureBlocking(true);
        }catch (Exception e) {}
        //add the client job to the job Manager immidiately.
        jobManager.addJob(readJob);
        log.trace(SocketReadHandlerImpl.class, "Added_ClientReadJob_", readJob);
    }


    /**
     * Registers a client channel to the selector for read operations, with a new
     * ClientReadJob attached to the resulting key.
     */
    private void registerSocket(ISocketReadJob job) throws PelvibexException {
        // If registration fails with an IOException, the job is only logged and is neither
        // registered nor cancelled.
        try {
            log.info(SocketReadHandlerImpl.class, "Registering_a_new_socket_with_selector");
            SocketChannel channel = job.getSocket().getChannel();
            //mark the socket to be in non-blocking mode.
            channel.configureBlocking(false);
            //create a new ClientReadJob
            ClientReadJob readJob = new ClientReadJob(job);
            readJob.setLogger(logger);
            //register this client channel to the selector
            SelectionKey key = channel.register(selector, SelectionKey.OP_READ, readJob);
            readJob.setSelectionKey(key);
            log.info(SocketReadHandlerImpl.class, "Registering_a_new_socket_with_selector");
        } catch (IOException ioe) {
            log.debug(SocketReadHandlerImpl.class, "Unable_to_register_the_socket_to_the_selector", ioe);
        }
    }

    /**
     * Closes the selector.
     */
    private void closeSelector() {
        // The selector is null when the handler was never started.
        if (selector == null) return;
        try {
            // Closing the selector also wakes a select() that is blocked.
            selector.close();
        } catch (IOException e) {
            log.debug(SocketReadHandlerImpl.class, "unable_to_close_the_selector,error", e.toString(), e);
        }
    }
}
