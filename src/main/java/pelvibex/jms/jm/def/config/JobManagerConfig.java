/*
 * Holds the job manager settings read during create: the minimum pool size, default 4, and worker
 * thread priority, default normal.
 */
package pelvibex.jms.jm.def.config;

import pelvibex.jms.config.Config;

public class JobManagerConfig extends Config
{
    private int minimumJobWorkers = 4;
    /**
     * Setting -1 here makes the manager leave worker priority at the thread default.
     */
    private int priority = Thread.NORM_PRIORITY;

    public int getMinimumJobWorkers()
    {
        return minimumJobWorkers;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setMinimumJobWorkers(int minimumJobWorkers)
    {
        this.minimumJobWorkers = minimumJobWorkers;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }
}
