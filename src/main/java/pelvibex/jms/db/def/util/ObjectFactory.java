package pelvibex.jms.db.def.util;

import pelvibex.jms.util.IPelvibexQueueable;

/**
 * <code>ObjectFactory</code> keeps a pool of recycled objects made by an {@link Allocator}.
 * It creates <code>minSize</code> objects up front and keeps at most <code>maxSize</code>.
 */
public class ObjectFactory
{
    private Allocator m_allocator;
    private int m_maxSize;
    private IPelvibexQueueable m_head;
    private int m_size;

    public ObjectFactory(Allocator allocator, int minSize, int maxSize)
    {
        m_allocator = allocator;
        m_maxSize = maxSize;
        // Pre-fills the pool; if minSize exceeds maxSize, only maxSize objects are kept.
        for (int i = 0; i < minSize; i++)
            recycle((IPelvibexQueueable) allocator.allocate());
    }

    /**
     * @return a pooled object, or a new one if the pool is empty
     */
    public synchronized Object getObject()
    {
        // An empty pool allocates a new object, which counts toward m_size only once recycled.
        if (m_head == null)
            return m_allocator.allocate();
        IPelvibexQueueable obj = m_head;
        m_head = obj.getNext();
        // Unlinks the object so it holds no reference into the pool.
        obj.setNext(null);
        m_size--;
        return obj;
    }

    /**
     * Returns an object to the pool; it is dropped if the pool is full.
     */
    public synchronized void recycle(IPelvibexQueueable obj)
    {
        // Null and surplus objects are dropped and left for garbage collection.
        if (obj == null || m_size >= m_maxSize)
            return;
        obj.setNext(m_head);
        m_head = obj;
        m_size++;
    }

    public synchronized void clear()
    {
        // Drops the whole list; objects already handed out can still be recycled.
        m_head = null;
        m_size = 0;
    }
}
