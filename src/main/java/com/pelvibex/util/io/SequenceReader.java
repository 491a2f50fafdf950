/*
 * Presents several character readers as one stream, read back to back in enumeration order. Both
 * constructors load the first reader at once. The read methods call nextReader and retry when the
 * current reader runs out, so readers are closed as they are used up. Once the enumeration is
 * exhausted the current reader is null and reads return -1.
 */
package com.pelvibex.util.io;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

public class SequenceReader extends Reader
{
    private Enumeration e;
    private Reader in;

    public SequenceReader(Enumeration e)
    {
        // Advancing here means an empty enumeration leaves in null, so every read returns -1 at
        // once.
        this.e = e;
        try
        {
            nextReader();
        }
        catch(IOException x)
        {
            throw new Error("Panic");
        }
    }

    public SequenceReader(Reader a, Reader b)
    {
        Vector v = new Vector(2);
        v.addElement(a);
        v.addElement(b);
        e = v.elements();
        try
        {
            nextReader();
        }
        catch(IOException x)
        {
            throw new Error("Panic");
        }
    }

    /**
     * Closes the current reader before taking the next; a null element raises NullPointerException
     * instead of ending the sequence.
     */
    final void nextReader() throws IOException
    {
        if(in != null)
            in.close();
        if(e.hasMoreElements())
        {
            in = (Reader)e.nextElement();
            if(in == null)
                throw new NullPointerException();
        } else
        {
            in = null;
        }
    }

    public int read() throws IOException
    {
        if(in == null)
            return -1;
        int c = in.read();
        if(c == -1)
        {
            nextReader();
            return read();
        } else
        {
            return c;
        }
    }

    public int read(char cbuf[], int off, int len) throws IOException
    {
        if(in == null)
            return -1;
        if(cbuf == null)
            throw new NullPointerException();
        if(off < 0 || off > cbuf.length || len < 0 || off + len > cbuf.length || off + len < 0)
            throw new IndexOutOfBoundsException();
        if(len == 0)
            return 0;
        int rv = in.read(cbuf, off, len);
        // A result of zero or -1 moves to the next reader and retries the same buffer range, so
        // one call returns chars from a single reader only.
        if(rv <= 0)
        {
            nextReader();
            return read(cbuf, off, len);
        } else
        {
            return rv;
        }
    }

    public void close() throws IOException
    {
        // Each pass closes one reader, including readers never read from, until the enumeration is
        // empty.
        do
            nextReader();
        while(in != null);
    }
}
