package pelvibex.jms.db.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.CacheErrorCodes;
import pelvibex.jms.db.def.util.CacheOutputStream;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.util.IPelvibexList;
import pelvibex.jms.util.IPelvibexListNode;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Vector;

/**
 * One cache entry file. A header comes first, then one fixed-size row index slot per row
 * (1-based), then row data appended at fileOffset. Every file-touching method is synchronized
 * because they all share one file pointer.
 */
public class CeEntry implements IPelvibexListNode,CacheErrorCodes {

    /**
     * A reference to the RandomAccessFile instance associated with this Cache Entry
     */
    private RandomAccessFile file;

    /**
     * A cache entry is a file, and is being identified by the name of that file which in turn is specified by the fileNumber
     */
    private String entryName;

    /**
     * The header of this cache Entry. It maintains
     * the information regarding various parts in the cache entry.
     */
    private CeEntryHeader header;

    CacheTableImpl cacheTable;

    /**
     * An instance of the PelvibexLogger
     */
    private IPelvibexLogger logger;

    /**
     * Remembers the location in the file starting at which data is to appended.
     */
    private long fileOffset;

    private IPelvibexListNode nextNode;

    private IPelvibexListNode prevNode;

    private IPelvibexList list;

    //Set according to the *ACTUAL* openness of the RandomAccessFile instance
    //This is a workaround to check validity of RandomAccessFile instances
    //because of the limitation in the API (i.e the absence of the
    //isClosed() method
    private boolean open;

    protected CeEntry(String entryName, CacheTableImpl cacheTable, byte[] cacheEntryHeaderInitialData, IPelvibexLogger logger) throws PelvibexException {
        this.entryName = entryName;
        this.cacheTable = cacheTable;
        this.logger = logger;
        //Create an instance of CacheEntryHeader
        //Then load the existing header or initialize a new one

        String strTmpFilePath =
                cacheTable.cacheImpl.getRootPath() + File.separator + cacheTable.getTableName() + File.separator + entryName;
        
        file = cacheTable.cacheImpl.m_FileHandleManager.openEntryFile(strTmpFilePath);

        header = new CeEntryHeader(this, file, cacheTable.getTableBlockSize(), cacheTable.getTableScratchSize(), logger);
        // Must be set before loadHeader, which refuses to run on a closed entry.
        open = true;
        loadHeader(cacheEntryHeaderInitialData);
        try {
            // A fileOffset that is already positive here is kept. Otherwise new rows are appended
            // at the current end of the file.
            if (fileOffset <= 0) {
               fileOffset = file.length();
            }
        } catch (IOException e) {
            throw new PelvibexException(CeEntry.class, "ENTRY_CREATION_FAILURE", "entry_name_underlying_cause", entryName, e.getMessage(), e);
        }
    }

    public boolean isClosed() {
        return !open;
    }

    public RandomAccessFile getDataFile() {
        return file;
    }

    public IPelvibexListNode getNextNode() {
        return nextNode;
    }

    public IPelvibexListNode getPrevNode() {
        return prevNode;
    }

    public Object getNodeData() {
        return this;
    }

    public IPelvibexList getList() {
        return list;
    }

    public void setNextNode(IPelvibexListNode node) {
        this.nextNode = node;
    }

    public void setPrevNode(IPelvibexListNode node) {
        this.prevNode = node;
    }

    public void setList(IPelvibexList list) {
        this.list = list;
    }

    public synchronized void close() {
        // Repeated calls do nothing. The handle is released once, and later operations fail with
        // FILE_CLOSED.
        if (!open) return;
        open = false;
        cacheTable.cacheImpl.m_FileHandleManager.closeEntryFile(file);
    }
    
    //prints the scratch area of the entry header
    public void printScratchArea(){
    	header.printScratchArea();
    }

