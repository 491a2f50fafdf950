/*
 * Worker thread body for JobManagerImpl: each execute call asks the manager for one job and runs
 * it. It returns false, the manager's exit signal, only when obtainJob gives null, and onClose
 * removes this worker from the manager's list.
 */
package pelvibex.jms.jm.def3;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jm.PelvibexJob;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.tm.Executable;
import pelvibex.jms.tm.IThreadManager;

class JobWorkerImpl extends Executable
{
    private JobManagerImpl          manager;

    private IPelvibexLogger logger = null;
    private IPelvibexLoggerFactory loggerFactory;

    JobWorkerImpl (JobManagerImpl manager, IPelvibexLoggerFactory loggerFactory, IThreadManager threadManager) throws PelvibexException
    {
        super((byte) 0);
        this.manager = manager;
        this.loggerFactory = loggerFactory;
        this.logger = loggerFactory.getLogger("Pelvibex.FMQ.Services.JobManager");
        m_threadManager = threadManager;
    }

    public void onStart()
    {
        // The manager type in the thread name tells workers of different managers apart.
        Thread.currentThread().setName("jm.def3.JobWorker [" +
                                       manager.getManagerType() + "]");

        int priority = manager.getPriority();
        // -1 keeps the priority inherited from the creating thread; other values go to
        // Thread.setPriority, which rejects anything outside 1 to 10.
        if(priority!=-1)
            Thread.currentThread().setPriority(priority);
    }

    public void onClose()
    {
        manager.informWorkerExit(this);
    }

    public boolean execute()
    {
        try
        {
            PelvibexJob job = manager.obtainJob(this);
            if (job == null)
                return false;
            job.execute();
            job = null;
            return true;
        }
        catch (Throwable t)
        {
            // A Throwable from obtaining or running a job is logged and true returned, the same as
            // a success, so one failed job does not signal this worker to exit.
            logger.warn("Exception Occured!! Message is --> "+t.getMessage());
            logger.debug(t);
        }

        return true;
    }

    public void interruptOperation()
    {
    }
}
