/*
 * Watches client sockets with one native poll set and hands each readable socket to the job
 * manager as a ClientReadJob. Registrations live in two tables, one keyed by the fd as a decimal
 * string and one keyed by the ISocketReadJob, kept in step with the fds added to the Selecter. A
 * local UDP control socket is polled with the clients, and whoever changes registrations sends it
 * a datagram so a blocked wait returns. The select pass runs in execute, while the add, remove and
 * reset methods share state through this object's monitor. Dependencies, configure, create and
 * startLifecycle must come before addSocket.
 */
package pelvibex.jms.cm.cpollUnix3;

import pelvibex.jms.cm.ISocketReadHandler;
import pelvibex.jms.cm.ISocketReadJob;
import pelvibex.jms.cm.cpollUnix3.config.SocketReadHandlerConfig;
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
    /**
     * checkServiced treats a null value here as setLogger not yet called.
     */
    protected IPelvibexLoggerFactory logger;
	
    private SocketReadHandlerConfig config;
    private IPelvibexLogger       connectionLogger;
    private IPelvibexLogger       creationLogger;
    private IJobManager      jobManager = null;

    /**
     * Bound to the configured port and registered in the poll set, so that a datagram sent to it
     * wakes the wait.
     */
    private  DatagramSocket controlSocket;
    /**
     * Unbound sender that resetSelect uses to send wakeupPacket to controlSocket.
     */
    private  DatagramSocket controlSender;
    private  int controlFd;
	
    private  DatagramPacket wakeupPacket;
    /**
     * Reused 10-byte buffer for draining wakeups; its contents are never examined.
     */
    private  DatagramPacket receivePacket;
	
    private  Selecter selecter;
    /**
     * Keyed by the fd as a string, so fd 17 is stored under "17"; processSelect and removeSocket
     * build the same key with ""+fd.
     */
    private Hashtable jobsByFd;
    /**
     * Lets removeSocket go from the caller's ISocketReadJob to its ClientReadJob and fd.
     */
    private Hashtable jobsBySocket;
	
    // lifecycle state: -1 initial, 6 created, 3 started, 0 stopped, 5 destroyed
    private int state = -1;

    public SocketReadHandlerImpl()
    {
	super ((byte) 2);
	jobsByFd = new Hashtable();
	jobsBySocket = new Hashtable();
    }
    /**
     * Must run before configure and create: configure checks for the factory, and create logs
     * through both loggers.
     */
    public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException
    {
	this.logger = logger;
	this.connectionLogger = logger.getLogger ( "Pelvibex.FMQ.Services.ConnectionManager");
	this.creationLogger = logger.getLogger ( "Pelvibex.FMQ.Services.ConnectionCreation");


    }
    public void setJobManager(IJobManager jobManager)
    {
	this.jobManager = jobManager;
    }

    public void setThreadManager(IThreadManager m_threadManager)
    {
	this.m_threadManager = m_threadManager;
    }
	
    /**
     * Also requires the job and thread managers to be set, because checkServiced runs first. A
     * null config or one of another type is rejected with INVALID_CONFIG.
     */
    public void configure(IConfig config) throws PelvibexException
    {
	checkServiced();
        if(config == null || !(config instanceof SocketReadHandlerConfig))
            throw new PelvibexException(SocketReadHandlerImpl.class, "INVALID_CONFIG");
 	this.config = (SocketReadHandlerConfig)config;
    }

    public void checkServiced () throws PelvibexException
    {
	if ( logger == null)
        {
        	throw new PelvibexException ( SocketReadHandlerImpl.class, "NOT_SERVICED","SocketReadHandlerImpl.checkDependency.toBeFilled0");
        }
        if ( jobManager == null)
        {
        	throw new PelvibexException ( SocketReadHandlerImpl.class, "NOT_SERVICED",
        	        "SocketReadHandlerImpl.checkDependency.toBeFilled1");
        }
        if ( m_threadManager == null)
	{
        	throw new PelvibexException ( SocketReadHandlerImpl.class, "NOT_SERVICED", 
        		"SocketReadHandlerImpl.checkDependency.toBeFilled2");
        }
    }

    /**
     * Calling create again once created does nothing. It is allowed only from the initial or
     * destroyed state, and configure must already have stored the config.
     */
    public synchronized void create() throws PelvibexException
    {
	if ( state == 6 )
    	{
        	return;
        }
        if ( state != -1 && state != 5 )
        {
        	throw new PelvibexException ( SocketReadHandlerImpl.class, "NOT_CREATABLE");
        }
        int controlSocketPort = config.getControlSocketPort();
        connectionLogger.trace ( SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.startup.toBeFilled0", new Integer ( controlSocketPort));
            connectionLogger.info ( SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.startup.toBeFilled1");
        try
        {

            connectionLogger.info ( SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.startup.toBeFilled2");
		selecter = new Selecter();
            controlSocket = new DatagramSocket(controlSocketPort);
		// Bounds the wait in readFromControlSocket to 1000 ms when the fd is reported but no
		// datagram can be read.
		controlSocket.setSoTimeout(1000);
		controlFd = selecter.findfd(controlSocket);
		// The control fd is registered before any client fd, so the wait can be woken even while
		// no sockets are registered.
		selecter._add(controlFd,Selecter.POLLIN);
		connectionLogger.info ( SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.startup.toBeFilled3");
				
		controlSender = new DatagramSocket();
		byte[] wakeupData = new byte[10];
		// Addressed to localhost on the same port, so every resetSelect reaches the socket polled
		// here.
		wakeupPacket = new DatagramPacket(wakeupData,wakeupData.length, InetAddress.getByName("localhost"), controlSocketPort);
		byte[] receiveData = new byte[10];
		receivePacket = new DatagramPacket(receiveData,receiveData.length);
		connectionLogger.info ( SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.startup.toBeFilled4");
		// Called last, once every field that processSelect uses has been set.
		start();
        }
        catch  (Exception e)
        {
            connectionLogger.error ( "Exception!! Message is --> " + e.getMessage());
            connectionLogger.debug ( e );
            throw new PelvibexException (SocketReadHandlerImpl.class, "SOCKET_READ_HANDLER_STARTUP_ERROR",
                    "SocketReadHandlerImpl.create.toBeFilled0",  e);
        }
	state = 6;
    }
    /**
     * Moves created or stopped to started; a repeated call is a no-op, and any other state gives
     * NOT_STARTABLE.
     */
    public synchronized void startLifecycle() throws PelvibexException
    {
	if(state == 3)
            return;
        if(state != 6 && state != 0 )
            throw new PelvibexException ( SocketReadHandlerImpl.class, "NOT_STARTABLE");
        state = 3;
    }
	
    /**
     * Only started can become stopped; any other state except stopped gives NOT_STOPPABLE.
     */
    public synchronized void stopLifecycle()throws PelvibexException
    {
	if(state == 0)
            return;
        if(state != 3)
            throw new PelvibexException ( SocketReadHandlerImpl.class, "NOT_STOPPABLE");
        state = 0;
    }

    /**
     * Repeated calls return at once.
     */
    public synchronized void destroy()
    {
        if(state == 5)
            return;
        connectionLogger.info ( SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.shutdown.toBeFilled5");
        removeAllSockets();
        // The state is set before the wakeup, so the woken select thread's next execute sees 5 and
        // returns false.
        state = 5;
        if (controlSender != null)
        {
            // The wakeup is sent before controlSender is closed, because resetSelect sends through
            // it.
            resetSelect();
            controlSender.close();
        }
        if (controlSocket != null)
            controlSocket.close();
    }
    public synchronized void checkStarted() throws PelvibexException
    {
	if ( state != 3 )
        {
        	throw new PelvibexException ( SocketReadHandlerImpl.class, "NOT_STARTED");
        }
    }
    /**
     * Only the state check holds the monitor, and the wait in processSelect runs outside it. That
     * way addSocket, removeSocket and resetSocketAtIndex can take the lock and send wakeups while
     * the wait is blocked. Returns false once destroyed or when processSelect throws a Throwable
     * it does not catch itself.
     */
    public boolean execute() 
    {
	synchronized (this)
        {
           if (state == 5)
               return false;
        }
	try
        {
           processSelect();
	   return true;
        }
        catch ( Throwable e)
        {
            connectionLogger.error ( SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.execute.toBeFilled6");
            connectionLogger.error ( SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.execute.toBeFilled7", e.getMessage());
            connectionLogger.debug ( e );
            return false;
        }
    }
    public synchronized void addSocket(ISocketReadJob readJob) throws PelvibexException
    {
	checkStarted();
        connectionLogger.trace ( SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.addSocket.toBeFilled15", readJob.getSocket());
        Socket  sock = readJob.getSocket();
	try
        {
        	int socketFd = selecter.findfd(sock);
                ClientReadJob ce = null;
                // If a job is already mapped to this fd, it is run here on the caller's thread
                // while the lock is held. Its result either re-arms the fd or calls removeSocket
                // for the old job, and the old job's map entries are then overwritten below.
                if((ce = (ClientReadJob)jobsByFd.get(""+socketFd)) != null)
                {
                    creationLogger.info ( SocketReadHandlerImpl.class, "info.SocketReadHandlerImpl.addSocket.toBeFilled16");
                    ce.execute();
                    creationLogger.info ( SocketReadHandlerImpl.class, "info.SocketReadHandlerImpl.addSocket.toBeFilled17");
                }

                creationLogger.info ( SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.addSocket.toBeFilled18");
		
                connectionLogger.trace ( SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.addSocket.toBeFilled19",new Integer ( socketFd));
                ClientReadJob clientReadJob = new ClientReadJob ( socketFd);
                clientReadJob.setReadJob ( readJob );
                clientReadJob.setSocketReadHandler ( this );
                // Throws if either setter above was skipped; it also installs the read job as this
                // thread's TLS value.
                clientReadJob.create();
                clientReadJob.m_firstExec = true;
                creationLogger.info ( SocketReadHandlerImpl.class, "info.SocketReadHandlerImpl.addSocket.toBeFilled20");

      		        // Both tables are filled before the fd is added, so the first readiness report
      		        // for it finds the job.
      		        jobsByFd.put(""+socketFd,clientReadJob);
      		        jobsBySocket.put(readJob,clientReadJob);
		
		        creationLogger.info ( SocketReadHandlerImpl.class, "info.SocketReadHandlerImpl.addSocket.toBeFilled21");

                creationLogger.info ( SocketReadHandlerImpl.class, "info.SocketReadHandlerImpl.addSocket.toBeFilled22",new Integer ( socketFd));
		selecter._add(socketFd,Selecter.POLLIN);
                creationLogger.info ( SocketReadHandlerImpl.class, "info.SocketReadHandlerImpl.addSocket.toBeFilled23");
		// Wakes the current wait so it sees the newly added fd.
		resetSelect();
        }
        catch ( Exception e )
        {
            connectionLogger.debug ( SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.addSocket.toBeFilled24",
              e.getMessage(),e);
            throw new PelvibexException ( SocketReadHandlerImpl.class, "SOCKET_ADD_ERROR",
                    "SocketReadHandlerImpl.addSocket.toBeFilled1", readJob.getSocket(),e);
        }
    }

    /**
     * Requires the started state. A null or unregistered job returns quietly.
     */
    public synchronized void removeSocket(ISocketReadJob readJob) throws PelvibexException
    {
	checkStarted();
	if (readJob==null) return;
	
	ClientReadJob clientReadJob = (ClientReadJob)jobsBySocket.get(readJob);
	if(clientReadJob==null) return;
	
	try
	    {
		// The fd leaves the poll set and the wait is woken before the job is cancelled and
		// unmapped. An exception skips the remaining steps and is printed, not rethrown.
		selecter._remove(clientReadJob.m_socketID);
		resetSelect();
		
		clientReadJob.cancel();
		jobsByFd.remove(""+clientReadJob.m_socketID);
		jobsBySocket.remove(readJob);
	    }
	catch (Exception e)
	    {
		e.printStackTrace();
	    }
    }

    /**
     * index is the fd that ClientReadJob passes back after a read job returns 0. Re-arming it for
     * POLLIN lets the fd be reported again. The wakeup is sent even when resetFd throws.
     */
    public synchronized void resetSocketAtIndex(ClientReadJob readJob,int index)
    {
	connectionLogger.trace ( SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.resetSocketAtIndex.toBeFilled26",new Integer ( index));
	try
        {
        	selecter.resetFd(index,Selecter.POLLIN);
        }
        catch ( Exception e )
        {
        		e.printStackTrace();
            	connectionLogger.error ( SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.resetSocketAtIndex.toBeFilled27",
              	  	new Integer ( index ),e.getMessage());
            	connectionLogger.debug ( e );
	}
	resetSelect();
    }

    /**
     * Wakes a blocked wait without changing any registration.
     */
    public void interruptOperation()
    {
        resetSelect();
    }
    public void onStart() {
        Thread.currentThread().setName("CPollUnix3_SocketReadHandlerThread");
    }

    /**
     * Clears the tables when the Executable closes.
     */
    public void onClose() {
        removeAllSockets();
    }

    public void addJob(PelvibexJob job)
    {
	jobManager.addJob(job);
    }
	
    /***** The Select *****/
    private void processSelect()
    {
        try
        {
        	connectionLogger.info ( SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.processSelect.toBeFilled8");
        	int[] ready = selecter.waitMultiple(controlFd,-1);
        	int length=ready.length;
		// An empty result is logged as fatal and ends this pass, and execute still returns true.
		if(length <=0)
                {
                	connectionLogger.fatal ( SocketReadHandlerImpl.class, "fatal.SocketReadHandlerImpl.processSelect.toBeFilled9");
                	return;
                }
                connectionLogger.trace ( SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.processSelect.toBeFilled10",new Integer ( length));
                
                boolean controlRead = false;

                for(int i=0;i<length ;i++)
                {
                    try
                    {
                        if (ready[i]==controlFd)
                        {
                            // drain the wakeup datagram only once per select
                            if(!controlRead)
                            {
                                readFromControlSocket();
                                controlRead = true;
                            }
                            // The control fd never reaches the jobsByFd lookup below.
                            continue;
                        }

                    	ClientReadJob clientReadJob = (ClientReadJob)jobsByFd.get(""+ready[i]);
                        // An fd that has no job in the table is printed and skipped.
                        if(clientReadJob==null)
                        {
                            System.out.println("Client Read Job is null for the fd: " + ready[i]+ " !!! :)) :))continuing....");
                            continue;
                        }
                        connectionLogger.trace ( SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.processSelect.toBeFilled11",
                                clientReadJob.getSocket());
                        clientReadJob.m_firstExec = true;
                        // The job runs on the job manager and then re-arms or unregisters its fd,
                        // so the fd is not queued twice before that.
                        jobManager.addJob(clientReadJob);
                    }
                    catch ( Throwable e )
                    {
                                connectionLogger.error ( SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.processSelect.toBeFilled12", e.getMessage());
                                connectionLogger.debug ( e );
                    }
		        }
        }
        catch ( InterruptedIOException e )
        {
        		e.printStackTrace(System.out);
            	connectionLogger.debug ( SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.processSelect.toBeFilled13",  e);
        }
        catch ( Exception e )
    	{
            connectionLogger.debug ( SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.processSelect.toBeFilled14",  e);
    	}
    }

    /**
     * Empties both tables only: jobs are not cancelled, and their fds stay in the Selecter.
     */
    private void removeAllSockets()
    {
        try
        {
        	jobsByFd.clear();
        	jobsBySocket.clear();
        }
        catch ( Throwable e )
        {
                connectionLogger.debug (  SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.removeAllSockets.toBeFilled25", e.getMessage(),e);
        }
    }
 
    /**
     * Sends one wakeup datagram to the control socket. A send failure is logged and not thrown.
     */
    private void resetSelect()
    {
        connectionLogger.info ( SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.resetSelect.toBeFilled28");
		try
        {
           controlSender.send(wakeupPacket);
        }
        catch ( Exception e )
        {
          	connectionLogger.error ( SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.resetSelect.toBeFilled29",e.getMessage());
           	connectionLogger.debug ( e );
        }
        connectionLogger.info ( SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.resetSelect.toBeFilled30");
    }
    /**
     * Consumes one pending datagram so the control fd stops reporting ready. If none arrives
     * within the 1000 ms timeout, a warning is logged.
     */
    private void readFromControlSocket()
    {
        connectionLogger.info ( SocketReadHandlerImpl.class, "trace.SocketReadHandlerImpl.readFromControlSocket.toBeFilled31");
        try
        {
            controlSocket.receive(receivePacket);
        }
        catch ( Exception e )
        {
            connectionLogger.warn ( SocketReadHandlerImpl.class, "error.SocketReadHandlerImpl.readFromControlSocket.toBeFilled32", e.getMessage());
            connectionLogger.debug ( e );
        }
    }
	
}
