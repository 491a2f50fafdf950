package pelvibex.jms.log2.def;

import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * It should be used if we want to log contents only if they are of error
 * or warning severity.
 * 
 */
public class PelvibexErrorHandler extends PelvibexBaseHandler {
	/**
	 * Constructor for the PelvibexErrorHandler object
	 * 
	 */
	public PelvibexErrorHandler(Handler h, Properties p) {
		super(h, p);
	}

	public Level getLevel() {
		// The reported level is never below WARNING. For example, a wrapped handler at INFO
		// reports WARNING here.
		if (m_handler.getLevel().intValue() < Level.WARNING.intValue())
			return Level.WARNING;
		return super.getLevel();
	}

	/**
	 * Only error and warning records are loggable.
	 * 
	 */
	public boolean isLoggable(LogRecord record) {
		if (!isErrorRecord(record))
			return false;
		return super.isLoggable(record);
	}

	/**
	 * Implementation of LogRecord publish().
	 * 
	 */
	public void publish(LogRecord record) {
		// This repeats the filter because publish may be called without isLoggable, and non-error
		// records must still be dropped.
		if (!isErrorRecord(record))
			return;
		super.publish(record);
	}

	/**
	 * Returns true if the record has SEVERE or WARNING level.
	 * 
	 */
	private boolean isErrorRecord(LogRecord record) {
		if (record == null)
			return false;
		Level lvl = record.getLevel();
		if (lvl == null)
			return false;
		// Levels are compared by identity, so a custom Level with SEVERE's value but a different
		// instance is rejected.
		if (lvl == Level.SEVERE)
			return true;
		if (lvl == Level.WARNING)
			return true;
		return false;
	}
}
