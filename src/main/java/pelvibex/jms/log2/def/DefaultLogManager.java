/*
 * Hands out logging handlers per category. _configure picks the directory and createService
 * creates it. The createHandler methods wrap one shared FileHandler per category and log type.
 * When the last handler of a category is destroyed, its files are closed. readLog and clearLog
 * work on the files directly.
 */
package pelvibex.jms.log2.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.DefaultComponent;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log2.ILogIterator;
import pelvibex.jms.log2.ILogManager;
import pelvibex.jms.log2.def.config.DefaultLogManagerConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Keeps, for each category, an output log <code>&lt;category&gt;.out</code>
 * and an error log <code>&lt;category&gt;.err</code> in the log directory,
 * each written by one FileHandler, and hands out handlers writing to them.
 */
public class DefaultLogManager extends DefaultComponent implements ILogManager {
	/**
	 * Indexed by log type: OUT_LOG 0 gives .out and ERR_LOG 1 gives .err, so a logType other than
	 * 0 or 1 throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] SUFFIXES = {".out", ".err"};

	private File m_logDir;

	private IPelvibexLogger m_logger;

	/**
	 * Keyed by file name; for example, category "broker" with ERR_LOG gives the key "broker.err".
	 * Guarded by this.
	 */
	private final Map m_fileHandlers = new HashMap();

	/**
	 * Maps a category to the handlers handed out for it; an entry is removed as soon as its list
	 * becomes empty.
	 */
	private final Map m_handlers = new HashMap();

	public void setLogger(IPelvibexLogger logger) {
		m_logger = logger;
	}

	protected void _configure(IConfig config) throws PelvibexException {
		String logDir = ((DefaultLogManagerConfig) config).getLogDirectory();
		// A blank setting falls back to FMQ_DB_PATH/logs; if that property is unset, the path
		// starts with the text null.
		if (logDir == null || logDir.trim().length() == 0)
			logDir = System.getProperty("FMQ_DB_PATH") + File.separator + "logs";
		m_logDir = new File(logDir);
	}

	protected void createService() throws PelvibexException {
		// mkdirs also creates missing parents; a path that exists as a plain file fails here.
		if (!m_logDir.isDirectory() && !m_logDir.mkdirs())
			throw new PelvibexException("Could not create the log directory " + m_logDir);
		if (m_logger != null)
			m_logger.info("Client logs in " + m_logDir.getAbsolutePath());
	}

	protected void destroyService() {
		String[] categories;
		// Copies the keys under the lock because destroyHandlers removes entries from m_handlers
		// while the loop runs.
		synchronized (this) {
			categories = (String[]) m_handlers.keySet().toArray(new String[0]);
		}
		for (int i = 0; i < categories.length; i++)
			destroyHandlers(categories[i]);
	}

	public synchronized Handler createHandler(int logType, String categoryName, Properties props) throws Exception {
		Handler fileHandler = getFileHandler(logType, categoryName, props);
		Handler handler = logType == ERR_LOG ? (Handler) new PelvibexErrorHandler(fileHandler, props)
				: new PelvibexOutHandler(fileHandler, props);
		handlersOf(categoryName).add(handler);
		return handler;
	}

	public synchronized Handler createHandler(String categoryName, Properties props) throws Exception {
		final Handler out = new PelvibexOutHandler(getFileHandler(OUT_LOG, categoryName, props), props);
		final Handler err = new PelvibexErrorHandler(getFileHandler(ERR_LOG, categoryName, props), props);
		// Publishes each record to both wrappers, which route it to the output or the error log;
		// close does nothing, so the shared files stay open until destroyHandler or
		// destroyHandlers.
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				out.publish(record);
				err.publish(record);
			}

			public void flush() {
				out.flush();
				err.flush();
			}

			public void close() {
			}
		};
		handler.setLevel(Level.ALL);
		handlersOf(categoryName).add(handler);
		return handler;
	}

	public synchronized void destroyHandler(String categoryName, Handler handler) {
		List handlers = (List) m_handlers.get(categoryName);
		// Closes the category's files only when its last handed-out handler is removed; a handler
		// not in the list changes nothing.
		if (handlers != null && handlers.remove(handler) && handlers.isEmpty())
			destroyHandlers(categoryName);
	}

	public synchronized void destroyHandlers(String categoryName) {
		m_handlers.remove(categoryName);
		for (int i = 0; i < SUFFIXES.length; i++) {
			Handler fileHandler = (Handler) m_fileHandlers.remove(categoryName + SUFFIXES[i]);
			if (fileHandler != null)
				fileHandler.close();
		}
	}

	public ILogIterator getErrLogs(String categoryName) {
		return readLog(ERR_LOG, categoryName);
	}

	public ILogIterator getOutLogs(String categoryName) {
		return readLog(OUT_LOG, categoryName);
	}

	public boolean clearErrLogs(String categoryName) {
		return clearLog(ERR_LOG, categoryName);
	}

	public boolean clearOutLogs(String categoryName) {
		return clearLog(OUT_LOG, categoryName);
	}

	private List handlersOf(String categoryName) {
		List handlers = (List) m_handlers.get(categoryName);
		if (handlers == null) {
			handlers = new ArrayList();
			m_handlers.put(categoryName, handlers);
		}
		return handlers;
	}

	private Handler getFileHandler(int logType, String categoryName, Properties props) throws IOException {
		String key = categoryName + SUFFIXES[logType];
		Handler fileHandler = (Handler) m_fileHandlers.get(key);
		if (fileHandler == null) {
			DefaultFormatter formatter = new DefaultFormatter();
			formatter.configure(props);
			// Opens in append mode, so earlier records in the file are kept; the formatter takes
			// its date pattern only from the props of the first handler created for this file.
			fileHandler = new FileHandler(logFile(logType, categoryName).getPath(), true);
			fileHandler.setFormatter(formatter);
			fileHandler.setLevel(Level.ALL);
			m_fileHandlers.put(key, fileHandler);
		}
		return fileHandler;
	}

	private File logFile(int logType, String categoryName) {
		return new File(m_logDir, categoryName + SUFFIXES[logType]);
	}

	private synchronized ILogIterator readLog(int logType, String categoryName) {
		Handler fileHandler = (Handler) m_fileHandlers.get(categoryName + SUFFIXES[logType]);
		// Flushes the shared FileHandler so that records still buffered appear in the file read
		// below.
		if (fileHandler != null)
			fileHandler.flush();
		final List lines = new ArrayList();
		File file = logFile(logType, categoryName);
		if (file.exists()) {
			// Reads the whole file into memory before returning; a read error is logged and yields
			// the lines read so far.
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				for (String line = reader.readLine(); line != null; line = reader.readLine())
					lines.add(line);
			} catch (IOException e) {
				if (m_logger != null)
					m_logger.error("Could not read " + file + ": " + e.getMessage());
			}
		}
		final Iterator iterator = lines.iterator();
		// remove is left to the Iterator default, which throws UnsupportedOperationException.
		return new ILogIterator() {
			public boolean hasNext() {
				return iterator.hasNext();
			}

			public Object next() {
				return iterator.next();
			}
		};
	}

	private synchronized boolean clearLog(int logType, String categoryName) {
		File file = logFile(logType, categoryName);
		if (!file.exists())
			return false;
		try {
			// Opening a FileOutputStream without append truncates the file to zero length; false
			// comes back when the file is missing or cannot be opened.
			new FileOutputStream(file).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
