package pelvibex.jms.db;

import pelvibex.jms.common.PelvibexException;

import java.io.PrintStream;
import java.util.Enumeration;

/**
 * This interface defines one cache instance.
 */
public interface ICache 
{
        
    /**
     * Used to create an instance of ICacheTable interface and returns the created
     * object.
     * @param tableName name of the table 
     * @param capacity of the rows needed in the table 
     * @param scratchSize size of scratch area for the table 
     * @param exclusive whether the table is to be opened exclusively
     * @param syncAlloc synchronized allocation flag
     * @param compaction flag to indicate if the table is to be compacted at regular intervals.
     * @return an instance of the class implementing ICacheTable.
     * @exception PelvibexException thrown if unable to create a table
     */
    ICacheTable createTable(String tableName,
                            int capacity,
                            int scratchSize,
                            boolean exclusive, 
                            boolean syncAlloc,
                            boolean compaction) throws PelvibexException;
    
    /**
     * Used to open the table instance
     * @param tableName name of the table to be opened
     * @param exclusive whether exclusive open of the table
     * @return an instance of the ICacheTable 
     * @exception PelvibexException thrown if unable to open the table
     */
    ICacheTable openTable(String tableName,boolean exclusive) throws PelvibexException;

    /**
     * Used to close a table 
     * @param tableName name of the table to be closed
     * @exception PelvibexException thrown if unable to close the table 
     */
    void closeTable(String tableName) throws PelvibexException; //for exclusive opened already

    /**
     * returns iterator for all tables that are present in this cache instance
     * @return iterator for tables(strings)
     * @exception PelvibexException if unable to get the enumeration of all the tables
     */
    Enumeration tables() throws PelvibexException ;
    
    /**
     * returns if the table with the tablename exists or not
     * @param tableName name of the table whose status is required
     * @return boolean indicating whether the table exits in this cache or not
     * @exception PelvibexException thrown if unable to get the status of the table 
     */
    boolean isTableExisting(String tableName) throws PelvibexException;

    /**
     * dumps the state of the cache onto the the printStream object passed
     * @param ps printstream on which the configuration state of the cache needs to be
     *           to dumped.
     * @exception PelvibexException if unable to complete the operation
     */    
    void dumpState(PrintStream ps) throws PelvibexException;

    /**
     * forces synchronization onto the file
     * @exception PelvibexException thrown on IOException condition.
     */
    boolean sync() throws PelvibexException; // in case sync_interval is not used.

    /**
     * Get the root path
     */
    public String getRootPath();    
}
