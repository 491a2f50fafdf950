/*
 * Collects a producer's jobs for one transaction in a PelvibexQueueImpl, keeping a running total
 * of their sizes against maxSize. commit hands back the live queue for the caller to drain.
 * commitComplete must follow, to cancel anything left over and start an empty transaction.
 * rollback cancels every pending job and zeroes the total.
 */
package pelvibex.jms.util.queues.trans;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jm.PelvibexJob;
import pelvibex.jms.util.PelvibexQueueImpl;
import pelvibex.jms.util.IPelvibexQueue;
import pelvibex.jms.util.UtilErrorCodes;

import java.util.Enumeration;

public class PelvibexProducerTransactedQueue implements UtilErrorCodes {
    private int maxSize = 0;
    private IPelvibexQueue queue;
    private int size = 0;

    public PelvibexProducerTransactedQueue(int maxSize) {
        this.maxSize = maxSize;
        reset();
    }

    public synchronized int getSize() {
        return queue.getSize();
    }

    public synchronized IPelvibexQueue commit() throws PelvibexException {
        return queue;
    }

    public synchronized void commitComplete() {
        reset();
    }

    public synchronized PelvibexJob pop(){
		PelvibexJob job = (PelvibexJob) queue.pop();
        if (job != null) {
            size -= job.getSize();
        }
        return job;
    }

    public synchronized void rollback(){
       PelvibexJob job=null;
       while((job=(PelvibexJob)queue.pop())!=null){
           job.cancel();
           size-=job.getSize();
       }
       size=0;
    }

    public synchronized void addJob(PelvibexJob job) throws PelvibexException {
        if (job == null)
            return;

        // An empty buffer accepts one job of any size; otherwise the total must stay below
        // maxSize. For example, maxSize 100, size 60 and a job of 40 give 100, which throws.
        if (size > 0 && ((size + job.getSize()) >= maxSize)) {
            throw new PelvibexException("SIZE_LIMIT_EXCEEDED_ERROR", " Max Buffer size :: " + maxSize + " Buffer size after addition:: " + (size+job.getSize()));
        }

        queue.push(job);
        size += job.getSize();
    }

    public Enumeration elements(){
         return queue.elements();
    }

    public synchronized boolean remove(PelvibexJob job){
        if ( job == null){
            return false;
        }
        boolean success = queue.remove(job);
        if ( success){
            size -= job.getSize();
        }
        return success;
    }

    /**
     * The queue is created only once, so the object returned by commit is the same queue across
     * transactions.
     */
    private void reset() {
        if (queue == null) {
            queue = new PelvibexQueueImpl();
        } else {
            PelvibexJob job = null;
            while ((job = (PelvibexJob) queue.pop()) != null) {
                job.cancel();
            }
        }
        size = 0;
    }


}
