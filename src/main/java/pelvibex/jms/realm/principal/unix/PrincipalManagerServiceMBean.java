/*
 * Exposes a principal manager as a managed component by forwarding the create, start, stop and
 * destroy service callbacks to the PrincipalManagerImpl built with the bean. createService has to
 * run first, because it gives the manager the inherited logger factory and the
 * PrincipalManagerConfig loaded for this bean's object name, and only then calls create.
 */
package pelvibex.jms.realm.principal.unix;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.realm.principal.unix.config.PrincipalManagerConfig;

public class PrincipalManagerServiceMBean extends ComponentMBean
{

    public PrincipalManagerServiceMBean() throws PelvibexException
    {

    }

    @Override
    public Object getResource() {
        return principalManager;
    }

    private PrincipalManagerImpl principalManager = new PrincipalManagerImpl();

    @Override
    public void createService() throws PelvibexException
    {
        principalManager.setLogger(m_logFactory);
        principalManager.configure(m_configurationManager.loadDMI(PrincipalManagerConfig.class.getName(), m_objectName));
        principalManager.create();
    }

    @Override
    public void destroyService()
    {
        principalManager.destroy();
        // After the reference is dropped, getResource returns null and the bean cannot be created
        // or started again.
        principalManager = null;
    }

    @Override
    public void startService() throws PelvibexException
    {
        principalManager.start();
    }

    @Override
    public void stopService() throws PelvibexException
    {
        principalManager.stop();
    }
}