    /**
     * This method is called by the CacheTable to insert the data in the Entry
     * @param rowIndex
     * @param data
     */
    protected synchronized void insert(int rowIndex, byte[] data, int offset, int length) throws PelvibexException {
        if (!open) throw new PelvibexException(CeEntry.class, "FILE_CLOSED", "entry_name", entryName);
        // Row numbers run from 1 to the table block size. Row 1's index slot sits right after the
        // header.
        if (rowIndex < 1 || rowIndex > cacheTable.getTableBlockSize())
            throw new PelvibexException(CeEntry.class, "INVALID_ROW_INDEX", "entry_name", entryName);
        try {
            // Order matters: header status first, then the index slot, then the row data. The
            // slot's state byte is set to SYNCHED only after the data is written.
            header.setStatus(CeEntryHeader.WRITING_NEW_PART);
            header.incrementTotalParts();
            // Slot address is header size + (rowIndex - 1) * slot size, so row 3 is at
            // TOTAL_ENTRY_HEADER_SIZE + 2 * ROW_INDEX_SIZE.
            file.seek(header.TOTAL_ENTRY_HEADER_SIZE + (rowIndex - 1) * CeRowIndex.ROW_INDEX_SIZE);
            header.updateRowIndex(fileOffset, length);
            file.seek(fileOffset);
            CeRow row = new CeRow(file, this);
            row.writeData(data, offset, length);
            file.seek(header.TOTAL_ENTRY_HEADER_SIZE + (rowIndex - 1) * CeRowIndex.ROW_INDEX_SIZE);
            file.writeByte(CeRowIndex.SYNCHED);
            // Done last, after the data and the row state, so the first byte of the file changes
            // only once the row is complete.
            file.seek(0);
            file.write(0);
            // The next insert appends after everything written so far.
            fileOffset=file.length();
            // syncing the file
            if(cacheTable.syncAfterEachUpdate())
                file.getFD().sync();
            logger.trace(CeEntry.class, "trace.CeEntry.insert.toBeFilled0", entryName, new Long(rowIndex));
        } catch (IOException e) {
            throw new PelvibexException(CeEntry.class, "ROW_INSERTION_FAILURE", "entry_name_underlying_cause", entryName, e.getMessage(), e);
        } catch (PelvibexException e) {
            try {
                header.syncEntry();
            } catch (IOException e1) {
                logger.debug(e1);
            }
            throw e;
        }
    }

    protected synchronized void replace(int rowIndex, int offsetInRow, byte[] data, int offset, int length) throws PelvibexException {
        if (!open) throw new PelvibexException(CeEntry.class, "FILE_CLOSED", "entry_name", entryName);
        if (rowIndex < 0 || rowIndex > cacheTable.getTableBlockSize())
            throw new PelvibexException(CeEntry.class, "INVALID_ROW_INDEX", "_in_file_", entryName, new Long(rowIndex));
        try {
            // The data is overwritten in place only after copyOriginalData has returned its
            // position. The status moves through both replacing states before reaching SYNCHED.
            // fileOffset is left unchanged.
            header.setStatus(CeEntryHeader.REPLACING_PART_WRITING_HEADER);
            header.setCurrentPartAndIndexForReplacement(rowIndex, offsetInRow, length);
            long positioninFile = header.copyOriginalData(rowIndex, offsetInRow, length);
            header.setStatus(CeEntryHeader.REPLACING_PART_WRITING_DATA);

            if (offsetInRow == 0) {
                long tmpFilePointer = positioninFile - 6;
                byte userStatusbyte = data[offset];
                byte tmpStatus = (byte) (userStatusbyte + 133); //to mark the status as succeded, replacing
                file.seek(tmpFilePointer);
                file.writeByte(tmpStatus);
            }

            file.seek(positioninFile);
            writeData(data, offset, length);
            header.setStatus(CeEntryHeader.SYNCHED);
            // syncing the file
			if (cacheTable.syncAfterEachUpdate())
				file.getFD().sync();

        } catch (IOException e) {
            throw new PelvibexException(CeEntry.class, "REPLACE_FAILURE", "_in_file_underlying_cause", entryName, new Long(rowIndex), e.getMessage(), e);
        }
    }

