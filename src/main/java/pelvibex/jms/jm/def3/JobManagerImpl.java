/*
 * Runs queued jobs on a pool of worker threads that grows with the backlog and shrinks when idle
 * or overloaded. addJob queues a job. Outside an overload window it builds the minimum worker set
 * when the pool is empty, and adds one more worker once the queue outgrows workers times
 * jobs-per-worker, up to the maximum. Each JobWorkerImpl calls obtainJob for its next job; a null
 * answer tells the worker to exit. Workers above the minimum leave when the queue is empty or
 * while the window opened by releaseIdleThreads lasts. The workers list doubles as the lock for
 * membership changes and teardown, and the logger factory and thread manager must be set before
 * configuring.
 */
package pelvibex.jms.jm.def3;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.DefaultComponent;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.jm.PelvibexJob;
import pelvibex.jms.jm.IJobManager;
import pelvibex.jms.jm.JmErrorCodes;
import pelvibex.jms.jm.def3.config.JobManagerConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.tm.IThreadManager;
import pelvibex.jms.util.PelvibexClosableQueueImpl;
import pelvibex.jms.util.PelvibexListImpl;
import pelvibex.jms.util.IPelvibexList;

public class JobManagerImpl extends DefaultComponent implements IJobManager, JmErrorCodes
{
    /**
     * Set by _configure and cleared by destroyService; the worker limits, growth threshold,
     * overload length and thread priority are all read from it.
     */
    JobManagerConfig m_config;
    IThreadManager m_threadManager = null;

    private IPelvibexLoggerFactory loggerFactory = null;
    private IPelvibexLogger logger = null;

    /**
     * Pending jobs; addJob pushes with notify and workers take them through popWithWait.
     */
    private PelvibexClosableQueueImpl jobQueue;
    /**
     * Live workers, and also the monitor that guards removals and teardown.
     */
    private IPelvibexList workers;
    /**
     * Clock time in ms until which the manager counts as overloaded; -1 is earlier than any clock
     * reading, so no window is open until releaseIdleThreads runs.
     */
    private long        overloadTime = -1;
    /**
     * Pool size captured at the last releaseIdleThreads call, read through the MBean.
     */
    private int         threadsAtOverload = -1;
    private String      managerType = "default manager type";
    /**
     * Set by destroyService; obtainJob and waitForJob check it at several steps so workers get
     * null and exit.
     */
    private boolean     destroyed = false;

    public JobManagerImpl() {
        jobQueue = new PelvibexClosableQueueImpl();
        workers = new PelvibexListImpl();
    }

    public int getNumberOfWorkers()
    {
        return workers.getLength();
    }

    public int getPriority()
    {
        return m_config.getPriority();
    }

    public String getManagerType()
    {
        return managerType;
    }

    /** sets the logger for logging messages */
    public void setLogger (IPelvibexLoggerFactory loggerFactory)
    throws PelvibexException
    {
        this.loggerFactory = loggerFactory;
        this.logger = loggerFactory.getLogger("Pelvibex.FMQ.Services.JobManager");
    }

    public void setThreadManager(IThreadManager threadManager)
    {
        m_threadManager = threadManager;
    }

    /** configures with the current parameters.
     *  @param config the configuration info
     */
    public void _configure(IConfig config) throws PelvibexException
    {
        // The logger factory and thread manager must already be set, because every worker built
        // later takes both from this object.
        checkServiced();
        // A null or any other Config subclass leaves the previous config in place and fails with
        // INVALID_CONFIG.
        if (config != null  &&  config instanceof JobManagerConfig)
            m_config = (JobManagerConfig) config;
        else
            throw new PelvibexException(JobManagerImpl.class, "INVALID_CONFIG");
    }

    public void createService() throws PelvibexException
    {
    }

    public void startService() throws PelvibexException
    {
    }

    public void stopService() throws PelvibexException
    {
    }

    public synchronized void destroyService()
    {
        // Holds both this and workers, so teardown cannot interleave with a worker removal in
        // obtainJob or informWorkerExit.
        synchronized (workers)
        {
            destroyed = true;
            if (jobQueue != null)
            {
                // Queued jobs are discarded, not run, before the queue is closed.
                jobQueue.clear();
                jobQueue.close();
            }
            if (workers != null) workers.clear();

            m_config = null;
            loggerFactory = null;
        }
    }

    public void checkServiced() throws PelvibexException
    {
        if (loggerFactory == null  ||  m_threadManager == null)
            throw new PelvibexException(JobManagerImpl.class, "NOT_SERVICED");
    }

    /** hands the next job to a worker, or null if the worker should exit */
    public PelvibexJob obtainJob(JobWorkerImpl worker) throws PelvibexException
    {
        if (destroyed) return null;

        // Inside an overload window a worker above the minimum exits before taking a job; e.g.
        // with minimum 4 and 6 workers, the next two callers are removed and get null.
        if (overloadTime > System.currentTimeMillis())
        { //we are in crisis
            synchronized (workers)
            {
                if (workers.getLength() > m_config.getMinimumJobWorkers())
                {
                    logger.trace(JobManagerImpl.class,
                                 "trace.JobManagerImpl.obtainJob.stopping", worker);
                    workers.remove(worker);
                    return null;
                }
            }
        }

        PelvibexJob job = (PelvibexJob) jobQueue.popWithWait(0);
        if (job != null)
        {
            return job;
        }

        //no job available right now
        synchronized (workers)
        {
            // Rechecked under the lock because destroyService sets the flag while holding the same
            // monitor.
            if (destroyed) return null;

            // With no job ready, surplus workers retire; testing and removing under one lock keeps
            // two workers from both passing the test and dropping the pool below the minimum.
            if (workers.getLength() > m_config.getMinimumJobWorkers())
            {
                logger.trace(JobManagerImpl.class, "trace.JobManagerImpl.obtainJob.stopping", worker);
                workers.remove(worker);
                return null;
            }
        }

        if (destroyed) return null;
        // Workers at the minimum stay and wait here until a job arrives or the manager is
        // destroyed.
        return waitForJob();
    }

