/*
 * Keeps cache tables in an LRU list: addTable appends, updateLRUList touches an entry on use,
 * removeTable drops it, and onGC asks tables from the front to release resources.
 */
package pelvibex.jms.db.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.rm.def.ResourceManager;
import pelvibex.jms.rm.def.Resources;
import pelvibex.jms.util.PelvibexListNode;
import pelvibex.jms.util.queues.simple.SimpleQueue;

public class CacheTableFileManager implements IHandleConsumer
{
    private static final Resources resources = ResourceManager.getPackageResources(CacheTableFileManager.class);
    private IPelvibexLogger logger = null;
    private LRUListImpl lruList = new LRUListImpl();

    CacheTableFileManager(IPelvibexLogger logger)
    {
        this.logger = logger;
    }

    /**
     * Targets a tenth of the list, at least one: 25 tables give (int)2.5 = 2, while 5 tables give
     * 0, raised to 1. Tables whose onGC() returns false are held aside and appended back only
     * after the loop, so none is popped twice in one pass; an empty list ends the loop early.
     * Returns how many were actually evicted.
     */
    public int onGC(int level)
    {
        int evict = (int)(0.1 * lruList.getLength());
        evict = Math.max(evict, 1);
        int numEvicted = 0;
        logger.warn(CacheTableFileManager.class,"warn.CacheTableFileManager.onGC.toBeFilled0",new Integer(evict));
        SimpleQueue evictedEntries = new SimpleQueue();
        while(numEvicted < evict)
        {
            CacheTableImpl impl = (CacheTableImpl) lruList.popFront();

            if (impl == null)
            {
                break;
            }
            if (impl.onGC())
            {
                numEvicted++;
            } else
            {
                evictedEntries.push(impl);
            }
        }

        Object o = null;
        while((o = evictedEntries.pop()) != null)
        {
            lruList.pushBack(o);
        }
        return numEvicted;
    }

    public void close()
    {
        lruList.clear();
    }

    void addTable(CacheTableImpl tableImpl)
        throws PelvibexException
    {
        PelvibexListNode lruListEntry = new PelvibexListNode(tableImpl);
        lruList.pushBack(lruListEntry);
    }

    void removeTable(CacheTableImpl tableImpl)
        throws PelvibexException
    {
        lruList.remove(tableImpl);
    }

    void updateLRUList(CacheTableImpl tableImpl)
        throws PelvibexException
    {
        lruList.touch(tableImpl);
    }

}
