package pelvibex.jms.db.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.CacheErrorCodes;
import pelvibex.jms.db.def.config.CacheConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.util.PelvibexListImpl;
import pelvibex.jms.util.IPelvibexList;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;

/**
 * This is the class that handles GC's on the cache. All files should be opened and closed
 * from this manager only or else it may result in unexpected behavior.
 *
 */
public class CacheFileHandleManager implements IHandleManager, CacheErrorCodes
{
    // ************************************************************************
    //  Constructor
    // ************************************************************************

    public CacheFileHandleManager(IPelvibexLogger logger)
    {
        this.logger = logger;
    }

    // ************************************************************************
    //  Implementation of IHandleManager
    // ************************************************************************

    public int getCurrentHandleCount()
    {
        // Read without the lock, so the value may already be stale when the caller uses it.
        return handleCount;
    }

    public void addEntryConsumer(IHandleConsumer consumer)
    {
        // Entry consumers are asked first when handles run short. Table consumers are asked only
        // in openTableFile, and only if entry consumers freed nothing.
        entryConsumers.pushBack(consumer);
    }

    public void removeEntryConsumer(IHandleConsumer consumer)
    {
        entryConsumers.remove(consumer);
    }

    public void addTableFileConsumer(IHandleConsumer consumer)
    {
        tableFileConsumers.pushBack(consumer);
    }

    public void removeTableFileConsumer(IHandleConsumer consumer)
    {
        tableFileConsumers.remove(consumer);
    }

    /**
     * Opens under the lock and counts the handle. Above the maximum it throws. Below the threshold
     * it opens directly. Otherwise it first asks every entry consumer to free handles, then opens
     * anyway. With a maximum of 100 the threshold is 60, so from 60 open handles every open starts
     * a GC round.
     */
    public RandomAccessFile openEntryFile(final String entryName) throws PelvibexException
    {
        RandomAccessFile randomAccessFile = null;

        // Since open entry file is a critical section we must avoid race conditions
        // unless we can afford to allocate more handles than we are instructed to do
        synchronized (lock)
        {
            try
            {
                // If the handle count is more than what we it should be, then error out
                if ( handleCount > maxHandleCount )
                {
                    // Reached once opens in the GC band, which never refuse, have pushed the count
                    // past the maximum.
                    throw new PelvibexException(CacheFileHandleManager.class,"HANDLE_COUNT_EXCEEDED",
                                              "_while_trying_to_open_file_",entryName,
                                              new Integer(handleCount),new Integer(maxHandleCount));
                }
                // Else if we have enough file descriptors available
                else if ( handleCount < handleThreshold)
                {
                    // Open the entry file and return
                                        String s = System.getProperty("FIORANOMQ_FILE_DATABASE_SYNCHRONIZATION");
                                        // The system property picks the file mode,
                                        // case-insensitively. "rws" writes content and metadata
                                        // synchronously, "rwd" content only. A missing or other
                                        // value falls back to "rw".
                                        if(s != null)
                                        {
                                                if(s.equalsIgnoreCase("rws"))
                                                        randomAccessFile = new RandomAccessFile(entryName, "rws");
                                                else if(s.equalsIgnoreCase("rwd"))
                                                        randomAccessFile = new RandomAccessFile(entryName, "rwd");
                                        }

                                        if (randomAccessFile==null) randomAccessFile = new RandomAccessFile(entryName, "rw");

                    // Incremented only after the open succeeded. A failed open throws first and
                    // leaves the count unchanged.
                    handleCount++;

                    logger.trace(CacheFileHandleManager.class,"trace.CacheFileHandleManager.openEntryFile.toBeFilled0",entryName, new Integer(handleCount));
                }
                // So the handles are more than that specified by us, it's time to gc opened handles
                else
                {
                    Enumeration consumers = entryConsumers.elements();

                    // Ask all consumers to close their file handles (least recently opened)
                    while(consumers.hasMoreElements())
                    {
                        IHandleConsumer consumer = (IHandleConsumer) consumers.nextElement();
                        // The argument is 0. CacheEntryManager ignores it and closes about 10% of
                        // its open entries.
                        consumer.onGC(0);
                    }

                                        String s = System.getProperty("FIORANOMQ_FILE_DATABASE_SYNCHRONIZATION");
                                        if(s != null)
                                        {
                                                if(s.equalsIgnoreCase("rws"))
                                                        randomAccessFile = new RandomAccessFile(entryName, "rws");
                                                else if(s.equalsIgnoreCase("rwd"))
                                                        randomAccessFile = new RandomAccessFile(entryName, "rwd");
                                        }

                                        // Opened even if no consumer freed a handle.
                                        if (randomAccessFile==null) randomAccessFile = new RandomAccessFile(entryName, "rw");
                    handleCount++;
                    logger.trace(CacheFileHandleManager.class,"trace.CacheFileHandleManager.openEntryFile.toBeFilled1",entryName, new Integer(handleCount));
                }
                logger.trace(CacheFileHandleManager.class,"trace.CacheFileHandleManager.openEntryFile.toBeFilled2",new Integer(handleCount));
            }
            catch ( IOException e )
            {
                // Any IOException, including a missing directory, is wrapped. openTableFile
                // reports the same code.
                throw new PelvibexException(CacheFileHandleManager.class,"UNABLE_TO_OPEN_ENTRY_FILE", "entry_name", entryName, e.getMessage(),e);
            }
        }

        return randomAccessFile;
    }
    /**
     * This method closes the random access file
     *
     * Note: Do not call close on random access file directly as that may result in incorrect count
     * @param randomAccessFile Random access file to be closed
     */
    public void closeEntryFile(RandomAccessFile randomAccessFile)
    {
        try
        {
            // If the file handle is already closed don't close it again !
            if(!randomAccessFile.getFD().valid())
                return;

            // The close runs outside the lock; only the decrement is guarded.
            randomAccessFile.close();
            synchronized (lock)
            {
                handleCount--;
            }
        }
        catch (IOException ioe)
        {
            // If close throws, the count is not decremented.
            logger.warn(CacheFileHandleManager.class,"error.CacheFileHandleManager.closeEntryFile.toBeFilled4",ioe.getMessage());
            logger.debug(ioe);
        }
    }


