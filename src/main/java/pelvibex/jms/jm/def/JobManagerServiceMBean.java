/*
 * Exposes JobManagerImpl as a managed component, mapping the component lifecycle callbacks onto
 * the manager's create, start, stop and destroy. createService loads configuration first.
 */
package pelvibex.jms.jm.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.jm.def.config.JobManagerConfig;
import pelvibex.jms.jmx.ComponentMBean;

public class JobManagerServiceMBean extends ComponentMBean
{
    /**
     * Actual Service
     */
    JobManagerImpl   m_manager = new JobManagerImpl();

	/**
	 * Configuration of the service
	 */
    IConfig		   m_config;

	public JobManagerServiceMBean()
	{
	}

	/**
	 * Service Implementation
	 */
    @Override
    public Object getResource()
    {
        return m_manager;
    }

	/**
	 * Loads the configuration - Also sets the service with a logger
	 * required for logging of messages.
	 */
	public void configure() throws PelvibexException
	{
        // Must precede m_manager.configure, which fails with NOT_SERVICED if no logger factory is
        // set.
        m_manager.setLogger(m_logFactory);
        m_config = m_configurationManager.loadDMI(JobManagerConfig.class.getName(), m_objectName);
        m_manager.configure(m_config);
	}

    @Override
    public void createService() throws PelvibexException
    {
        // Configuring on every create matters because destroy clears the manager's config.
        configure();
        m_manager.create();
    }

    @Override
    public void startService() throws PelvibexException
    {
        m_manager.start();
    }

    @Override
    public void stopService() throws PelvibexException
    {
        m_manager.stop();
    }

    @Override
    public void destroyService()
    {
	    m_manager.destroy();
    	// Dropped so the next createService reloads it.
    	m_config = null;
    }
}
