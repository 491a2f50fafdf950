package pelvibex.jms.db.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.def.util.CacheOutputStream;
import pelvibex.jms.log.IPelvibexLogger;

import java.io.IOException;

/**
 * Keeps the open entries of one table in an LRU list, so the file handle manager can close the
 * oldest of them through onGC.
 */
class CacheEntryManager implements IHandleConsumer
{
    // ************************************************************************
    //  Private Members Of This Class
    // ************************************************************************

    CacheTableImpl          m_owningTable;

    LRUListImpl             m_LRUList;

    IPelvibexLogger          logger;

    //header of entryfile which is maintained internally and is
    //given to each entry created
    private byte[]          entryHeader;

    // ************************************************************************
    //  Constructor
    // ************************************************************************

    CacheEntryManager(CacheTableImpl owningTable, IPelvibexLogger logger)
    {
        // Save reference to the table which owns this manager
        m_owningTable   = owningTable;

        // create an LRU managed list for maintaining the open entries (handles)
        m_LRUList       = new LRUListImpl();
        this.logger    =logger;
    }

    public void close()
    {
        m_LRUList.clear();

        entryHeader = null;
    }
     // ************************************************************************
    //  Public Methods of this class (implementation of IHandleConsumer)
    // ************************************************************************

    /**
     * This routine must be called by the database file handle manager whenever
     * it hits low-level-water-mark
     *
     * @param   aCountOfHandlesToReclaim    count of handles to reclaim
     *                                      (not really used in this implementation)
     * @return  actually number of handles reclaimed
     */
    public int onGC(int aCountOfHandlesToReclaim)
    {
        // Reclaim 10% (at least one) of the oldest opened cache entries
        int itemsToCheck = (int) (0.1 *  m_LRUList.getLength());
        // Example: 25 open entries give (int) 2.5 = 2. Fewer than 10 give 0, which is raised to 1,
        // so every call tries to close at least one entry.
        itemsToCheck     = Math.max(itemsToCheck, 1);

        int itemsDone    = 0;

        // Reclaim them from the table list (called within class monitor)
        for (itemsDone = 0; itemsDone < itemsToCheck; itemsDone++)
        {
            // Obtain an entry from the front of the LRU list
            CeEntry ce = (CeEntry)m_LRUList.popFront();
            // If the list is empty,
            if (ce == null)
            {
                // It's time to get out of here
                break;
            }

            // close this entry in the table too
            m_owningTable.closeEntry(ce);
        }
        // Counts only entries actually closed, because the loop stops early when the list runs
        // empty.
        return itemsDone;
    }

    /* package */ CeEntry getEntry(long forOffset) throws PelvibexException
    {
        // Offsets are grouped by block into files. With block size 100, offsets 0-99 map to
        // "Ce1.dat" and 100-199 to "Ce2.dat". createTable rejects a block size <= 0, so the
        // division is safe for tables it creates.
        long    cacheEntryFileName = (forOffset / m_owningTable.getTableBlockSize()) + 1;
        String  entryFilePath      = "Ce" + cacheEntryFileName + ".dat";

        // Every entry is given the same entryHeader reference. It is null until
        // createDefaultHeader succeeds.
        CeEntry entry = new CeEntry (entryFilePath,m_owningTable,entryHeader,logger);
        // Pushed to the back so onGC, which pops from the front, closes it only after older
        // entries.
        m_LRUList.pushBack(entry);

        return entry;
    }

    /* package */ CeEntry getTempEntry(long forOffset) throws PelvibexException
    {
        // Same file naming as getEntry, but the entry is not put in the LRU list, so onGC never
        // closes it.
        long    cacheEntryFileName = (forOffset / m_owningTable.getTableBlockSize()) + 1;
        String  entryFilePath      = "Ce" + cacheEntryFileName + ".dat";;
        return new CeEntry (entryFilePath,m_owningTable,entryHeader,logger);
    }

    /**
     * Builds the image given to new entries: a byte, four ints (the third is -1), a zeroed scratch
     * area of the table's scratch size, ints 0 and 1, then one slot per block of a byte, a long -1
     * and an int.
     */
    void createDefaultHeader()
    {
        CacheOutputStream  outputStream = CacheImpl.getOutputStream();
        try
        {
            // The stream comes from a shared pool, so bytes from an earlier user must be discarded
            // first.
            outputStream.reset();
            outputStream.write(0);
            outputStream.writeInt(0);
            outputStream.writeInt(0);
            outputStream.writeInt(-1);
            outputStream.writeInt(0);

            outputStream.write(new byte[m_owningTable.getTableScratchSize()]);
            outputStream.writeInt(0);
            outputStream.writeInt(1);

            for (int i = 0; i < m_owningTable.getTableBlockSize(); i++)
            {
                outputStream.write(0);
                outputStream.writeLong(-1L);
                outputStream.writeInt(0);
            }

            entryHeader = outputStream.toByteArray();
        }
        catch(IOException ioe)
        {
            // On a write failure the header stays null, and entries created afterwards receive
            // null.
            entryHeader = null;
        }
        finally
        {
            // Goes back to the pool in every case; only the copied byte array is kept.
            CacheImpl.recycleStream(outputStream);
        }
    }

    void clear()
    {
        m_LRUList.clear();

        entryHeader = null;

        // After clear the manager cannot be used again: getEntry, onGC or closeEntry would hit the
        // null list.
        m_LRUList   = null;
    }

    void remove(CeEntry entry) throws PelvibexException
    {
        // Holding the entry's monitor keeps close and delete together for code that locks the same
        // entry.
        synchronized (entry)
        {
            closeEntry(entry);

            entry.delete();
        }
    }

    void closeEntry(CeEntry ceToBeClosed) throws PelvibexException
    {
        // Remove it from the list of open entries
        try
        {
            // Failures are swallowed so the file below is still closed.
            m_LRUList.remove(ceToBeClosed);
        }
        catch(PelvibexException e)
        {
            // Ignore any exceptions here since the head of the
            // list and the item might be different      
        }

        // close this entry in the file system too
        ceToBeClosed.close();
    }

    void updateLRUList(CeEntry ceUsed)
    {
        try
        {
            // Marks the entry as recently used so onGC reaches it later; failures are ignored.
            m_LRUList.touch(ceUsed);
        }
        catch(PelvibexException fe)
        {
            // Ignore any exceptions here since the head of the list and the item might be different
        }
    }
}
