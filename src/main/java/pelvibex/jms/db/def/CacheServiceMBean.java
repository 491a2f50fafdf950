/*
 * Exposes the file-based cache as a managed component: JMX lifecycle calls build and drive a
 * CacheImpl, and each ICache method forwards to it. The service gets its logger and configuration
 * before the cache is created, and destroying it drops the cache.
 */
package pelvibex.jms.db.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.ICache;
import pelvibex.jms.db.ICacheTable;
import pelvibex.jms.db.def.config.CacheConfig;
import pelvibex.jms.jmx.ComponentMBean;

import java.io.PrintStream;
import java.util.Enumeration;

public class CacheServiceMBean extends ComponentMBean implements ICache {
    private CacheImpl cache;

    public CacheServiceMBean() {
        cache = new CacheImpl();
    }

    public boolean isTableExisting(String tableName)
    throws PelvibexException {
        return cache.isTableExisting(tableName);
    }

    public String getRootPath() {
        return cache.getRootPath();
    }

    //----------------------- ComponentMBean interface implementation ----------------------

    public Object getResource() {
        return this;
    }

    /**
     * Logger and configuration are set before create(), which builds the cache from them; the
     * configuration is loaded by CacheConfig's class name and this bean's object name.
     */
    public void createService()
    throws PelvibexException {
        cache.setLogger(m_logFactory.getLogger(
         "Pelvibex.FMQ.Services.Cache"));

        cache.configure(
                m_configurationManager.loadDMI(
                        CacheConfig.class.getName(), m_objectName));

        cache.create();
    }

    public void startService()
    throws PelvibexException {
        cache.start();
    }

    public void stopService()
    throws PelvibexException {
        cache.stop();
    }

    public void destroyService() {
        cache.destroy();
        // The reference is cleared, so this bean cannot serve calls after destruction.
        cache = null;
    }

    //----------------------- ICache interface implementation ----------------------

    public ICacheTable createTable(String tableName, int totalTableCapacity,
     int maxFileSize, boolean replaceOnGC, boolean dontStore,
     boolean volatileTable) throws PelvibexException {
        return cache.createTable(tableName, totalTableCapacity, maxFileSize,
         replaceOnGC, dontStore, volatileTable);
    }

    public ICacheTable openTable(String fullTableName, boolean validate)
     throws PelvibexException {
		// A null name is rejected here rather than passed on to the cache.
		if(fullTableName == null) 
        		throw new PelvibexException( CacheServiceMBean.class,"Table_not_found_for__");
			
        return cache.openTable(fullTableName, validate);
    }

    public void closeTable(String fullTableName) throws PelvibexException {
        cache.closeTable(fullTableName);
    }

    public Enumeration tables() throws PelvibexException {
        return cache.tables();
    }

    public void dumpState(PrintStream ps) throws PelvibexException {
        cache.dumpState(ps);
    }

    public boolean sync() throws PelvibexException {
        return cache.sync();
    }
}
