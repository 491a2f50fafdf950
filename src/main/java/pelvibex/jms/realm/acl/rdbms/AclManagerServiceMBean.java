/*
 * Wraps one AclManagerImpl as a managed component. The setters look up other registered components
 * by ObjectName and pass their resources to the wrapped manager. The service callbacks drive its
 * lifecycle, and createService must run before startService because the manager starts only from
 * its created or stopped state.
 */
package pelvibex.jms.realm.acl.rdbms;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.RuntimeMBean;
import pelvibex.jms.realm.acl.rdbms.config.AclManagerConfig;
import pelvibex.jms.realm.principal.PrincipalManager;
import pelvibex.jms.util.timer.ITimerService;

import javax.management.ObjectName;

/**
  * <code>AclManagerService</code> is the wrapper mbean for the
  * aclManagerImpl.
  *
 */



public class AclManagerServiceMBean extends ComponentMBean {

    private AclManagerImpl aclManager;

    public AclManagerServiceMBean() throws PelvibexException {
		super();
        aclManager = new AclManagerImpl();
    }

    public Object getResource() {
        return aclManager;
    }

    public void setPrincipalManager(ObjectName principalManagerName) {
        // The ObjectName must name a RuntimeMBean whose resource is a PrincipalManager, or the
        // casts throw ClassCastException.
        RuntimeMBean principalManagerService =
            (RuntimeMBean) getObject(principalManagerName);
        aclManager.setPrincipalManager(
            (PrincipalManager) principalManagerService.getResource());
    }
    
    public void setTimerService(ObjectName timerName)
	{
    
		// The timer goes directly to the RDBMS support, not to the wrapped manager.
		aclManager.getACLRDBMSManager().setTimerService((ITimerService)getObject(timerName));
	}
    	
	

    public void createService() throws PelvibexException {
         aclManager.setLogger(m_logFactory);
         
         // Configuration is applied before create because create passes it on to the RDBMS
         // support.
         aclManager.configure(
            m_configurationManager.loadDMI(
			 			AclManagerConfig.class.getName(), m_objectName));
         
          aclManager.create();
    }

    public void destroyService() {
         aclManager.destroy();
    }

    public void startService() throws PelvibexException{
		 aclManager.start();
    }

    public void stopService() throws PelvibexException{
         aclManager.stop();
    }

}
