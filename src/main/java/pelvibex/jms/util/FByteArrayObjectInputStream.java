package pelvibex.jms.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A byte-array stream with big-endian primitive reads. buf is not copied, so the caller's later
 * changes to it are visible to reads.
 */
public class FByteArrayObjectInputStream extends InputStream {

    /** 
     * An array of bytes that was provided
     * by the creator of the stream. Elements <code>buf[0]</code> 
     * through <code>buf[count-1]</code> are the 
     * only bytes that can ever be read from the
     * stream;  element <code>buf[pos]</code> is 
     * the next byte to be read.
     */
    byte buf[];

    /**
     * The index of the next character to read from the input stream buffer. 
     * This value should always be nonnegative 
     * and not larger than the value of <code>count</code>. 
     * The next byte to be read from the input stream buffer 
     * will be <code>buf[pos]</code>.
     */
    int pos;

    /**
     * The currently marked position in the stream.
     * Streams are marked at position zero by 
     * default when constructed.  They may be marked at another 
     * position within the buffer by the <code>mark()</code> method.  
     * The current buffer position is set to this point by the 
     * <code>reset()</code> method.
     */
    int mark = 0;

    /**
     * The index one greater than the last valid character in the input 
     * stream buffer. 
     * This value should always be nonnegative 
     * and not larger than the length of <code>buf</code>.  
     * It  is one greater than the position of 
     * the last byte within <code>buf</code> that 
     * can ever be read  from the input stream buffer.
     */
    int count;

    /**
     * Creates a stream
     * so that it  uses <code>buf</code> as its 
     * buffer array. 
     * The buffer array is not copied. 
     * The initial value of <code>pos</code> 
     * is <code>0</code> and the initial value 
     * of  <code>count</code> is the length of 
     * <code>buf</code>.
     *
     * @param   buf   the input buffer.
     */
    public FByteArrayObjectInputStream(byte buf[]) {
	this.buf = buf;
	this.pos = 0;
	this.count = buf.length;
    }

    /**
     * Creates a stream
     * that uses <code>buf</code> as its 
     * buffer array. The initial value of <code>pos</code> 
     * is <code>offset</code> and the initial value 
     * of  <code>count</code> is the minimum of <code>offset+length</code> and 
     * <code>buf.length</code>. 
     * The buffer array is not copied.
     *
     * @param   buf      the input buffer.
     * @param   offset   the offset in the buffer of the first byte to read.
     * @param   length   the maximum number of bytes to read from the buffer.
     */
    public FByteArrayObjectInputStream(byte buf[], int offset, int length) {
	this.buf = buf;
	this.pos = offset;
	// count is capped at buf.length; offset itself is not checked.
	this.count = Math.min(offset + length, buf.length);
    }
	/**
	 * Any nonzero byte reads as true, unlike Converter.bytesToBoolean.
	 */
	public final boolean readBoolean() throws IOException{
		int ch = read();
		if (ch < 0)
			throw new EOFException();
		return (ch != 0);

	}
	public final float readFloat() throws IOException{
		return Float.intBitsToFloat(readInt());
	}
    /**
     * Reads the next byte of data from this input stream. The value 
     * byte is returned as an <code>int</code> in the range 
     * <code>0</code> to <code>255</code>. If no byte is available 
     * because the end of the stream has been reached, the value 
     * <code>-1</code> is returned. 
     * <p>
     * This <code>read</code> method 
     * cannot block. 
     *
     * @return  the next byte of data, or <code>-1</code> if the end of the
     *                          stream has been reached.
     */
    public synchronized  int read() {
	return (pos < count) ? (buf[pos++] & 0xff) : -1;
    }

    /**
     * Reads up to <code>len</code> bytes of data into an array of bytes 
     * from this input stream. 
     * If <code>pos</code> equals <code>count</code>, 
     * then <code>-1</code> is returned to indicate 
     * end of file. Otherwise, the  number <code>k</code> 
     * of bytes read is equal to the smaller of 
     * <code>len</code> and <code>count-pos</code>. 
     * If <code>k</code> is positive, then bytes 
     * <code>buf[pos]</code> through <code>buf[pos+k-1]</code> 
     * are copied into <code>b[off]</code> through  
     * <code>b[off+k-1]</code> in the manner performed by 
     * <code>System.arraycopy</code>. The 
     * value <code>k</code> is added into <code>pos</code> 
     * and <code>k</code> is returned.
     * <p>
     * This <code>read</code> method cannot block. 
     *
     * @param   b     the buffer into which the data is read.
     * @param   off   the start offset of the data.
     * @param   len   the maximum number of bytes read.
     * @return  the total number of bytes read into the buffer, or
     *                  <code>-1</code> if there is no more data because the end of
     *                  the stream has been reached.
     */
    public synchronized  int read(byte b[], int off, int len) {
	if (pos >= count)
	    return -1;

	if (pos + len > count)
	    len = count - pos;

	// A zero or negative len returns 0 without touching b.
	if (len <= 0)
	    return 0;

	System.arraycopy(buf, pos, b, off, len);
	pos += len;
	return len;
    }

