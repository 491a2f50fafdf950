package pelvibex.jms.db.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.DefaultComponent;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.db.CacheErrorCodes;
import pelvibex.jms.db.ICache;
import pelvibex.jms.db.ICacheTable;
import pelvibex.jms.db.def.config.CacheConfig;
import pelvibex.jms.db.def.util.Allocator;
import pelvibex.jms.db.def.util.ByteArrayFactory;
import pelvibex.jms.db.def.util.CacheOutputStream;
import pelvibex.jms.db.def.util.ObjectFactory;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.rm.def.ResourceManager;
import pelvibex.jms.rm.def.Resources;
import pelvibex.jms.util.IPelvibexQueueable;
import pelvibex.jms.util.Util;

import java.io.File;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Main controller implementation class for ICache. Maintains instances of every
 * cache table created.
 * <br>Add new cache table to the <code>MasterCache</code>.
 * <br>Obtain an enumeration of cache tables maintained in the cache master table.
 */
public class CacheImpl extends DefaultComponent
                       implements ICache, LifeCycleErrorCodes, CacheErrorCodes
{

    // ************************************************************************
    //  Private Members Of This Class
    // ************************************************************************

    private static final Resources
            resources       = ResourceManager.getPackageResources(CacheImpl.class);

    private static final int      MIN_POOL_SIZE   = 0;

    private static final int      MAX_POOL_SIZE   = 32;

    private static ObjectFactory  streamPool      = new ObjectFactory(getAllocator(),
                                                                      MIN_POOL_SIZE,
                                                                      MAX_POOL_SIZE);
    // single manager per cache
    public CacheFileHandleManager
                  m_FileHandleManager;
    CacheMasterTable
                  m_masterTable;

    Hashtable     m_openTables,
                  m_allTables;

    int           MAX_SCRATCH_SIZE,
                  DELETED_ENTRIES_THRESHOLD_PERCENT,
                  DELETED_ENTRIES_THRESHOLD_COUNT;

    ByteArrayFactory
                  m_entryHeaderFactory;

    // Cache table handle manager
    CacheTableFileManager
                  m_tableFileManager;

    boolean       m_bLRUEnabledForCacheTable;

    int           m_nTableWaitIntervalOnGC;

    private IPelvibexLogger
                  logger;

    private CacheConfig
                  config;

    private String path = null;

    private long syncFrequency = -1;

    private String tableNamePrefix = null;

    // ************************************************************************
    //  Public Interface Of This Class
    // ************************************************************************

    // ************************************************************************
    //  Constructor
    // ************************************************************************
    /**
     * Create a default instance of the cache. This constructor does not create or start any
     * resource in the cache.
     */
    public CacheImpl()
    {
        m_openTables = new Hashtable();
        m_allTables  = new Hashtable();
    }

    public static Allocator getAllocator()
    {
        return new Allocator()
               {
                   public Object allocate()
                   {
                       return new CacheOutputStream();
                   }
               };
    }

    static CacheOutputStream getOutputStream()
    {
        return (CacheOutputStream)streamPool.getObject();
    }

    static void recycleStream(IPelvibexQueueable stream)
    {
        streamPool.recycle(stream);
    }

    /**
     * Returns <code>true</code> if the cache table exists in this master cache.
     *
     * @param tableName name of the cache table
     * @return <code>true</code> if the cache table exists in this master cache,
     * otherwise <code>false</code>.
     *
     * @throws PelvibexException <code>throw</code> new
     * PelvibexException</code.(CacheErrorCodes.CACHE_NOT_STARTED)> if the master cache is not started.
     */

    public synchronized boolean isTableExisting(String tableName) throws PelvibexException
    {
        checkStarted();

        logger.trace(CacheImpl.class,"trace.CacheImpl.isTableExisting.toBeFilled2",tableName);

        String tableToRetrieve = encodeTableName(tableName);

        // check if there is an open table with the given name
        if ( m_openTables.get(tableToRetrieve) != null )
        {
            return true;
        }
        // check if there is some table that is associated with this cache
        // in an earlier invocation of the cache, this means that someone has
        // already created a table
        else if ( m_allTables.get(tableToRetrieve) != null )
        {
           return true;
        }

        return m_masterTable.isTableExisting(tableToRetrieve);

    }

    public String getRootPath()
    {
        return path;
    }

    public long getSyncFrequency()
    {
        return syncFrequency;
    }

    public String getDBTableNamePrefix()
    {
        return tableNamePrefix;
    }

    public void setLogger(IPelvibexLogger logger)
    {
        this.logger = logger;
    }

    public void _configure(IConfig ifconfig) throws PelvibexException
    {
        if(ifconfig instanceof CacheConfig)
        {
            this.config = (CacheConfig)ifconfig;
        }
        else
            throw new PelvibexException(CacheImpl.class,"NOT_CONIGURED");
    }

    //--------------------------------------------------------------------------
    // Implementation of Life Cycle Callback Methods declared in ICache
    //--------------------------------------------------------------------------

    public void createService() throws PelvibexException
    {
        m_masterTable           = new CacheMasterTable(logger);
        m_FileHandleManager     = new CacheFileHandleManager(logger);
        m_tableFileManager      = new CacheTableFileManager(logger);

        m_masterTable.create();
        m_FileHandleManager.create(config);

        path                    = config.getPath();

        if(path!=null)
        {
            String fmqDataPath = System.getProperty("FMQ_DB_PATH");
            if(fmqDataPath==null)
                throw new PelvibexException(CacheImpl.class,"CacheImpl.createService.err.1");

            if(!Util.isAbsolutePath(path))
            {
                path = fmqDataPath + File.separator + path;
            }

            syncFrequency           = config.getSyncFrequency();

            logger.trace(CacheImpl.class,"trace.CacheImpl.create.toBeFilled0",path);

            File f = new File(path);
                // Create the cache directory if it is not present
                if(!f.exists())
                {
                    if(!f.mkdirs())
                        throw new PelvibexException(CacheImpl.class,"UNABLE_TO_CREATE_STARTUP_DIRECTORY","Cache_path_",path);
                }


            MAX_SCRATCH_SIZE = config.getMaxScratchSize();
            DELETED_ENTRIES_THRESHOLD_PERCENT = config.getDeletedThresholdPercent();
            DELETED_ENTRIES_THRESHOLD_COUNT   = config.getDeletedThresholdCount();
            m_entryHeaderFactory = new ByteArrayFactory(25+MAX_SCRATCH_SIZE);
            tableNamePrefix = config.getDbTableNamePrefix();

            m_bLRUEnabledForCacheTable = config.getLRUEnabledForCacheTable();

            int cacheTableWaitInterval = config.getTableWaitIntervalOnGC();
            m_nTableWaitIntervalOnGC   = cacheTableWaitInterval;

            if ( m_bLRUEnabledForCacheTable )
            {
                m_FileHandleManager.addTableFileConsumer(m_tableFileManager);
            }
            return;
        }
        else
        {
            throw new PelvibexException(CacheImpl.class,"INVALID_CONFIG","CacheTableImpl.configure.out.1");
        }

    }

    public void startService() throws PelvibexException
    {
        m_masterTable.start(this);
        m_FileHandleManager.start();
    }

    public synchronized void stopService() throws PelvibexException
    {
        // ask all open tables to close themselves
        Enumeration t = m_openTables.elements();
        while( t.hasMoreElements() )
        {
            ICacheTable table = (ICacheTable) t.nextElement();
            try
            {
                table.close();
            }
            catch ( PelvibexException fe )
            {
                ;// ignore !!
            }
        }
        m_masterTable.stop();
        m_FileHandleManager.stop();

        streamPool.clear();
        m_tableFileManager.close();
        m_openTables.clear();
        m_allTables.clear();
    }

    public synchronized void destroy()
    {
        if ( m_bLRUEnabledForCacheTable )
            m_FileHandleManager.removeTableFileConsumer(m_tableFileManager);

        m_masterTable.destroy();
        m_FileHandleManager.destroy();

        m_openTables      = null;
        m_allTables       = null;
        m_masterTable     = null;
        logger           = null;
    }
    public void _checkServiced() throws PelvibexException
    {
        if ( logger  == null )
        {
            throw new PelvibexException(CacheImpl.class,"NOT_SERVICED");
        }
    }

    // ************************************************************************
    //  Public methods of interface ICache
    // ************************************************************************

    /**
     * Creates a new empty cache table. Allocates a part of the scratch amount of the master cache to the cache table. Add the cache table to
     * the master cache.
     *
     * @param tablename name of the cache table to be created
     * @param scratchamount scratch amount to be allocated to the new cache table
     * from the total scratch allocated to the master cache.
     * @param blocksize size of the block in the cache table
     * @param isTransactional whether or not the table is transactional
     *
     * @return the newly created cache table.
     *
     * @throws PelvibexException <code>throw</code> new PelvibexException</code(CacheErrorCodes.INVALID_ARGUMENT)> if the block size is less than or
     * equal to zero.
     * <br><code>throw</code> new PelvibexException</code(CacheErrorCodes.INVALID_ARGUMENT)> if the scratch amount is less than zero.
     * <br><code>throw</code> new PelvibexException</code(CacheErrorCodes.TABLE_ALREADY_EXISTS)> if this table is already present in
     * the master cache.
     */
    public synchronized ICacheTable createTable(String tablename,
                                            int scratchamount,
                                            int blocksize, boolean isCreateIndexes
                                            ,boolean enableUniqueIndex,boolean isTransactional)
                                        throws PelvibexException
    {
        if ( blocksize <= 0 )
        {
            throw new PelvibexException(CacheImpl.class,"INVALID_ARGUMENTS","_Failed_to_create_table_block",tablename,new Integer(blocksize));
        }
        else if ( scratchamount < 0 )
        {
            throw new PelvibexException(CacheImpl.class,"INVALID_ARGUMENTS","_Failed_to_create_table_scratch",tablename,new Integer(scratchamount));
        }

        // check to see if the container has been started and has been serviced
        checkStarted();

        logger.trace(CacheImpl.class,"Checking_the_validity_of_tablename_[",tablename);
        if(tableNamePrefix!=null&&tablename.indexOf(tableNamePrefix)!=-1)
            throw new PelvibexException(CacheImpl.class,"INVALID_ARGUMENTS","invalid_char_in_table_name",tablename, tableNamePrefix);

        // escape the special characters in the tablename
        String tableToCreate = encodeTableName(tablename);

        // check if such a table already exists
        if ( isTableExisting(tableToCreate) )
            throw new PelvibexException(CacheImpl.class,"TABLE_ALREADY_EXISTS","_Table_name_",tableToCreate);

        logger.trace(CacheImpl.class,"trace.CacheImpl.createTable.toBeFilled0",tableToCreate);

        ICacheTable table = m_masterTable.addTable(tablename,tableToCreate,scratchamount,blocksize,isCreateIndexes, enableUniqueIndex, isTransactional);

        m_allTables.put(tableToCreate, table);

        logger.trace(CacheImpl.class,"trace.CacheImpl.createTable.toBeFilled1",tableToCreate,new Long(blocksize),new Long(scratchamount));

        return table;
    }

    /**
     * Open a cache table with this name. Note that a cache table is "open" the moment it is created.
     * <br>To reuse an already created cache table,an existing cache table must be
     * reopened. Add this open cache table to the list of open tables and to the
     * list of all open tables.
     *
     * @param tablename name of the table to be opened
     * @param mode boolean value. Only <code>true</code> (read/write mode) is supported.
     *
     * @return <code>table</code> cache table to be opened in the specified mode.
     *
     * @throws PelvibexException <code>throw</code> new
     * <code>PelvibexException("MODE_UNSUPPORTED_ERROR"</code> if the mode is <code>false</code>.
     * <br><code>throw</code> new <code>PelvibexException("TABLE_ALREADY_OPEN"</code> if a table by the same name is already opened.
     * <br><code>throw</code> new <code>PelvibexException("TABLE_DOES_NOT_EXIST"</code> if the to be opened table does not exist.
     */
    public synchronized ICacheTable openTable(String tablename,
                                          boolean mode)
                                              throws PelvibexException
    {
        // check to see if the container has been started and has been serviced
        checkStarted();

        // only support read, write mode
        if ( !mode )
            throw new PelvibexException(CacheImpl.class,"MODE_UNSUPPORTED_ERROR");

        logger.trace(CacheImpl.class,"trace.CacheImpl.openTable.toBeFilled2",tablename);

        if(tableNamePrefix!=null&&tablename.indexOf(tableNamePrefix)!=-1)
            throw new PelvibexException(CacheImpl.class,"INVALID_ARGUMENTS","invalid_char_in_table_name",tablename, tableNamePrefix);

        // escape the special characters in the tablename
        String tableToOpen = encodeTableName(tablename);
        logger.trace(CacheImpl.class,"trace.CacheImpl.openTable.toBeFilled3",tableToOpen);

        // to preserve sanity, check if a table has already been open for this name
        ICacheTable table = (ICacheTable) m_openTables.get(tableToOpen);
        if ( table != null )
        {
            throw new PelvibexException(CacheImpl.class,"TABLE_ALREADY_OPEN","_Table_name_",tableToOpen);
        }

        // the table might exist, but may not necessarily be open
        table = (ICacheTable) m_allTables.get(tableToOpen);
        if ( table != null )
        {
            // open the table and return it
            table.open(mode);
            // the table has been open, mark it as open
            m_openTables.put(tableToOpen,table);
            return table;
        }

        // check to see if it exists
        if ( !isTableExisting(tableToOpen) )
        {
            throw new PelvibexException(CacheImpl.class,"TABLE_DOES_NOT_EXIST","_Table_name_",tableToOpen);
        }
        else
        {
            // now open this table
            table = new CacheTableImpl(this,tablename,tableToOpen,logger);
            table.open(mode);

            m_openTables.put(tableToOpen,table);
            m_allTables.put(tableToOpen,table);

            return table;
        }
    }

    /**
     * Close the instance of the cache table.
     *
     * @param tablename name of the cache table to be closed.
     *
     *
     * @throws PelvibexException <code>throw</code> new
     * <code>PelvibexException("TABLE_DOES_NOT_EXIST"</code> if the table does not exist.
     * <code>Exceptions</code> thrown by the open tables.
     */
    public synchronized void closeTable(String tablename)
                                        throws PelvibexException
    {
        // check to see if the container has been started and has been serviced
        checkStarted();

        String tableToClose = encodeTableName(tablename);
        ICacheTable table = (ICacheTable) m_openTables.get(tableToClose);
        if ( table != null )
        {
            table.close();
        }
        else
        {
            // the table might not be open, look it up among all known tables
            table = (ICacheTable) m_allTables.get(tableToClose);

            if ( table != null )
            {
                table.close();
            }
            else if ( !isTableExisting(tablename))
                throw new PelvibexException(CacheImpl.class,"TABLE_DOES_NOT_EXIST","_Table_name_",tablename);
        }
        return ;
    }

    /**
     * Returns an enumeration of cache tables maintained by this master cache.
     *
     * @return <code>m_masterTable.elements()</code> enumeration of cache tables.
     *
     * @throws PelvibexException <code>throw</code> new PelvibexException</code(CacheErrorCodes.CACHE_NOT_STARTED)> if the master cache is not started.
     */

    public synchronized Enumeration tables()
        throws PelvibexException
    {
        // check to see if the container has been started and has been serviced
        checkStarted();

        return m_masterTable.elements();
    }

    public void dumpState(PrintStream dumpStream)
        throws PelvibexException
    {
        // no implementation here !!
    }

    /**
     * Ask all open <code> tables </code>to sync the changes.
     */
    public boolean sync() throws PelvibexException
    {
        checkStarted();

        boolean retVal = true;
        // ask all open tables to sync themselves, but dnt ask all open entries to sync
        Enumeration t = m_openTables.elements();
        while( t.hasMoreElements() )
        {
            ICacheTable table = (ICacheTable) t.nextElement();
            try
            {
                table.sync();
            }
            catch ( PelvibexException fe )
            {
                retVal = false;
            }
        }

        return retVal;
    }

    private boolean isSpecialChar(char c){
        switch(c){
            case ' ':
            case '/':
            case '?':
            case '<':
            case '>':
            case '\\':
            case ':':
            case '|':
            case '"':
            case ';':
            case ']':
            case '[':
            case '+':
                return true;
            default:
                return false;
        }
    }

    private String escapeChar(char c){
        switch(c){
            case ' ':
              return tableNamePrefix+"c";
            case '/':
              return tableNamePrefix+"b";
            case '?':
              return tableNamePrefix+"d";
            case '<':
              return tableNamePrefix+"f";
            case '>':
              return tableNamePrefix+"g";
            case '\\':
              return tableNamePrefix+"a";
            case ':':
              return tableNamePrefix+"m";
            case '|':
              return tableNamePrefix+"h";
            case '"':
              return tableNamePrefix+"e";
            case ';':
              return tableNamePrefix+"l";
            case ']':
              return tableNamePrefix+"i";
            case '[':
              return tableNamePrefix+"j";
            case '+':
              return tableNamePrefix+"k";
            default:
                return c+"";
        }
    }

    // Replaces every special character by the table name prefix followed by a code letter
    private String encodeTableName(String tablename) throws PelvibexException{
        char [] tmp = tablename.toCharArray();

        int len = tmp.length;
        int ll = 0;
        for(int i=0;i<len;i++){
            char c = tmp[i];
            if(isSpecialChar(c)){
                String s=escapeChar(c);
                String prefix = tablename.substring(0,i+ll);
                tablename= prefix+s+tablename.substring(i+ll+1);
                ll=ll+s.length()-1;
            }
        }
        return tablename;
    }
}
