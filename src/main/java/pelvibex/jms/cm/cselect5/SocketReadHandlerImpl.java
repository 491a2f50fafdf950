/*
 * Waits on a selector over the file descriptors of connected client sockets plus two local UDP
 * sockets, and passes each client socket that becomes ready to the job manager as a ClientReadJob.
 * Callers set the logger, job manager and thread manager, then call configure, create and
 * startLifecycle, which opens the UDP sockets, registers them with the selector and calls the
 * inherited start(). Each execute call makes one processSelect pass. addSocket and
 * resetSocketAtIndex change the selector's registrations and then send a small datagram to the
 * control socket, so a pending wait returns and the next pass sees the new set. The clientJobs
 * array, indexed by selector slot, and the socketJobs table, keyed by the caller's job, are the
 * state that callers and the wait loop share.
 */
package pelvibex.jms.cm.cselect5;

import pelvibex.jms.cm.ISocketReadHandler;
import pelvibex.jms.cm.ISocketReadJob;
import pelvibex.jms.cm.cselect5.config.SocketReadHandlerConfig;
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

public class SocketReadHandlerImpl extends Executable implements ISocketReadHandler, Lifecycle, LifeCycleConstants, LifeCycleErrorCodes
{
    protected IPelvibexLoggerFactory logger;
    /**
     * Output buffer for waitMultiple: after a pass, its first count entries are the selector slot
     * indices that became ready. It is sized to the configured FD set size at start.
     */
    int[] currentSet = null;
    /**
     * Kept so checkDummySocket can address a datagram to the dummy socket after the start-up
     * locals are gone.
     */
    int dummySockPort = 0;
    private SocketReadHandlerConfig handlerConfig;
    private IPelvibexLogger connectionManagerLogger;
    private IJobManager jobManager = null;

    private DatagramSocket dummySocket;
    private DatagramSocket controlSocket;
    private DatagramSocket resetSocket;
    /**
     * The fds and selector slot indices of the two UDP sockets; processSelect uses the indices to
     * tell their readiness apart from that of client sockets.
     */
    private int controlSocketFd, controlSocketIndex, dummySocketFd, dummySocketIndex;
    /**
     * resetPacket is a 10-byte datagram addressed to the control port on localhost. receivePacket
     * is one 10-byte buffer reused by every receive on the control and dummy sockets.
     */
    private DatagramPacket resetPacket, receivePacket;
    /**
     * Indexed by the slot that _addAndReset returns, so a slot at or past the FD set size makes
     * addSocket fail.
     */
    private ClientReadJob[] clientJobs;

    private int jobCount = 0;

    private Selecter selecter;

    /**
     * Maps each ISocketReadJob given to addSocket to its ClientReadJob, so removeSocket(job) can
     * find the fd and slot to release.
     */
    private Hashtable socketJobs;

    // -1: initial, 6: created, 3: started, 0: stopped, 5: destroyed
    private int lifecycleState=-1;

    public SocketReadHandlerImpl() {
        super((byte) 2);
        socketJobs = new Hashtable()   ;
    }

    public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException
    {
        this.logger = logger;
        connectionManagerLogger = this.logger.getLogger("Pelvibex.FMQ.Services.ConnectionManager");
    }

    public void setJobManager(IJobManager jobManager) {
        this.jobManager = jobManager;
    }

    public void setThreadManager(IThreadManager m_threadManager) {
        this.m_threadManager = m_threadManager;
    }

    public void configure(IConfig config) throws PelvibexException {
        // All three dependencies must be set before configure; a null config or one of another
        // type is rejected.
        checkServiced();
        if (config == null || !(config instanceof SocketReadHandlerConfig))
            throw new PelvibexException(SocketReadHandlerImpl.class, "INVALID_CONFIG");

        handlerConfig = (SocketReadHandlerConfig) config;
    }

