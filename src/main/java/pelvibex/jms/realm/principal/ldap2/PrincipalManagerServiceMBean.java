/*
 * A JMX component that owns one PrincipalManagerImpl and maps its service lifecycle onto it.
 * createService must run first, because it supplies the logger factory and the loaded
 * configuration before calling create. start and stop only change the manager's state, and
 * destroyService destroys the manager and drops the reference.
 */
package pelvibex.jms.realm.principal.ldap2;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.realm.principal.ldap2.config.PrincipalManagerConfig;
import pelvibex.jms.util.timer.ITimerService;

import javax.management.ObjectName;

public class PrincipalManagerServiceMBean extends ComponentMBean   {
    private PrincipalManagerImpl principalManagerImpl;

    public PrincipalManagerServiceMBean() throws PelvibexException {
        super();
        principalManagerImpl=new PrincipalManagerImpl();
    }

    public Object getResource()
    {
        return principalManagerImpl;
    }
    public void setTimerService(ObjectName objectName){
        // The timer is passed through the package-visible m_ldapManager field, and the object
        // registered under the given name is cast to ITimerService.
        principalManagerImpl.m_ldapManager.setTimerService((ITimerService)getObject(objectName));
    }

    public void createService() throws PelvibexException {
        //set the log factory to the principal manager
        principalManagerImpl.setLogger( m_logFactory );
        //set the config object to PrincipalManagerImpl
        principalManagerImpl.configure(m_configurationManager.loadDMI((PrincipalManagerConfig.class.getName()), m_objectName));
        // create needs setLogger and configure to have run, because configure fails if no logger
        // is set.
        principalManagerImpl.create();
    }

    public void destroyService(){
        principalManagerImpl.destroy();
        principalManagerImpl=null;
    }
    public void startService() throws PelvibexException {
        principalManagerImpl.start();
    }

    public void stopService() throws PelvibexException {
        principalManagerImpl.stop();
    }

}
