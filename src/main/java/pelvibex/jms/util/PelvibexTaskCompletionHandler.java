package pelvibex.jms.util;

/**
 * One-shot latch: a task calls onCompletion, and waiters get its Throwable, if any, rethrown.
 */
public class PelvibexTaskCompletionHandler
{
    protected Throwable m_exception;

    private volatile boolean completed;
    private Object lock;
    /**
     * Milliseconds between re-checks of completed while waiting; this does not limit the total
     * wait.
     */
    private int timeout = 1000;

    public PelvibexTaskCompletionHandler()
    {
        completed = false;
        lock = new Object();
        m_exception = null;
    }

    public PelvibexTaskCompletionHandler(int timeout)
    {
        this();
        this.timeout = timeout;
    }

    /**
    *
    * Marks the task on which this handler is associated with as complete.
    * It is called by the task (if necessary) to signal the completion of the
    * associated task.
    */
    public void onCompletion(Throwable throwable)
    {
        // The exception is stored before the volatile completed flag is set, so a waiter that sees
        // completed also sees the exception.
        m_exception = throwable;
        beforeNotification();
        completed = true;
        synchronized(lock){
            // notify wakes only one waiter; any others re-check completed when their timed wait
            // expires.
            lock.notify();
        }
        afterNotification();
    }


    /**
    * Blocks the invoking thread, if necessary, until the task associated with
    * this handler is reported to be completed.
    */
    public void waitForCompletion() throws Throwable{

        if(completed){
            rethrowIfFailed();
        }

        // The timed wait re-checks completed, which covers a notify that fires before this thread
        // starts waiting. Interrupts are swallowed and waiting continues.
        while(!completed){
            synchronized(lock){
                try{
                    lock.wait(timeout);
                }catch(InterruptedException ie){
                }
            }
        }
        rethrowIfFailed();
    }


    /**
    * This method is called on the task thread by the onCompletion method
    * before notifying the threads that are waiting on the result of this task.
    */
    protected void beforeNotification(){
    }


    /**
    * This method is called on the task thread by the onCompletion method after
    * notifying the threads that are waiting on the result of this task.
    */
    protected void afterNotification(){
    }

    private void rethrowIfFailed() throws Throwable{

        if(m_exception == null){
            return;
        }


        throw m_exception;
    }
}
