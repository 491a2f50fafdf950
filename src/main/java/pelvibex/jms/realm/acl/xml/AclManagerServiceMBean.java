/*
 * Exposes an AclManagerImpl as a managed component: the wrapper creates the manager, wires in the
 * principal manager resolved from another MBean and forwards lifecycle calls. createService sets
 * the logger before loading and applying the AclManagerConfig registered for this MBean's object
 * name, then creates the manager.
 */
package pelvibex.jms.realm.acl.xml;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.RuntimeMBean;
import pelvibex.jms.realm.acl.xml.config.AclManagerConfig;
import pelvibex.jms.realm.principal.PrincipalManager;

import javax.management.ObjectName;

public class AclManagerServiceMBean extends ComponentMBean
{
    private AclManagerImpl aclManagerImpl;

    public AclManagerServiceMBean() throws PelvibexException
    {
        aclManagerImpl = new AclManagerImpl();

    }

    public Object getResource()
    {
        return aclManagerImpl;
    }

    public void setPrincipalManager(ObjectName objName)
    {
        // The named MBean must be a RuntimeMBean whose resource is a PrincipalManager; otherwise
        // the casts fail.
        RuntimeMBean principalRuntime = (RuntimeMBean)getObject(objName);
        aclManagerImpl.setPrincipalManager((PrincipalManager)principalRuntime.getResource());
    }

    public void createService() throws PelvibexException
    {
        aclManagerImpl.setLogger(m_logFactory);        
        aclManagerImpl.configure(m_configurationManager.loadDMI(AclManagerConfig.class.getName(), m_objectName));
        aclManagerImpl.create();
    }

    public void destroyService()
    {
        aclManagerImpl.destroy();
    }

    public void startService() throws PelvibexException
    {
        aclManagerImpl.start();
    }

    public void stopService() throws PelvibexException
    {
        aclManagerImpl.stop();
    }
}
