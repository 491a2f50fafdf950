package pelvibex.jms.log.def;

import org.apache.log4j.Level;

public class TraceLevel extends Level {

    /**
     * log4j orders DEBUG at 10000 and ALL at Integer.MIN_VALUE, so 1000 places TRACE just below
     * DEBUG.
     */
    public final static int CODE = 1000;

    /**
      * The <code>TRACE</code> Level designates finer-grained
      * informational events than the <code>DEBUG</code> Level.
      * */
    public final static TraceLevel TRACE = new TraceLevel(CODE, "Trace", 7);

    protected TraceLevel(int level, String levelStr, int syslogEquivalent)
    {
        super(level, levelStr, syslogEquivalent);
    }

    // Hook so that log4j can recognize Trace priority
    public static Level toLevel(String logArgument, Level defaultLevel)
    {
        // TRACE matches in any case; null returns defaultLevel, and other names go to log4j.
        if(logArgument == null)
            return defaultLevel;
        if(logArgument.toUpperCase().equals("TRACE")) {
            return TRACE;
        }
        return Level.toLevel(logArgument, defaultLevel);
    }

    // Hook so that log4j can recognize Trace priority
    public static Level toLevel(String logArgument)
    {
       // Unrecognized names fall back to TRACE.
       return toLevel(logArgument, TRACE);
    }

    public static Level toLevel(int val) {
        return toLevel(val, TRACE);
    }

    public static Level toLevel(int val, Level defaultLevel)
    {
       Level level = null;
       // Only CODE maps to TRACE. Other values use Level.toLevel(int) and its own fallback;
       // defaultLevel is not consulted.
       if(val == CODE)
           level = TRACE;
       else
           level = Level.toLevel(val);
       return level;
   }
}