    /**
     * Same three bands as openEntryFile. In the GC band, table consumers are asked only when entry
     * consumers closed nothing.
     */
    public RandomAccessFile openTableFile(final String tableFileName) throws PelvibexException
    {
        RandomAccessFile tableFile = null;

        // Since open entry file is a critical section we must avoid race conditions
        // unless we can afford to allocate more handles than we are instructed to do
        synchronized (lock)
        {
            try
            {
                // If the handle count is more than what we it should be, then error out
                if ( handleCount > maxHandleCount )
                {
                    throw new PelvibexException(CacheFileHandleManager.class,"HANDLE_COUNT_EXCEEDED",
                                              "_while_trying_to_open_file_",tableFileName,
                                              new Integer(handleCount),new Integer(maxHandleCount));
                }
                // Else if we have enough file descriptors available
                else if (handleCount < handleThreshold )
                {
                    // Open the table file and return
                                        String s = System.getProperty("FIORANOMQ_FILE_DATABASE_SYNCHRONIZATION");
                                        if(s != null)
                                        {
                                                if(s.equalsIgnoreCase("rws"))
                                                        tableFile = new RandomAccessFile(tableFileName, "rws");
                                                else if(s.equalsIgnoreCase("rwd"))
                                                        tableFile = new RandomAccessFile(tableFileName, "rwd");
                                        }
                                        if (tableFile==null) tableFile = new RandomAccessFile(tableFileName, "rw");
                    handleCount++;
                    logger.trace(CacheFileHandleManager.class,"trace.CacheFileHandleManager.openTableFile.toBeFilled5",tableFileName,new Integer(handleCount));
                }
                // So the handles are more than that specified by us, it's time to gc opened handles
                else
                {
                    int handlesClosed = 0;

                    Enumeration consumers = entryConsumers.elements();

                    // Ask all consumers to close their file handles (least recently opened)
                    while(consumers.hasMoreElements())
                    {
                        IHandleConsumer consumer = (IHandleConsumer) consumers.nextElement();
                        int newlyClosed = consumer.onGC(0);
                        handlesClosed = handlesClosed + newlyClosed;
                    }

                    // If we could not close any of the file handles by closing the cache entries, then
                    // we might as well close some cache tables
                    if( handlesClosed == 0 )
                    {
                        // Table consumers exist only when LRU is enabled for cache tables (see
                        // CacheImpl.createService).
                        consumers = tableFileConsumers.elements();
                        // Ask all cache tables (not cache entries) to close their file handles (least recently opened)
                        while(consumers.hasMoreElements())
                        {
                            IHandleConsumer consumer = (IHandleConsumer) consumers.nextElement();
                            int newlyClosed = consumer.onGC(0);
                            handlesClosed = handlesClosed + newlyClosed;
                        }
                    }

                                        String s = System.getProperty("FIORANOMQ_FILE_DATABASE_SYNCHRONIZATION");
                                        if(s != null)
                                        {
                                                if(s.equalsIgnoreCase("rws"))
                                                        tableFile = new RandomAccessFile(tableFileName, "rws");
                                                else if(s.equalsIgnoreCase("rwd"))
                                                        tableFile = new RandomAccessFile(tableFileName, "rwd");
                                        }

                                        if (tableFile==null) tableFile = new RandomAccessFile(tableFileName, "rw");

                    handleCount++;
                    logger.trace(CacheFileHandleManager.class,"trace.CacheFileHandleManager.openTableFile.toBeFilled6",tableFileName,new Integer(handleCount));
                }
                logger.trace(CacheFileHandleManager.class,"trace.CacheFileHandleManager.openTableFile.toBeFilled7",new Integer(handleCount));
            }
            catch ( IOException e )
            {
                throw new PelvibexException(CacheFileHandleManager.class,"UNABLE_TO_OPEN_ENTRY_FILE","entry_name", tableFileName, e.getMessage(),e);
            }
        }

        return tableFile;
    }

