/*
 * Consumer-side transactional buffer that tracks the buffer size of unacked messages in its own
 * counter and uses its own monitor for blocking pops. With keepUnacked, pop moves each message to
 * the unacked queue and adds its size. commit deletes unacked messages and subtracts their sizes.
 * rollback restores unacked messages to the front of the unconsumed queue, and recoverFrom
 * subtracts their sizes. Blocked callers in popWithWait are woken by pushWithNotify, rollback,
 * removeUnconsumedMessages, stop and commitAndClose. They return null on close, on stop, on
 * timeout, or once the call state is no longer alive.
 */
package pelvibex.jms.util.queues.trans;

import pelvibex.jms.util.PelvibexQueueImpl;
import pelvibex.jms.util.PelvibexRecoverable;
import pelvibex.jms.util.ICallState;
import pelvibex.jms.util.IPelvibexQueueable;

import java.util.Enumeration;

/**
 * <b>NOTE: 
 * All the methods in the class are synchronized. 
 * Performance can be enhanced by removing the synchronized modifiers at the 
 * method level by restricting synchronization to only those minimal blocks 
 * which need to be synchronized in the methods.
 */

public class PelvibexTransactedQueue {

    private RecoverableTransQImpl unconsumed ;
    private RecoverableTransQImpl unacked ;
    private boolean keepUnacked;
    /**
     * Sum of the buffer sizes of messages handed out but not yet committed or rolled back.
     */
    private int unackedBufferSize = 0;
    private volatile boolean closed ;
    private volatile boolean active ;

    public PelvibexTransactedQueue(boolean ackMode) {
        unconsumed = new RecoverableTransQImpl();
        unacked = new RecoverableTransQImpl();
        this.keepUnacked = ackMode;
        closed = false;
        active = true;
    }

    public synchronized long getUnackedMessageCount() {
        return unacked.getSize();
    }

    public synchronized  int getSize() {
        return unconsumed.getSize();
    }

  
    public synchronized  int getUnackedBufferSize(){
        return unackedBufferSize;
    }

    public synchronized  void commit() {
        //Message is successfully consumed here. decrement from usedMemory.
        int size = unacked.deleteAllNodes();
        unackedBufferSize-=size;
    }

    public synchronized  void commitAndClose() {
        //Message is successfully consumed here. decrement from usedMemory.
        int size = unacked.deleteAllNodes();
        unackedBufferSize-=size;
        unconsumed.deleteAllNodes();
        // Wakes every blocked popWithWait before closing, so that each one sees closed once it
        // reacquires the monitor and returns.
        this.notifyAll();
    	closed=true;
        active=false;
    }

   public synchronized  void removeUnconsumedMessages() {
        unconsumed.deleteAllNodes();
        this.notify();
    }

    public synchronized  void rollback() {
        if (closed)
            return;
        // Skips both recovery and the wakeup when nothing is unacked.
        if (unacked.getSize()<=0){
            return;
        }
        unconsumed.recoverFrom(unacked);
        this.notify();
    }
    
    public synchronized  void push(PelvibexRecoverable recov) {
    	if (closed)
            return;
        if(recov==null){
            return;
        }
        unconsumed.push(recov);
    }

    public synchronized  PelvibexRecoverable pop() {
        if (closed)
            return null;
            
        PelvibexRecoverable frv=(PelvibexRecoverable)unconsumed.pop();
        if(frv!=null){

            if(keepUnacked){
                unacked.push(frv);
                unackedBufferSize +=frv.getBufferSize();
            }
        }
        if (frv != null) {
         frv.checkRecover();
        
        }
	        return frv;
    }

        public synchronized  PelvibexRecoverable popWithWait(long timeout,ICallState cs) {
        if (closed)
            return null;
        PelvibexRecoverable frv=null;
        // A waiting call first tries an immediate pop, so a ready message is returned without
        // waiting.
        if ((frv=pop()) == null) {
            long timeremaining=timeout;
            long lastTime=0;
            if(timeout>0){
                lastTime=System.currentTimeMillis();
            }
            while (true) {
                try {
				    // The call state is checked before each wait, and a caller that is no longer
				    // alive gets null.
				    if (!cs.isAlive()) {
					return null;
				    } else {
					// Waiting releases this monitor so push, rollback or close can proceed; a
					// timeout of zero waits until notified.
					this.wait(timeremaining);
					//Check for close/ close_and_commit
					if (closed)
					    return frv;

					if (!active)
					    return frv;
				    }

				}
				catch (InterruptedException ir) {

				}
				
				// Interrupts are absorbed, and any wakeup simply leads to another pop attempt.
				if ((frv=pop())!=null) {
				        
					return frv;
				} else {

					if (timeout > 0) {
				
						// Elapsed time is measured from the first wait. For example, a timeout of
						// 500 with 200 ms gone leaves a 300 ms wait, and 500 ms or more returns
						// null.
						long timepassed =System.currentTimeMillis() -lastTime;
					
						if (timepassed>=timeout){
						    
							return null;
                        }
						else {
                    			timeremaining=timeout-timepassed;
						}
						
					}
				
			    }	
			}
		}
        return frv;
    }