    protected synchronized void delete() throws PelvibexException {
        // The header is dropped before the file is removed. The file handle is not closed here.
        header = null;
        String strTmpFilePath = cacheTable.cacheImpl.getRootPath() + File.separator + cacheTable.getTableName() + File.separator + entryName;
        File f = new File(strTmpFilePath);
        if(!f.delete()) {
            throw new PelvibexException(CeEntry.class, "UNABLE_TO_DELETE_ENTRY", "entry_name", entryName);
        }
        logger.trace(CeEntry.class, "trace.CeEntry.delete.toBeFilled2", entryName, cacheTable.getTableName());
    }

    /**
     * Read the data from a row.
     * @param rowIndex start row
     * @param offSet readOffset
     * @param data data to be filled
     * @param pos position in the data
     * @param length length to read
     * @return length read
     * @throws PelvibexException if can not read
     */
    protected synchronized int read(int rowIndex, int offSet, byte[] data, int pos, int length) throws PelvibexException {
        if (!open) throw new PelvibexException(CeEntry.class, "FILE_CLOSED", "entry_name", entryName);
        //first read row
        if (rowIndex < 0 || rowIndex > cacheTable.getTableBlockSize())
            throw new PelvibexException(CeEntry.class, "INVALID_ROW_INDEX", "_in_file_", entryName, new Long(rowIndex));
        try {

            long tmpRowOffSet = header.TOTAL_ENTRY_HEADER_SIZE + (rowIndex - 1) * CeRowIndex.ROW_INDEX_SIZE;
            file.seek(tmpRowOffSet);
            CeRowIndex rowIdx = new CeRowIndex(file);
            rowIdx.fromStream();
            if(rowIdx.getRowState() == CeRowIndex.DELETED){
                logger.trace(CeEntry.class, "error.CeEntry.read.toBeFilled3", cacheTable.getTableName(), new Long(rowIndex));
                throw new PelvibexException(CeEntry.class, "ROW_DELETED", "_in_file_", entryName, new Long(rowIndex));
            }
            else if(rowIdx.getRowState() == CeRowIndex.EMPTY){
                logger.trace(CeEntry.class, "error.CeEntry.read.toBeFilled4", cacheTable.getTableName(), new Long(rowIndex));
                throw new PelvibexException(CeEntry.class, "EMPTY_ROW", "_in_file_", entryName, new Long(rowIndex));
            }
            else if(offSet>=rowIdx.getRowLength())
                throw new PelvibexException(CeEntry.class, "CAN_NOT_READ_BEYOND_ROW_LENGTH", "_in_file_", entryName, new Long(rowIndex));
            CeRow row = new CeRow(file, this);
            file.seek(rowIdx.getRowOffset());
            return row.readData(rowIdx.getRowLength(), offSet, data, pos, length);
        }
        catch (IOException e) {
            throw new PelvibexException(CeEntry.class, "READ_FAILURE", "_in_file_underlying_cause", entryName, new Long(rowIndex), e.getMessage(), e);
        }

    }

    /**
     * Read N Rows starting from a row position.
     * @param startPos
     * @param numRows
     * @param readLimit
     * @return ArrayList of byte[]
     */
    protected synchronized ArrayList readN(long startPos, int numRows, int readLimit) throws PelvibexException {
        return readRows(startPos,numRows,readLimit, false);
    }

