/*
 * Exposes a PrincipalManagerCacheImpl as a managed component and maps the component lifecycle onto
 * it. setFallbackPrincipalManager resolves the given ObjectName to a registered runtime MBean and
 * hands its resource, cast to PrincipalManager, to the cache as its fallback. This has to happen
 * before createService, whose configure step rejects a cache without a fallback. createService
 * passes the log factory, loads the PrincipalManagerConfig for this MBean's name and creates the
 * cache; start and stop forward directly.
 */
package pelvibex.jms.realm.principal.cache;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.RuntimeMBean;
import pelvibex.jms.realm.principal.PrincipalManager;
import pelvibex.jms.realm.principal.cache.config.PrincipalManagerConfig;

import javax.management.ObjectName;

public class PrincipalManagerServiceMBean extends ComponentMBean {
    private PrincipalManagerCacheImpl cacheImpl;

    public PrincipalManagerServiceMBean() throws PelvibexException {
        cacheImpl = new PrincipalManagerCacheImpl();
    }

    @Override
    public Object getResource() {
        return cacheImpl;
    }

    public void setFallbackPrincipalManager(ObjectName pvm) {
        PrincipalManager pm =
                (PrincipalManager) ((RuntimeMBean) getObject(pvm)).getResource();
        cacheImpl.setFallbackPrincipalManager(pm);
    }

    @Override
    public void createService() throws PelvibexException {
        cacheImpl.setLogger(
                m_logFactory);
        cacheImpl.configure(m_configurationManager.loadDMI(PrincipalManagerConfig.class.getName(),
                this.m_objectName));
        cacheImpl.create();
    }

    @Override
    public void destroyService() {
        cacheImpl.destroy();
        // After this, the MBean holds no cache, so the other lifecycle methods have nothing to
        // forward to.
        cacheImpl = null;
    }

    @Override
    public void startService() throws PelvibexException {
        cacheImpl.start();
    }

    @Override
    public void stopService() throws PelvibexException {
        cacheImpl.stop();
    }
}