    /** method called when new job is added and returns immediately */
    public void addJob(PelvibexJob job)
    {
        // Until the component reports started, jobs are logged and discarded rather than queued.
        if (!isStarted())
        {
            logger.warn(JobManagerImpl.class, "NOT_STARTED");
            return;
        }

        // The job is queued before any sizing, so it stays queued even if creating a worker fails
        // below.
        jobQueue.pushWithNotify(job);

        // Growth is paused while an overload window is open.
        if (overloadTime < System.currentTimeMillis())
        { //not recently overloaded
            int size = jobQueue.getSize();
            // Workers are built lazily: the first job after start, or after every worker has
            // exited, creates the minimum set.
            if (workers.getLength() == 0) createDefaultWorkers();
            int worksize = workers.getLength();
            try
            {
                logger.trace(JobManagerImpl.class,
                             "trace.JobManagerImpl.addJob.toBeFilled6",new Integer(worksize),
                      new Integer(m_config.getMaximumJobWorkers()));
                // Adds at most one worker per call; e.g. 17 queued with 4 workers and 4 jobs per
                // worker gives 17 > 16, so a fifth worker starts if 4 is below the maximum.
                if (size > worksize*m_config.getJobsPerWorker()) {
                    if (worksize < m_config.getMaximumJobWorkers()) {
                        logger.trace(JobManagerImpl.class,
                            "trace.JobManagerImpl.addJob.added", new Integer(worksize));
                        addJobWorker();
                    }
                }
            }
            catch (PelvibexException e)
            {
            }
        }
    }

    public void releaseIdleThreads (byte priority)
    {

        if (!isStarted())
        {
            logger.warn(JobManagerImpl.class, "NOT_STARTED");
            return;
        }

        // Records the pool size at the moment the overload begins.
        threadsAtOverload = workers.getLength();

        int multiplier = 1;
        // Priority scales the window: 1 doubles it, 2 quadruples it, anything else uses it as
        // configured; with the default 1,200,000 ms, priority 1 pauses growth for 2,400,000 ms.
        switch (priority) {
            case (1):
                multiplier = 2;
                break;
            case (2):
                multiplier = 4;
                break;
            default:
                multiplier = 1;
        }

        logger.trace(JobManagerImpl.class,
                     "trace.JobManagerImpl.releaseIdleThreads.mult", new Integer(multiplier));
        overloadTime = System.currentTimeMillis() + multiplier *
                 m_config.getThreadCrisisRememberedTill();
    }

    //this request is lost, do nothing
    public void interruptWorker(JobWorkerImpl worker)
    {
    }

    /**
     * Loops until the queue yields a job or destroyed is set; a job popped after destroy is
     * dropped and null returned.
     */
    public PelvibexJob waitForJob()
    {
        PelvibexJob job = null;

        while (true)
        {
            job = (PelvibexJob) jobQueue.popWithWait(0);
            if (destroyed) return null;

            if (job != null)
                return job;
        }
    }

    /** removes an exiting worker from the list of workers */
    public void informWorkerExit(JobWorkerImpl worker)
    {
        // A null worker is ignored; removal runs under the workers lock and any failure is only
        // logged at debug.
        if (worker != null)
        {
            synchronized (workers)
            {
                try
                {
                    logger.trace(JobManagerImpl.class,
                                 "trace.JobManagerImpl.informWorkerExit.removing", worker);
                    workers.remove(worker);
                }
                catch (Exception e)
                {
                    logger.debug(e);
                }
            }
        }
    }

    long getOverloadTime()
    {
        return overloadTime;
    }

    int getThreadsAtOverloadInstance()
    {
        return threadsAtOverload;
    }

    void addJobWorker() throws PelvibexException
    {
        // Each worker receives this manager, the shared logger factory and the thread manager; it
        // is listed before it starts, and a start failure is rethrown as ATTEMPT_FAILED.
        JobWorkerImpl worker = new JobWorkerImpl (this, loggerFactory, m_threadManager);
        try {
            workers.pushBack(worker);
            worker.start();
        } catch (Exception e) {
            throw new PelvibexException(JobManagerImpl.class, "ATTEMPT_FAILED",
                                 "error.JobManagerImpl.addJobWorker.toBeFilled1", e);
        }
    }

    ////////////////////////// PRIVATE STUFF ///////////////////////////////


    private void createDefaultWorkers()
    {
        try
        {
            // Stops at the first failure and logs how many workers exist, so the pool can start
            // below the minimum.
            for (int i = 0; i < m_config.getMinimumJobWorkers(); i++)
                addJobWorker();
        }
        catch (Throwable t)
        {
            logger.warn(JobManagerImpl.class, "error.JobManagerImpl.createDefaultWorkers.unable", new Integer(workers.getLength()),
                                t.getMessage());
            logger.debug(t);
        }
    }
}
