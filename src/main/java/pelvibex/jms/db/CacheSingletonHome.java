package pelvibex.jms.db;

import pelvibex.jms.common.PelvibexException;

import java.util.Hashtable;

/**
 * Used to create actual instances of the ICache interface instances.
 */
public class CacheSingletonHome implements ICacheHome,CacheErrorCodes {
    /**
     * Static, so the map is shared by every CacheSingletonHome and holds one cache per class name
     * for as long as this class stays loaded.
     */
    private static Hashtable cacheInstances = new Hashtable();

    public CacheSingletonHome() {
    }

    /**
     * Used to create an instance implementing ICache interface.
     * @param className name of class implementing ICache interface
     * @return an instance of class implementing ICache
     * @exception PelvibexException if unable to create instance of class specified
     */
    public ICache createCache(String className) throws PelvibexException {


        // A stored instance is returned as is, so every caller asking for the same class name
        // shares one cache.
        ICache cache = (ICache) cacheInstances.get(className);

        if (cache == null) {
            try {
                cache = (ICache) Class.forName(className).newInstance();
                // The instance is stored only after newInstance succeeds, so a failed load leaves
                // nothing behind and the next call tries again.
                cacheInstances.put(className, cache);
            }
            catch (Exception e) {

                throw new PelvibexException(
                        CacheSingletonHome.class,
                        UNABLE_TO_LOAD_CLASS);
            }

        }
        return cache;
    }

}
