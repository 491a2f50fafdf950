/*
 * Translates between the service's integer level scale (0 to 10, with -1 for unset) and log4j or
 * java.util.logging levels.
 */
package pelvibex.jms.log.def;

import org.apache.log4j.Level;

public class LogUtil
{
    public static Level getLog4JLogLevel(int pelvibexLevel) {
        // -1 means no level and yields null. Other values are clamped to 0..10, so -7 becomes OFF
        // and 42 becomes ALL.
        if(pelvibexLevel == -1)
            return null;

        if(pelvibexLevel < 0)
            pelvibexLevel = 0;
        if(pelvibexLevel > 10)
            pelvibexLevel = 10;

        Level level = null;
        switch (pelvibexLevel) {
            case 0 :
                level = Level.OFF;
                break;
            case 1 :
                level = Level.FATAL;
                break;
            case 2 :
                level = Level.ERROR;
                break;
            case 3 :
                level = Level.WARN;
                break;
            case 4 :
                level = Level.INFO;
                break;
            case 5 :
                level = Level.DEBUG;
                break;
            case 6 :
                level = TraceLevel.TRACE;
                break;
            case 10 :
                level = Level.ALL;
                break;
            // Values 7, 8 and 9 have no level of their own and fall to ALL, so they do not survive
            // a round trip: 8 maps to ALL and back to 10.
            default:
                level = Level.ALL;
        }
        return level;
    }

    public static int getPelvibexLogLevel(Level level) {
        if(level == null)
            return -1;

        // Any log4j integer not listed, such as a custom level other than TraceLevel, maps to 10.
        switch (level.toInt()) {
            case Level.OFF_INT:
                return 0;
            case Level.FATAL_INT:
                return 1;
            case Level.ERROR_INT:
                return 2;
            case Level.WARN_INT:
                return 3;
            case Level.INFO_INT:
                return 4;
            case Level.DEBUG_INT:
                return 5;
            case TraceLevel.CODE:
                return 6;
            case Level.ALL_INT:
                return 10;
            default:
                return 10;
        }
    }

    /**
     * No java.util.logging level maps to 1, since SEVERE goes to 2. CONFIG and FINE share 5, FINER
     * and FINEST share 6, and any Level object that is not one of these constants falls through to
     * 10 because comparison is by identity.
     */
    public static int getPelvibexLogLevel(java.util.logging.Level level) {
        if(level == null)
            return -1;

        if(level == java.util.logging.Level.OFF)
            return 0;
        if(level == java.util.logging.Level.SEVERE)
            return 2;
        if(level == java.util.logging.Level.WARNING)
            return 3;
        if(level == java.util.logging.Level.INFO)
            return 4;
        if(level == java.util.logging.Level.CONFIG || level == java.util.logging.Level.FINE)
            return 5;
        if(level == java.util.logging.Level.FINER || level == java.util.logging.Level.FINEST)
            return 6;
        if(level == java.util.logging.Level.ALL)
            return 10;
        return 10;
    }
}
