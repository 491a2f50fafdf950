/*
 * Binds the XML-backed PrincipalManagerImpl into the component lifecycle. createService supplies
 * the inherited logger factory, loads the xml PrincipalManagerConfig for this bean's object name
 * and creates the manager; after that, start and stop only switch its state. destroyService
 * destroys the manager and drops the reference, so getResource returns null from then on.
 */
package pelvibex.jms.realm.principal.xml;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.realm.principal.xml.config.PrincipalManagerConfig;

/**
 * This class describes a PrincipalManager MBean.
 * The actual implementation is delegated to the PrincipalManagerImpl class.
 */

public class PrincipalManagerServiceMBean  extends ComponentMBean
{
	/**
	 * Actual Implementation class for the PrincipalManager
	 */
	private PrincipalManagerImpl principalManager = new PrincipalManagerImpl();

	public PrincipalManagerServiceMBean() throws PelvibexException
	{
	}

    @Override
    public Object getResource() {
        return principalManager;
    }

	public void createService() throws PelvibexException
	{
		principalManager.setLogger( m_logFactory );
		// The order matters: configure throws unless setLogger has already supplied a logger
		// factory, and it rejects any loaded config that is not the xml PrincipalManagerConfig.
		principalManager.configure( m_configurationManager.loadDMI( PrincipalManagerConfig.class.getName(), m_objectName ) );
		principalManager.create();
	}

	public void destroyService()
	{
		principalManager.destroy();
		principalManager = null;
	}

	public void startService() throws PelvibexException
	{
		principalManager.start();
	}

	public void stopService() throws PelvibexException
	{
		principalManager.stop();
	}
}
