/*
 * Exposes a principal manager as a managed component: the constructor builds the manager, and the
 * lifecycle callbacks forward to it. `createService` hands it the inherited logger factory before
 * `create`. `destroyService` drops the reference, so `getResource` then returns null.
 */
package pelvibex.jms.realm.principal.nt;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jmx.ComponentMBean;

public class PrincipalManagerServiceMBean extends ComponentMBean
{
    private PrincipalManagerImpl m_manager;

    public PrincipalManagerServiceMBean() throws PelvibexException
    {
        m_manager = new PrincipalManagerImpl();
    }

    public Object getResource()
    {
        return m_manager;
    }

    public void createService() throws PelvibexException
    {
        m_manager.setLogger(m_logFactory);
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
