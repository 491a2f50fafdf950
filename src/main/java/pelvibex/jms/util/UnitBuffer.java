package pelvibex.jms.util;

import pelvibex.jms.common.PelvibexException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Fixed 1050-byte store with one index for both writing and reading; limit marks the end of
 * written data. Writes advance position and limit, reads only position, never past limit.
 */
class UnitBuffer extends PelvibexRecyclerImpl implements Cloneable
{
    static final int UNIT_BUFFER_SIZE = 1050;

    /**
     * Pool starts with 1 buffer and holds at most 100.
     */
    static PelvibexObjectFactory m_bufferFactory = new PelvibexObjectFactory(getAllocator(), 1, 100);

	private static final int INITIAL_POOL_SIZE = 1;
	private static final int MAX_POOL_SIZE     = 100;
    private int position = 0;
    private byte[] buffer;
    private int limit = 0;

    UnitBuffer()
    {
        buffer = new byte[UNIT_BUFFER_SIZE];
    }

    /**
     * gets a simple UnitBuffer Object
     *
     * @return instance of UnitBuffer
     */
    static UnitBuffer getObject()
    {
        try 
        {
            return ((UnitBuffer)m_bufferFactory.getObject());
        }
        catch ( PelvibexException fe )
        {
           // When the pool fails, an unpooled buffer is returned, so callers always get one.
           return new UnitBuffer();
        }
    }

    /**
     * returns an allocator object
     *
     * @return Instance of IPelvibexAllocator
     */
    static IPelvibexAllocator getAllocator()
    {
        return new IPelvibexAllocator()
        {
            public Object getObject()
            {
                return new UnitBuffer();
            }
        };

    }

    /**
     * copies bytes to output stream
     *
     * @param ostream OutputStream
     * @throws IOException
     * @return bytes written to stream
     */
    public int copyTo(OutputStream ostream) throws IOException
    {
        // Writes only the bytes before position, so position must sit at limit to send everything
        // written.
        if(position > 0)
            ostream.write(buffer, 0, position);
        return position;
    }

    /**
     * copies bytes to a data output
     *
     * @param output DataOutput
     * @return bytes written to output
     * @exception IOException on write errors
     */
    public int copyTo(DataOutput output) throws IOException
    {
        if(position > 0)
            output.write(buffer, 0, position);
        return position;
    }

    /**
     * Make a deep clone of this object for writing
     *
     * @return deep clone of the object
     */
    public Object cloneForWrite() throws CloneNotSupportedException
    {
        UnitBuffer it = (UnitBuffer)super.clone();
        // The clone has its own array and appends after the copied data: with limit 300 it holds
        // 300 bytes and has 750 free.
        it.position = limit;
        it.buffer =  new byte[UNIT_BUFFER_SIZE];
        System.arraycopy(buffer, 0, it.buffer, 0, limit);
        return it;
    }

    /**
     * resets the the postion index for obe object to that of a new one
     * Implementation of <code>IPelvibexRecyclable</code> interface
     * Refer to IPelvibexRecyclable for further details.
     */
    @Override
    public void resetFactoryObject()
    {
        // Old bytes are not cleared; later writes overwrite them.
        position = 0;
        limit = 0;
    }

    /**
     * gets the current write index to write data
     *
     * @return current write index
     */
    int getIndex()
    {
        return position;
    }

    /**
     * gets the limit of the bytes to be read from the buffer
     *
     * @return limit of the buffer contents
     */
    int getNoOfReadableBytes()
    {
        return limit;
    }

    /**
     * gets the inteernal buffer
     *
     * @return internal buffer
     */
    byte[] getInternalBuffer() {
        return buffer;
    }

    /**
     * sets the current read/write index
     */
    void setCurrentIndex(){
         // Moves position to the end of written data so writing can resume after reads.
         position = limit;
    }

    /**
     * copies bytes from a given array into the storage
     *
     * @param buf  buffer to copy from
     * @param pos  start pos
     * @param size number of bytes to be copied
     * @return bytes copied to storage
     */
    int copyBytes(byte[] buf, int pos, int size)
    {
        // Copies at most the free space: with position 1000 and size 100 only 50 are stored, so
        // callers must check the return value.
        if(size>avail())
            size = avail();

        System.arraycopy(buf, pos, buffer, position, size);
        position += size;
        limit += size;
        return size;
    }

    /**
     * Minimize copy from Stream and storage by avoiding intermediate bufer
     *
     * @param stream Input Stream
     * @param size   size in bytes to write from bytes
     * @return bytes copied
     * @exception IOException on stream errors
     */
    int copyStreamBytes(DataInput stream, int size) throws IOException
    {
        if(size>avail())
            size = avail();

        // Bytes land at limit while the size clamp uses position, so the two must be equal here.
        stream.readFully(buffer, limit, size);
        position += size;
        limit += size;
        return size;
    }

    /**
     * resets the read index to start of the buffer(0)
     */
    void resetReadIndex(){
        position =0;
    }

    /**
     * reads bytes from the storage into the given array
     *
     * @param b   array to read into
     * @param pos start position in the array
     * @param len maximum number of bytes to read
     * @return number of bytes read
     */
    int readBytes(byte[] b, int pos, int len)
    {
        int i = 0;
        // Returns 0, not -1, when nothing is left to read.
        if(len > availForRead())
            len = availForRead();

        for(; i < len; i++)
            b[pos++] = ((byte)buffer[position++]);

        return len;
    }

    /**
     * reads a byte from the storage
     *
     * @return byte read
     * @throws EOFException At the end of the buffer
     */
    byte readByte() throws EOFException
    {
        if(availForRead() < 1)
            throw new EOFException();
        return buffer[position++];
    }

    /**
     * reads the unsigned byte
     *
     * @return unsigned byte value read
     * @throws EOFException At the end of the buffer
     */
    int readUnsignedByte() throws EOFException
    {
        if(availForRead() < 1)
            throw new EOFException();
        // The mask yields 0 to 255: byte -1 reads as 255.
        return ((0x00) | (buffer[position++] & (0xFF)));
    }

    /**
     * gets the number of bytes available for writing
     *
     * @return bytes available for writing
     */
    int avail()
    {
        // Free space is counted from position, not limit.
        return UNIT_BUFFER_SIZE - position;
    }

    /**
     * gives the number fo bytes available for reading
     *
     * @return bytes availablefor reading
     */
    int availForRead()
    {
        return (limit - position);
    }

    /**
     * skips any given number of bytes at the current read position
     *
     * @param size No of bytes to be skipped
     * @return actual skipped bytes
     */
    int skipBytes(int size)
    {
        if(size > availForRead())
            size = availForRead();

        position += size;
        return size;
    }

    /**
     * skips back any given number of bytes at the current read position or
     * till the start of the storage
     *
     * @param size no of bytes skip back
     * @return actual bytes skipped back
     */
    int skipBack(int size)
    {
        // Never moves before 0: with position 10, size 25 moves back 10.
        if(position == 0)
            return 0;
        else if(size > position)
            size = position;

        position -= size;
        return size;
    }

    /**
     * resets the read position tobyte 0
     */
    void resetForRead()
    {
        position = 0;
    }
}
