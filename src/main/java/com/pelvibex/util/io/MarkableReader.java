package com.pelvibex.util.io;

import java.io.CharArrayReader;
import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A reader that can be backtracked. The default implementation does not provide this feature.
 * This class delegates to the supplied stream but allows you to call mark on the stream. You can
 * then <code>reset</code> the stream to the offset on which mark was called.
 */
public class MarkableReader extends FilterReader {
    /**
     * buff is null when there is no valid mark. When buffering is true, chars read since mark are
     * recorded. When it is false, the recorded chars are replayed after reset.
     */
    private char[] buff;
    private int readLimit = 0;
    private int buffOffset = 0;
    private boolean buffering = false;

    public MarkableReader(Reader in) {
        super(in);
    }

    /**
     * The buffer grows by at least 64 chars, capped at readLimit + 1. For example, buffOffset 64,
     * length 64, numMore 1 and readLimit 100 give min(max(65, 128), 100) + 1 = 101.
     */
    private void stretchBuffer(int numMore) {
        if(buffOffset + numMore > buff.length) {
            //grow by at least 64 chars, but never beyond the read limit (plus one)
            char[] newBuffer = new char[Math.min(Math.max(buffOffset + numMore, buff.length + 64), readLimit) + 1];
            System.arraycopy(buff, 0, newBuffer, 0, buffOffset);
            buff = newBuffer;
        }
    }

    /**
     * @see FilterReader#read() 
     */
    public int read() throws IOException {
        if(buff != null) {
            if(buffering) {
                int res = super.read();
                if(res == -1) return res;
                // Once recording reaches readLimit, the mark is dropped and a later reset throws.
                if(buffOffset < readLimit) {
                    stretchBuffer(1);
                    buff[buffOffset++] = (char) res;
                } else {
                    //read limit exceeded, the mark is no longer valid.
                    buff = null;
                }
                return res;
            }
            else {
                // reset trims buff to the recorded count, so buff.length marks the end of replay.
                if(buffOffset < buff.length) return buff[buffOffset++];
                //buffered data exhausted, continue with the underlying reader
                else buff = null;
            }
        }
        return super.read();
    }

    /**
     * @see FilterReader#read(char[], int, int) 
     */
    public int read(char[] cbuf, int off, int len) throws IOException {
        if(buff != null) {
            if(buffering) {
                int res = super.read(cbuf, off, len);
                if(res == -1) return res;
                // A chunk that would pass readLimit drops the mark as a whole; nothing of it is
                // recorded.
                if(buffOffset + res <= readLimit) {
                    stretchBuffer(res);
                    System.arraycopy(cbuf, off, buff, buffOffset, res);
                    buffOffset += res;
                } else {
                    //marker no longer supported.
                    buff = null;
                }
                return res;
            }
            else {
                if(buffOffset < buff.length) {
                    // A replaying read never mixes buffered and underlying chars, so it may return
                    // fewer than len.
                    int numRead = Math.min(len, buff.length - buffOffset);

                    System.arraycopy(buff, buffOffset, cbuf, off, numRead);
                    buffOffset += numRead;
                    return numRead;
                }
                else buff = null; //buffered data exhausted.
            }
        }
        return super.read(cbuf, off, len);
    }

    /**
     * FilterReader's skip would take chars straight from the underlying reader, bypassing
     * recording and replay.
     */
    public long skip(long n) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Starts buffering data
     * @param readLimit the total no of characters to buffer
     */
    public synchronized void mark(int readLimit) {
        //if buffered data is being replayed after a reset, keep its unread part in front of the underlying reader
        if(buff != null && !buffering)
            in = new SequenceReader(new CharArrayReader(buff, buffOffset, buff.length - buffOffset), in);

        this.readLimit = readLimit;
        // The initial capacity is at most 64; readLimit 0 gives an empty buffer.
        buff = new char[Math.min(64, readLimit)];
        buffOffset = 0;
        buffering = true;
    }

    public synchronized void reset() throws IOException {
        // This throws if mark was never called, the read limit was exceeded, or the replay was
        // exhausted.
        if(buff == null)
            throw new IOException("reset called without mark!!!");
        // The buffer is trimmed so its length equals the number of chars recorded.
        if(buffOffset < buff.length) {
            char[] newBuff = new char[buffOffset];
            System.arraycopy(buff, 0, newBuff, 0, buffOffset);
            buff = newBuff;
        }
        buffOffset = 0;
        buffering = false;
    }

    public boolean markSupported() {
        return true;
    }
}
