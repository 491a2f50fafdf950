package pelvibex.jms.db.def.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * <code>ByteArrayDataInputStream</code> reads data from a fixed buffer that the caller
 * fills through {@link #getBuffer()}.
 */
public class ByteArrayDataInputStream extends DataInputStream
{
    private byte[] m_buffer;

    public ByteArrayDataInputStream(int size)
    {
        // The size is fixed for the life of the stream; reads past it reach end of stream.
        this(new byte[size]);
    }

    private ByteArrayDataInputStream(byte[] buffer)
    {
        super(new ByteArrayInputStream(buffer));
        // The stream and getBuffer share this one array, so bytes written into it are read after a
        // reset.
        m_buffer = buffer;
    }

    /**
     * @return the buffer the stream reads from
     */
    public byte[] getBuffer()
    {
        return m_buffer;
    }

    /**
     * Moves back to the start of the buffer.
     */
    public void reset()
    {
        ((ByteArrayInputStream) in).reset();
    }
}
