package com.pelvibex.util.io;

import com.pelvibex.util.ExceptionUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * This is just a convenience class. If you have a client that expects you to give it an inputstream from which data
 * is to be read and you do not have the inputStream handy, you can extend this class and take your data source through
 * a separate thread. The constructor starts a thread that writes to an output stream. The output stream is linked
 * to an input stream. You can give this input stream to your client.
 *
 */
public abstract class InputStreamPipe extends PipedInputStream implements Runnable {
    private PipedOutputStream pout;
    private IOException ex;

    /**
     * Constructor that starts the thread
     */
    public InputStreamPipe() {
        try {
            pout = new PipedOutputStream();
            // The pipe is connected before the thread starts, so generateData always has a reader
            // end to write to.
            connect(pout);
            // generateData runs on this new thread, which starts before any subclass constructor
            // body runs.
            new Thread(this).start();
        } catch(IOException e) {
            ExceptionUtil.printStackTrace(e);
            throw new RuntimeException("this should never happen!!");
        }
    }

    /**
     * @see Runnable#run()
     */
    public final void run() {
        // Failures are stored rather than thrown so the reading side sees them. RuntimeExceptions
        // keep only their message. The output is always closed, which signals end of stream to the
        // reader.
        try {
            generateData(pout);
        } catch(IOException e) {
            //inform the reader that there was an error
            ex = e;
        } catch(RuntimeException e) {
        	e.printStackTrace();
            ex = new IOException(e.getMessage());
        } finally {
            try {
                pout.close();
            } catch(IOException e) {
                //can be safely ignored
            }
        }
    }

    /**
     * The implementations should generate data and write it to the out stream passed to it. The responsibity of closing
     * the stream lies with <code>this</code>
     * @param out the output stream to which the data is to be written.
     */
    protected abstract void generateData(OutputStream out) throws IOException;

    /**
     * @see PipedInputStream#read() 
     */
    public synchronized int read() throws IOException {
        // A stored error is thrown even if written data is still unread in the pipe.
        if(ex != null)
            throw ex;
        return super.read();
    }

    /**
     * @see PipedInputStream#read(byte[], int, int) 
     */
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        if(ex != null)
            throw ex;
        return super.read(b, off, len);
    }
}
