/*
 * Exposes the database-backed principal manager as a managed component. `createService` sets the
 * logger before loading the configuration stored under this component's object name, because
 * `configure` requires the logger, and then creates the manager. The timer service is looked up by
 * its management name and handed straight to the manager's store. The other lifecycle callbacks
 * forward to the manager, and `destroyService` releases it.
 */
package pelvibex.jms.realm.principal.rdbms;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.realm.principal.rdbms.config.PrincipalManagerConfig;
import pelvibex.jms.util.timer.ITimerService;

import javax.management.ObjectName;

public class PrincipalManagerServiceMBean extends ComponentMBean
{
    private PrincipalManagerImpl manager;

    public PrincipalManagerServiceMBean() throws PelvibexException
    {
        manager = new PrincipalManagerImpl();
    }

    public Object getResource()
    {
        return manager;
    }

    public void setTimerService(ObjectName timerServName)
    {
        // Resolves the registered object for the given name and casts it; the timer goes to the
        // store, not to the manager itself.
        ITimerService timerServ = (ITimerService) getObject(timerServName);
        manager.m_rdbmsManager.setTimerService(timerServ);
    }

    public void createService() throws PelvibexException
    {
        // Must come before `configure`, which throws if no logger factory has been set.
        manager.setLogger(m_logFactory);
        manager.configure(
                m_configurationManager.loadDMI(PrincipalManagerConfig.class.getName(), m_objectName));
        manager.create();
    }

    public void destroyService()
    {
        manager.destroy();
        // After this, `getResource` returns null and the other callbacks cannot reach a manager.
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
