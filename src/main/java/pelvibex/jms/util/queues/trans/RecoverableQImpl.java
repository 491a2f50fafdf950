/*
 * Package-private PelvibexQueueImpl subclass for the consumer transactional queue. It adds a bulk
 * delete that sums buffer sizes, and a recoverFrom that moves another queue's messages, recovered,
 * in front of its own. Each call locks this queue and notifies one waiter on it.
 */
package pelvibex.jms.util.queues.trans;

import pelvibex.jms.util.PelvibexQueueImpl;
import pelvibex.jms.util.PelvibexRecoverable;
import pelvibex.jms.util.IPelvibexQueueable;

 class RecoverableQImpl extends PelvibexQueueImpl{

    synchronized int deleteAllNodes(){
        int messageBufferSize = 0;
        PelvibexRecoverable node=null;
        while((node=(PelvibexRecoverable )super.pop())!=null){
                messageBufferSize +=node.getBufferSize();
                node.delete();
            }
        this.notify();
        return messageBufferSize;
    }

    synchronized void recoverFrom(RecoverableQImpl rq){
        if(rq.m_nSize<=0) return ;
        IPelvibexQueueable node =rq.m_head;
        while(node !=null){
            ((PelvibexRecoverable)node.getData()).recover();
            node =node.getNext();
        }
        // Prepending keeps messages that were delivered but not acknowledged ahead of newer ones.
        rq.m_tail.setNext(this.m_head);
        this.m_head=rq.m_head;
        if(this.m_tail==null){
            this.m_tail=rq.m_tail;
        }
        this.m_nSize+=rq.m_nSize;
        rq.m_nSize=0;
        rq.m_head=null;
        rq.m_tail=null;
        this.notify();
    }

    synchronized void stop() {
        this.notify();
    }

}