    /**
     * read the data from a row
     * @param rowIndex row no
     * @return Vector
     * @throws PelvibexException if can not read
     */
    protected synchronized Vector read(int rowIndex) throws PelvibexException {
        if (!open) throw new PelvibexException(CeEntry.class, "FILE_CLOSED", "entry_name", entryName);
        if (rowIndex < 0 || rowIndex > cacheTable.getTableBlockSize())
            throw new PelvibexException(CeEntry.class, "INVALID_ROW_INDEX", "_in_file_", entryName, new Long(rowIndex));
        try {
            long tmpRowOffSet = header.TOTAL_ENTRY_HEADER_SIZE + (rowIndex - 1) * CeRowIndex.ROW_INDEX_SIZE;
            file.seek(tmpRowOffSet);
            CeRowIndex rowIdx = new CeRowIndex(file);
            rowIdx.fromStream();
            if (rowIdx.getRowState() == CeRowIndex.DELETED) {
                logger.trace(CeEntry.class, "error.CeEntry.read.toBeFilled5", cacheTable.getTableName(), new Long(rowIndex));
                throw new PelvibexException(CeEntry.class, "ROW_DELETED", "_in_file_", entryName, new Long(rowIndex));
            } else if (rowIdx.getRowState() == CeRowIndex.EMPTY) {
                logger.trace(CeEntry.class, "error.CeEntry.read.toBeFilled6", cacheTable.getTableName(), new Long(rowIndex));
                throw new PelvibexException(CeEntry.class, "EMPTY_ROW", "_in_file_", entryName, new Long(rowIndex));
            }

            int length = rowIdx.getRowLength();
            byte[] bytes = new byte[length];
            CeRow row = new CeRow(file, this);
            file.seek(rowIdx.getRowOffset());

            row.readData(bytes, 0, length);
            // Element 0 is the user status Byte and element 1 is the whole row's data.
            Vector retVector = new Vector(2);
            retVector.addElement(new Byte(row.userDefinedStatus));
            retVector.addElement(bytes);
            return retVector;
        } catch (IOException e) {
            throw new PelvibexException(CeEntry.class, "READ_FAILURE", "_in_file_underlying_cause", entryName, new Long(rowIndex), e.getMessage(), e);
        }

    }

    /**
     * Read N Rows starting from a row position along with user status.
     *
     * @param startPos startPos
     * @param numRows numberOfRows to read
     * @param readLimit approx a max size of data that you want to
     * return to the user
     * @return ArrayList containing the data. If user status is also to
     * be sent then a list of <code>Vector</code> containing status and
     * byte[] data will be sent
     * @throws PelvibexException if can not read
     */
    protected synchronized ArrayList readNWithStatus(long startPos, int numRows, int readLimit) throws PelvibexException {
        return readRows(startPos,numRows,readLimit, true);
    }

