/*
 * Poll-driven dispatcher that watches many client sockets from one thread and hands ready ones to
 * a job manager. create builds a native Selecter sized from config, a UDP control socket
 * registered in it, and a sender socket. addSocket stores a ClientReadJob at the index of its
 * socket's fd and arms the fd. processSelect blocks in the selecter, drains the control socket
 * when it fires, and queues each ready client job; the job later calls back to re-arm or remove
 * its socket. Each change to registrations sends a datagram to the control port, so a blocked wait
 * returns.
 */
package pelvibex.jms.cm.cpollUnix2;

import pelvibex.jms.cm.ISocketReadHandler;
import pelvibex.jms.cm.ISocketReadJob;
import pelvibex.jms.cm.cpollUnix2.config.SocketReadHandlerConfig;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.jm.PelvibexJob;
import pelvibex.jms.jm.IJobManager;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.tm.Executable;
import pelvibex.jms.tm.IThreadManager;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;

public class SocketReadHandlerImpl extends Executable implements ISocketReadHandler, Lifecycle, LifeCycleConstants,
        LifeCycleErrorCodes
{
    protected IPelvibexLoggerFactory logger;
    /**
     * Each native wait fills this with ready fds; only the leading entries counted by its return
     * value are meaningful.
     */
    int[] currentSet = null;
    private SocketReadHandlerConfig config;
    private IPelvibexLogger connectionManagerLogger;
    private IPelvibexLogger connectionCreationLogger;
    private IJobManager jobManager = null;
    private DatagramSocket controlSocket;
    private DatagramSocket resetSocket;
    private int controlSocketFd;
    private DatagramPacket resetPacket;
    private DatagramPacket receivePacket;
    /**
     * Indexed directly by file descriptor; a null slot means the fd is not registered with this
     * handler.
     */
    private ClientReadJob[] clientReadJobs;
    private Selecter selecter;
    /**
     * Maps each caller's ISocketReadJob to the ClientReadJob built for it, so removeSocket can
     * find the fd.
     */
    private Hashtable jobsBySocket;
    // lifecycle state: -1 invalid, 6 created, 3 started, 0 stopped, 5 destroyed
    private int state = -1;

    public SocketReadHandlerImpl()
    {
        super((byte) 2);

        jobsBySocket = new Hashtable();
    }

    public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException
    {
        this.logger = logger;
        this.connectionManagerLogger = this.logger.getLogger("Pelvibex.FMQ.Services.ConnectionManager");
        this.connectionCreationLogger = this.logger.getLogger("Pelvibex.FMQ.Services.ConnectionCreation");
    }

    /**
     * set Job Manager to this handler
     *
     * @param jobManager job manager reference
     */
    public void setJobManager(IJobManager jobManager)
    {
        this.jobManager = jobManager;
    }

    public void setThreadManager(IThreadManager m_threadManager)
    {
        this.m_threadManager = m_threadManager;
    }

    /**
     * configure socket read handler
     *
     * @param config Selector Factory configuration
     */
    public void configure(IConfig config) throws PelvibexException
    {
        // configure requires the logger, job manager and thread manager to be set first; a null or
        // wrongly typed config gives INVALID_CONFIG.
        checkServiced();

        if (config == null || !(config instanceof SocketReadHandlerConfig))
        {
            throw new PelvibexException(SocketReadHandlerImpl.class, "INVALID_CONFIG");
        }

        this.config = (SocketReadHandlerConfig) config;
    }

    /**
     * Checks whether the services of Job Manager, Logger and Thread Manager are set
     * and if not, throws PelvibexException
     */
    public void checkServiced() throws PelvibexException
    {
        if (logger == null)
        {
            throw new PelvibexException(SocketReadHandlerImpl.class,
                    "NOT_SERVICED",
                    "SocketReadHandlerImpl.checkDependency.toBeFilled0");
        }

        if (jobManager == null)
        {
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_SERVICED", "SocketReadHandlerImpl.checkDependency.toBeFilled1");
        }

        if (m_threadManager == null)
        {
            throw new PelvibexException(SocketReadHandlerImpl.class,
                    "NOT_SERVICED",
                    "SocketReadHandlerImpl.checkDependency.toBeFilled2");
        }
    }

    public synchronized void create() throws PelvibexException
    {
        // A repeated create is a no-op; creating is allowed only from the initial state or after
        // destroy.
        if (state == 6)
        {
            return;
        }

        if (state != -1 && state != 5)
        {
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_CREATABLE");
        }

        int fdSetSize = config.getFDSetSize();
        int controlPort = config.getControlSocketPort();

        connectionManagerLogger.trace(SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.create.toBeFilled0", new Integer(controlPort));
        connectionManagerLogger.info(SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.create.toBeFilled1");

        try
        {
            connectionManagerLogger.info(SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.create.toBeFilled2");

            selecter = new Selecter(fdSetSize);

            // This Handles all sockets upto the maximum file descriptor count

            int cnt = selecter.checkFDSetSize();
            // Both arrays take the native table's reported size, so any fd below it can index
            // them. A socket whose fd is at or above that size fails in addSocket with
            // SOCKET_ADD_ERROR.
            currentSet = new int[cnt];
            clientReadJobs = new ClientReadJob[cnt];

            /* create a fake control socket */
            controlSocket = new DatagramSocket(controlPort);
            // A one-second receive timeout keeps readFromControlSocket from blocking the poll
            // thread when no wake-up packet is waiting.
            controlSocket.setSoTimeout(1000);

            controlSocketFd = selecter.findfd(controlSocket);
            // The control socket is polled for input like a client socket, which lets another
            // thread break a blocked wait by sending it a datagram.
            selecter._add(controlSocketFd, Selecter.POLLIN);

            connectionManagerLogger.info(SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.create.toBeFilled3");

            resetSocket = new DatagramSocket();
            // Each wake-up is a 10-byte datagram sent from an unbound socket to localhost at the
            // control port; its content is never inspected.
            resetPacket = new DatagramPacket(new byte[10], 10, InetAddress.getByName("localhost"), controlPort);
            receivePacket = new DatagramPacket(new byte[10], 10);

            connectionManagerLogger.info(SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.create.toBeFilled4");
            // The handler's loop starts only after the selecter and both sockets exist, since
            // processSelect uses them at once. Any failure above leaves state unchanged and is
            // rethrown as SOCKET_READ_HANDLER_STARTUP_ERROR.
            start();
        } catch (Exception e)
        {
            connectionManagerLogger.error("Exception!! Message is --> " + e.getMessage());
            connectionManagerLogger.debug(e);
            throw new PelvibexException(SocketReadHandlerImpl.class,
                    "SOCKET_READ_HANDLER_STARTUP_ERROR",
                    "SocketReadHandlerImpl.create.toBeFilled0",
                    e);
        }

        state = 6;
    }

    public synchronized void startLifecycle() throws PelvibexException
    {
        if (state == 3)
        {
            return;
        }

        // Starting is allowed from created or stopped, and stopping only from started. Neither
        // transition touches sockets, but addSocket and removeSocket refuse to work unless the
        // handler is started.
        if (state != 6 && state != 0)
        {
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_STARTABLE");
        }

        state = 3;
    }

    public synchronized void stopLifecycle() throws PelvibexException
    {
        if (state == 0)
        {
            return;
        }

        if (state != 3)
        {
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_STOPPABLE");
        }

        state = 0;
    }

    public synchronized void destroy()
    {
        if (state == 5)
        {
            return;
        }

        //removes all sockets from the selecter and clears the socket map
        connectionManagerLogger.info(SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.shutdown.toBeFilled5");
        // Sockets are removed before the two datagram sockets close, because each removal sends a
        // wake-up through resetSocket. destroy runs from any state except destroyed, and it does
        // not call cancel on the removed jobs.
        removeAllSockets();
        controlSocket.close();
        resetSocket.close();
        state = 5;
    }

    /**
     * Checks whether the SocketReadHandler has been started or not and accordingly throws Pelvibex Exception
     */
    public synchronized void checkStarted() throws PelvibexException
    {
        if (state != 3)
        {
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_STARTED");
        }
    }

    /**
     * Runs one poll round; returns false if any Throwable escapes processSelect, true otherwise.
     */
    public boolean execute()
    {
        try
        {
            processSelect();
            return true;
        } catch (java.lang.Throwable e)
        {
            connectionManagerLogger.error(SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.execute.toBeFilled6");
            connectionManagerLogger.error(SocketReadHandlerImpl.class,
                    "error.SocketReadHandlerImpl.execute.toBeFilled7",
                    e.getMessage());
            connectionManagerLogger.debug(e);
            return false;
        }
    }

    public synchronized void addSocket(ISocketReadJob readJob) throws PelvibexException
    {
        checkStarted();

        connectionManagerLogger.trace(SocketReadHandlerImpl.class,
                "trace.SocketReadHandlerImpl.addSocket.toBeFilled15",
                readJob.getSocket());

        Socket socket = readJob.getSocket();

        try
        {
            // The fd is registered with the native table first and armed for POLLIN with resetFd
            // only after its job is stored in the table and the map.
            int fd = selecter.findfd(socket);
            selecter._addAndResetFd(fd);

            connectionManagerLogger.trace(SocketReadHandlerImpl.class,
                    "trace.SocketReadHandlerImpl.addSocket.toBeFilled16",
                    new Integer(fd));

            ClientReadJob job = new ClientReadJob(fd);
            job.setReadJob(readJob);
            job.setSocketReadHandler(this);
            // create checks the job's dependencies and binds readJob to the calling thread.
            job.create();

            // Marked as a first read, so optExecute reads at once without checking available().
            job.m_firstExec = true;

            // Adding the same readJob twice replaces both its map entry and its slot.
            jobsBySocket.put(readJob, job);
            clientReadJobs[fd] = job;

            selecter.resetFd(fd, Selecter.POLLIN);

            // Wakes the blocked wait so the newly armed fd takes part in the next poll.
            resetSelect();
        } catch (Exception e)
        {
            connectionManagerLogger.debug(SocketReadHandlerImpl.class,
                    "error.SocketReadHandlerImpl.addSocket.toBeFilled17",
                    e.getMessage(),
                    e);
            // Any failure, including a slot index out of range, is rethrown as SOCKET_ADD_ERROR
            // with the socket attached.
            throw new PelvibexException(SocketReadHandlerImpl.class,
                    "SOCKET_ADD_ERROR",
                    "SocketReadHandlerImpl.addSocket.toBeFilled1",
                    readJob.getSocket(),
                    e);
        }
    }

    public void removeSocket(ISocketReadJob socBean) throws PelvibexException
    {
        checkStarted();

        // An unknown job is ignored. The slot is cleared before cancel, so a late
        // resetSocketAtIndex from the same job finds nothing to re-arm.
        ClientReadJob job = (ClientReadJob) jobsBySocket.get(socBean);

        if (job != null)
        {
            removeSocket(job.m_socketID);
            job.cancel();
            jobsBySocket.remove(socBean);
        }
    }

    public synchronized void resetSocketAtIndex(ClientReadJob job, int socketIndex)
    {
        connectionManagerLogger.trace(SocketReadHandlerImpl.class,
                "trace.SocketReadHandlerImpl.resetSocketAtIndex.toBeFilled21",
                new Integer(socketIndex));

        // The identity check ignores calls from a job that was removed. Example: job A at fd 7 is
        // removed and a new socket reuses fd 7 with job B; A's late reset returns here and leaves
        // B's registration alone.
        if (clientReadJobs[socketIndex] == null || clientReadJobs[socketIndex] != job)
            return;

        try
        {
            selecter.resetFd(socketIndex, Selecter.POLLIN);
        } catch (Exception e)
        {
            connectionManagerLogger.error(SocketReadHandlerImpl.class,
                    "error.SocketReadHandlerImpl.resetSocketAtIndex.toBeFilled22",
                    new Integer(socketIndex),
                    e.getMessage());
            connectionManagerLogger.debug(e);
        }
        // The wake-up is still sent when resetFd fails; that failure was only logged.
        resetSelect();
    }

    /**
     * when interrupted, wakes the pending select() through the control socket
     */
    public void interruptOperation()
    {
        // Interruption forces the current wait to return.
        resetSelect();
    }

    public void onStart()
    {
        Thread.currentThread()
                .setName("CPollUnix2_SocketReadHandlerThread");
    }

    public void onClose()
    {
        // Runs the same removal as destroy but leaves the control and reset sockets open.
        removeAllSockets();
    }

    public void addJob(PelvibexJob job)
    {
        jobManager.addJob(job);
    }

    /**
     * Returns true for an empty slot and otherwise the native removal result. The slot is cleared
     * first, so even when the native call throws and false is returned, the fd no longer maps to a
     * job.
     */
    boolean removeSocket(int index)
    {
        if (clientReadJobs[index] == null)
        {
            return true;
        }

        try
        {
            clientReadJobs[index] = null;
            connectionManagerLogger.trace(SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.removeSocket.toBeFilled19", new Integer(index));
            boolean removed = selecter._remove(index);
            resetSelect();
            return removed;
        } catch (Exception e)
        {
            connectionManagerLogger.debug(SocketReadHandlerImpl.class,
                    "error.SocketReadHandlerImpl.removeSocket.toBeFilled20",
                    new Integer(index),
                    e);
        }

        return false;
    }

    /**
     * waits on the selecter and, depending upon the result, either
     * drains the control socket or hands the ready client read jobs
     * to the job manager.
     * The method is called in the loop that this handler has
     */
    private void processSelect()
    {
        try
        {
            connectionManagerLogger.info(SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.processSelect.toBeFilled8");

            // Passes the control fd and a timeout of -1. Ready descriptors land in currentSet, and
            // selectCt says how many there are.
            int selectCt = selecter.waitMultiple(controlSocketFd, currentSet, -1);

            // A zero or negative count is logged as fatal, and this round ends without dispatching
            // anything.
            if (selectCt <= 0)
            {
                connectionManagerLogger.fatal(SocketReadHandlerImpl.class, "fatal.SocketReadHandlerImpl.processSelect.toBeFilled9");
                return;
            }

            connectionManagerLogger.trace(SocketReadHandlerImpl.class,
                    "trace.SocketReadHandlerImpl.processSelect.toBeFilled10",
                    new Integer(selectCt));

            boolean controlSocketSet = false;

            for (int k = 0; k < selectCt; k++)
            {
                try
                {
                    // Example: with selectCt 3 and currentSet holding the control fd, 12 and 15,
                    // the control packet is drained and the jobs in slots 12 and 15 are queued. A
                    // control fd listed twice is read only once.
                    if (currentSet[k] == controlSocketFd)
                    {
                        if (!controlSocketSet)
                        {
                            readFromControlSocket();
                            controlSocketSet = true;
                        }
                    } else
                    {
                        // A ready fd whose slot is empty, such as one removed in the meantime, is
                        // skipped.
                        ClientReadJob job = clientReadJobs[currentSet[k]];

                        if (job != null)
                        {
                            connectionManagerLogger.trace(SocketReadHandlerImpl.class,
                                    "trace.SocketReadHandlerImpl.processSelect.toBeFilled11",
                                    job.getSocket());

                            // The flag is set before queuing and tells optExecute to read straight
                            // away. The fd is not re-armed here; the job later calls
                            // resetSocketAtIndex or removeSocket.
                            job.m_firstExec = true;

                            jobManager.addJob(job);
                        }
                    }
                } catch (java.lang.Throwable t)
                {
                    // Each entry has its own catch, so one failing job does not stop dispatch of
                    // the rest.
                    connectionManagerLogger.error(SocketReadHandlerImpl.class,
                            "error.SocketReadHandlerImpl.processSelect.toBeFilled12",
                            t.getMessage());
                    connectionManagerLogger.debug(t);
                }
            }
        } catch (InterruptedIOException ie)
        {
            ie.printStackTrace(System.out);
            connectionManagerLogger.debug(SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.processSelect.toBeFilled13", ie);
        } catch (Exception t)
        {
            connectionManagerLogger.debug(SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.processSelect.toBeFilled14", t);
        }
    }

    /**
     * removes all the client sockets of this handler from the selector
     * and clears the socket map
     */
    private void removeAllSockets()
    {
        for (int i = 0; i < clientReadJobs.length; i++)
        {
            // The control descriptor is never treated as a client slot. Each removal is guarded so
            // one failure does not stop the sweep, and the map is cleared afterwards regardless.
            if (clientReadJobs[i] != null && i != controlSocketFd)
            {
                try
                {
                    removeSocket(i);
                } catch (java.lang.Throwable e)
                {
                    connectionManagerLogger.warn(SocketReadHandlerImpl.class,
                            "error.SocketReadHandlerImpl.removeAllSockets.toBeFilled18",
                            e.getMessage());
                    connectionManagerLogger.debug(e);
                }
            }
        }

        jobsBySocket.clear();
    }

    /**
     * sends a datagram packet to the control socket
     */
    private void resetSelect()
    {
        connectionManagerLogger.info(SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.resetSelect.toBeFilled23");

        try
        {
            // Send failures are only logged; a lost wake-up leaves a blocked wait unaware of the
            // change until it returns for another reason.
            resetSocket.send(resetPacket);
        } catch (Exception e)
        {
            connectionManagerLogger.error(SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.resetSelect.toBeFilled24", e.getMessage());
            connectionManagerLogger.debug(e);
        }
    }

    private void readFromControlSocket()
    {
        connectionManagerLogger.info(SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.readFromControlSocket.toBeFilled25");

        try
        {
            // Consumes one pending datagram so the control fd stops reporting input. With no
            // packet waiting, it fails after the one-second timeout and only a warning is logged.
            controlSocket.receive(receivePacket);
        } catch (Exception e)
        {
            connectionManagerLogger.warn(SocketReadHandlerImpl.class,
                    "error.SocketReadHandlerImpl.readFromControlSocket.toBeFilled26",
                    e.getMessage());
            connectionManagerLogger.debug(e);
        }
    }
}
