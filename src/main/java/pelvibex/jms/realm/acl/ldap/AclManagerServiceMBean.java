/*
 * Wraps one AclManagerImpl as a JMX component and maps the service lifecycle onto it.
 * createService sets the logger, the loaded configuration and the LDAP-naming flag, then calls
 * create. Start, stop and destroy delegate directly. The principal manager and timer service are
 * resolved from their object names and handed to the manager.
 */
package pelvibex.jms.realm.acl.ldap;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.RuntimeMBean;
import pelvibex.jms.jmx.util.JMXUtil;
import pelvibex.jms.realm.acl.ldap.config.AclManagerConfig;
import pelvibex.jms.realm.principal.PrincipalManager;
import pelvibex.jms.util.timer.ITimerService;

import javax.management.ObjectName;

public class AclManagerServiceMBean extends ComponentMBean
{
	 /**
	  * Class name compared with the first NamingManager instance found, to decide whether naming
	  * is LDAP based.
	  */
	 private static final String NAMING_MANAGER_CLASS_NAME = "pelvibex.jms.nm.ldap4.NamingManagerServiceMBean";

    public AclManagerServiceMBean() throws PelvibexException
    {
        this.aclManager = new AclManagerImpl();
    }

    public Object getResource()
    {
        return aclManager;
    }

    public void setPrincipalManager(ObjectName pm)
    {
        RuntimeMBean rt = (RuntimeMBean) getObject(pm);
        aclManager.setPrincipalManager((PrincipalManager) rt.getResource());
    }

    public void setTimerService(ObjectName timerService)
    {
        aclManager.getACLLDAPManager()
                .setTimerService((ITimerService) getObject(timerService));
    }

    public void createService() throws PelvibexException
    {
        // The logger goes first because setLogger also passes the factory to the LDAP manager.
        // configure must come before create, which hands the config on.
        aclManager.setLogger(this.m_logFactory);
        aclManager.configure(m_configurationManager.loadDMI(AclManagerConfig.class.getName(), m_objectName));


		  Object [] namingManager = JMXUtil.getObjectInstances(m_mBeanServer, "NamingManager") ;
		  // The flag is set only when a NamingManager instance is found; otherwise it keeps its
		  // previous value.
		  if(namingManager.length > 0 && namingManager[0] != null)
			  aclManager.setIsLdapNaming(NAMING_MANAGER_CLASS_NAME.equals(namingManager[0].getClass().getName())) ;
        aclManager.create();
    }

    public void destroyService()
    {
        aclManager.destroy();
    }

    public void startService() throws PelvibexException
    {
        aclManager.start();
    }

    public void stopService() throws PelvibexException
    {
        aclManager.stop();
    }

    private AclManagerImpl aclManager;
}
