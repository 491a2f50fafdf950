/*
 * A priority queue kept as a singly linked list sorted by each node's compare, with head, tail and
 * size guarded by the object's monitor. insert walks from the head to the first node that compares
 * greater than the new one and splices the new node in just before it through _insert. pop takes
 * the head, so items come out in sorted order. pushWithNotify wakes one thread waiting in
 * popWithWait, which waits on the same monitor until an item arrives or the timeout passes.
 */
package pelvibex.jms.util;

import java.util.Enumeration;

public class PelvibexOderedQueueImpl implements IPelvibexOderedQueue
{
    protected volatile int m_nSize;
    protected IPelvibexOderedQueueNode m_head;
    protected IPelvibexOderedQueueNode m_tail;

    public PelvibexOderedQueueImpl()
    {
        m_nSize = 0;
        m_head = m_tail = null;
    }
    public synchronized int getSize()
    {
        return m_nSize;
    }
    public synchronized void insert(IPelvibexOderedQueueNode node)
    {
        IPelvibexOderedQueueNode prev = null;
        IPelvibexOderedQueueNode curr = m_head;
        boolean bFound = false;
        while (!bFound && curr != null)
        {
            // Advances past every node not greater than the new one, so equal keys keep insertion
            // order: inserting 3 into 1,3,3,5 places it after the second 3 and before 5.
            if (curr.compare(node) <= 0)
            {
                prev = curr;
                curr = (IPelvibexOderedQueueNode) curr.getNext();
            }
            else
            {
                bFound = true;
            }
        }
        _insert(node, prev, curr);
    }
    public synchronized Object pop()
    {
        if (m_nSize == 0)
            return null;
        Object data = m_head.getData();
        if(m_head == m_tail){
            m_tail = null;
            m_head = null;
        } else{
            m_head = (IPelvibexOderedQueueNode) m_head.getNext();
        }
        m_nSize--;
        return data;
    }
    public synchronized void pushWithNotify(IPelvibexOderedQueueNode node)
    {
        insert(node);
        // Wakes only one waiting thread per inserted node.
        notify();
    }
    /**
     * A timeOut of zero or less waits without limit; an interrupt restores the flag and falls
     * through to pop; the remaining time is recomputed after each wakeup, and the result may be
     * null.
     */
    public synchronized Object popWithWait(long timeOut)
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
     * Matches by node identity, not by data, so only the exact node passed to insert can be
     * removed.
     */
    public synchronized boolean remove(IPelvibexOderedQueueNode message)
    {
        if (m_nSize == 0)
            return false;
        if (m_head == message)
        {
            if(m_head == m_tail){
                m_tail = null;
                m_head = null;
            } else{
                m_head = (IPelvibexOderedQueueNode) m_head.getNext();
            }
            m_nSize--;
            return true;
        }
        IPelvibexOderedQueueNode prev = m_head;
        IPelvibexOderedQueueNode current = (IPelvibexOderedQueueNode) m_head.getNext();

        while (current != null)
        {
            if (current == message)
            {
                if(current == m_tail)
                    m_tail = prev;
                prev.setNext(current.getNext());
                m_nSize--;
                return true;
            }

            prev = current;
            current = (IPelvibexOderedQueueNode) current.getNext();
        }
        return false;
    }
    public synchronized void clear()
    {        
        m_nSize = 0;
        m_head = null;
        m_tail = null;
    }

    /**
     * pCurNode is the last node not greater than the new one and pNextNode the first greater one.
     * Both null means an empty queue, a null pCurNode means a new head, a null pNextNode means a
     * new tail, and otherwise the node goes between them.
     */
    protected void _insert(IPelvibexOderedQueueNode pNewNode, IPelvibexOderedQueueNode pCurNode,IPelvibexOderedQueueNode pNextNode)
    {
        if (pCurNode == null && pNextNode == null)
            m_head = m_tail = pNewNode;
        else if (pCurNode == null)
        {
            pNewNode.setNext(pNextNode);
            m_head = pNewNode;
        }
        else if (pNextNode == null)
        {
            // The walk reached the end, so pCurNode is the current tail.
            m_tail.setNext(pNewNode);
            m_tail = pNewNode;
        }
        else
        {
            pNewNode.setNext((IPelvibexOderedQueueNode) pCurNode.getNext());
            pCurNode.setNext(pNewNode);
        }
        m_nSize++;
    }
}
