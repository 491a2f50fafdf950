/*
 * Exposes an AclManagerImpl as a JMX component and maps the component lifecycle onto it. The cache
 * and principal manager are resolved from ObjectNames through getObject. createService must set
 * the logger before configure, because the ACL table traces through its logger while being
 * configured.
 */
package pelvibex.jms.realm.acl.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.ICache;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.RuntimeMBean;
import pelvibex.jms.realm.acl.def.config.AclManagerConfig;
import pelvibex.jms.realm.principal.PrincipalManager;

import javax.management.ObjectName;

public class AclManagerServiceMBean extends ComponentMBean
 {
	AclManagerImpl m_manager=new AclManagerImpl();

	public AclManagerServiceMBean()	throws PelvibexException
	{
		super();
	}

    @Override
    public Object getResource()
	{
		return m_manager;
	}


	public void setCache(ObjectName name)
	{
		m_manager.setCache((ICache)getObject(name));
	}

	public void setPrincipalManager(ObjectName name)
	{
		RuntimeMBean object = (RuntimeMBean)getObject(name);
		// The MBean at that name must be a RuntimeMBean whose resource is a PrincipalManager.
		m_manager.setPrincipalManager ((PrincipalManager) object.getResource());
 	}


    @Override
    public void createService() throws PelvibexException
	{
		m_manager.setLogger(m_logFactory);

		m_manager.configure(m_configurationManager.loadDMI(AclManagerConfig.class.getName(),m_objectName));
		m_manager.create();

	}

	@Override
	public void destroyService()
	{
		m_manager.destroy();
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
}
