/*
 * A logging handler that writes records at SEVERE or WARNING to standard error and all others to
 * standard output, using one DefaultFormatter configured from the system properties for both
 * streams. Output can be gated on the LOG_TO_STREAM system property, and each record is flushed as
 * soon as it is published.
 */
package pelvibex.esb.util;

import com.pelvibex.util.ExceptionUtil;

import pelvibex.jms.log2.def.DefaultFormatter;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

final class PelvibexConsoleHandler extends Handler {

    private StreamHandler stdoutHandler;
    private StreamHandler stderrHandler;
    private boolean requireLogToStream = true;

    PelvibexConsoleHandler() {
        this(true);
    }

    /**
     * With requireLogToStream true, nothing is published unless the LOG_TO_STREAM system property
     * is "true"; false disables that gate.
     */
    PelvibexConsoleHandler(boolean requireLogToStream) {
        DefaultFormatter formatter = new DefaultFormatter();
      formatter.configure(System.getProperties());
        stdoutHandler = new StreamHandler(System.out, formatter);
        // Both inner handlers accept every level, so filtering is left to this handler's own
        // level, filter and LOG_TO_STREAM gate.
        stdoutHandler.setLevel(Level.ALL);
        stderrHandler = new StreamHandler(System.err, formatter);
        stderrHandler.setLevel(Level.ALL);
        this.requireLogToStream = requireLogToStream;
    }

    /**
     * Flushes both underlying stream handlers; they are not closed.
     */

    public void close() throws SecurityException {
        stdoutHandler.flush();
        stderrHandler.flush();
    }

    /**
     * Flush any buffered output.
     */
    public void flush() {
        stdoutHandler.flush();
        stderrHandler.flush();
    }

    public boolean isLoggable(LogRecord record) {
        // Boolean.getBoolean reads the system property on each call, so setting LOG_TO_STREAM to
        // "true" at runtime enables output without a new handler.
        if (requireLogToStream && !Boolean.getBoolean("LOG_TO_STREAM")) {
            return false;
        }
        return super.isLoggable(record);
    }

    /**
     * Format and publish a <tt>LogRecord</tt>.
     *
     * @param record description of the log event. A null record is silently
     * ignored and is not published
     */
    public void publish(LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        // Levels are compared by identity, so only these two standard constants go to stderr; any
        // other level goes to stdout.
        if (record.getLevel() == Level.SEVERE || record.getLevel() == Level.WARNING) {
            stderrHandler.publish(record);
            // StreamHandler buffers its output, so each record is flushed at once to appear
            // without delay.
            stderrHandler.flush();
        } else {
            stdoutHandler.publish(record);
            stdoutHandler.flush();
        }
    }

    private class PrettySimpleFormatter extends Formatter {
        private String lineSeparator = System.lineSeparator();

        /**
         * Format the given LogRecord.
         *
         * @param record the log record to be formatted.
         * @return a formatted log record
         */
        public String format(LogRecord record) {
            String message = formatMessage(record) + lineSeparator;
            if (record.getThrown() != null) {
                message += ExceptionUtil.getStackTrace(record.getThrown()) + lineSeparator;
            }
            return message;
        }
    }


    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // With the default constructor nothing prints unless run with -DLOG_TO_STREAM=true; then
        // WARNING and SEVERE go to stderr and the rest, including the Level.ALL record, go to
        // stdout.
        Logger logger = Logger.getLogger("com.pelvibex.edbc.cache.CacheService");
        logger.setUseParentHandlers(false);
        logger.addHandler(new PelvibexConsoleHandler());
        logger.setLevel(Level.ALL);
        logger.log(Level.INFO, "Info", new Exception());
        logger.log(Level.FINEST, "Finest");
        logger.log(Level.FINE, "Fine");
        logger.log(Level.FINER, "Finer");
        logger.log(Level.WARNING, "Warning");
        logger.log(Level.SEVERE, "Severe");
        logger.log(Level.ALL, "All");
    }

}
