package pelvibex.jms.log2.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log2.ILogIterator;
import pelvibex.jms.log2.ILogManager;
import pelvibex.jms.log2.def.config.DefaultLogManagerConfig;

import java.util.Properties;
import java.util.logging.Handler;

/**
 * MBean wrapper that exposes a DefaultLogManager as a managed service.
 */
public class DefaultLogManagerMBean extends ComponentMBean implements ILogManager {

	/**
	 * Each MBean owns exactly one DefaultLogManager, created with the MBean, and every call below
	 * delegates to it. getResource exposes this same instance.
	 */
	private DefaultLogManager logManager = new DefaultLogManager();

	public Object getResource() {
		return logManager;
	}

	public ILogIterator getErrLogs(String name) {
		return logManager.getErrLogs(name);
	}

	public ILogIterator getOutLogs(String name) {
		return logManager.getOutLogs(name);
	}

	/**
	 * Loads the configuration parameters and applies them to the LogManager instance
	 */
	public void configure() throws PelvibexException {
		String className = DefaultLogManagerConfig.class.getName();
		// Settings are looked up by the config class name together with this MBean's object name.
		logManager.configure(m_configurationManager.loadDMI(className, m_objectName));
	}

	/**
	 * Creates the Service
	 *
	 */
	public void createService() throws PelvibexException {
		// Configuration is loaded before the logger is attached and create() runs, so create()
		// always sees the loaded settings.
		configure();

		IPelvibexLogger logger = m_logFactory.getLogger("Pelvibex.FMQ.Services.ClientLogManager");
		// The logger is set before create(), so it is already available during creation.
		logManager.setLogger(logger);
		logManager.create();
	}

	/**
	 * Starts the Service
	 *
	 */
	public void startService() throws PelvibexException {
		logManager.start();
	}

	/**
	 * Stops the Service
	 *
	 */
	public void stopService() throws PelvibexException {
		logManager.stop();
	}

	/**
	 * Destroys the Service
	 *
	 */
	public void destroyService() {

		logManager.destroy();
	}

	/**
	 * @param logType
	 * @param categoryName
	 * @param pFile
	 * @return the handler created by the log manager
	 */
	public Handler createHandler(int logType, String categoryName, Properties pFile) throws Exception {
		return logManager.createHandler(logType, categoryName, pFile);
	}

	public Handler createHandler(String categoryName, Properties pFile) throws Exception {
		return logManager.createHandler(categoryName, pFile);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see pelvibex.jms.log2.ILogManager#destroyHandler(java.lang.String,
	 * java.util.logging.Handler)
	 */
	public void destroyHandler(String categoryName, Handler handler) {
		logManager.destroyHandler(categoryName, handler);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see pelvibex.jms.log2.ILogManager#destroyHandlers(java.lang.String)
	 */
	public void destroyHandlers(String categoryName) {
		logManager.destroyHandlers(categoryName);
	}

	public boolean clearErrLogs(String name) {
		return logManager.clearErrLogs(name);
	}

	public boolean clearOutLogs(String name) {
		return logManager.clearOutLogs(name);
	}
}
