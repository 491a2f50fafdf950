package com.pelvibex.util.io;

import com.pelvibex.util.ExceptionUtil;

import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.Writer;

/**
 * Helper class. This class consists of a reader-writer pipe and has a thread that can be used to
 * generate data. The constructor starts the thread. The implementation must write data to the
 * writer through the protected method generateData. Clients of the implementation can just read
 * from the pipe. This class ensures data is written to the pipe so that the client can read.
 * This class is not absolutely necessary. It is just a helper class and hides some complexities 
 */
public abstract class ReaderPipe extends PipedReader implements Runnable {
    private PipedWriter writer;
    private IOException ex;

    public ReaderPipe() {
        try {
            writer = new PipedWriter();
            // The reader is connected before the thread starts, so generateData has a reading end.
            connect(writer);
            // The producer thread starts here, before any subclass constructor body has run.
            new Thread(this).start();
        } catch(IOException e) {
            ExceptionUtil.printStackTrace(e);
            throw new RuntimeException("this should never happen!!");
        }
    }

    /**
     * Errors are kept for the reading side. RuntimeExceptions become IOExceptions carrying only
     * the message. The writer is closed on every path so readers reach end of stream instead of
     * waiting.
     */
    public final void run() {
        try {
            generateData(writer);
        }
        catch(IOException e) {
            ex = e;
        } catch(RuntimeException e) {
            e.printStackTrace();
            ex = new IOException(e.getMessage());
        } finally {
            try {
                writer.close();
            } catch(IOException e) {
                //ignored
            }
        }
    }


    /**
     * Implementations generate data and write it to the given Writer; called from the pipe's thread
     * @param writer the writer to which the data is to be written
     * @throws IOException if there was an error generating data
     */
    protected abstract void generateData(Writer writer) throws IOException;

    public synchronized int read() throws IOException {
        // A producer failure is reported on the next read, ahead of any data still in the pipe.
        if(ex != null)
            throw ex;
        return super.read();

    }

    public synchronized int read(char[] cbuf, int off, int len) throws IOException {
        if(ex != null)
            throw ex;
        return super.read(cbuf, off, len);
    }
}
