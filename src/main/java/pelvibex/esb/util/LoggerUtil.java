package pelvibex.esb.util;

import java.util.logging.Logger;

public class LoggerUtil {
    /**
     * Makes the logger write to the console (WARNING and SEVERE to System.err,
     * the rest to System.out) in place of its parent handlers.
     *
     * @param requireLogToStream if true, records are written only while the
     *                           system property LOG_TO_STREAM is true
     */
    public static void addPelvibexConsoleHandler(Logger logger, boolean requireLogToStream) {
        logger.addHandler(new PelvibexConsoleHandler(requireLogToStream));
        // Parent handlers are turned off so each record is written once, by the console handler
        // only.
        logger.setUseParentHandlers(false);
    }
}
