/*
 * Six compile-time constant booleans, three true, three false, shared by implementing classes.
 */
package pelvibex.jms.db;

public interface CacheDebugFlags
{
  boolean MasterTable = true;
  boolean DefCacheImpl = false;
  boolean TableImpl = true;
  boolean CacheRAF = true;
  boolean CeEntry = false;
  boolean FileHandleManager = false;
}
