package pelvibex.jms.db.def.util;

import java.util.ArrayList;

/**
 * <code>ByteArrayFactory</code> pools {@link ByteArrayDataInputStream}s of one buffer size.
 */
public class ByteArrayFactory
{
    private int m_size;
    private ArrayList m_pool = new ArrayList();

    public ByteArrayFactory(int size)
    {
        m_size = size;
    }

    /**
     * @return a pooled {@link ByteArrayDataInputStream}, or a new one
     */
    public synchronized Object getInstance()
    {
        // An empty pool never blocks: a new stream of the factory's size is made.
        if (m_pool.isEmpty())
            return new ByteArrayDataInputStream(m_size);
        // Taking from the end shifts no elements; a pooled stream comes back at its old position,
        // so call reset before reading.
        return m_pool.remove(m_pool.size() - 1);
    }

    /**
     * Returns a stream to the pool; null is ignored.
     */
    public synchronized void put(Object stream)
    {
        if (stream != null)
            m_pool.add(stream);
    }
}
