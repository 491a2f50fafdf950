/*
 * Worker thread that repeatedly asks its JobManagerImpl for a job and runs it until the manager
 * turns it away.
 */
package pelvibex.jms.jm.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jm.PelvibexJob;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.tm.ExThread;

class JobWorkerImpl extends ExThread
{

	 private IPelvibexLoggerFactory loggerFactory = null;
	 private IPelvibexLogger logger = null;
	 private JobManagerImpl jobManager;

	 /**
	  * Must be called before the thread starts, since run logs through logger.
	  */
	 public void setLogger(IPelvibexLoggerFactory loggerFactory) throws
		 PelvibexException
	 {
		 this.loggerFactory = loggerFactory;
		 logger = this.loggerFactory.getLogger(
			 "Pelvibex.FMQ.Services.JobManager");
	 }

	 public void setJobManager(JobManagerImpl jobManager)
	 {
		 this.jobManager = jobManager;
	 }


	 @Override
	 public void run()
	 {
		 while (true)
		 {
			 Object temp = null;
			 try
			 {
				 temp = jobManager.obtainJob(this);
			 }
			 catch (Throwable e)
			 {
				 logger.warn("Exception Occured!! Message is --> " + e.getMessage());
				 logger.debug(e);
				 // Exits the thread when obtainJob refuses it, for example after the manager is
				 // stopped.
				 return;
			 }
			 try
			 {
				 // A null job ends the thread; job failures are logged below and the loop
				 // continues, so one failing job does not kill the worker.
				 if (temp != null)
					 ( (PelvibexJob) temp).execute();
				 else
					 return;
			 }
			 catch (Throwable e)
			 {
				 logger.warn("Exception Occured!! Message is --> " +
						 e.getMessage());
				 logger.debug(e);
			 }
		 }
	 }
 }