    /**
     * Same contract as closeEntryFile: close table files only here so the count stays right.
     */
    public void closeTableFile(RandomAccessFile tableFile)
    {
        try
        {
            // If the file handle is already closed don't close it again !
            if(!tableFile.getFD().valid())
                return;

            tableFile.close();
            synchronized (lock)
            {
                handleCount--;
            }
        }
        catch (IOException ioe)
        {
            logger.warn(CacheFileHandleManager.class,"warn.CacheFileHandleManager.closeTableFile.toBeFilled9",ioe.getMessage());
            logger.debug(ioe);
        }
    }

    // ************************************************************************
    //  Life Cycle Callbacks
    // ************************************************************************

    void create(CacheConfig config)
    {
        // The count starts at zero, so handles opened before create are not tracked.
        handleCount             = 0;

        // Create a thread safe list of consumers that can ask you to free up open file handles
        entryConsumers          = new PelvibexListImpl();
        tableFileConsumers      = new PelvibexListImpl();

        // Handle limits are configurable
        int maxOpenHandles      = config.getMaxOpenHandleCount();
        // The threshold is 60% of the maximum, e.g. 100 gives 60. A maximum of 1 gives 0, so every
        // open goes through the GC branch.
        int lowLevelWaterMark   = (int) (0.6 * maxOpenHandles);
        configureHandleLimits(maxOpenHandles, lowLevelWaterMark);
    }

    void start() throws PelvibexException
    {
    }

    void stop()
    {
        // notify all cache entries to close their file handles
        Enumeration consumers = entryConsumers.elements();

        // Ask all consumers to close their file handles (least recently opened)
        while(consumers.hasMoreElements())
        {
            IHandleConsumer consumer = (IHandleConsumer) consumers.nextElement();
            // Only entry consumers are closed and dropped here. Table consumers stay registered
            // until destroy.
            consumer.close();
        }

        entryConsumers.clear();
    }

    void destroy()
    {
        // Release the cache entries altogether
        entryConsumers.clear();
        // After destroy the add and remove methods would fail on the null lists until create runs
        // again.
        entryConsumers = null;

        // release the cache tables as well
        tableFileConsumers.clear();
        tableFileConsumers = null;
    }

    // ************************************************************************
    //  Private helper methods
    // ************************************************************************

    private void configureHandleLimits(int maxHandles, int lowLevelWaterMark)
    {
        maxHandleCount          = maxHandles;
        handleThreshold         = lowLevelWaterMark;
    }

    // ************************************************************************
    //  Private Members Of This Class
    // ************************************************************************

    private IPelvibexList entryConsumers;

    private IPelvibexList tableFileConsumers;

    private int          handleThreshold;

    private int          maxHandleCount;

    /**
     * Written under the lock, read without it in getCurrentHandleCount.
     */
    private volatile
            int          handleCount;

    private final Object lock = new Object();

    private IPelvibexLogger logger;
}