    public void checkServiced() throws PelvibexException
    {
        if (logger == null)
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_SERVICED",
                    "SocketReadHandlerImpl.checkDependency.toBeFilled0");
        if(jobManager ==null)
            throw new PelvibexException(SocketReadHandlerImpl.class,"NOT_SERVICED",
                    "SocketReadHandlerImpl.checkDependency.toBeFilled1");
        if(m_threadManager==null)
            throw new PelvibexException(SocketReadHandlerImpl.class,"NOT_SERVICED",
                    "SocketReadHandlerImpl.checkDependency.toBeFilled2");
    }

    public synchronized void create() throws PelvibexException
    {
        // Calling create again while already created does nothing. Otherwise it is allowed only
        // from the initial or destroyed state, and it allocates nothing; allocation happens in
        // startLifecycle.
        if (this.lifecycleState == 6)
            return;
        if (!(this.lifecycleState == -1 || this.lifecycleState == 5))
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_CREATABLE");

        this.lifecycleState = 6;
    }
    
  public synchronized void startLifecycle() throws PelvibexException {
        if (this.lifecycleState == 3)
            return;

        if(lifecycleState!=6&&lifecycleState!= 0)
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_STARTABLE");

        // A restart after stopLifecycle only flips the state back to started. The sockets, arrays
        // and selector from the first start are reused, since stopping releases none of them.
        if(lifecycleState==0) {
            this.lifecycleState=3;
            return;
        }

        // handlerConfig is read here with no null check, so configure must have run before the
        // first start.
        int controlSocketPort = handlerConfig.getControlSocketPort();
        int dummySocketPort = handlerConfig.getDummySocketPort();
        dummySockPort = dummySocketPort;
        int fdSetSize=handlerConfig.getFDSetSize();
        connectionManagerLogger.trace(SocketReadHandlerImpl.class,"trace.SocketReadHandlerImpl.startup.toBeFilled0",new Integer(dummySocketPort),new Integer(controlSocketPort));

        // Both arrays have the FD set size, so any stored selector slot can index either one.
        currentSet = new int[fdSetSize];
        clientJobs = new ClientReadJob[fdSetSize];
        connectionManagerLogger.info(SocketReadHandlerImpl.class,"trace.SocketReadHandlerImpl.startup.toBeFilled1");

        try {
            connectionManagerLogger.info(SocketReadHandlerImpl.class,"trace.SocketReadHandlerImpl.startup.toBeFilled2");
            selecter=new Selecter();
            controlSocket = new DatagramSocket(controlSocketPort);

            //make the control socket non-blocking
            controlSocket.setSoTimeout(10);

            // The control socket is registered like a client, so a datagram arriving on it wakes
            // waitMultiple; its slot index is matched later in processSelect.
            controlSocketFd = selecter.findfd(controlSocket);
            controlSocketIndex = selecter._add(controlSocketFd);
            connectionManagerLogger.info(SocketReadHandlerImpl.class,"trace.SocketReadHandlerImpl.startup.toBeFilled3");

            dummySocket = new DatagramSocket(dummySocketPort);
            // With the same 10 ms timeout, a receive on the dummy socket that finds nothing throws
            // instead of blocking the loop, and the callers catch it.
            dummySocket.setSoTimeout(10);
            dummySocketFd = selecter.findfd(dummySocket);
            dummySocketIndex = selecter._add(dummySocketFd);

            // Bound to an ephemeral port and used only to send resetPacket to the control port.
            resetSocket = new DatagramSocket();
            resetPacket = new DatagramPacket(new byte[10], 10, InetAddress.getByName("localhost"), controlSocketPort);
            receivePacket = new DatagramPacket(new byte[10], 10);

            // The sockets and selector are set up before the inherited start runs, so the first
            // pass already sees them.
            this.start();
        }
        catch (Exception fe)
        {
            // Any failure, such as a port already in use, is rethrown as a startup error and
            // leaves the state at created. Sockets opened before the failure are not closed here;
            // destroy closes whichever fields are non-null.
            connectionManagerLogger.error("Exception!! Message is --> " + fe.getMessage());
            connectionManagerLogger.debug(fe);
            throw new PelvibexException(SocketReadHandlerImpl.class, "SOCKET_READ_HANDLER_STARTUP_ERROR","SocketReadHandlerImpl.startup.toBeFilled0",fe);
        }
        this.lifecycleState=3;
    }

    public synchronized void stopLifecycle() throws PelvibexException {
        if(this.lifecycleState==0)
            return;

        if(this.lifecycleState!=3)
            throw new PelvibexException(SocketReadHandlerImpl.class,"NOT_STOPPABLE");

        // Stopping only records the state; the sockets and selector stay as they are, and
        // addSocket rejects new sockets until startLifecycle runs again.
        this.lifecycleState=0;
    }

    public synchronized void destroy()  {
       //uninitialize
       if(lifecycleState==5)
           return;

        connectionManagerLogger.info(SocketReadHandlerImpl.class,"trace.SocketReadHandlerImpl.shutdown.toBeFilled6");
        removeAllSockets();
        if (controlSocket != null)
            controlSocket.close();
        if (dummySocket != null)
            dummySocket.close();
        if (resetSocket != null)
            resetSocket.close();
        this.lifecycleState=5;
    }

    public synchronized void checkStarted() throws PelvibexException {
        if(lifecycleState!=3)
            throw new PelvibexException(SocketReadHandlerImpl.class, "NOT_STARTED");
    }

    /**
     * processSelect catches its own Exceptions, so this returns false only when something else
     * thrown, such as an Error, escapes it.
     */
    public boolean execute()
    {
        try {
            processSelect();
            return true;
        }
        catch (Throwable t) {
            connectionManagerLogger.error(SocketReadHandlerImpl.class,"error.SocketReadHandlerImpl.execute.toBeFilled8",t.getMessage());
            connectionManagerLogger.debug(t);
            return false;
        }
    }


    public synchronized void addSocket(ISocketReadJob tProcessJob) throws PelvibexException {

        // Sockets can be added only while started.
        checkStarted();

        connectionManagerLogger.trace(SocketReadHandlerImpl.class,"trace.SocketReadHandlerImpl.addSocket.toBeFilled17",tProcessJob.getSocket());

        Socket tempSock = tProcessJob.getSocket();
        int eventIndex = 0;

        try {

            //get the fd to wait on
            int fd = selecter.findfd(tempSock);

            //add the fd to wait on
            eventIndex = selecter._addAndReset(fd);

            connectionManagerLogger.info(SocketReadHandlerImpl.class,"trace.SocketReadHandlerImpl.addSocket.toBeFilled18",new Integer(fd),new Integer(eventIndex));

            // add it into our array
            ClientReadJob clientJob = new ClientReadJob(eventIndex, fd);
            clientJob.setLogger(logger);
            clientJob.setSocketReadJob(tProcessJob);
            clientJob.setSocketReadHandler(this);
            clientJob.create();
            // Set the same way processSelect sets it before each dispatch.
            clientJob.m_firstExec=true;

            // Both maps are filled before resetFd and resetSelect, so when the woken loop finds
            // this slot ready, clientJobs already holds the job.
            socketJobs.put(tProcessJob, clientJob);
            clientJobs[eventIndex] = clientJob;
            selecter.resetFd(eventIndex, fd);
            // Sending to the control socket makes a pending waitMultiple return, so the next pass
            // includes the new fd.
            resetSelect();

          } catch (Exception exception)
      {
            // Any failure, including a slot past the end of clientJobs, is rethrown as
            // SOCKET_ADD_ERROR. A selector registration made before the failure is not undone
            // here.
            connectionManagerLogger.debug(SocketReadHandlerImpl.class,"error.SocketReadHandlerImpl.addSocket.toBeFilled19",
                    exception.getMessage(),exception);

        throw new PelvibexException(SocketReadHandlerImpl.class, "SOCKET_ADD_ERROR","SocketReadHandlerImpl.addSocket.toBeFilled1",tProcessJob.getSocket(), exception);
      }
    }

    public synchronized void removeSocket(ISocketReadJob job) throws PelvibexException
    {
        // A job that is not in the table is ignored, so calling this twice for the same job does
        // no harm.
        ClientReadJob clientJob = (ClientReadJob) socketJobs.get(job);
        if (clientJob != null)
        {
            // Frees the slot and the selector entry first, then cancels the client job and drops
            // it from the table.
            removeSocket(clientJob.m_socketID, clientJob.m_socketIndex);
            clientJob.cancel();
            socketJobs.remove(job);
        }
    }

    /**
     * Resets the socket at the given index
     * @param index the index of the socket in the selecter
     * @param socketId the fd of the socket
     */
    public synchronized void resetSocketAtIndex(int index, int socketId)
    {
        connectionManagerLogger.trace(SocketReadHandlerImpl.class,"trace.SocketReadHandlerImpl.resetSocketAtIndex.toBeFilled23",new Integer(socketId),new Integer(index));
        try
        {
            // A slot whose job was removed is not re-registered, but the select is still woken
            // below.
            if (clientJobs[index] != null)
                {
                selecter.resetFd(index, socketId);
                }
        } catch (Exception e)
        {
            connectionManagerLogger.error(SocketReadHandlerImpl.class,"error.SocketReadHandlerImpl.resetSocketAtIndex.toBeFilled24",
                    new Integer(socketId),new Integer(index),e.getMessage());
            connectionManagerLogger.debug(e);
        }
        resetSelect();
    }

    /**
     * Wakes the wait loop without changing any registration.
     */
    public void interruptOperation()
    {
        resetSelect();
    }

    public void onStart()
    {
        Thread.currentThread().setName("CSelect5_SocketReadHandlerThread");
    }

    /**
     * Releases every client slot when the executable closes; the UDP sockets are closed only by
     * destroy.
     */
    public void onClose()
    {
        removeAllSockets();
    }

    public void addJob(PelvibexJob job)
    {
        jobManager.addJob(job);
    }

    /**
     * Used by removeSocket(job) and removeAllSockets. The slot is cleared before the selector
     * call, so it stays cleared even when _remove throws and false is returned; otherwise the
     * result is what _remove reports. socketJobs is not touched here.
     */
    synchronized boolean removeSocket(int socketId, int index)
    {
        try
        {
            clientJobs[index] = null;
            connectionManagerLogger.trace(SocketReadHandlerImpl.class,"trace.SocketReadHandlerImpl.removeSocket.toBeFilled21",new Integer(socketId),new Integer(index));
            return selecter._remove(socketId);
        } catch (Exception e)
        {
            connectionManagerLogger.debug(SocketReadHandlerImpl.class,"error.SocketReadHandlerImpl.removeSocket.toBeFilled22",new Integer(socketId),new Integer(index),e);
            return false;
        }
    }

    private void processSelect()
    {
     try
        {
            int count = 0, i;

            connectionManagerLogger.trace(SocketReadHandlerImpl.class,"trace.SocketReadHandlerImpl.processSelect.toBeFilled10");

            // A non-negative count means the first count entries of currentSet hold ready slot
            // indices; a negative count is handled as a selector failure below.
            count = selecter.waitMultiple(currentSet, 0, controlSocketFd);

            if (count >= 0) {
                connectionManagerLogger.trace(SocketReadHandlerImpl.class,"trace.SocketReadHandlerImpl.processSelect.toBeFilled12",new Integer(count));

                // The flags allow each UDP socket at most one receive per pass, even if its slot
                // is listed more than once.
                boolean readFromControl = false, readFromDummy = false;
                ClientReadJob crj = null;
                for (i = 0; i < count; i++)
                {
                    try {
                        if (currentSet[i] == controlSocketIndex) {
                            if (!readFromControl) {
                                readFromDatagramSocket();
                                readFromControl = true;
                            }
                        } else if (currentSet[i] == dummySocketIndex) {
                          if (!readFromDummy){
                              readFromDummySocket();
                              readFromDummy = true;
                          }
                        } else {
                            // Any other slot is looked up in clientJobs; a null entry, for example
                            // one removed after the wait returned, is skipped.
                            crj = clientJobs[currentSet[i]];

                            if (crj != null)
                            {
                                connectionManagerLogger.trace(SocketReadHandlerImpl.class,"trace.SocketReadHandlerImpl.processSelect.toBeFilled13",crj.getSocket());
                                crj.m_firstExec = true;
                                // The read itself is left to the job manager. The catch around
                                // each entry keeps one failing slot from stopping the rest.
                                jobManager.addJob(crj);
                            }
                        }
                    } catch(Throwable e) {
                        connectionManagerLogger.error(SocketReadHandlerImpl.class,"error.SocketReadHandlerImpl.processSelect.toBeFilled14",e.getMessage());
                        connectionManagerLogger.debug(e);
                    }
                }
            }
            else
            {
                // On a selector failure, the dummy socket is exercised first. Then cleanUpSocket
                // fills sockets with cleanedCount slot indices, and the client socket at each
                // listed slot is closed.
                connectionManagerLogger.fatal(SocketReadHandlerImpl.class,"fatal.SocketReadHandlerImpl.processSelect.toBeFilled11");
                checkDummySocket();
                // Sized like currentSet, so cleanUpSocket can report every slot.
                int[] sockets = new int[currentSet.length];
                int cleanedCount=0;
                cleanedCount = selecter.cleanUpSocket(sockets);
                if (cleanedCount <= 0) {
                    System.out.println("Unable to cleanup any socket");
                    return;
                }

                ClientReadJob crj = null;
                // Holding the handler's lock keeps addSocket and removeSocket from changing
                // clientJobs while the listed slots are closed.
                synchronized (this)
                {
                    for (int p = 0; p < cleanedCount; p++)
                    {
                        // The control and dummy slots are skipped so the handler's own sockets
                        // survive the cleanup.
                        if (sockets[p] != dummySocketIndex && sockets[p] != controlSocketIndex)
                        {
                            crj=clientJobs[sockets[p]];
                            if (crj != null)
                                crj.closeSocket();
                        }
                    }
                }
            }
        } catch (InterruptedIOException e)
        {
            // Interrupted I/O and any other Exception end the pass at debug level, and execute
            // still returns true.
            connectionManagerLogger.debug(SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.processSelect.toBeFilled15",e);
            return;
        } catch (Exception e)
        {
            connectionManagerLogger.debug(SocketReadHandlerImpl.class,"error.SocketReadHandlerImpl.processSelect.toBeFilled16",e);
            return;
        }
    }

    /**
     * Walks every slot and frees each occupied one, looking up its fd again from the socket; a
     * slot that fails is logged and the walk goes on. Client jobs are neither cancelled nor
     * removed from socketJobs.
     */
    private void removeAllSockets()
    {
        int count;
        Socket tempSock = null;

        if (clientJobs == null)
            return;
        for (count = 0; count < clientJobs.length; count++)
        {
            if (clientJobs[count] != null)
            {
                try
                {
                    tempSock = clientJobs[count].getSocket();
                    removeSocket(selecter.findfd(tempSock), count);
                } catch (Throwable e)
                {
                    connectionManagerLogger.debug(SocketReadHandlerImpl.class,"error.SocketReadHandlerImpl.removeAllSockets.toBeFilled20", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * A failed send is only logged, so callers such as addSocket still succeed even if the loop is
     * not woken; before startLifecycle, resetSocket is null and the resulting exception is logged
     * too.
     */
    private void resetSelect()
    {
        connectionManagerLogger.info(SocketReadHandlerImpl.class,"trace.SocketReadHandlerImpl.resetSelect.toBeFilled25");
        try {
            resetSocket.send(resetPacket);
        } catch (Exception e) {
            connectionManagerLogger.error(SocketReadHandlerImpl.class,"error.SocketReadHandlerImpl.resetSelect.toBeFilled26",e.getMessage());
            connectionManagerLogger.debug(e);
        }
    }

    /**
     * Consumes one wake-up datagram into the shared buffer; its contents are ignored, and a
     * timeout is logged as a warning.
     */
    private void readFromDatagramSocket()
    {
        connectionManagerLogger.info(SocketReadHandlerImpl.class,"trace.SocketReadHandlerImpl.readFromDatagramSocket.toBeFilled27");
        try
        {
            controlSocket.receive(receivePacket);
        } catch (Exception e)
        {
            connectionManagerLogger.warn(SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.readFromDatagramSocket.toBeFilled28",e.getMessage());
            connectionManagerLogger.debug(e);
        }
    }

    /**
     * Consumes one datagram that arrived on the dummy socket; its contents are ignored.
     */
    private void readFromDummySocket()
    {
        connectionManagerLogger.fatal(SocketReadHandlerImpl.class,"fatal.SocketReadHandlerImpl.readFromDummySocket.toBeFilled29");
        try
        {
            dummySocket.receive(receivePacket);
        } catch (Exception e)
        {
            connectionManagerLogger.warn(SocketReadHandlerImpl.class,"error.SocketReadHandlerImpl.readFromDummySocket.toBeFilled30",e.getMessage());
            connectionManagerLogger.debug(e);
        }
    }

    /**
     * Sends a 10-byte datagram to the dummy port from a new ephemeral socket, then reads it back
     * through dummySocket, with the 10 ms timeout bounding the wait; any failure is only logged as
     * a warning.
     */
    private void checkDummySocket()
    {
        connectionManagerLogger.fatal(SocketReadHandlerImpl.class,"error.SocketReadHandlerImpl.checkDummySocket.toBeFilled35");
        try
        {
            DatagramSocket dmSocket = new DatagramSocket();
            DatagramPacket packet = new DatagramPacket(new byte[10], 10, InetAddress.getByName("localhost"), dummySockPort);
            connectionManagerLogger.info(SocketReadHandlerImpl.class,"Sending a DM packet");
            dmSocket.send(packet);
            connectionManagerLogger.info(SocketReadHandlerImpl.class,"Receiving a DM packet");
            dummySocket.receive(receivePacket);
            connectionManagerLogger.info(SocketReadHandlerImpl.class,"Received a DM packet");
        } catch (Exception e)
        {
            connectionManagerLogger.warn(SocketReadHandlerImpl.class,"error.SocketReadHandlerImpl.checkDummySocket.toBeFilled31",e.getMessage());
            connectionManagerLogger.debug(e);
        }
    }

    /**
     * socketJobs counts the jobs added and not yet removed through removeSocket(job).
     */
    void dumpInfo()
    {
        connectionManagerLogger.error(SocketReadHandlerImpl.class,"error.SocketReadHandlerImpl.dumpInfo.toBeFilled32",new Integer(socketJobs.size()));
    }
}
