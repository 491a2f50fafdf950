/*
 * Exposes a MemoryManagerImpl as a managed component: the lifecycle hooks drive the manager
 * through create, start, stop and destroy, and three read-only attributes report its memory
 * figures. createService must run first, because it hands the manager its logger factory and its
 * loaded configuration before calling create.
 */
package pelvibex.jms.mm.def1;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.events.system.JMSMemoryEvent;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.mm.def1.config.MemoryManagerConfig;

public class MemoryManagerServiceMBean extends ComponentMBean {
	MemoryManagerImpl m_manager;

	public MemoryManagerServiceMBean() {
		super();
		m_manager = new MemoryManagerImpl();
	}

	public long getTotalMemory() {
		// Each getter calls getData on its own and casts the result to JMSMemoryEvent, so figures
		// read by separate calls do not come from one call.
		return ((JMSMemoryEvent) m_manager.getData()).getTotalMemory();
	}

	public long getFreeMemory() {
		return ((JMSMemoryEvent) m_manager.getData()).getFreeMemory();
	}

	public long getConsumedMemory() {
		return ((JMSMemoryEvent) m_manager.getData()).getConsumedMemory();
	}

	public Object getResource() {
		return m_manager;
	}

	//########################################################################
	//## Service Related Functionality
	//########################################################################

	/**
	 * creates the service
	 */
	protected void createService() throws PelvibexException {
		m_manager.setLogger(m_logFactory);
		m_manager.configure(m_configurationManager
				.loadDMI(MemoryManagerConfig.class.getName(), m_objectName));
		m_manager.create();
	}

	/**
	 * starts the service
	 */
	protected void startService() throws PelvibexException {
		m_manager.start();
	}

	/**
	 * stops the service
	 */
	protected void stopService() throws PelvibexException {
		m_manager.stop();
	}

	/**
	 * destroys the service
	 */
	protected void destroyService() {
		m_manager.destroy();
	}
}
