/*
 * Runs a selector thread that watches client sockets for incoming data and hands each readable
 * socket to a job manager, so the reads run on worker threads. addSocket wraps a socket read job
 * in a ClientReadJob and queues it. The selector thread drains that queue, registers each channel
 * for OP_READ with its job attached, and then waits in select. When a key becomes readable, its
 * read interest is cleared and its job is queued, so the same socket is not queued again while
 * that job is pending; the job turns interest back on when it finishes. A small lifecycle state
 * machine gates create, start, stop and destroy.
 */
package pelvibex.jms.cm.nio;

import pelvibex.jms.cm.CmErrorCodes;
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
import pelvibex.jms.tm.ExThread;
import pelvibex.jms.tm.Executable;
import pelvibex.jms.tm.IThreadManager;
import pelvibex.jms.util.queues.simple.SimpleQueue;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class SocketReadHandlerImpl
        implements ISocketReadHandler, Lifecycle, LifeCycleConstants,
        LifeCycleErrorCodes, CmErrorCodes {
    protected IPelvibexLoggerFactory logger;
    private IPelvibexLogger log;

    private IJobManager jobManager;
    private IThreadManager threadManager;

    private SocketReader socketReader;
    /**
     * Filled by addSocket on caller threads and drained by the selector thread. register is called
     * there, after addSocket's wakeup ends the pending select, because register can block while
     * its selector is inside select.
     */
    private SimpleQueue pendingJobs;

    private Selector selector;
    // Lifecycle state: -1 initial, 6 created, 3 started, 0 stopped, 5 destroyed
    private int state = -1;

    //****************************************************************************

    public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException {
        this.logger = logger;
        log = this.logger.getLogger("Pelvibex.FMQ.Services.ConnectionManager");
    }

    public void setJobManager(IJobManager jobManager) {
        this.jobManager = jobManager;
    }

    public void setThreadManager(IThreadManager threadManager) {
        this.threadManager = threadManager;
    }

    /**
     * Reads nothing from the config; it only fails if a required service has not been injected.
     */
    public void configure(IConfig config) throws PelvibexException {
        checkServiced();
    }

    //****************************************************************************
    public void checkServiced() throws PelvibexException {
        // Each missing service throws the same NOT_SERVICED code, so the exception does not say
        // which one is missing.
        if (logger == null)
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_SERVICED");

        if (jobManager == null)
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_SERVICED");

        if (threadManager == null)
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_SERVICED");
    }

    public synchronized void create() throws PelvibexException {
        // Calling create again while created does nothing, and from the initial or destroyed state
        // it moves to created. From any other state it throws; for example, calling create after
        // start finds state 3 and throws NOT_CREATABLE.
        if (state == 6)
            return;

        if (state != -1 && state != 5)
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_CREATABLE");

        state = 6;
    }

    public synchronized void start() throws PelvibexException {
        if (state == 3)
            return;

        // Starting is allowed from created or stopped. A restart after stop builds a new reader,
        // queue and selector, so jobs queued before the stop are not carried over.
        if (!(state == 6 | state == 0))
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_STARTABLE");

        socketReader = new SocketReader(this, jobManager);
        pendingJobs = new SimpleQueue();
        socketReader.start();

        try {
            // If the selector cannot be opened, the state is left unchanged and the error is
            // rethrown as UnableToOpenSelector.
            selector = Selector.open();
        } catch (IOException e) {
            log.debug(SocketReadHandlerImpl.class, "UnableToOpenSelector", e.toString(), e);
            throw new PelvibexException(SocketReadHandlerImpl.class, "UnableToOpenSelector", (Object) e.toString());
        }
        state = 3;
    }

    public synchronized void stop() throws PelvibexException {
        if (state == 0)
            return;

        if (state != 3)
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_STOPPABLE");

        // onClose closes the selector while the field still holds it, and the field is then
        // cleared, so a later destroy finds it null and does not close it again.
        socketReader.stop();
        socketReader.onClose();
        selector = null;
        state = 0;
    }

    public synchronized void destroy() {
        if (state == 5)
            return;

        socketReader.onClose();
        state = 5;
    }
    //****************************************************************************

    public synchronized void checkStarted() throws PelvibexException {
        // Only the started state, 3, passes this check.
        if (state != 3)
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_STARTED");
    }

    /**
     * Runs on the caller's thread and only queues the job; wakeup breaks the selector thread out
     * of select so that its next pass registers the channel. Any failure is logged and rethrown as
     * SOCKET_ADD_ERROR with the socket and the cause.
     */
    public void addSocket(ISocketReadJob pelvibexSocket) throws PelvibexException {
        try {
            log.info(SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.addSocket.toBeFilled0");

            ClientReadJob clientReadJob = new ClientReadJob(this, pelvibexSocket);
            clientReadJob.setLogger(logger);
            pendingJobs.push(clientReadJob);

            selector.wakeup();

            log.info(SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.addSocket.toBeFilled1");
        } catch (Exception e) {
            log.error(SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.addSocket.toBeFilled2",
                    pelvibexSocket.getSocket(), e.getMessage());
            log.debug(e);

            throw new PelvibexException(SocketReadHandlerImpl.class, "SOCKET_ADD_ERROR",
                    "SocketReadHandlerImpl.addSocket.toBeFilled0", pelvibexSocket.getSocket(), e);
        }
    }

    /**
     * Called by ClientReadJob after it has cancelled its own key, so this method only cancels the
     * read job.
     */
    public void removeSocket(ISocketReadJob socketReadJob) throws PelvibexException {
//		Set the socket read job as TLS.
        ExThread.setTls(socketReadJob);

        log.info(SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.removeSocket.toBeFilled3");

        socketReadJob.cancel();
    }

    /**
     * Selector loop driven by the thread manager. Each call to execute makes one pass and returns
     * true after a normal pass and false after a logged error.
     */
    class SocketReader extends Executable {
        private SocketReadHandlerImpl readHandler;
        private IJobManager jobManager;

        public SocketReader(SocketReadHandlerImpl readHandler, IJobManager jobManager) {
            super((byte) 2);
            this.readHandler = readHandler;
            this.jobManager = jobManager;
            // Takes the thread manager from the outer handler, so setThreadManager must be called
            // on the handler before start creates this reader.
            setThreadManager(this.readHandler.threadManager);
        }

        public void interruptOperation() {
        }

        public void onStart() {
            log.info(SocketReader.class, "SocketReader_onStart_ForSelectorThread");
            Thread.currentThread().setName("SOCKET_READER");
        }

        public void onClose() {
            if (selector != null) {
                try {
                    selector.close();
                } catch (IOException e) {
                    log.debug(SocketReader.class, "SocketReader_onClose_UnableToCloseTheSelectorError", e.toString(), e);
                }
            }
        }

        public boolean execute() {
            try {
                // The queue is drained before select so that sockets added since the last pass are
                // watched during this pass.
                while (!pendingJobs.isEmpty()) {
                    log.info(SocketReader.class, "RegisteringANewSocketWithSelector");

                    ClientReadJob newClientReadJob = (ClientReadJob) pendingJobs.pop();

                    registerChannel(newClientReadJob);

                    log.info(SocketReader.class, "RegisteredANewSocketWithSelector");
                }

                // select blocks until a key is ready or wakeup is called. A wakeup from addSocket
                // or ClientReadJob can make it return 0, and the next pass then registers the new
                // channels.
                if (selector.select() > 0) {
                    Iterator iterator = selector.selectedKeys().iterator();
                    while (iterator.hasNext()) {
                        SelectionKey selectionKey = (SelectionKey) iterator.next();

                        // The selector never clears its selected-key set by itself, so without
                        // this removal the key would be handled again on the next pass.
                        iterator.remove();

                        readSocket(selectionKey);
                    }
                }
            } catch (IOException e) {
                log.debug(SocketReader.class,
                        "SocketReader_execute_IOExceptionOcurredWhileIteratingTheSelectedkeysForReadSocket",
                        e.toString(), e);
                // An I/O failure on the selector ends the pass with false, as does any logged
                // exception in the branch below.
                return false;
            } catch (NullPointerException npe) {
            } catch (Exception e) {
                log.error(SocketReader.class,
                        "SocketReader_execute_IOExceptionOcurredWhileIteratingTheSelectedkeysForReadSocket",
                        e.toString(), e.getMessage());
                log.debug(e);
                return false;
            }

            return true;
        }

        public void readSocket(SelectionKey key) throws PelvibexException {
            // Only keys that are valid and readable are dispatched, so a key already cancelled by
            // ClientReadJob is skipped.
            if (key.isValid() && key.isReadable()) {
                log.info(SocketReader.class, "RetrievingASocketReadJobFromSelectorsKey");
                ClientReadJob readJob = (ClientReadJob) key.attachment();
                log.trace(SocketReader.class, "RetrievedTheReadJobFromSelectorsKeySocket", readJob);

                log.info(SocketReader.class, "TryingToAddTheSocketReadJobToJobManagersQueue");
                // Read interest is cleared before queuing so later selects do not report the same
                // data while a worker reads it. For example, an interest set of OP_READ (1)
                // becomes 1 & ~1 = 0, and enableReadInterest sets it back.
                key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);
                jobManager.addJob(readJob);
                log.trace(SocketReader.class, "AddedTheSocketReadJob", readJob.getSocketReadJob());
                log.info(SocketReader.class, "PushingTheSocketReadJobInTheJobManagersQueue");
            }
        }

        private void registerChannel(ClientReadJob clientReadJob) throws PelvibexException {
            try {
                SocketChannel channel = clientReadJob.getSocketReadJob().getSocket().getChannel();
                // A channel must be non-blocking before it can be registered with a selector;
                // otherwise register throws IllegalBlockingModeException.
                channel.configureBlocking(false);

                // The job is attached to the key so that readSocket can get it back, and the key
                // is given to the job so that it can re-arm or cancel itself.
                SelectionKey selectionKey = channel.register(selector, (int)SelectionKey.OP_READ, (Object)clientReadJob);
                clientReadJob.setSelectionKey(selectionKey);
            } catch (IOException e) {
                log.error(SocketReader.class, "UnableToRegisterTheSocketToTheSelector", e.getMessage());
                log.debug(e);

                // The failure is rethrown to execute. Jobs still waiting in the queue stay there
                // for a later pass.
                throw new PelvibexException(SocketReadHandlerImpl.class, "UnableToRegisterTheSocketToTheSelector");
            }
        }
    }
}
