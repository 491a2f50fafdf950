/*
 * Serves one socket read job on a thread obtained from the thread manager. Each execute call runs
 * the job once, and when the job reports anything other than 0 the worker asks its handler to
 * remove the socket and returns false. Interrupt and close both bind the job to the thread through
 * ExThread.setTls before cancelling it, and close clears that binding afterwards. The constructor
 * fetches three named loggers from the factory, and it needs a job whose socket is non-null
 * because it logs the socket's address.
 */
package pelvibex.jms.cm.def;

import pelvibex.jms.cm.ISocketReadJob;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.tm.ExThread;
import pelvibex.jms.tm.Executable;

class ClientWorker extends Executable
{
	IPelvibexLoggerFactory	logger;
    IPelvibexLogger				connectionCreationLogger;
	IPelvibexLogger				connectionCloseLogger;
	IPelvibexLogger				connectionManagerLogger;

	private ISocketReadJob 				job;
	private SocketReadHandlerDefImpl	handler;

    ClientWorker( SocketReadHandlerDefImpl sh, ISocketReadJob job, IPelvibexLoggerFactory logger ) throws PelvibexException
    {
        super( (byte) 1 );

		this.logger = logger;
		connectionCloseLogger = logger.getLogger("Pelvibex.FMQ.Services.ConnectionClose");
		connectionCreationLogger = logger.getLogger("Pelvibex.FMQ.Services.ConnectionCreation");
		connectionManagerLogger = logger.getLogger("Pelvibex.FMQ.Services.ConnectionManager");
		
        this.handler    = sh;
        this.job        = job;

		connectionCreationLogger.trace(ClientWorker.class,"trace.ClientWorker.onClose.toBeFilled3",job);
		connectionManagerLogger.trace(ClientWorker.class,"trace.ClientWorker.onClose.toBeFilled3",job.getSocket().getInetAddress());
    }

    public boolean execute()
    {
		// The result is true only when the job returns 0, and any other code triggers removal.
		boolean result = job.execute() == 0;

		try
		{
        	// Any exception thrown during removal is logged at debug level and swallowed, so
        	// execute still returns false.
        	if(!result)
		    	handler.removeSocket( job );
		}catch (Exception e)
		{
		  connectionCloseLogger.debug(ClientWorker.class,"trace.ClientWorker.execute.toBeFilled5",job,e);
		}
		return result;
    }

    /**
    * Interrupts current operation. 
    */
    public void interruptOperation()
    {
		connectionManagerLogger.trace(ClientWorker.class,"trace.ClientWorker.interruptOperation.toBeFilled0",job );
    	// Binds the job to the current thread before cancelling, so anything that reads ExThread's
    	// thread-local during cancel sees this job.
    	ExThread.setTls(job);
    	job.cancel();
    }

    /**
     * On Start updates the thread name to FMQ_CLIENT_WORKER
     */
    public void onStart()
    {
		connectionManagerLogger.trace(ClientWorker.class,"trace.ClientWorker.onStart.toBeFilled1",job );
        // Renames the thread that runs this worker, which makes client workers recognisable in
        // thread dumps.
        Thread.currentThread().setName( "FMQ_CLIENT_WORKER" ) ;
    	ExThread.setTls(job);
    }
    
    public void onClose()
    {
		connectionCloseLogger.trace(ClientWorker.class,"trace.ClientWorker.onClose.toBeFilled2",job );
        ExThread.setTls(job);
        job.cancel();
        // Clears the thread-local binding so the job is no longer attached to this thread after
        // close.
        ExThread.setTls(null);
    }
}
