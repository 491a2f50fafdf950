package pelvibex.jms.db.def.config;

import pelvibex.jms.config.Config;

//
// Configuration of the file cache.
//
public class CacheConfig extends Config {
    /**
     * A relative path: with the default, the cache lives in FMQ_DB_PATH/cache.
     */
    private String path = "cache";
    /**
     * The default 0 syncs on each update.
     */
    private long syncFrequency = 0;
    private int maxScratchSize = 1024;
    /**
     * Default 50 percent of a table file's entries deleted.
     */
    private int deletedThresholdPercent = 50;
    /**
     * Default 1000 deleted entries.
     */
    private int deletedThresholdCount = 1000;
    /**
     * Put in front of table names in file names; default is two underscores.
     */
    private String dbTableNamePrefix = "__";
    /**
     * Off by default.
     */
    private boolean LRUEnabledForCacheTable = false;
    /**
     * Default 1000 ms, that is one second.
     */
    private int tableWaitIntervalOnGC = 1000;
    /**
     * Default 256 open table files.
     */
    private int maxOpenHandleCount = 256;

    /**
     * Returns the folder of the cache files, relative to FMQ_DB_PATH unless absolute.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the sync interval in ms; 0 or less syncs on each update.
     */
    public long getSyncFrequency() {
        return syncFrequency;
    }

    public void setSyncFrequency(long syncFrequency) {
        this.syncFrequency = syncFrequency;
    }

    /**
     * Returns the maximum scratch area of an entry header.
     */
    public int getMaxScratchSize() {
        return maxScratchSize;
    }

    public void setMaxScratchSize(int maxScratchSize) {
        this.maxScratchSize = maxScratchSize;
    }

    /**
     * Returns the percentage of deleted entries of a table file that triggers its compaction.
     */
    public int getDeletedThresholdPercent() {
        return deletedThresholdPercent;
    }

    public void setDeletedThresholdPercent(int deletedThresholdPercent) {
        this.deletedThresholdPercent = deletedThresholdPercent;
    }

    /**
     * Returns the count of deleted entries of a table file that triggers its compaction.
     */
    public int getDeletedThresholdCount() {
        return deletedThresholdCount;
    }

    public void setDeletedThresholdCount(int deletedThresholdCount) {
        this.deletedThresholdCount = deletedThresholdCount;
    }

    /**
     * Returns the prefix that escapes the table names in file names.
     */
    public String getDbTableNamePrefix() {
        return dbTableNamePrefix;
    }

    public void setDbTableNamePrefix(String dbTableNamePrefix) {
        this.dbTableNamePrefix = dbTableNamePrefix;
    }

    /**
     * Returns the whether open tables are closed least recently used first.
     */
    public boolean getLRUEnabledForCacheTable() {
        return LRUEnabledForCacheTable;
    }

    public void setLRUEnabledForCacheTable(boolean LRUEnabledForCacheTable) {
        this.LRUEnabledForCacheTable = LRUEnabledForCacheTable;
    }

    /**
     * Returns the wait in ms for a table during garbage collection.
     */
    public int getTableWaitIntervalOnGC() {
        return tableWaitIntervalOnGC;
    }

    public void setTableWaitIntervalOnGC(int tableWaitIntervalOnGC) {
        this.tableWaitIntervalOnGC = tableWaitIntervalOnGC;
    }

    /**
     * Returns the maximum number of open table files.
     */
    public int getMaxOpenHandleCount() {
        return maxOpenHandleCount;
    }

    public void setMaxOpenHandleCount(int maxOpenHandleCount) {
        this.maxOpenHandleCount = maxOpenHandleCount;
    }
}
