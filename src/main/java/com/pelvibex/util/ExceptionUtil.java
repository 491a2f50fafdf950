package com.pelvibex.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class ExceptionUtil {
    /**
     * Prints to the standard error stream.
     */
    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }

    /**
     * @return the stack trace of the throwable, with its causes
     */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Writes to an in-memory StringWriter, which is read only after the flush below.
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * @return the own stack traces of the throwables, without their causes, one after the other
     */
    public static String getStackTrace(Throwable[] t) {
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < t.length; i++) {
            // Each entry is the throwable's toString, then one tab-indented "at" line per frame.
            buf.append(t[i]).append('\n');
            StackTraceElement[] trace = t[i].getStackTrace();
            for(int j = 0; j < trace.length; j++) {
                buf.append("\tat ").append(trace[j]).append('\n');
            }
        }
        return buf.toString();
    }

    /**
     * @return the throwable followed by its chain of causes
     */
    public static Throwable[] getCauses(Throwable t) {
        List causes = new ArrayList();
        // Stops at a cause already listed, so a cycle in the cause chain ends instead of looping
        // forever.
        for(Throwable cause = t; cause != null && !causes.contains(cause); cause = cause.getCause()) {
            causes.add(cause);
        }
        return (Throwable[])causes.toArray(new Throwable[causes.size()]);
    }

    /**
     * @return the localized message of the throwable, or null if it has none
     */
    public static String toString(Throwable t) {
        return t.getLocalizedMessage();
    }
}
