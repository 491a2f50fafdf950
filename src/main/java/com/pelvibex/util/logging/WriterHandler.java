/*
 * A logging handler that writes each formatted record to one of two writers: SEVERE and WARNING go
 * to the error writer, and every other level goes to the output writer. Both writers may be the
 * same object.
 */
package com.pelvibex.util.logging;

import java.io.IOException;
import java.io.Writer;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class WriterHandler extends Handler {

    private Writer out;
    private Writer err;

    public WriterHandler(Writer out, Writer err, Formatter f) {
        this.out = out;
        this.err = err;
        setFormatter(f);
    }

    public void close() throws SecurityException {
        try {
            out.close();
            // When both writers are one object, it is closed only once.
            if (out != err) err.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void flush() {
        try {
            out.flush();
            err.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void publish(LogRecord record) {
        try {
            // Levels are compared by identity, so any Level instance other than these two
            // constants goes to the output writer.
            if (record.getLevel() == Level.SEVERE || record.getLevel() == Level.WARNING)
                err.write(getFormatter().format(record));
            else
                out.write(getFormatter().format(record));
        } catch (Exception e) {
            // Formatting or write failures go to the handler's ErrorManager instead of reaching
            // the logging call.
            reportError(null, e, ErrorManager.FORMAT_FAILURE);
        }
    }
}
