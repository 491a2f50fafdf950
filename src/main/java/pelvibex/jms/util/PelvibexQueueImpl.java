/*
 * Keeps a singly linked FIFO chain with head, tail and a node count. Every method that changes or
 * reads the chain is synchronized on the queue, and that same monitor is the one popWithWait waits
 * on and pushWithNotify wakes. Plain push sends no notify, so a waiting popper wakes only on
 * pushWithNotify, on its time out, or on interrupt. Raw objects are wrapped in a PelvibexQueueNode
 * before linking.
 */
package pelvibex.jms.util;

import java.util.Enumeration;

/**
 * A FIFO queue of {@link IPelvibexQueueable} nodes; <code>popWithWait</code>
 * blocks until a node is pushed with notify or the time out elapses.
 */
public class PelvibexQueueImpl implements IPelvibexQueue{
    /**
     * Kept equal to the number of linked nodes by every method below.
     */
    protected volatile int m_nSize;
    protected IPelvibexQueueable m_head;
    protected IPelvibexQueueable m_tail;

    public PelvibexQueueImpl()
    {
        m_nSize = 0;
        m_head = m_tail = null;
    }
    public synchronized int getSize()
    {
        return m_nSize;
    }
    public void push(Object data)
    {
        PelvibexQueueNode node = new PelvibexQueueNode(data);
        push(node);
    }
    public synchronized void push(IPelvibexQueueable queueable)
    {
        // A null node is ignored and the count stays the same.
        if (queueable == null)
            return;
        // An empty queue has no tail, so the new node becomes both head and tail.
        if (m_tail == null)
        {
            m_tail = queueable;
            m_head = queueable;
        }
        else
        {
            m_tail.setNext(queueable);
            m_tail = queueable;
        }
        m_nSize++;
    }
    public synchronized Object pop()
    {
        // A node holding null data also pops as null, so the result alone does not show whether
        // the queue was empty.
        if (m_nSize == 0)
            return null;
        Object data = m_head.getData();
        IPelvibexQueueable retVal = m_head;
        if(m_head == m_tail){
            m_tail = null;
            m_head = null;
        } else{
            m_head = m_head.getNext();
        }
        // The popped node is unlinked so that it holds no reference into the queue.
        retVal.setNext(null);
        m_nSize--;
        return data;
    }
    public synchronized void pushWithNotify(Object data)
    {
        push(data);
        notifyAll();
    }
    public synchronized void pushWithNotify(IPelvibexQueueable queueable)
    {
        push(queueable);
        notifyAll();
    }
    public synchronized Object popWithWait(long timeOut)
    {
        // A time out of zero or less waits with no limit, because wait(0) blocks until notified.
        // An interrupt restores the thread's flag and stops waiting. Any other exception is
        // ignored and the wait goes on.
        if (m_nSize <= 0)
        {
            boolean bForFever = false;
            long timeToWait = 0;

            long tCurTime = 0;
            if (timeOut <= 0)
                bForFever = true;
            else
            {
                timeToWait = timeOut;
                tCurTime = System.currentTimeMillis();
            }

            do
            {
                try
                {
                    wait(timeToWait);
                } catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e)
                {
                }
                // Checks the count again after every wakeup, because another popper may have
                // emptied the queue first.
                if (m_nSize > 0)
                    break;
                if (!bForFever){
                    // The remaining time is taken from the original start. For example, with a
                    // time out of 500 and a wakeup after 200 ms, the next wait is 300 ms.
                    timeToWait = timeOut - (System.currentTimeMillis() - tCurTime);
                    if (timeToWait <= 0)
                        break;
                }

            }
            while (true);
        }
        // Returns null if the wait ended by time out or interrupt while the queue was still empty.
        return pop();
    }

    public synchronized Object popWithWait(long timeOut, ICallState callstate)
    {
        if (m_nSize <= 0)
        {
            boolean bForFever = false;
            long timeToWait = 0;

            long tCurTime = 0;
            if (timeOut <= 0)
                bForFever = true;
            else
            {
                timeToWait = timeOut;
                tCurTime = System.currentTimeMillis();
            }

            do
            {
                try
                {
                    // The call state is checked only before each wait, so a call that stops while
                    // waiting with no limit is noticed only at the next notify.
                    if (!callstate.isAlive()) return null;
                    wait(timeToWait);
                } catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e)
                {
                }
                if (m_nSize > 0)
                    break;
                if (!bForFever){
                    timeToWait = timeOut - (System.currentTimeMillis() - tCurTime);
                    if (timeToWait <= 0)
                        break;
                }

            }
            while (true);
        }
        return pop();
    }

    public synchronized Enumeration elements()
    {
        return new PelvibexQueueEnumerator(m_head,m_nSize);
    }

    /**
     * Drains the other queue through its pop and wraps each datum in a new node here. Nothing is
     * notified, and draining stops at the first null that pop returns.
     */
    public synchronized void addQueue(IPelvibexQueue queue)
    {
        if(queue==null)
            return;
        Object node=null;
        while((node=queue.pop())!=null)
            push(node);
    }

    /**
     * Removes only the first node whose data is the same object, compared with ==, not equals. Any
     * Throwable is swallowed and reported as false.
     */
    public synchronized boolean remove(Object message)
    {
        try
        {
            if (m_nSize == 0)
                return false;
            if (m_head.getData() == message)
            {
                IPelvibexQueueable retVal = m_head;
                if(m_head == m_tail){
                    m_tail = null;
                    m_head = null;
                } else{
                    m_head = m_head.getNext();
                }
                retVal.setNext(null);
                m_nSize--;
                return true;
            }
            IPelvibexQueueable prev = m_head;
            IPelvibexQueueable current = m_head.getNext();

            while (current != null)
            {
                if (current.getData() == message)
                {
                    IPelvibexQueueable ret = current;
                    // When the tail is removed, the node before it becomes the tail.
                    if(current == m_tail)
                        m_tail = prev;

                    prev.setNext(current.getNext());
                    ret.setNext(null);
                    m_nSize--;
                    return true;
                }

                prev = current;
                current = current.getNext();
            }
        } catch (Throwable th)
        {
        }
        return false;
    }

    /**
     * The count is zeroed first, then every link is cut so the dropped nodes keep no references to
     * one another.
     */
    public synchronized void clear()
    {
        if (m_head == null)
            return;
        m_nSize = 0;
        IPelvibexQueueable current = null;
        while (m_head != null)
        {
            current = m_head.getNext();
            m_head.setNext(null);
            m_head = current;
        }
        m_tail = null;
    }
}
