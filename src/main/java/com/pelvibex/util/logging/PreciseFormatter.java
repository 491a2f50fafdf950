/*
 * Formats each log record as level, tab, colon and message on one line, appending any stack trace.
 */
package com.pelvibex.util.logging;

import com.pelvibex.util.ExceptionUtil;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class PreciseFormatter extends Formatter {

    public String format(LogRecord record) {
        String result = record.getLevel() + "\t:" + formatMessage(record) + "\n";
        if (record.getThrown() != null) result += ExceptionUtil.getStackTrace(record.getThrown());
        return result;
    }
}
