/*
 * Copies bytes from an input stream to an output stream, either inline through execute or on
 * another thread through run. execute always closes the input and closes the output only if asked.
 * It then marks the pump finished under its own lock and wakes waiters, so waitFor can block until
 * the copy ends. Failures are kept in exception: run swallows them, and callers read them through
 * getException.
 */
package com.pelvibex.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamPumper implements Runnable
{
    private InputStream is;
    private OutputStream os;
    private boolean finished;
    private boolean closeWhenExhausted;
    private IOException exception;

    private static final int SIZE = 128;

    public StreamPumper(InputStream is, OutputStream os, boolean closeWhenExhausted)
    {
        this.is = is;
        this.os = os;
        this.closeWhenExhausted = closeWhenExhausted;
    }

    public StreamPumper(InputStream is, OutputStream os)
    {
        this(is, os, false);
    }

    public void run()
    {
        try
        {
            execute();
        }
        catch(IOException e)
        {
            exception = e;
        }
    }


    public void execute() throws IOException
    {
        synchronized(this)
        {
            finished = false;
        }

        byte[] buffer = new byte[SIZE];

        int length;
        try
        {
            // Copies in chunks of up to SIZE bytes until read returns -1. Each IOException from
            // the copy or from either close overwrites the stored one, so the last failure is the
            // one rethrown.
            while((length = is.read(buffer)) > 0)
            {
                os.write(buffer, 0, length);
            }
        }
        catch(IOException e)
        {
            exception = e;
        }
        finally
        {
            try
            {
                is.close();
            }
            catch(IOException e)
            {
                exception = e;
            }

            if(closeWhenExhausted)
            {
                try
                {
                    os.close();
                }
                catch(IOException e)
                {
                    exception = e;
                }
            }

            synchronized(this)
            {
                finished = true;
                notifyAll();
            }
        }

        if(exception != null)
        {
            throw exception;
        }
    }

    public synchronized boolean isFinished()
    {
        return finished;
    }

    public synchronized void waitFor() throws InterruptedException
    {
        // Loops because wait can return before finished is set.
        while(!isFinished())
        {
            wait();
        }
    }

    public IOException getException()
    {
        return exception;
    }
}
