package pelvibex.jms.log2.def;

import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A handler that passes the records on to another handler. Subclasses choose
 * the records they pass.
 */
public class PelvibexBaseHandler extends Handler {
	/**
	 * Level and loggability always come from the wrapped handler, so setting a level on this
	 * handler has no effect on what is published.
	 */
	protected Handler m_handler;

	protected Properties m_props;

	public PelvibexBaseHandler(Handler handler, Properties props) {
		m_handler = handler;
		m_props = props;
	}

	public Level getLevel() {
		return m_handler.getLevel();
	}

	public boolean isLoggable(LogRecord record) {
		return m_handler.isLoggable(record);
	}

	public void publish(LogRecord record) {
		m_handler.publish(record);
	}

	public void flush() {
		m_handler.flush();
	}

	public void close() throws SecurityException {
		m_handler.close();
	}
}
