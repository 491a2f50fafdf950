/*
 * Wraps a PrincipalManagerImpl in the JMX component lifecycle. createService supplies the logger
 * factory, loads this component's config and then calls create; start and stop delegate to the
 * manager. destroyService releases the manager, so this MBean cannot be created again afterwards.
 */
package pelvibex.jms.realm.principal.ldap;

import pelvibex.jms.cfgmgr.IConfigurationManager;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.realm.principal.ldap.config.PrincipalManagerConfig;

public class PrincipalManagerServiceMBean extends ComponentMBean
{
    private PrincipalManagerImpl manager = new PrincipalManagerImpl();
    private IConfigurationManager configurationManager;

    public PrincipalManagerServiceMBean() throws PelvibexException
    {
    }

    public Object getResource()
    {
        return manager;
    }

    public void createService() throws PelvibexException
    {
        manager.setLogger(m_logFactory);
        // The config is looked up by this class name and the MBean's object name, and configure
        // rejects anything else.
        manager.configure
            (m_configurationManager.loadDMI(PrincipalManagerConfig.class.getName() ,m_objectName));
        manager.create();
    }

    public void destroyService()
    {
        manager.destroy();
        manager = null;
    }

    public void startService() throws PelvibexException
    {
        manager.start();
    }

    public void stopService() throws PelvibexException
    {
        manager.stop();
    }
}
