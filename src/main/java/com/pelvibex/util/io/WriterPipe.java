/*
 * Couples a PipedWriter to its own PipedReader so that a subclass's readData consumes, on a
 * separate thread, whatever the caller writes. start spawns that thread. run hands the reader to
 * readData, records any IOException and closes the reader when done.
 */
package com.pelvibex.util.io;

import com.pelvibex.util.ExceptionUtil;

import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.Reader;

/* Once started, a reader thread consumes the data written to this pipe. */
public abstract class WriterPipe extends PipedWriter implements Runnable
{
    private PipedReader reader;
    private IOException exception;

    public WriterPipe()
    {
        try
        {
            connect(reader = new PipedReader());
        }
        catch(IOException x)
        {
            ExceptionUtil.printStackTrace(x);
            throw new RuntimeException("this should never happen!!");
        }
    }

    public final WriterPipe start()
    {
        new Thread(this).start();
        return this;
    }

    public final void run()
    {
        try
        {
            readData(reader);
        }
        catch(IOException x)
        {
            this.exception = x;
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch(IOException y)
            {
            }
        }
    }

    protected abstract void readData(Reader reader) throws IOException;

    public void write(int c) throws IOException
    {
        // A failure recorded by the reader thread is rethrown on the next write, so the writing
        // side learns that nothing is consuming its data.
        if(exception != null)
            throw exception;
        super.write(c);
    }

    public void write(char cbuf[], int off, int len) throws IOException
    {
        if(exception != null)
            throw exception;
        super.write(cbuf, off, len);
    }
}