    /**
     * Skips <code>n</code> bytes of input from this input stream. Fewer 
     * bytes might be skipped if the end of the input stream is reached. 
     * The actual number <code>k</code>  
     * of bytes to be skipped is equal to the smaller 
     * of <code>n</code> and  <code>count-pos</code>. 
     * The value <code>k</code> is added into <code>pos</code> 
     * and <code>k</code> is returned.
     *
     * @param   n   the number of bytes to be skipped.
     * @return  the actual number of bytes skipped.
     */
    public synchronized  long skip(long n) {
	// A negative n leaves pos + n below count, so it reaches the n < 0 check and skips nothing.
	if (pos + n > count)
	    n = count - pos;
	if (n < 0)
	    return 0;
	pos += n;
	return n;
	}

    /**
     * Returns the number of bytes that can be read 
     * from this input stream without blocking. 
     * The value returned is 
     * <code>count&nbsp;- pos</code>, 
     * which is the number of bytes remaining to be read from the input buffer.
     *
     * @return     the number of bytes that can be read from the input stream
     * without blocking.
     */
    public synchronized  int available() {
	return count - pos;
    }

    /**
     * Tests if this <code>InputStream</code> supports mark/reset. This
     * stream always returns <code>true</code>.
     */
    public boolean markSupported() {
	return true;
    }

    /** 
     * Set the current marked position in the stream. 
     * Streams are marked at position zero by default when constructed.  
     * They may be marked at another position  
     * within the buffer by this method.
     */
    public void mark(int readAheadLimit) {
	// readAheadLimit is ignored because the whole buffer always stays available.
	mark = pos;
    }

    /**
     * Resets the buffer to the marked position.  The marked position 
     * is 0 unless another position was marked.
     */
    public synchronized void reset() {
	pos = mark;
    }

	/**
	 * Big-endian, so 00 00 01 02 gives 258. At EOF, bytes already read stay consumed.
	 */
	public synchronized int readInt() throws IOException {
		int cdata = 0;
		int shift;
		for (shift = 3; shift >= 0; shift--) {
			if (pos>=count)
				throw new IOException("EOF reached");
				cdata |= (buf[pos++] & 0xff) << (shift * 8);
		}
		return cdata;

	}
	/**
	 * Returns 0..65535 unsigned in an int, so FF FE gives 65534, not -2.
	 */
	public synchronized int readShort() throws IOException {
		int cdata = 0;
		int shift;
		for (shift = 1; shift >= 0; shift--) {
			if (pos>=count)
				throw new IOException("EOF reached");
				cdata |= (buf[pos++] & 0xff) << (shift * 8);
		}
		return cdata;
	}
	/**
	 * Java evaluates operands left to right, so the first readInt is the high word. The low word
	 * is masked to unsigned.
	 */
	public synchronized long readLong() throws IOException{
		return ((long)(readInt()) << 32) +
		(readInt() & 0xFFFFFFFFL);
	}
	/**
	 * A 2-byte big-endian length followed by one byte per char. Each byte becomes a char in
	 * 0..255, and multi-byte sequences are not combined.
	 */
	public synchronized String readUTF() throws IOException {
		int length = 0;
		int shift;
		for (shift = 1; shift >= 0; shift--) {
			if (pos>=count)
				throw new IOException("EOF reached");
				length |= (buf[pos++] & 0xff) << (shift * 8);
		}
		char[] charData = new char[length];
		int i=0;
		while (i<length)
		{
			if (pos>=count)
				throw new IOException("EOF reached");
				charData[i++] =(char) (buf[pos++] & 0xff);
		}
		return new String(charData, 0, charData.length);
	}
	/**
	 * Returns the raw body bytes. If fewer than length bytes remain, the tail of the returned
	 * array stays zero.
	 */
	public synchronized byte[] skipUTF() throws IOException {
		int length = 0;
		int shift;
		for (shift = 1; shift >= 0; shift--) {
			if (pos>=count)
				throw new IOException("EOF reached");
				length |= (buf[pos++] & 0xff) << (shift * 8);
		}
		byte[] charData = new byte[length];
		read(charData,0,length);
		return charData;

	}

	/**
	 * Returns the encoded size including the 2-byte prefix, so a length of 5 gives 7. At the end
	 * of the buffer, skip stops short without error.
	 */
	public synchronized int skipUTFAndGetSize() throws IOException{
		int length = 0;
		int shift;
		for (shift = 1; shift >= 0; shift--) {
			if (pos>=count)
				throw new IOException("EOF reached");
				length |= (buf[pos++] & 0xff) << (shift * 8);
		}
		skip(length);
		return 2+length;
	}


	/**
	 * This is the end index, not the number of bytes left. With the offset constructor it also
	 * counts the bytes before offset.
	 */
	int getSize()
	{
		return count;
	}
	int getPos()
	{
		return pos;
	}

}