    /**
     * Same as the overload above, without the call-state check.
     */
    public synchronized  PelvibexRecoverable popWithWait(long timeout) {
        if (closed)
            return null;
        PelvibexRecoverable frv=null;
        if ((frv=pop()) == null) {
            long timeremaining=timeout;
            long lastTime=0;
            if(timeout>0){
                lastTime=System.currentTimeMillis();
            }
            while (true) {
                try {
				    this.wait(timeremaining);

				    //Check for close/ close_and_commit
				    if (closed)
					return frv;

				    if (!active)
					return frv;
				}
				catch (InterruptedException ir) {

				}

				if ((frv=pop())!=null) {

					return frv;
				} else {
				    
					if (timeout > 0) {

						long timepassed =System.currentTimeMillis() -lastTime;
						
						if (timepassed>=timeout){
						   
							return null;
                        }
						else {
                            timeremaining=timeout-timepassed;
						}

					}

			    }	
			}
		}
        return frv;
    }



    public synchronized  void pushWithNotify(PelvibexRecoverable recov) {
    	if (closed)
            return;
        if(recov==null){
            return;
        }
        push(recov);
        // Wakes all waiters; any that find the queue already drained by another consumer go back
        // to waiting.
        this.notifyAll();
    }

    public synchronized  Enumeration elements() {
        if (closed)
            return null;
            return unconsumed.elements();
    }


    public synchronized  void stop() {
    	if (closed)
            return;
        // The inner stop notifies each inner queue's own monitor. Waiters in popWithWait are woken
        // by the notify below and return when they see active false.
        unconsumed.stop();
        unacked.stop();
        active = false;
        this.notify();
    }

    public synchronized  void start() {
    	if (closed)
            return;
        active = true;
    }

    public synchronized void clear(){
    	if(closed)  return;

        unconsumed.clear();
        unacked.clear();
	    unackedBufferSize = 0;
    }

    /**
     * Adds bulk delete and recovery to PelvibexQueueImpl, working directly on its inherited head,
     * tail and size fields. As an inner class it updates the outer unackedBufferSize, and its
     * methods are called under the outer monitor.
     */
    class RecoverableTransQImpl extends PelvibexQueueImpl{

    /**
     * Pops and deletes every node, returning their total buffer size for the caller's accounting.
     */
    int deleteAllNodes(){
        int messageBufferSize = 0;
        PelvibexRecoverable node=null;
        while((node=(PelvibexRecoverable )super.pop())!=null){
                messageBufferSize +=node.getBufferSize();
                node.delete();
            }
        return messageBufferSize;
    }

    void recoverFrom(RecoverableTransQImpl rq){
         // An empty source is left alone; below, rq.m_tail is used as the last node of the source.
         if(rq.m_nSize<=0) return;
        IPelvibexQueueable node =rq.m_head;
        while(node !=null){
            ((PelvibexRecoverable)node.getData()).recover();
            int bufferSize = ((PelvibexRecoverable)node.getData()).getBufferSize();
            unackedBufferSize -= bufferSize;
            node =node.getNext();
        }

        // Splices the source chain in front of this queue's head and keeps its order: unacked A,B
        // ahead of unconsumed C gives A,B,C.
        rq.m_tail.setNext(this.m_head);

        this.m_head=rq.m_head;
        // If this queue was empty, the source tail becomes its tail too.
        if(this.m_tail==null){
            this.m_tail=rq.m_tail;
        }

        this.m_nSize+=rq.m_nSize;
        rq.m_nSize=0;
        rq.m_head=null;
        rq.m_tail=null;
    }

    synchronized void stop() {
        this.notify();
    }


    }
}
