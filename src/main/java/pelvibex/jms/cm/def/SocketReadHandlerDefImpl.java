package pelvibex.jms.cm.def;

import pelvibex.jms.cm.CmErrorCodes;
import pelvibex.jms.cm.ISocketReadHandler;
import pelvibex.jms.cm.ISocketReadJob;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.tm.ExThread;
import pelvibex.jms.tm.IThreadManager;

/**
 * Default socket read handler. Each added socket job is served by
 * its own ClientWorker thread obtained from the thread manager.
 */

public class SocketReadHandlerDefImpl implements ISocketReadHandler, Lifecycle, LifeCycleConstants, LifeCycleErrorCodes, CmErrorCodes
{

	IPelvibexLoggerFactory   logger;
	IPelvibexLogger			connectionCreationLogger;
	IPelvibexLogger			connectionManagerLogger;
    /*
    * Thread Manager for obtaining threads
    */
    IThreadManager m_threadManager;

	/**
	 * state: -1 initial, 6 created, 3 started, 0 stopped, 5 destroyed
	 */
	private int 		state = -1;

	/**
	 * Sets the logger object
	 * @param logger
	 * @throws PelvibexException
	 */
	public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException
		{
		this.logger = logger;
		connectionCreationLogger = logger.getLogger("Pelvibex.FMQ.Services.ConnectionCreation");
		connectionManagerLogger = logger.getLogger("Pelvibex.FMQ.Services.ConnectionManager");
		}

    /**
	 * Sets the thread Manager associated with service container
     */
    public void setThreadManager( IThreadManager threadManager )
    {
        m_threadManager = threadManager;
    }

	/**
	 * A second call after creation does nothing. Create is allowed only from the initial or
	 * destroyed state, and needs logger and thread manager set. Destroy clears both, so recreating
	 * requires setting them again.
	 */
	public synchronized void create() throws PelvibexException
	{

      if( state == 6 ) return;
      	if(!(state == -1 || state == 5))
                throw new PelvibexException(SocketReadHandlerDefImpl.class, "NOT_CREATABLE");

		checkServiced();
		state = 6;

	}

	/**
	 * Start does not recheck services. It is allowed from created or stopped, and a second start
	 * does nothing.
	 */
	public synchronized void start() throws PelvibexException
	{
		if(state == 3) return;

        if(!(state == 6 || state == 0))
    			throw new PelvibexException(SocketReadHandlerDefImpl.class, "NOT_STARTABLE");

		state = 3;
	}

	/**
	 * Stop is allowed only from started. A second stop does nothing.
	 */
	public synchronized void stop() throws PelvibexException
	{

		if(state == 0) return;

		if(state != 3)
			throw new PelvibexException(SocketReadHandlerDefImpl.class, "NOT_STOPPABLE");

		state = 0;
	}

	/**
	 * Destroy is allowed from any state, including started. It drops the factory and thread
	 * manager but keeps the connection loggers.
	 */
	public synchronized void destroy()
	{
		if(state == 5) return;

		logger = null;
		m_threadManager = null;

		state = 5;
	}

	/**
	 * throws a PelvibexException if the component is not serviced. Once
	 * all the required services are injected, checkServiced method is
	 * invoked in create method. If checkServiced does not throw exception,
	 * then it can be assured that resource is serviced.
	 */
	public void checkServiced() throws PelvibexException
	{
		if((logger == null)
		   || (m_threadManager == null))
		{
			throw new PelvibexException(SocketReadHandlerDefImpl.class, "NOT_SERVICED");
		}
	}

	/*
    * Throws an exception if the component is not started. This method is
	 * called by addSocket. This ensures that the resource
	 * can be used only in started state.
    */
   public synchronized void checkStarted() throws PelvibexException
   {
      if(state != 3)    {
          throw new PelvibexException(SocketReadHandlerDefImpl.class, "NOT_STARTED");
		}
	}

	/**
	 * Any failure while building or starting the worker is logged and rethrown as SOCKET_ADD_ERROR
	 * with the job's socket.
	 */
	public void addSocket(ISocketReadJob job) throws PelvibexException
	{

		checkStarted();
		try
		{
			connectionCreationLogger.info(SocketReadHandlerDefImpl.class,"trace.SocketReadHandlerDefImpl.addSocket.toBeFilled0");
			ClientWorker clientWorker = new ClientWorker(this,job,logger);
			clientWorker.setThreadManager( m_threadManager );
			clientWorker.start( );
		}catch(Exception e)
		{
			connectionManagerLogger.debug(SocketReadHandlerDefImpl.class,"error.SocketReadHandlerDefImpl.addSocket.toBeFilled1",
					    job.getSocket(),
					    e);
			throw new PelvibexException(SocketReadHandlerDefImpl.class, "SOCKET_ADD_ERROR","SocketReadHandlerDefImpl.addSocket.toBeFilled2",
								   job.getSocket(), e);
		}
	}




    //interrupts the job and deletes it
	public void removeSocket(ISocketReadJob job) throws PelvibexException
	{
        // No state check here, so this works in any state. It is also called by
        // ClientWorker.execute when the job returns nonzero.
        ExThread.setTls(job);
	    connectionManagerLogger.info(SocketReadHandlerDefImpl.class,"trace.SocketReadHandlerDefImpl.removeSocket.toBeFilled3");
        job.cancel();
    }

}
