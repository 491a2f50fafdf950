/*
 * Wraps one ISocketReadJob as a job-manager job for a socket that the handler has seen become
 * readable. The handler builds it with the socket's fd, injects the read job and the handler, then
 * calls create, which checks both are set. Each execute installs the read job as the thread's TLS
 * value and runs it. A zero result asks the handler to re-arm the fd; any other result asks it to
 * unregister the socket. Cancel forwards to the read job at most once.
 */
package pelvibex.jms.cm.cpollUnix3;

import pelvibex.jms.cm.CmErrorCodes;
import pelvibex.jms.cm.ISocketReadJob;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jm.PelvibexJob;
import pelvibex.jms.tm.ExThread;

import java.net.Socket;

public class ClientReadJob implements PelvibexJob , CmErrorCodes
{
    /**
     * The handler sets this to true each time it queues or registers the job; nothing in this
     * class reads it.
     */
    public boolean m_firstExec=false;
	/**
	 * The socket's file descriptor, passed back to the handler to re-arm it in the poll set.
	 */
	int m_socketID;
	private ISocketReadJob readJob;
	private SocketReadHandlerImpl socketReadHandler;
	/**
	 * Cleared by the first cancel, so a later cancel or destroy does not cancel the read job
	 * twice.
	 */
	private boolean active=true;

	ClientReadJob(int socketID)
	{
		m_socketID=socketID;
	}

	public int getSize()
	{
		return 0; // size is not known
	}

	public void setReadJob(ISocketReadJob readJob)
	{
	    	this.readJob = readJob;
	}

	public void setSocketReadHandler(SocketReadHandlerImpl socketReadHandler)
	{
	      this.socketReadHandler = socketReadHandler;
	}
	/**
	 * Must follow setReadJob and setSocketReadHandler; otherwise checkDependency throws
	 * DEPENDENCY_NOT_FOUND.
	 */
	public void create() throws PelvibexException
	{
		checkDependency();

		ExThread.setTls ( readJob);
  	}

	public void destroy() throws PelvibexException
	{
		cancel();
    	}

	public void execute() throws PelvibexException
	{
		simpleExecute();
	}

	public void simpleExecute() throws PelvibexException
	{
		ExThread.setTls ( readJob);
		// a zero result re-arms the socket, anything else drops it
		if(readJob.execute() == 0)
		    socketReadHandler.resetSocketAtIndex ( this,m_socketID);
		else
		    socketReadHandler.removeSocket(readJob);
	}

	public void cancel()
	{
		if ( !active)
            return;
		ExThread.setTls ( readJob);
		readJob.cancel();
		active = false;
	}

	/****** Util ********/
	protected void checkDependency() throws PelvibexException
	{
		if ( readJob == null)
        	{
        		throw new PelvibexException ( ClientReadJob.class, "DEPENDENCY_NOT_FOUND", "ClientReadJob.checkDependency.toBeFilled0");
        	}
		if ( socketReadHandler == null)
        	{
        		throw new PelvibexException ( ClientReadJob.class, "DEPENDENCY_NOT_FOUND", "ClientReadJob.checkDependency.toBeFilled1");
        	}
	}
	Socket getSocket()
	{
	    // Returns null before setReadJob has been called.
	    if(readJob==null) return null;
	    return readJob.getSocket();
	}
}
