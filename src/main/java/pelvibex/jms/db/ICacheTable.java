package pelvibex.jms.db;

import pelvibex.jms.common.PelvibexException;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This interface is implemented by all Table classes. It provide methods for adding,quering and
 * deleting rows from the table.
 *
 */
public interface ICacheTable 
{
    /**
     * This function opens the table in
     * (1) the exclusive mode (mode =0). 
     * or
     * (2) the non-exclusive mode (mode = 1) whether this is the first
     * open();
     *
     * 
     * @param exclusive flag to decide whether an exclusive open is to be performed
     */
    void open(boolean exclusive) throws PelvibexException;

    /**
     *this function closes the table if this object is being used in the exclusive mode.
     * However, if non-exclusive mode is being used, then it just reduces the refcount by
     * one.If the refcount becomes zero  on non-exclusive mode calling this function then on the
     * next open, reloading of the table header would occur.
     */
    void close() throws PelvibexException;

    /**
     * Marks the table struct as well as associated data and entry files as deleted.
     * This request is ignored on repeated calls to this function. As a side effect
     * the instance is also reset so that any functions that are called from hereon
     * shall give error  since state of this instance shall be changed.
     */
    void delete() throws PelvibexException;

    /**
     * Inserts a new object into the cachetable and updates the new start_location
        and length of the inserted new object.The role can then be used to access the
        object in subsequent read calls. the maximum length that this object can
        specify is max_size_of_row. all the objects have a starting location beyond
        the 0 byte of data file.
     * @param byteData byte array of data to be inserted
     * @param off offset of the byte array from where the insertion should take place
     * @param len length of the data to be inserted
     * @exception PelvibexException thrown if unable to insert data into the cache
     * @return row index of the inserted row.
     */
    long insert(byte[] byteData,int off,int len) throws PelvibexException;

    /**
     * Reads into the buffer at the index@buffer[pos]  Once
     * the data is read complete the buffer may be read by the application software.
     * if role is specified with no entry in the table the function behaves similar
     * to read() call
     * @param roleIndex index of the row to be read
     * @param pos position within the row to be read
     * @param byteData byte array into which data should be read
     * @param off offset of the array into which data should be read
     * @param len length of data to be read
     * @return the actual length of the data read
     * @exception PelvibexException thrown if unable to complete the operation like for
     *              example trying to read beyond the row length
     */
    int read(long roleIndex, int pos,byte[] byteData,int off,int len) throws PelvibexException;

    /**
     * Reads data of a row starting at the given position within the row.
     * @param roleIndex index of the row to be read
     * @param pos position within the row to be read
     * @param len length of data to be read
     * @return the data read
     * @exception PelvibexException thrown if unable to complete the operation like for
     *              example trying to read beyond the row length
     */
    byte[] read(long roleIndex, int pos,int len) throws PelvibexException;

    /**
     * Takes the same arguments as read(long, int, int).
     */
    byte[] readFromCache(long roleIndex, int pos,int len) throws PelvibexException;


    /**
     * Returns an untyped ArrayList whose element types depend on the implementing table, so
     * callers must cast the elements.
     */
    ArrayList readNDataAndStatus(long pos, int noOfElements, int scratch) throws PelvibexException;
    /**
     * Returns an untyped Vector for the row at pos; its element types depend on the implementing
     * table.
     */
    Vector readDataAndStatus(long pos) throws  PelvibexException;
    /**
     * Returns an untyped ArrayList of up to noOfElements items; its element types depend on the
     * implementing table.
     */
    ArrayList readN(long roleIndex, int noOfElements, int instnc) throws PelvibexException;

    /**
     * Replaces data of a row starting at the given position within the row.
     * @param index index of the row
     * @param pos position within the row
     * @param byteData byte array having the data to be written
     * @param off offset of the array from where the data should be read to be written
     * @param len length of the data to be written
     * @throws PelvibexException thrown if unable to complete the operation like for
     *              example writing beyond the row scratch
     */
    void replace(long index, int pos,byte[] byteData,int off,int len) throws PelvibexException;

    /**
     * Deletes rows until the passed row index.
     * @param untilHere undeleted row until which the data is to be deleted
     * @return next undeleted row index
     * @exception PelvibexException thrown if unable to perform deletion
     */
    long deleteUpto(long untilHere) throws PelvibexException;


    /**
     * deletes rows both including rowIndex1 and rowIndex2
     * @param entryIndexStart start row index of the range to be deleted
     * @param entryIndexEnd end row index of the range to be deleted
     * @return next undeleted row index
     * @exception PelvibexException thrown if unable to complete the operation
     */
    long deleteRange(long entryIndexStart,long entryIndexEnd) throws PelvibexException;
    
    /**
     * gets the first undeleted row index of the table
     * @return first undeleted row index of the table if any else -1L 
     * @exception PelvibexException thrown if unable to find first undeleted row index.
     */
    long getFirstRowIndex() throws PelvibexException;
    
    /**
     * gets the last undeleted row index of the table
     * @return last undeleted row index of the table if any else -1L 
     * @exception PelvibexException thrown if unable to find last undeleted row index
     */
    long getLastRowIndex() throws PelvibexException;
        
    /**
     * gets the length of the data of the row passed
     * @param roleIndex row index of row whose data length is required
     * @return length of the data the row holds
     * @exception PelvibexException if unable to find the length of the row
     */
    int getDataLength(long roleIndex) throws PelvibexException;
    
    /**
     * gives the number of undeleted rows present in the table
     * @return number of undeleted rows in the table
     * @exception PelvibexException if unable to find the number of undeleted rows in the table
     */
    long getUndeletedRowCount() throws PelvibexException;

    /**
     * sets the user defined status byte of the row.
     * @param status user defined status byte to be set
     * @param roleIndex row index of the row whose user defined status needs to be set
     * @exception PelvibexException if unable to set the user defined status
     */
    void setUserDefinedStatus(byte status,long roleIndex) throws PelvibexException;
    
    /**
     * gets the user defined status byte of the row.
     * @param roleIndex row index of the row whose user defined status needs to be fetched
     * @return user defined status byte
     * @exception PelvibexException if unable to get the user defined status
     */
    byte getUserDefinedStatus(long roleIndex) throws PelvibexException;

    
    /**
     * Synchronizes any operations that haven't been committed to disk.
     */
    boolean sync() throws PelvibexException;

    /**
     * Checks for the row is deleted
     * @param index index to be checked
     * @return true if index is deleted else false
     */
    boolean isRowDeleted(long index) throws PelvibexException;

    /**
     * checks the table is in exclusive mode or not
     * @return boolean value representing exclusiveMode status
     */
    boolean isExclusivelyOpen();

    /**
     * returns the tableName
     * @return tableName of this table  
     */
    String getTableName(); 
    
    /**
     * returns the actual tableName
     * @return tableName of this table  
     */
    String getActualTableName(); 
    
    /**
     * prints the heap info.
     */    
    void peekStatus();
  
  /**
   * returns the next undeleted row index after the rowIndex passed
   * 
   */
  public long getUndeletedIndexAfter(long undeletedIndex) throws PelvibexException;
  /**
   * returns the sync frequency
   * @return sync frequency in ms. 
   */ 
  public long getSyncFrequency();
  
  /**
   * prints the status of the cache.
   */
  public void printCacheStatus();	
  
  /**
   * returns number of CeEntries in this table. 
   */	
   public long getNumberOfCeEntryInDBTable() throws PelvibexException;	
}
