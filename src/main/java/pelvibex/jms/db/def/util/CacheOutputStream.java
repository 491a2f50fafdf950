package pelvibex.jms.db.def.util;

import pelvibex.jms.util.IPelvibexQueueable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * <code>CacheOutputStream</code> is a reusable <code>DataOutputStream</code> over a byte array,
 * pooled through an {@link ObjectFactory}.
 */
public class CacheOutputStream extends DataOutputStream implements IPelvibexQueueable
{
    /**
     * Link of the list ObjectFactory keeps its pool in; null while the stream is out of the pool.
     */
    private IPelvibexQueueable m_next;

    public CacheOutputStream()
    {
        super(new ByteArrayOutputStream());
    }

    /**
     * Discards the bytes written so far.
     */
    public void reset()
    {
        ((ByteArrayOutputStream) out).reset();
        // Clears the count behind size(), which would otherwise keep counting bytes written before
        // the reset.
        written = 0;
    }

    /**
     * @return a copy of the bytes written since the last reset
     */
    public byte[] toByteArray()
    {
        // A new array each call, so later writes do not change it.
        return ((ByteArrayOutputStream) out).toByteArray();
    }

    public IPelvibexQueueable getNext()
    {
        return m_next;
    }

    public void setNext(IPelvibexQueueable node)
    {
        m_next = node;
    }

    /**
     * The stream is its own payload in the queue.
     */
    public Object getData()
    {
        return this;
    }
}
