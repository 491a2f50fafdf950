package pelvibex.jms.db;

import pelvibex.jms.common.PelvibexException;

/**
 * Used to create actual instances of the ICache interface instances.
 */
public interface ICacheHome 
{
    /**
     * Used to create an instance implementing ICache interface.
     * @param className name of class implementing ICache interface
     * @return an instance of class implementing ICache
     * @exception PelvibexException if unable to create instance of class specified
     */
    ICache createCache(String className) throws PelvibexException;
}
