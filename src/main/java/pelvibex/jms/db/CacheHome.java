package pelvibex.jms.db;

import pelvibex.jms.common.PelvibexException;

/**
 * Used to create actual instances of the ICache interface instances.
 */
public class CacheHome implements ICacheHome,CacheErrorCodes
{
  public CacheHome(){}
  /**
   * Used to create an instance implementing ICache interface.
   * @param className name of class implementing ICache interface
   * @return an instance of class implementing ICache
   * @exception PelvibexException if unable to create instance of class specified
   */
  public ICache createCache(String className) throws PelvibexException
  {
    // Each call loads the class and builds a new instance, so two calls never share a cache.
    // newInstance needs a public no-argument constructor.
    try
    {
      Class klass = Class.forName(className);
      ICache cache = (ICache)klass.newInstance();
      return cache;
    }
    catch(Exception e)
    {
      // Every failure is wrapped with the class name and the cause. That includes a class that
      // does not implement ICache, whose ClassCastException is caught here too.
      throw new PelvibexException(
          CacheHome.class,
          ERR_DB_UNABLE_TO_LOAD_CLASS,
          " className " + className,
          e);
    }
  }

}
