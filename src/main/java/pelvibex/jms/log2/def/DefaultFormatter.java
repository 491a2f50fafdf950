package pelvibex.jms.log2.def;

import com.pelvibex.util.ExceptionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a record as <code>[date] LEVEL [logger] message</code>, followed by
 * the stack trace of its exception if any.
 */
public class DefaultFormatter extends Formatter {
	public static final String DATE_FORMAT = "DateFormat";

	/**
	 * Used when the properties give no DateFormat.
	 */
	private String m_dateFormat = "dd/MMM/yyyy HH:mm:ss";

	/**
	 * Reads the date pattern from the property {@link #DATE_FORMAT}, if set.
	 */
	public void configure(Properties props) {
		// Null props keep the current pattern; a bad pattern only fails in format, where
		// SimpleDateFormat throws IllegalArgumentException.
		if (props != null)
			m_dateFormat = props.getProperty(DATE_FORMAT, m_dateFormat);
	}

	public String format(LogRecord record) {
		StringBuffer buffer = new StringBuffer();
		// A new SimpleDateFormat per record, since SimpleDateFormat is not thread-safe and format
		// may run on several threads.
		buffer.append('[').append(new SimpleDateFormat(m_dateFormat).format(new Date(record.getMillis()))).append("] ");
		buffer.append(record.getLevel().getName()).append(" [").append(record.getLoggerName()).append("] ");
		// formatMessage applies the record's parameters and resource bundle.
		buffer.append(formatMessage(record)).append(System.lineSeparator());
		if (record.getThrown() != null)
			buffer.append(ExceptionUtil.getStackTrace(record.getThrown())).append(System.lineSeparator());
		return buffer.toString();
	}
}
