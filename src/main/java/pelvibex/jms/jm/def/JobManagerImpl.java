/*
 * Runs queued jobs on a pool of worker threads. The state field gates the lifecycle calls:
 * setLogger, configure, create, start, stop, destroy. addJob pushes onto the shared queue only
 * while started. Each JobWorkerImpl loops on obtainJob, which hands out queued jobs and turns
 * workers away once the manager leaves the started state. activeJobWorkers counts live workers, so
 * start can top the pool back up to the configured minimum.
 */
package pelvibex.jms.jm.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.common.ResourceExhaustedException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.jm.PelvibexJob;
import pelvibex.jms.jm.IJobManager;
import pelvibex.jms.jm.def.config.JobManagerConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.util.PelvibexClosableQueueImpl;

public class JobManagerImpl
                     implements IJobManager,
                                Lifecycle,
                                LifeCycleConstants,
                                LifeCycleErrorCodes
{
	private IPelvibexLoggerFactory loggerFactory = null;
	private IPelvibexLogger logger;
	private JobManagerConfig config;
	private int minJobWorkers;
	private PelvibexClosableQueueImpl jobQueue;

	/**
	 * -1 means new workers keep their default thread priority.
	 */
	private int priority = -1;
	// workers started and not yet turned away by obtainJob
	private int activeJobWorkers = 0;
	// States: -1 unavailable, 0 stopped, 3 started, 5 destroyed, 6 created
	private int state = -1; //State initially should be set to unavailable

	public JobManagerImpl()
	{
		jobQueue = new PelvibexClosableQueueImpl();
	}

	public synchronized boolean isStarted()
	{
		return (state == 3);
	}

	public void setLogger(IPelvibexLoggerFactory loggerFactory) throws
		PelvibexException
	{
		this.loggerFactory = loggerFactory;
		logger = this.loggerFactory.getLogger("Pelvibex.FMQ.Services.JobManager");
	}

	public void configure(IConfig config)
												throws PelvibexException
	{
		// configure needs setLogger first, since checkServiced rejects an unset logger factory.
		if (config != null && config instanceof JobManagerConfig)
		{
			checkServiced();
			this.config = (JobManagerConfig)config;
		} else {
			throw new PelvibexException(JobManagerImpl.class, "INVALID_CONFIG");
		}
	}

	public void checkServiced() throws PelvibexException
	{
		if (loggerFactory == null)
			throw new PelvibexException(JobManagerImpl.class, "NOT_SERVICED");
	}

	public synchronized void checkStarted() throws PelvibexException
	{
		if (state != 3)
			throw new PelvibexException(JobManagerImpl.class, "NOT_STARTED");
	}


	public void create() throws PelvibexException
	{
		if (state == 6)
			return;
		// Allowed only from unavailable or destroyed; a repeated create while already created is a
		// no-op.
		if (state != -1 && state != 5)
			throw new PelvibexException(JobManagerImpl.class, "NOT_CREATABLE");

		// the queue is released on destroy, so recreate it when created again
		if (jobQueue == null)
			jobQueue = new PelvibexClosableQueueImpl();

		// config must be set by configure beforehand; destroy clears it, so recreating needs
		// configure again.
		this.minJobWorkers = config.getMinimumJobWorkers();
		this.priority = config.getPriority();

		state = 6;
	}

	public synchronized void start() throws PelvibexException
	{
		if (state == 3)
			return;
		if (state != 6 && state != 0)
			throw new PelvibexException(JobManagerImpl.class, "NOT_STARTABLE");
		// Tops the pool up rather than adding a full set: with a minimum of 4 and 1 worker still
		// counted after a stop, only 3 new workers start. A failing addJobWorker aborts the loop
		// here, leaving state unchanged.
		for (int i = activeJobWorkers; i < minJobWorkers; i++)
				addJobWorker();
		state = 3;
	}

	public synchronized void stop() throws PelvibexException
	{
		if (state == 0)
			return;
		if (state != 3)
			throw new PelvibexException(JobManagerImpl.class, "NOT_STOPPABLE");
		// Workers are not interrupted; each one exits the next time it calls obtainJob.
		state = 0;
	}

		public void destroy()
	{
		if (state == 5)
			return;
		// Runs from any state except destroyed, and state becomes destroyed without passing
		// through stop.
		jobQueue.close();
		jobQueue = null;
		loggerFactory = null;
		config = null;
		state = 5;
	}


	public PelvibexJob obtainJob(JobWorkerImpl jobWorker) throws PelvibexException
	{
		//see if you should kill the thread
		try
		{
			// A rejected worker is uncounted before the exception reaches JobWorkerImpl.run, which
			// then ends the thread.
			checkStarted();
		}catch(PelvibexException e)
		{
			synchronized (this) { activeJobWorkers--; }
			throw e;
		}
		PelvibexJob job = (PelvibexJob) jobQueue.popWithWait(0L);
		// A null from the queue also retires the worker, so the count drops here too.
		if (job == null)
			synchronized (this) { activeJobWorkers--; }
		return job;
	}

	public void addJob(PelvibexJob job)
	{
		//if job manager is not started, the job is ignored,
		//and subsequent jobs would be discarded as well, until
		//the job manager starts again
		if (!isStarted())
		{
			logger.warn(JobManagerImpl.class, "NOT_STARTED");
		}
		else
			jobQueue.pushWithNotify(job);
	}

	public void releaseIdleThreads(byte busyThreadsPercentage)
	{
	}

	/**
	 * Package-private; called by start while it holds the monitor.
	 */
	void addJobWorker() throws PelvibexException
	{
		JobWorkerImpl jobWorker = new JobWorkerImpl();

		jobWorker.setJobManager(this);
		jobWorker.setLogger(loggerFactory);
		if (this.priority != -1)
			jobWorker.setPriority(priority);
		try
		{
				jobWorker.start();
				// Counted only after the thread starts, so a failed start leaves activeJobWorkers
				// unchanged.
				synchronized (this) { activeJobWorkers++; }
		}catch(Throwable e)
		{
			// Logs the live thread count, then rethrows as ResourceExhaustedException.
			logger.fatal(JobManagerImpl.class,
				"Unable_to_create_new_threads.Total_number_of_active_threads:",
				new Integer(Thread.activeCount()), e.getMessage());
			logger.debug(e);
			throw new ResourceExhaustedException(JobManagerImpl.class, "JobWorker_creation_failed_due_to_thread_crunch.",
												 e);
		}
	}
}
