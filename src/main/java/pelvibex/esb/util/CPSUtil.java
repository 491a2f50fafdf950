/*
 * Lazily creates one logger named after this class on first call, has LoggerUtil attach a console
 * handler, and returns that same instance afterwards.
 */
package pelvibex.esb.util;

import java.util.logging.Logger;

public class CPSUtil {

    private static Logger logger = null;

    public static Logger getAnonymousLogger() {
        if (logger == null) {
            logger = Logger.getLogger(CPSUtil.class.getName());
            LoggerUtil.addPelvibexConsoleHandler(logger, false);
        }
        return logger;
    }

}
