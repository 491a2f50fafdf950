package pelvibex.jms.util;

/** Stack for FMQ does not publicly support with notify or any other stuff*/
public class PelvibexStackImpl extends PelvibexQueueImpl
{
    /**
     * Links new nodes in front of head, so head is always the most recent push. Null nodes are
     * ignored.
     */
    @Override
    public synchronized void push(IPelvibexQueueable node)
    {
        if (node == null)
            return;
        if (m_tail == null) {
            m_tail = node;
            m_head = node;
        }
        else {
            node.setNext(m_head);
            m_head = node;
        }
        m_nSize++;
    }

    /**
     * Returns the most recent push without removing it, or null when empty.
     */
    public synchronized Object peek()
    {
        if (m_nSize == 0)
          return null;

        return m_head.getData();
    }

}
