/*
 * Reads length-prefixed frames from a raw input stream and decodes values from the current frame
 * through the DataInput methods. loadBuffer reads a 4-byte size, then that many bytes, wraps them
 * in m_bufferStream and can check that the frame's first int equals magicNumber. All DataInput
 * reads except _readInt work on that frame, not on the raw stream, so a frame must be loaded
 * first. readBytes and ensureBuffer share one scratch array whose reuse depends on exactSize.
 */
package pelvibex.jms.util;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class PelvibexReader implements DataInput {

    private final static boolean debug=false;
    protected DataInputStream m_iStream;
    protected DataInputStream m_bufferStream;
    private int magicNumber;
    private long position = 0;
    private int offset = 0;
    /**
     * When true, each readBytes call allocates an array of exactly the requested length instead of
     * reusing the scratch array.
     */
    private boolean exactSize = false;
    private byte[] buffer = null;
    /**
     * Grows to the largest length requested and never shrinks.
     */
    private int defaultBufferSize = 1024;

    public PelvibexReader(InputStream iStream, int magicNumber) throws IOException {

        m_iStream = new DataInputStream(iStream);
        this.magicNumber = magicNumber;
    }

    public PelvibexReader(InputStream iStream, int magicNumber, boolean exactSize) throws IOException {

        m_iStream = new DataInputStream(iStream);
        this.magicNumber = magicNumber;
        this.exactSize = exactSize;
    }

    /**
     * Only the raw source changes; a frame already loaded in m_bufferStream stays readable.
     */
    public void setInputStream(InputStream iStream) {

        if (m_iStream!=null)
            m_iStream=null;
        m_iStream = new DataInputStream(iStream);
    }

    /**
     * Reads big-endian straight from the raw stream, e.g. bytes 0x00 0x00 0x01 0x02 give 258; any
     * read returning -1 makes the OR negative and raises EOFException.
     */
    public int _readInt() throws IOException {

        int ch1 = m_iStream.read();
        int ch2 = m_iStream.read();
        int ch3 = m_iStream.read();
        int ch4 = m_iStream.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();
        return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
    }

    public int read(byte[] b) throws IOException {

        if (m_bufferStream == null)
            throw new IOException("EOF reached");
        return m_bufferStream.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException {

        if (m_bufferStream == null)
            throw new IOException("EOF reached");
        return m_bufferStream.read(b, off, len);
    }

    public void readFully(byte[] b) throws IOException {

        if (m_bufferStream == null)
            throw new IOException("EOF reached");
        m_bufferStream.readFully(b);
    }

    public void readFully(byte[] b, int off, int len)
            throws IOException {

        if (m_bufferStream == null)
            throw new IOException("EOF reached");
        m_bufferStream.readFully(b, off, len);
    }

    public int skipBytes(int b) throws IOException {

        if (m_bufferStream == null)
            throw new IOException("EOF reached");
        return m_bufferStream.skipBytes(b);
    }

    public boolean readBoolean() throws IOException {

        if (m_bufferStream == null)
            throw new IOException("EOF reached");
        return m_bufferStream.readBoolean();
    }

    public byte readByte() throws IOException {

        if (m_bufferStream == null)
            throw new IOException("EOF reached");
        return m_bufferStream.readByte();
    }

    public int readUnsignedByte() throws IOException {

        if (m_bufferStream == null)
            throw new IOException("EOF reached");
        return m_bufferStream.readUnsignedByte();
    }

    public short readShort() throws IOException {

        if (m_bufferStream == null)
            throw new IOException("EOF reached");
        return m_bufferStream.readShort();
    }

    public int readUnsignedShort() throws IOException {

        if (m_bufferStream == null)
            throw new IOException("EOF reached");
        return m_bufferStream.readUnsignedShort();
    }

    public char readChar() throws IOException {

        if (m_bufferStream == null)
            throw new IOException("EOF reached");
        return m_bufferStream.readChar();
    }

    public int readInt() throws java.io.IOException {

        if (m_bufferStream == null)
            throw new IOException("EOF reached");
        return m_bufferStream.readInt();
    }

    /**
     * Unlike the other reads there is no frame check here, so with no frame loaded this fails on
     * the null stream rather than with "EOF reached".
     */
    public long readLong() throws java.io.IOException {

        return m_bufferStream.readLong();
    }

    public float readFloat() throws java.io.IOException {

        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() throws java.io.IOException {

        return Double.longBitsToDouble(readLong());
    }

    public String readLine() throws IOException {

        if (m_bufferStream == null)
            throw new IOException("EOF reached");
        return m_bufferStream.readLine();
    }

    public String readUTF() throws IOException {

        if (m_bufferStream == null)
            throw new IOException("EOF reached");
        return m_bufferStream.readUTF();
    }

    /**
     * Returns 0 both when no frame is loaded and when the frame stream reports an error.
     */
    public int available() {

        if (m_bufferStream == null)
            return 0;
        try {
            return m_bufferStream.available();
        } catch (IOException ioe) {
            return 0;
        }
    }

    /**
     * Only drops the scratch array; neither stream is closed, and the next readBytes allocates a
     * new one.
     */
    public void close() {

        if (buffer != null) {
            buffer = null;
        }
    }

    public DataInputStream getInputStream() {

        return m_bufferStream;
    }

    /**
     * With throwException false the magic int is left unread and stays the first value the caller
     * sees; with true a 12-byte frame leaves 8 bytes after the 4-byte magic is consumed.
     */
    protected int loadBuffer(boolean throwException) throws IOException {

        int bufferSize = Converter.bytesToInt(readBytes(4), 0);
        byte[] bytes = readBytes(bufferSize);
        // The length bound matters because readBytes may return a reused array longer than
        // bufferSize; the frame views that shared array, so its bytes stay valid only until the
        // next readBytes call.
        m_bufferStream = new DataInputStream(new ByteArrayInputStream(bytes, 0,
                bufferSize));
        if (throwException) {
            int magic = readInt();
            if (magicNumber != magic) {
                throw new IOException("Invalid Magic number");
            }
        }
        return bufferSize;
    }

    /**
     * Same as loadBuffer(true): the magic check is always done.
     */
    protected int loadBuffer() throws IOException {

        int bufferSize = Converter.bytesToInt(readBytes(4), 0);
        byte[] bytes = readBytes(bufferSize);
        m_bufferStream = new DataInputStream(new ByteArrayInputStream(bytes, 0,
                bufferSize));
        int magic = readInt();
        if (magicNumber != magic) {
            throw new IOException("Invalid Magic number");
        }
        return bufferSize;
    }

    /**
     * Example with the default 1024: a request of 3000 sets the size to 3000 and allocates; a
     * later request of 500 keeps the 3000-byte array.
     */
    private void ensureBuffer(int length) {

        if (exactSize) {
            buffer = new byte[length];
        } else {
            boolean extended = false;
            if (length > defaultBufferSize) {
                defaultBufferSize = length;
                extended = true;
            }
            if (buffer == null || extended)
                buffer = new byte[defaultBufferSize];
        }
    }

    /**
     * Loops because a single read may return fewer bytes than asked; a length of 0 returns the
     * array without reading, and a negative length is rejected before any allocation.
     */
    private byte[] readBytes(int length) throws IOException {

        if (length < 0)
            throw new IOException("Invalid buffer size");
        int totalRead = 0;
        ensureBuffer(length);
        while (totalRead < length) {
            int read = m_iStream.read(buffer, totalRead, length - totalRead);
            if (read < 0)
                throw new EOFException();
            totalRead += read;
        }
        return buffer;
    }

}
