/*
 * Unbounded FIFO of arbitrary objects, built as a linked list of QueueNode. Nodes are drawn from a
 * QueueNodeAllocator and handed back on pop. Every method locks the queue, and the queue is also
 * the monitor for wait and notify. pushWithNotify wakes one thread blocked in popWithWait. clear
 * empties the queue, wakes all waiters and marks it closed, after which popWithWait no longer
 * blocks. Passing one allocator to several queues lets them share a node pool.
 */
package pelvibex.jms.util.queues.simple;

public class SimpleQueue {
    protected volatile int m_nSize = 0;

    private QueueNode head=null,tail=null;
    private QueueNodeAllocator allocator;
    private boolean closed;

    public SimpleQueue() {
        allocator=new QueueNodeAllocator();
        closed=false;
    }

    /**
     * The allocator may be shared with other queues, since it synchronizes its own pool.
     */
    public SimpleQueue(QueueNodeAllocator allocator) {
        this.allocator=allocator;
        closed=false;
    }
    
    public synchronized int getSize() {
        return m_nSize;
    }

    public synchronized boolean isEmpty() {
        return m_nSize == 0;
    }

    public synchronized Object[] getAllElements() {
        // Returns null, not an empty array, when the queue is empty.
        if(m_nSize==0) return null;

        Object[] elements=new Object[m_nSize];
        int i=0;
        for(QueueNode qnode=head;qnode!=null;qnode=qnode.next)
            elements[i++]=qnode.obj;

        return elements;
    }

    public synchronized int push(Object obj) {

        QueueNode qn=allocator.getNode();
        qn.obj=obj;

        if (tail == null)
            head = tail = qn;
        else {
            tail.next = qn;
            tail = qn;
        }

        return ++m_nSize;
    }

    public synchronized Object pop() {

        if (m_nSize == 0)
            return null;

        QueueNode qn=head;
        // The object is read before putNode, because putNode clears obj on the node it recycles.
        Object obj=head.obj;

        if (head == tail)
            head = tail = null;
        else
            head = head.next;

        --m_nSize;

        allocator.putNode(qn);

        return obj;
    }

    public synchronized void clear() {
        try{
            while (m_nSize > 0 && pop() != null);
        }
        catch(Exception ex) {
        }
        finally{
            // Runs even if pop throws, so the queue always ends up empty and closed.
            tail=head = null;
            m_nSize=0;
            notifyAll();
            closed = true;
        }
    }

    public synchronized void pushWithNotify(Object obj) {
        push(obj);
        notify();
    }

    public synchronized Object popWithWait(long timeOut) {

        if (m_nSize <= 0)
        {
            long timeRemaining=0;
            long timePassed=0;
            boolean waitInitially = true;

            // With a timeout of zero or less, wait(0) blocks until notified, and the loop ends
            // only on data, close or interrupt.
            if(timeOut>0) {
                waitInitially = false;
                timeRemaining=timeOut;
                timePassed=System.currentTimeMillis();
            }

            while(!closed){
                try{
                    wait(timeRemaining);
                }
                catch(InterruptedException ex) {
                    // Restores the interrupt flag and stops waiting; pop then yields null if the
                    // queue is still empty.
                    Thread.currentThread().interrupt();
                    break;
                }
                catch(Exception ex) {

                }
                if (m_nSize > 0) break;


                if (!waitInitially) {
                    timeRemaining = timeRemaining - (System.currentTimeMillis()-timePassed);
                    if (timeRemaining <= 0)
                        break;
                }
            } 

        }
        return pop();
    }

    public synchronized boolean remove(Object obj) {

        if (m_nSize == 0)
            return false;

        // Matches by identity, not equals, and unlinks only the first match.
        if(head.obj==obj) {

            if(head == tail)
                head = tail = null;
            else
                head = head.next;

            --m_nSize;
            return true;
        }

        QueueNode prev=head,curr=head.next;

        while(curr!=null) {
            
            if(curr.obj==obj) {

                if(curr == tail)
                    tail = prev;

                prev.next = curr.next;
                --m_nSize;

                return true;
            }
            prev=curr;
            curr=curr.next;
        }

        return false;
    }

    public synchronized Object top() {
        if (m_nSize == 0)
            return null;

        return head.obj;
    }
}
