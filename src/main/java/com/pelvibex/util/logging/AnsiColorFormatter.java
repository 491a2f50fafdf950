package com.pelvibex.util.logging;

import com.pelvibex.util.lang.Ansi;

import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/** Formatter for pre appending ANSI color codes to any formatter's output (for printing to errors or output streams).
 */
public class AnsiColorFormatter extends Formatter {

    Formatter formatter;

    /** Creates a formatter which adds ANSI color codes to PreciseFormatter's output */
    public AnsiColorFormatter() {
        this(new PreciseFormatter());
    }

    /** Creates a formatter which adds ANSI color codes to given formatter's output */
    public AnsiColorFormatter(Formatter formatter) {
        this.formatter = formatter;
    }

    /**{@inheritDoc}*/
    public String format(LogRecord record) {
        // The color code is inserted in front of the wrapped formatter's output, so that formatter
        // never sees escape codes.
        StringBuffer output = new StringBuffer(formatter.format(record));
        final Level level = record.getLevel();

        // Levels are matched by identity. Custom levels, ALL and OFF get no color prefix but still
        // get the reset suffix.
        if (level == Level.SEVERE)
            output.insert(0, Ansi.SEVERE_COLOR);
        else if (level == Level.WARNING)
            output.insert(0, Ansi.WARNING_COLOR);
        else if (level == Level.INFO)
            output.insert(0, Ansi.INFO_COLOR);
        else if (level == Level.CONFIG)
            output.insert(0, Ansi.CONFIG_COLOR);
        else if (level == Level.FINE)
            output.insert(0, Ansi.FINE_COLOR);
        else if (level == Level.FINER)
            output.insert(0, Ansi.FINER_COLOR);
        else if (level == Level.FINEST)
            output.insert(0, Ansi.FINEST_COLOR);

        // Resets terminal attributes so the color does not carry over into later output.
        output.append("\u001b[m");
        return output.toString();
    }
}
