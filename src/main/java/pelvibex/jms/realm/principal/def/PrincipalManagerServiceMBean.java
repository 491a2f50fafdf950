/*
 * Adapts a PrincipalManagerImpl to the JMX component lifecycle, forwarding each service step to it
 * and exposing it as the resource. setCache must be called before createService, which wires the
 * logger, loads configuration for this MBean's object name and creates the manager, in that order.
 */
package pelvibex.jms.realm.principal.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.ICache;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.realm.principal.def.config.PrincipalManagerConfig;

import javax.management.ObjectName;

public class PrincipalManagerServiceMBean extends ComponentMBean
{

   PrincipalManagerImpl m_manager;
   public PrincipalManagerServiceMBean()  throws PelvibexException
   {
      m_manager = new PrincipalManagerImpl();
   } 

   public Object getResource()
   {
      return m_manager;
   }

   public void setCache(ObjectName serviceName)
   {
      // Looks up the named service and casts it to a cache.
      m_manager.setCache((ICache)getObject(serviceName));
   }

   public void createService() throws PelvibexException
   {
      // The logger must come before configure, since configuration fails unless both logger and
      // cache are set.
      m_manager.setLogger(m_logFactory);
      m_manager.configure(m_configurationManager.loadDMI(PrincipalManagerConfig.class.getName(),m_objectName));
      m_manager.create();
   }

   public void destroyService()
   { 
      m_manager.destroy();
      m_manager = null;
   }

   public void startService() throws PelvibexException
   {
      m_manager.start();
   }

   public void stopService() throws PelvibexException
   {
      m_manager.stop();
   }
}
