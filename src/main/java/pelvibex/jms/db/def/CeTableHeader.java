/*
 * Keeps a table file's fixed 44-byte header in memory and mirrors it at the start of that file.
 * load parses the whole header, initialize writes a fresh one in SYNCHED state, and dump rewrites
 * it from memory and can force it to the device. The other update methods seek to one field's
 * offset and write only the fields they change, which works because the fields sit back to back in
 * a fixed order. Every disk access locks on the RandomAccessFile given through setTableFile, so
 * that must come first. Output streams are borrowed from CacheImpl and read buffers from a static
 * pool, and each is returned in a finally block.
 */
package pelvibex.jms.db.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.CacheErrorCodes;
import pelvibex.jms.db.def.util.ByteArrayDataInputStream;
import pelvibex.jms.db.def.util.ByteArrayFactory;
import pelvibex.jms.db.def.util.CacheOutputStream;
import pelvibex.jms.log.IPelvibexLogger;

import java.io.IOException;
import java.io.RandomAccessFile;

/*package*/ class CeTableHeader implements CacheErrorCodes

{
    /**
     * Byte offsets inside the header, each the previous offset plus the previous field's width:
     * state 0, current entry 1, last row 5, row count 13, first undeleted row 21, deleted count
     * 29. The partial updates below depend on these matching the field order written by initialize
     * and dump.
     */
    private static final long   STATE_OFFSET                = 0;
    private static final long   CURRENT_ENTRY_OFFSET        = STATE_OFFSET + 1; //int
    private static final long   LAST_ROW_OFFSET             = CURRENT_ENTRY_OFFSET + 4; //long
    private static final long   ROW_COUNT_OFFSET            = LAST_ROW_OFFSET + 8; //long
    private static final long   FIRST_UNDELETED_OFFSET      = ROW_COUNT_OFFSET + 8; //long
    private static final long   DELETED_COUNT_OFFSET        = FIRST_UNDELETED_OFFSET + 8; //int
    /*package*/ static final int  TOTAL_TABLE_HEADER_SIZE     = 1 + 4 + 8 + 8 + 8 + 4 + 4 + 4 + 3; //state + currentEntry + lastRow + rowCount + firstUndeletedRow + deletedEntriesCount + blockSize + scratchSize + 3 boolean flags

    /*package*/ static final byte SYNCHED                     = 0;
    /*package*/ static final byte COMPACTING                  = 1;
    /*package*/ static final byte ADDING_NEW_ENTRY            = 2;
    /*package*/ static final byte DELETING_ENTRY              = 4;
    /*package*/ static final byte DELETING_ROWS               = 8;

    /**
     * Shared pool of read buffers, each sized to the whole header (1+4+8+8+8+4+4+4+3 = 44 bytes);
     * only load uses it.
     */
    private static ByteArrayFactory         bufferFactory             = new ByteArrayFactory(TOTAL_TABLE_HEADER_SIZE);

    /**
     * Read back by load and written by setState, setStateAndCurrentEntryNumber and dump;
     * initialize always writes SYNCHED instead.
     */
    private byte              state;
    private int               currentEntryNumber = -1;
    /**
     * Minus one means no row yet, so the first updateOnInsert turns it into index 0.
     */
    private long              lastRowIndex       = -1;
    private long              numberOfUndeletedRows = 0;
    /**
     * Stays negative until the first insert or start-up adjustment moves it, and while negative
     * updateOnInsert and updateOnStart also write it.
     */
    private long              firstUndeletedRowIndex = -1;
    private int               deletedEntriesCount = 0;

    /**
     * Layout settings fixed when the table is created; they are stored after the counters and
     * restored by load.
     */
    private int scratchSize = 0;
    private int blockSize = 0;

    private boolean inPlaceReplacementAllowed = true;
    /**
     * When true, dump forces the file to the device after writing the header.
     */
    private boolean syncOnUpdate = false;
    private boolean partDeletionSupported = true;

    /**
     * Every method that touches disk synchronizes on this, and synchronizing on null throws
     * NullPointerException.
     */
    private RandomAccessFile tableFile;
    private IPelvibexLogger logger;

    public int getDeletedEntriesCount()
    {
        return deletedEntriesCount;
    }

    /*package*/ CeTableHeader(IPelvibexLogger logger)
    {
        // Default settings for a header whose real values will come from load.
        this.logger = logger;
        scratchSize = 0;
        blockSize = 0;

        inPlaceReplacementAllowed = true;
        syncOnUpdate = false;
        partDeletionSupported = true;
    }

    /*package*/ CeTableHeader(int scratchSize, int blockSize, boolean inPlaceReplacementAllowed,
                              boolean syncOnUpdate, boolean partDeletionSupported, IPelvibexLogger logger)
    {
        // Settings come from the caller for a new table, while the counters keep their empty-table
        // defaults until initialize writes them.
        this.logger = logger;
        this.scratchSize = scratchSize;
        this.blockSize = blockSize;

        this.inPlaceReplacementAllowed = inPlaceReplacementAllowed;
        this.syncOnUpdate = syncOnUpdate;
        this.partDeletionSupported = partDeletionSupported;
    }

    /*package*/ byte getState()
    {
        return state;
    }

    /*package*/ long getNumberOfUndeletedRows()
    {
        return numberOfUndeletedRows;
    }

    /*package*/ synchronized  long getLastRowIndex()
    {
        return lastRowIndex;
    }

    /*package*/ long getFirstUndeletedRowIndex()
    {
        return firstUndeletedRowIndex;
    }


    /*package*/ int getCurrentEntryNumber()
    {
        return currentEntryNumber;
    }

    /*package*/ int getScratchSize()
    {
        return scratchSize;
    }

    /*package*/ int getBlockSize()
    {
        return blockSize;
    }

    /*package*/ boolean isByPartDeletionSupported()
    {
        return partDeletionSupported;
    }

    /*package*/ boolean isInPlaceReplacementAllowed()
    {
        return inPlaceReplacementAllowed;
    }

    /*package*/ void setTableFile(RandomAccessFile tableFile)
    {
        this.tableFile = tableFile;
    }

    /*package*/ void setStateAndCurrentEntryNumber(byte state, int currentEntryNumber) throws PelvibexException {
        // The entry number sits right after the state byte at offset 1, so one seek serves both
        // writes; memory changes only after both writes return, so an IOException leaves the
        // fields as they were.
        synchronized(tableFile) {
            try
            {
                tableFile.seek(STATE_OFFSET);
                tableFile.writeByte(state);
                tableFile.writeInt(currentEntryNumber);
                this.state = state;
                this.currentEntryNumber = currentEntryNumber;
            }
            catch(IOException ie)
            {
                throw new PelvibexException(CeTableHeader.class, "UNABLE_TO_UPDATE_TABLE_HEADER",
                                           "underlying_cause", ie.getMessage(), ie);
            }
        }
    }

    /*package*/ void setState(byte state) throws PelvibexException {
        // Rewrites only the one-byte state at offset 0 and leaves the current entry number on disk
        // untouched.
        synchronized(tableFile) {
            try
            {
                tableFile.seek(STATE_OFFSET);
                tableFile.writeByte(state);
                this.state = state;
            }
            catch(IOException ie)
            {
                throw new PelvibexException(CeTableHeader.class, "UNABLE_TO_SET_TABLE_STATE",
                                           "underlying_cause", ie.getMessage(), ie);
            }
        }
    }

    /*package*/ void setNumberOfUndeletedRows(long numberOfUndeletedRows)
    {
        // Changes memory only; the value reaches disk when a later method such as updateOnDelete
        // or dump writes it.
        this.numberOfUndeletedRows = numberOfUndeletedRows;
    }

    /*package*/ void setFirstUndeletedRowIndex(long firstUndeletedRowIndex)
    {
        // Changes memory only; updateOnDelete and dump are the methods that write this field from
        // memory.
        this.firstUndeletedRowIndex = firstUndeletedRowIndex;
    }

    /*package*/ void initialize() throws PelvibexException {
        // Serializes every field in the order load reads them, with the state forced to SYNCHED,
        // then writes the bytes from offset 0 in one call.
        CacheOutputStream cos = CacheImpl.getOutputStream();

        try {
            cos.reset();

            cos.write(SYNCHED);
            cos.writeInt(currentEntryNumber);
            cos.writeLong(lastRowIndex);
            cos.writeLong(numberOfUndeletedRows);
            cos.writeLong(firstUndeletedRowIndex);
            cos.writeInt(deletedEntriesCount);
            cos.writeInt(blockSize);
            cos.writeInt(scratchSize);
            cos.writeBoolean(partDeletionSupported);
            cos.writeBoolean(inPlaceReplacementAllowed);
            cos.writeBoolean(syncOnUpdate);

            cos.flush();

            // Only the file write is locked, since building the bytes touches no shared file
            // position.
            synchronized(tableFile) {
                tableFile.seek(STATE_OFFSET);
                tableFile.write(cos.toByteArray());
            }
        }
        catch(IOException ie) {
            logger.error("Exception Occured!! Message is --> " + ie.getMessage());
            logger.debug(ie);
            throw new PelvibexException(CeTableHeader.class, "TABLE_HEADER_WRITE_FAILURE",
                                       "underlying_cause", ie.getMessage(), ie);
        }
        finally {
            // Returns the pooled stream even when the write fails.
            CacheImpl.recycleStream(cos);
        }
    }

    /*package*/ void dump() throws PelvibexException {
        // Rewrites the full header from memory, which also persists values changed only through
        // the setters.
        CacheOutputStream cos = CacheImpl.getOutputStream();

        try {
            cos.reset();

            cos.write(state);
            cos.writeInt(currentEntryNumber);
            cos.writeLong(lastRowIndex);
            cos.writeLong(numberOfUndeletedRows);
            cos.writeLong(firstUndeletedRowIndex);
            cos.writeInt(0);
            cos.writeInt(blockSize);
            cos.writeInt(scratchSize);
            cos.writeBoolean(partDeletionSupported);
            cos.writeBoolean(inPlaceReplacementAllowed);
            cos.writeBoolean(syncOnUpdate);
            cos.flush();

            synchronized(tableFile) {
                tableFile.seek(STATE_OFFSET);
                tableFile.write(cos.toByteArray());
            }

            // The sync happens only when syncOnUpdate is set, after the lock is released.
            if(syncOnUpdate)
                tableFile.getFD().sync();

        }
        catch(IOException ie) {
            logger.error("Exception Occured!! Message is --> " + ie.getMessage());
            logger.debug(ie);
            throw new PelvibexException(CeTableHeader.class, "TABLE_HEADER_WRITE_FAILURE",
                                       "underlying_cause", ie.getMessage(), ie);
        }
        finally {
            CacheImpl.recycleStream(cos);
        }
    }

    /*package*/ void load() throws PelvibexException {
        ByteArrayDataInputStream buffer = null;

        try
        {
            // The buffer is reset before use because pooled instances are reused across loads.
            buffer = (ByteArrayDataInputStream) bufferFactory.getInstance();
            buffer.reset();
            byte data[] = buffer.getBuffer();

            // The file read and the parsing stay together under the lock; fields come back in
            // write order, with blockSize before scratchSize and the flags ordered part deletion,
            // in-place replacement, sync.
            synchronized(tableFile) {
                tableFile.seek(STATE_OFFSET);
                tableFile.read(data, 0, TOTAL_TABLE_HEADER_SIZE);

                state = buffer.readByte();
                currentEntryNumber = buffer.readInt();
                lastRowIndex = buffer.readLong();
                numberOfUndeletedRows = buffer.readLong();
                firstUndeletedRowIndex = buffer.readLong();
                deletedEntriesCount = buffer.readInt();
                blockSize = buffer.readInt();
                scratchSize = buffer.readInt();
                partDeletionSupported = buffer.readBoolean();
                inPlaceReplacementAllowed = buffer.readBoolean();
                syncOnUpdate = buffer.readBoolean();
            }
        }
        catch(IOException ie)
        {
            throw new PelvibexException(CeTableHeader.class, "UNABLE_TO_LOAD_TABLE_HEADER",
                                       "underlying_cause", ie.getMessage(), ie);
        }
        finally
        {
            bufferFactory.put(buffer);
        }
    }

    /*package*/ void updateOnInsert() throws PelvibexException {
        CacheOutputStream cos = CacheImpl.getOutputStream();

        try {
            cos.reset();

            // Writes start at offset 5, where last row index, row count and first undeleted index
            // lie back to back. Memory is incremented before writing, so a fresh header (-1, 0,
            // -1) becomes (0, 1, 0) in 24 bytes, and the next insert writes only 16 bytes, (1, 2).
            cos.writeLong(++lastRowIndex);
            cos.writeLong(++numberOfUndeletedRows);
            // Written only while still negative; once set, later inserts leave it alone.
            if(firstUndeletedRowIndex < 0)
                cos.writeLong(++firstUndeletedRowIndex);
            cos.flush();

            synchronized(tableFile)
            {
                tableFile.seek(LAST_ROW_OFFSET);
                tableFile.write(cos.toByteArray());
            }
        }
        catch(IOException ie) {
            throw new PelvibexException(CeTableHeader.class, "UNABLE_TO_UPDATE_TABLE_HEADER",
                                       "underlying_cause", ie.getMessage(), ie);
        }
        finally {
            CacheImpl.recycleStream(cos);
        }
    }

    /*package*/ void updateOnStart(long totalInsertions) throws PelvibexException {
        CacheOutputStream cos = CacheImpl.getOutputStream();

        try {
            cos.reset();
            // totalInsertions may be negative. Example: last row -1, count 0, first undeleted -1
            // and 3 insertions write 2, 3 and 0 from offset 5.
            cos.writeLong(lastRowIndex + totalInsertions);
            cos.writeLong(numberOfUndeletedRows + totalInsertions);
            if(firstUndeletedRowIndex < 0)
            {
                // A negative total moves it down by one and any other total up by one; unlike the
                // two counters, memory changes here before the write, while they are updated only
                // after it succeeds.
                if(totalInsertions < 0)
                    cos.writeLong(--firstUndeletedRowIndex);
                else
                    cos.writeLong(++firstUndeletedRowIndex);
            }
            cos.flush();

            synchronized(tableFile)
            {
                tableFile.seek(LAST_ROW_OFFSET);
                tableFile.write(cos.toByteArray());
            }
            lastRowIndex += totalInsertions;
            numberOfUndeletedRows += totalInsertions;
        }
        catch(IOException ie) {
            throw new PelvibexException(CeTableHeader.class, "UNABLE_TO_UPDATE_TABLE_HEADER",
                                       "underlying_cause", ie.getMessage(), ie);
        }
        finally {
            CacheImpl.recycleStream(cos);
        }
    }

    /*package*/ void decrementRowsCount(long totalDeletions) throws PelvibexException {
        // Memory is reduced first, then only the new count is written at offset 13; for example,
        // 10 rows and 4 deletions leave 6 both in memory and on disk.
        numberOfUndeletedRows -= totalDeletions;

        CacheOutputStream cos = CacheImpl.getOutputStream();

        try {
            cos.reset();
            cos.writeLong(numberOfUndeletedRows);
            cos.flush();

            synchronized(tableFile)
            {
                tableFile.seek(ROW_COUNT_OFFSET);
                tableFile.write(cos.toByteArray());
            }
        }
        catch(IOException ie) {
            throw new PelvibexException(CeTableHeader.class, "UNABLE_TO_UPDATE_TABLE_HEADER",
                                       "underlying_cause", ie.getMessage(), ie);
        }
        finally {
            CacheImpl.recycleStream(cos);
        }

    }

    /*package*/ void updateOnDelete() throws PelvibexException {
        CacheOutputStream cos = CacheImpl.getOutputStream();

        try {
            cos.reset();
            // Persists whatever the setters last stored, count at offset 13 and first undeleted
            // index right after at 21, so callers set both before calling.
            cos.writeLong(numberOfUndeletedRows);
            cos.writeLong(firstUndeletedRowIndex);
            cos.flush();

            synchronized(tableFile)
            {
                tableFile.seek(ROW_COUNT_OFFSET);
                tableFile.write(cos.toByteArray());
            }
        }
        catch(IOException ie) {
            throw new PelvibexException(CeTableHeader.class, "UNABLE_TO_UPDATE_TABLE_HEADER",
                                       "underlying_cause", ie.getMessage(), ie);
        }
        finally {
            CacheImpl.recycleStream(cos);
        }
    }

    /*package*/ boolean syncAfterEachUpdate()
    {
        return syncOnUpdate;
    }

    /*package*/ void onEntryDelete() throws PelvibexException {
        // Memory is incremented before the int is written at offset 29.
        deletedEntriesCount ++;

        synchronized(tableFile)
        {
            try
            {
                tableFile.seek(DELETED_COUNT_OFFSET);
                tableFile.writeInt(deletedEntriesCount);
            }
            catch(IOException ie)
            {
                throw new PelvibexException(CeTableHeader.class, "UNABLE_TO_UPDATE_TABLE_HEADER",
                                           "underlying_cause", ie.getMessage(), ie);
            }
        }
    }
}