    /**
     * This is called as a part of the sync() call of the Cache
     * @return
     */
    protected synchronized boolean sync() throws PelvibexException {
        // A closed entry counts as synced. Any failure of the OS sync returns false instead of
        // throwing.
        if (!open) return true;
        try {
            file.getFD().sync();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    synchronized byte getUserDefinedStatus(int index) throws PelvibexException {
        if (!open) throw new PelvibexException(CeEntry.class, "FILE_CLOSED", "entry_name", entryName);
        if (index < 0 || index > cacheTable.getTableBlockSize())
            throw new PelvibexException(CeEntry.class, "INVALID_ROW_INDEX", "_in_file_", entryName, new Long(index));
        try {
            long tmpRowOffset = header.TOTAL_ENTRY_HEADER_SIZE + (index - 1) * CeRowIndex.ROW_INDEX_SIZE;
            file.seek(tmpRowOffset);
            CeRowIndex rowIndex = new CeRowIndex(file);
            rowIndex.fromStream();
            if (rowIndex.getRowState() == CeRowIndex.DELETED) {
                throw new PelvibexException(CeEntry.class, "ROW_DELETED", "_in_file_", entryName, new Long(index));
            } else if (rowIndex.getRowState() == CeRowIndex.EMPTY) {
                throw new PelvibexException(CeEntry.class, "EMPTY_ROW", "_in_file_", entryName, new Long(index));
            }
            file.seek(rowIndex.getRowOffset());
            //skip two bytes as the first two bytes are reserved for cache port internal usage and not for
            //user usage (2 is a constant)
            file.skipBytes(2);
            return file.readByte();

        } catch (IOException e) {
            throw new PelvibexException(CeEntry.class, "UNABLE_TO_GET_USER_STATUS", "_in_file_underlying_cause", entryName, new Long(index), e.getMessage(), e);
        }
    }

    synchronized int getRowLength(int index) throws PelvibexException {
        if (!open) throw new PelvibexException(CeEntry.class, "FILE_CLOSED", "entry_name", entryName);
        if (index < 0 || index > cacheTable.getTableBlockSize())
            throw new PelvibexException(CeEntry.class, "INVALID_ROW_INDEX", "_in_file_", entryName, new Long(index));
        try {
            long tmpRowOffset = header.TOTAL_ENTRY_HEADER_SIZE + (index - 1) * CeRowIndex.ROW_INDEX_SIZE;
            file.seek(tmpRowOffset);
            CeRowIndex rowIndex = new CeRowIndex(file);
            rowIndex.fromStream();
            if (rowIndex.getRowState() == CeRowIndex.DELETED) {
                throw new PelvibexException(CeEntry.class, "ROW_DELETED", "_in_file_", entryName, new Long(index));
            } else if (rowIndex.getRowState() == CeRowIndex.EMPTY) {
                throw new PelvibexException(CeEntry.class, "EMPTY_ROW", "_in_file_", entryName, new Long(index));
            }
            return rowIndex.getRowLength();

        } catch (IOException e) {
            throw new PelvibexException(CeEntry.class, "UNABLE_TO_FIND_ROW_LENGTH", "_in_file_underlying_cause", entryName, new Long(index), e.getMessage(), e);
        }
    }

    synchronized boolean isPartDeleted(int index) throws PelvibexException {
        if (!open) throw new PelvibexException(CeEntry.class, "FILE_CLOSED", "entry_name", entryName);
        if (index < 0 || index > cacheTable.getTableBlockSize())
            throw new PelvibexException(CeEntry.class, "INVALID_ROW_INDEX", "_in_file_", entryName, new Long(index));
        try {
            long tmpRowOffset = header.TOTAL_ENTRY_HEADER_SIZE + (index - 1) * CeRowIndex.ROW_INDEX_SIZE;
            file.seek(tmpRowOffset);
            CeRowIndex rowIndex = new CeRowIndex(file);
            rowIndex.fromStream();
            return rowIndex.getRowState() == CeRowIndex.DELETED;

        } catch (IOException e) {
            throw new PelvibexException(CeEntry.class, "UNABLE_TO_FIND_ROW_STATUS", "_in_file_underlying_cause", entryName, new Long(index), e.getMessage(), e);
        }
    }

    synchronized int getFirstUndeletedPartNoAfter(int startPartNo) throws PelvibexException{
        // startPartNo itself is checked. Every step re-reads that slot from the file, and -1 means
        // no undeleted part remains.
        for(int i=startPartNo;i<=getTotalParts();i++){
            if(!isPartDeleted(i))
                return i;
        }
        return -1;
    }

    int getDeletedRowsCount() {
        return header.getDeletedPartsCount();
    }

    CacheTableImpl getOwningTable() {
        return cacheTable;
    }

    byte getState() {
        return header.getState();
    }

    String getFileName() {
        return entryName;
    }

	/**
	 * calculates fileNumber from the name of the file.
	 * 
	 * @return file number of the entry
	 */
	int getFileNumber() {
		try {
			// The characters from index 2 up to the last '.' must be digits. For example, if that
			// text is "37", the result is 37. Only NumberFormatException is turned into -1.
			return Integer.parseInt(entryName.substring(2, entryName
					.lastIndexOf(".")));
		} catch (NumberFormatException e) {
            logger.error("Exception Occured!! Message iss --> "+e.getMessage()); 
            logger.debug(e);
		}
		return -1;
	}

    int getTotalParts() {
        return header.getTotalParts();
    }

    int getFirstUndeletedPartNo() {
        return header.getFirstUndeletedPartNo();
    }

    /**
     * Set the user defined status byte
     * @param tmpPartNo tmpPartNo
     * @param status status
     * @throws PelvibexException if can not set user defined status
     */
    synchronized void setUserDefinedStatus(int tmpPartNo, byte status) throws PelvibexException {
        if (!open) throw new PelvibexException(CeEntry.class, "FILE_CLOSED", "entry_name", entryName);
        if (tmpPartNo < 0 || tmpPartNo > cacheTable.getTableBlockSize())
            throw new PelvibexException(CeEntry.class, "INVALID_ROW_INDEX", "_in_file_", entryName, new Long(tmpPartNo));
        try {
            long tmpRowOffset = header.TOTAL_ENTRY_HEADER_SIZE + (tmpPartNo - 1) * CeRowIndex.ROW_INDEX_SIZE;
            file.seek(tmpRowOffset);
            CeRowIndex rowIndex = new CeRowIndex(file);
            rowIndex.fromStream();
            if (rowIndex.getRowState() == CeRowIndex.DELETED) {
                throw new PelvibexException(CeEntry.class, "ROW_DELETED", "_in_file_", entryName, new Long(tmpPartNo));
            } else if (rowIndex.getRowState() == CeRowIndex.EMPTY) {
                throw new PelvibexException(CeEntry.class, "EMPTY_ROW", "_in_file_", entryName, new Long(tmpPartNo));
            }
            file.seek(rowIndex.getRowOffset());
            // Same two reserved bytes as in getUserDefinedStatus, so the user status is the third
            // byte of the row header.
            file.skipBytes(2);
            file.writeByte(status);
            // syncing the file
			if(cacheTable.syncAfterEachUpdate())
				file.getFD().sync();
        } catch (IOException e) {
            throw new PelvibexException(CeEntry.class, "UNABLE_TO_SET_USER_STATUS", "_in_file_underlying_cause", entryName, new Long(tmpPartNo), e.getMessage(), e);
        }
    }

    void setFileOffset(long newParameter) {
        this.fileOffset = newParameter;
    }

	 /**
	  * delete multiple rows from startRow to endRow (startRow and endRow are included in the delete operation)
	  * returns the number of rows actually deleted. (non deleted rows are skipped)
	  * 
	  * @return total number of rows deleted in the given range
	  * @param startRow start row
	  * @param endRow end row
	  * @throws PelvibexException if can not do range deletion
	  */
	 synchronized int deleteRange(int startRow, int endRow) throws PelvibexException {
		 if (!open)
			 throw new PelvibexException(CeEntry.class, "FILE_CLOSED", "entry_name", entryName);
		 int totalRowsDeleted = 0;
		 // The stream comes from a shared pool and is cleared before use. The finally block
		 // returns it on every path, including the early return.
		 final CacheOutputStream cs = CacheImpl.getOutputStream();
		 cs.reset();
		 try {
			 int firstUndeletedPart = header.getFirstUndeletedPartNo();
			 // The whole range lies before the first undeleted part, so nothing is written and 0
			 // is returned.
			 if(firstUndeletedPart > endRow)
			 {
				 /**
				  * entire range of parts to be deleted is already deleted
				  */
				return totalRowsDeleted; 
			 }
			 // Rows before the first undeleted part are already deleted, so scanning starts at the
			 // later of the two.
			 startRow = Math.max(firstUndeletedPart, startRow);
			 header.setStatus(CeEntryHeader.DELETING_PARTS);
			 long tmpRowOffSet = header.TOTAL_ENTRY_HEADER_SIZE + (startRow - 1) * CeRowIndex.ROW_INDEX_SIZE;
			 file.seek(tmpRowOffSet);
			 // Every slot in the range is re-serialized, changed or not, so the buffer can be
			 // written back as one contiguous block at tmpRowOffSet. Only SYNCHED rows count
			 // toward the total; EMPTY and DELETED slots are copied unchanged.
			 for(int i = startRow; i <= endRow; ++i){
				 CeRowIndex row = new CeRowIndex(file);
				 row.fromStream();
				 if(row.getRowState() == CeRowIndex.SYNCHED){
					 row.setRowState(CeRowIndex.DELETED);
					 ++totalRowsDeleted;
				 }
				 row.toStream(cs); 
			 }
			 cs.flush();
			 file.seek(tmpRowOffSet);
			 file.write(cs.toByteArray());
			 header.incrementDeletedPartsCount(totalRowsDeleted);
			 //first undeleted part no to be modified 
			 if(header.getDeletedPartsCount() == cacheTable.getTableBlockSize()){
				 header.setFirstUndeletedPartNo(-1);
			 } else {
				 // The first undeleted part moves only if this call deleted it. The new value
				 // skips any run of already deleted slots after endRow. For example, deleting 3..5
				 // with 6 and 7 deleted and 8 live gives 5 + 1 + 2 = 8.
				 if(firstUndeletedPart == startRow) {
					 tmpRowOffSet = header.TOTAL_ENTRY_HEADER_SIZE + (endRow) * CeRowIndex.ROW_INDEX_SIZE;
					 file.seek(tmpRowOffSet);
					 int offset = 0;
					 for(int i=endRow +1;i<=cacheTable.getTableBlockSize();i++){
						 CeRowIndex row = new CeRowIndex(file);
						 row.fromStream();
						 if(row.getRowState()!=CeRowIndex.DELETED)
							break; 
						 else
							 offset++;
					 }
					 header.setFirstUndeletedPartNo(endRow + 1 + offset);
				 }
			 } 
			 // The header is only marked SYNCHED after the slots and counters are updated.
			 header.updateOnDelete();
			 header.setStatus(CeEntryHeader.SYNCHED);
			 // syncing the file
				if(cacheTable.syncAfterEachUpdate())
					file.getFD().sync();
			 return totalRowsDeleted;
		 } catch (IOException e) {
			 throw new PelvibexException(CeEntry.class, "UNABLE_TO_DELETE_RANGE", "entry_name_underlying_cause", entryName, e.getMessage(), e);
		 }
		 finally{
			 CacheImpl.recycleStream(cs);
		 }

	 }

    /**
     * Read N rows starting from row identified by <code>startRowIdx</code>. The number of rows is
     * specified by <code>numRows</code>.
     *
     * @return ArrayList of data, or of Vector when the user status is needed
     * @param startRowIdx identifier for of the first row to be read
     * @param numRows number of rows to be read
     * @param readLimit maximum upper limit on number of bytes to be read
     * @param userStatusNeeded if <code>true</code> then the data and User status both will be
     * returned in the Vector. <code>false</code> then only Data will be returned.
     * @exception PelvibexException if can not read rows
     */
    private synchronized ArrayList readRows(long startRowIdx, int numRows, int readLimit, boolean userStatusNeeded) throws PelvibexException {
        if (!open) throw new PelvibexException(CeEntry.class, "FILE_CLOSED", "entry_name", entryName);
        // Row numbering is 1-based here, as in insert.
        if (startRowIdx < 1 || startRowIdx > cacheTable.getTableBlockSize())
            throw new PelvibexException(CeEntry.class, "INVALID_ROW_INDEX", "_in_file_", entryName, new Long(startRowIdx));
        try {
            ArrayList retArr = new ArrayList();
            // for all Row indexes read in this iteration
            long tmpFileOffset = header.TOTAL_ENTRY_HEADER_SIZE + (startRowIdx - 1) * CeRowIndex.ROW_INDEX_SIZE;
            file.seek(tmpFileOffset);
            ArrayList listOfRowIdx = new ArrayList();
            int tmpCompressedSize = 0;
            // Stops at the first row whose header plus data would push the total past readLimit,
            // so later smaller rows are not read. If the first row alone exceeds the limit, the
            // list is empty.
            for (int i = 0; i < numRows; ++i) {
                CeRowIndex tmpRowIdx = new CeRowIndex(file);
                tmpRowIdx.fromStream();
                // Lengths are summed even for EMPTY or DELETED slots, and those still occupy a
                // position in the result.
                tmpCompressedSize += CeRow.ROW_HEADER_LENGTH + tmpRowIdx.getRowLength();
                if (tmpCompressedSize > readLimit) {    //can not read this
                    tmpCompressedSize -= CeRow.ROW_HEADER_LENGTH + tmpRowIdx.getRowLength();
                    break;
                }
                listOfRowIdx.add(tmpRowIdx);
            }
            if (tmpCompressedSize <= 0) return retArr;
            final byte[] outBytes = new byte[tmpCompressedSize];
            CeRowIndex tmpIndex = ((CeRowIndex) listOfRowIdx.get(0));
            // One bulk read from the first row's offset. This assumes the rows follow each other
            // in the file: each row is a ROW_HEADER_LENGTH header followed by its data.
            file.seek(tmpIndex.getRowOffset());
            file.read(outBytes, 0, outBytes.length);
            int readOffset=0;
            //Parsing and updating the status along with Data array
			for (int i = 0; i < listOfRowIdx.size(); ++i) {
				Byte userStatusByte = null;
				if(userStatusNeeded){
					// Row i's header starts at i * ROW_HEADER_LENGTH + the lengths of the earlier
					// rows, and the user status is its third byte. With lengths 10 and 20, the
					// second header starts at ROW_HEADER_LENGTH + 10.
					byte userStatus = outBytes[i * CeRow.ROW_HEADER_LENGTH + readOffset + 2];
					userStatusByte = new Byte(userStatus);
				}
				CeRowIndex index = ((CeRowIndex) listOfRowIdx.get(i));
				byte[] data = new byte[index.getRowLength()];		                
				// Data starts one header length after its own header. For the second row in the
				// example above, that is 2 * ROW_HEADER_LENGTH + 10.
				System.arraycopy(outBytes,
						CeRow.ROW_HEADER_LENGTH * (i + 1) + readOffset, data, 0, index
								.getRowLength());

				Object o = null;
				Vector recordWithStatus = null;
				if(userStatusNeeded)
					recordWithStatus = new Vector(2);

				// Deleted and empty rows are returned as exception objects in their position
				// instead of being thrown, so the other rows are still delivered.
				if (index.getRowState() == CeRowIndex.DELETED) {
					o = new PelvibexException(CeEntry.class,
							"ROW_DELETED", "_in_file_", entryName, new Long(
									startRowIdx + i));

				} else if (index.getRowState() == CeRowIndex.EMPTY) {
					o = new PelvibexException(CeEntry.class,
							"EMPTY_ROW", "_in_file_", entryName, new Long(
									startRowIdx + i));
				} else
					o = data;

				if (userStatusNeeded) {
					recordWithStatus.addElement(userStatusByte);
					recordWithStatus.addElement(o);
					retArr.add(recordWithStatus);
				} else
					retArr.add(o);

				readOffset += index.getRowLength();
			}
               
            
            return retArr;
        } catch (IOException e) {
            throw new PelvibexException(CeEntry.class, "READ_FAILURE", "_in_file_underlying_cause", entryName, new Long(startRowIdx), e.getMessage(), e);
        }
    }

    private void writeData(byte[] data,int offset,int length) throws IOException {
        file.write(data,offset,length);
    }

    private void loadHeader(byte[] initialData) throws PelvibexException {
        if (!open) throw new PelvibexException(CeEntry.class, "FILE_CLOSED", "entry_name", entryName);
        try {
            // A file shorter than a full header is treated as a new entry and initialized from
            // initialData. Otherwise the stored header is read.
            if (file.length() >= header.TOTAL_ENTRY_HEADER_SIZE)
                header.fromStream();
            else
                header.initialize(initialData);
        } catch (IOException e) {
            throw new PelvibexException(CeEntry.class, "UNABLE_TO_LOAD_ENTRY_HEADER", "entry_name_underlying_cause", entryName, e.getMessage(), e);
        }


    }
}
