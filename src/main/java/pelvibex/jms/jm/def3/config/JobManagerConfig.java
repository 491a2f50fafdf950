/*
 * Holds the job manager's sizing and timing settings with their defaults: 4 to 40 workers, 4
 * queued jobs per worker before growth, and a 20-minute overload window in milliseconds. Getters
 * and setters do no range checks.
 */
package pelvibex.jms.jm.def3.config;

import pelvibex.jms.config.Config;

public class JobManagerConfig extends Config
{
    /**
     * Floor kept even when idle or overloaded; also how many workers are built when the pool is
     * empty.
     */
    private int  minimumJobWorkers = 4;
    /**
     * Ceiling for growth triggered by addJob.
     */
    private int  maximumJobWorkers = 40;
    private long workerWaitTimeout = 20*60*1000; //20 minutes
    private int  threadCrisisRememberedTill = 20*60*1000; //20 minutes
    /**
     * A new worker starts once queued jobs exceed workers times this value.
     */
    private int  jobsPerWorker = 4;
    private int  priority      = -1; //indicates not specified so priority will be inherited from creating thread

    public int getMinimumJobWorkers()
    {
        return minimumJobWorkers;
    }

    public int getMaximumJobWorkers()
    {
        return maximumJobWorkers;
    }

    public long getWorkerWaitTimeout()
    {
        return workerWaitTimeout;
    }

    public int getThreadCrisisRememberedTill()
    {
        return threadCrisisRememberedTill;
    }

    public int getJobsPerWorker()
    {
        return jobsPerWorker;
    }

    public int getPriority()
    {
      return priority;
    }

    public void setMinimumJobWorkers(int minimumJobWorkers)
    { this.minimumJobWorkers = minimumJobWorkers; }
    public void setMaximumJobWorkers(int maximumJobWorkers)
    { this.maximumJobWorkers = maximumJobWorkers; }
    public void setWorkerWaitTimeout(long workerWaitTimeout)
    { this.workerWaitTimeout = workerWaitTimeout; }
    public void setThreadCrisisRememberedTill(int threadCrisisRememberedTill)
    { this.threadCrisisRememberedTill = threadCrisisRememberedTill; }
    public void setJobsPerWorker(int jobsPerWorker)
    { this.jobsPerWorker = jobsPerWorker; }
    public void setPriority(int priority){
      this.priority = priority;
    }


}
