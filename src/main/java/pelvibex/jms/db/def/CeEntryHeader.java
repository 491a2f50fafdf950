/*
 * Reads, writes and repairs the header at the start of an entry file. The header holds a status
 * byte, the total part count, and the part, index and length of an in-place replacement in
 * progress. It also holds a scratch area with the bytes that replacement overwrites, the deleted
 * part count and the first undeleted part number, followed by one 13-byte CeRowIndex slot per
 * block. Callers set a transitional status, do their work, then set SYNCHED. fromStream reloads
 * the header and, when the status is not SYNCHED, syncEntry completes or rolls back the
 * interrupted step from the saved replacement info, the scratch area and the row indexes.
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

/**
 *
 * Header of each of the entry file
 */
public class CeEntryHeader implements CacheErrorCodes{

    /**
     * Fixed byte offsets inside the header: status at 0, totalParts as an int at 1, and the three
     * replacement ints (part, index, length) at 5 to 16. The scratch area starts at 17, and its
     * size sets where the remaining fields go.
     */
    private final static long STATUS_OFFSET = 0;
    private final static long TOTAL_PARTS_OFFSET = 1;
    private final static long REPLACEMENT_INFO_OFFSET = 5;
    private final static long OFFSET_9 = 9;
    private final static long OFFSET_13 = 13;
    private final static long SCRATCH_AREA_OFFSET = 17;

    /**
     * Entry status values stored in the header's first byte; syncEntry acts on WRITING_NEW_PART,
     * both REPLACING states and DELETING_PARTS, and leaves any other non-SYNCHED value unchanged.
     */
    static final byte SYNCHED = 0;
    static final byte NEW = 1;
    static final byte WRITING_NEW_PART = 2;
    static final byte REPLACING_PART_WRITING_HEADER = 4;
    static final byte REPLACING_PART_WRITING_DATA = 8;
    static final byte DELETED = 16;
    static final byte DELETING_PARTS = 17;

    /**
     * 25 is the 17 fixed bytes plus the two 4-byte counters, which is the header size when the
     * scratch area is empty.
     */
    static final int ENTRY_HEADER_SIZE = 25;

    private RandomAccessFile file;
    /**
     * 1-based number of the first part not deleted; syncDeletingParts sets -1 when every part of
     * the block is deleted.
     */
    private int firstUndeletedPartNo;
    private int deletedPartsCount;
    private int totalParts;
    /**
     * File offsets of the two trailing counters, which follow the variable-length scratch area.
     */
    private long deletedCountOffset;
    private long firstUndeletedOffset;
    /**
     * In-memory copy of the bytes saved before an in-place replacement; copyOriginalData fills and
     * persists it, and syncEntry writes it back into the row.
     */
    private byte[] scratchArea;
    private int currentPartNo;
    private int currentIndex;
    private int currentLength;
    private byte status;
    private CeEntry entry;
    private ByteArrayFactory bufferFactory;
    /**
     * Byte length of the whole fixed header, so row index slot N starts at TOTAL_ENTRY_HEADER_SIZE
     * + 13 * (N - 1).
     */
    int TOTAL_ENTRY_HEADER_SIZE;
    private IPelvibexLogger logger;
    /**
     * Number of row index slots initialize lays out after the header.
     */
    private int blockSize;
    /**
     * Constructs a CeEntryHeader
     *
     */
    public CeEntryHeader(CeEntry entry,RandomAccessFile file,int blockSize,int replacePartSize,IPelvibexLogger logger){
        this.logger = logger;
        this.firstUndeletedPartNo=1;
        this.currentPartNo=this.totalParts=0;
        this.currentIndex=-1;
        this.entry=entry;
        bufferFactory = this.entry.cacheTable.cacheImpl.m_entryHeaderFactory;
        this.file=file;
        this.blockSize = blockSize;
        this.firstUndeletedPartNo = 1;
        this.scratchArea = new byte[replacePartSize];
        // Example: replacePartSize 100 gives deletedCountOffset 117, firstUndeletedOffset 121 and
        // TOTAL_ENTRY_HEADER_SIZE 125.
        deletedCountOffset = SCRATCH_AREA_OFFSET+replacePartSize;
        firstUndeletedOffset = deletedCountOffset+4;
        TOTAL_ENTRY_HEADER_SIZE = (int)firstUndeletedOffset+4;
    }

    int getDeletedPartsCount(){
        return deletedPartsCount;
    }

    int getFirstUndeletedPartNo(){
        return firstUndeletedPartNo;
    }

    byte getState(){
        return status;
    }

    int getTotalParts(){
        return totalParts;
    }

    /**
     * The file is written before the field, so an IOException leaves the in-memory status at its
     * old value.
     */
    void setStatus(byte state) throws PelvibexException{
        try{
            file.seek(STATUS_OFFSET);
            file.writeByte(state);
            this.status = state;
        }catch(IOException e){
            throw new PelvibexException(CeEntryHeader.class,"UNABLE_TO_SET_ENTRY_STATUS","entry_name",entry.getFileName(),e.getMessage(),e);
        }
    }

    /**
     * Records which bytes an in-place replacement will touch, as three ints at offset 5, so that
     * syncEntry can restore them after a failure. Call this before copyOriginalData and before the
     * row data is overwritten.
     */
    void setCurrentPartAndIndexForReplacement(int part,int index,int length) throws PelvibexException{
        this.currentPartNo = part;
        this.currentIndex = index;
        this.currentLength = length;
        CacheOutputStream bos = CacheImpl.getOutputStream();
        try{
            bos.reset();
            bos.writeInt(part);
            bos.writeInt(index);
            bos.writeInt(length);
            bos.flush();
            file.seek(REPLACEMENT_INFO_OFFSET);
            file.write(bos.toByteArray());
        }catch(IOException e){
            throw new PelvibexException(CeEntryHeader.class,"UNABLE_TO_UPDATE_ENTRY_HEADER","entry_name",entry.getFileName(),e.getMessage(),e);
        }
        finally{
            CacheImpl.recycleStream(bos);
        }
    }

    void setFirstUndeletedPartNo(int partNo){
        this.firstUndeletedPartNo = partNo;
    }


    /**
     * It writes the initial blank header to file
     *
     * @throws PelvibexException
     */
    void initialize(byte data[])throws PelvibexException{
        CacheOutputStream bos=null;
        try{
            // With null data a blank header is built in the field order fromStream reads back.
            // Otherwise the given bytes are written at offset 0 as they are.
            if(data==null){
                bos = CacheImpl.getOutputStream();
                bos.reset();
                bos.write(0);
                bos.writeInt(totalParts);
                bos.writeInt(currentPartNo);
                bos.writeInt(currentIndex);
                bos.writeInt(currentLength);
                bos.write(scratchArea);
                bos.writeInt(deletedPartsCount);
                bos.writeInt(firstUndeletedPartNo);
                // Each slot is 13 bytes: state EMPTY (0), offset -1 and length 0, the same values
                // as a freshly built CeRowIndex.
                for(int i=0;i<blockSize;i++){
                    bos.write(0);
                    bos.writeLong(-1);
                    bos.writeInt(0);
                }
                data = bos.toByteArray();
            }
            file.seek(STATUS_OFFSET);
            file.write(data);
        }catch(IOException e){
            // The file handle is released through the handle manager before the failure is
            // reported.
            entry.getOwningTable().cacheImpl.m_FileHandleManager.closeEntryFile(file);
            throw new PelvibexException(CeEntryHeader.class,"UNABLE_TO_INITIALIZE_ENTRY_HEADER","entry_name",entry.getFileName(),e.getMessage(),e);
        }
        finally{
            CacheImpl.recycleStream(bos);
        }
    }

    /**
     *
     * @throws PelvibexException
     */
    void fromStream()throws PelvibexException{
        ByteArrayDataInputStream bis=null;
        try{
            bis = (ByteArrayDataInputStream)bufferFactory.getInstance();
            bis.reset();
            byte[] out = bis.getBuffer();
            file.seek(STATUS_OFFSET);
            // The pooled buffer must hold at least TOTAL_ENTRY_HEADER_SIZE bytes; the reads below
            // take fields in the same order initialize writes them.
            file.read(out,0,TOTAL_ENTRY_HEADER_SIZE);
            status = bis.readByte();
            totalParts = bis.readInt();
            currentPartNo = bis.readInt();
            currentIndex = bis.readInt();
            currentLength = bis.readInt();
            bis.read(scratchArea);
            deletedPartsCount = bis.readInt();
            firstUndeletedPartNo = bis.readInt();
            // A non-SYNCHED status means an operation was interrupted, so recovery runs while the
            // header is loaded.
            if(status!=SYNCHED)
                syncEntry();
        }catch(IOException e){
            throw new PelvibexException(CeEntryHeader.class,"UNABLE_TO_LOAD_ENTRY_HEADER","entry_name",entry.getFileName(),e.getMessage(),e);
        }
        finally{
            bufferFactory.put(bis);
        }
    }


    /**
     * Increments the total parts count and writes it to file.
     *
     */
    void incrementTotalParts()throws PelvibexException{
        // Reaching the table block size is only logged; the count is still incremented and
        // written.
        if(totalParts>= entry.cacheTable.getTableBlockSize()){
            logger.error(CeEntryHeader.class,"error.CeEntryHeader.incrementTotalParts.toBeFilled0");
            logger.error(CeEntryHeader.class,"error.CeEntryHeader.incrementTotalParts.toBeFilled1",entry.cacheTable.getTableName(),entry.getFileName(),new Long(totalParts),new Long(deletedPartsCount),new Long(firstUndeletedPartNo));
        }
        try{
            // The pre-increment writes the new count to the file and to the field in one step.
            file.seek(TOTAL_PARTS_OFFSET);
            file.writeInt(++totalParts);
        }catch(IOException e){
            throw new PelvibexException(CeEntryHeader.class,"UNABLE_TO_UPDATE_ENTRY_HEADER","entry_name",entry.getFileName(),e.getMessage(),e);
        }
    }

    /**
     *
     * @throws PelvibexException
     */
    void decrementTotalParts() throws PelvibexException{
        try{
            file.seek(TOTAL_PARTS_OFFSET);
            file.writeInt(--totalParts);
        }catch(IOException e){
            throw new PelvibexException(CeEntryHeader.class,"UNABLE_TO_UPDATE_ENTRY_HEADER","entry_name",entry.getFileName(),e.getMessage(),e);
        }
    }

    /**
     *
     * @throws PelvibexException
     */
    void updateOnDelete() throws PelvibexException{
        // Counts above the table block size are treated as corruption, and nothing is written.
        if(deletedPartsCount>entry.cacheTable.getTableBlockSize() || firstUndeletedPartNo> entry.cacheTable.getTableBlockSize()){
             throw new PelvibexException(CeEntryHeader.class,"DATABASE_CORRUPTION",
                                         "_Table_Name_Header",entry.cacheTable.getTableName(),
                                          entry.getFileName(),totalParts,deletedPartsCount,
                                          firstUndeletedPartNo);
        }
        try{
            // Both counters are adjacent ints, so one seek writes deletedPartsCount and then
            // firstUndeletedPartNo.
            file.seek(deletedCountOffset);
            file.writeInt(deletedPartsCount);
            file.writeInt(firstUndeletedPartNo);
        }catch(IOException e){
            throw new PelvibexException(CeEntryHeader.class,"UNABLE_TO_UPDATE_ENTRY_HEADER","entry_name",entry.getFileName(),e.getMessage(),e);
        }
    }

    /**
     * Adds row index for new row/part
     * @param offset
     * @param rowLength
     * @throws PelvibexException
     */
    void updateRowIndex(long offset, int rowLength) throws PelvibexException{
        // Writes a 13-byte WRITING slot at the current file pointer, so the caller must first seek
        // to the slot of the new part.
        CacheOutputStream bos = null;
        try{
            bos = CacheImpl.getOutputStream();
            bos.reset();
            CeRowIndex rowIndex = new CeRowIndex(file,offset,CeRowIndex.WRITING);
            rowIndex.setRowLength(rowLength);
            rowIndex.toStream(bos);
            file.write(bos.toByteArray());
        }catch(IOException e){
            throw new PelvibexException(CeEntryHeader.class,"UNABLE_TO_UPDATE_ENTRY_HEADER","entry_name",entry.getFileName(),e.getMessage(),e);
        }
        finally{
            CacheImpl.recycleStream(bos);
        }
    }

    /**
     *
     * @param partNo
     * @param index
     * @param length
     * @throws PelvibexException
     */
    long copyOriginalData(int partNo, int index, int length)throws PelvibexException{
        try{
            // Example: TOTAL_ENTRY_HEADER_SIZE 125 and partNo 3 give slot offset 125 + 13 * 2 =
            // 151.
            long partOffset = TOTAL_ENTRY_HEADER_SIZE+(OFFSET_13*(partNo-1));
            file.seek(partOffset);
            CeRowIndex rowIndex = new CeRowIndex(file);
            rowIndex.fromStream();
            // The range index to index+length must lie inside a live row; deleted or empty rows
            // and overlong ranges are refused before anything is copied.
            if(rowIndex.getRowState() == CeRowIndex.DELETED)
                throw new PelvibexException(CeEntryHeader.class,"ROW_DELETED","_partNo_",new Long(partNo));
            else if(rowIndex.getRowState() == CeRowIndex.EMPTY)
                throw new PelvibexException(CeEntryHeader.class,"EMPTY_ROW","_partNo_",new Long(partNo));
            else if(rowIndex.getRowLength()<length+index)
                throw new PelvibexException(CeEntryHeader.class,"REPLACE_NOT_POSSIBLE","_partNo_",new Long(partNo));
            // Data starts after the 7-byte row header. For example, row offset 4000 and index 10
            // give 4017, which is returned as the place the replacement bytes go.
            partOffset = rowIndex.getRowOffset()+CeRow.ROW_HEADER_LENGTH+index;
            file.seek(partOffset);
            // The old bytes are saved to the scratch area in memory and in the file, so length
            // must not exceed the scratch area size.
            file.read(scratchArea,0,length);
            file.seek(SCRATCH_AREA_OFFSET);
            file.write(scratchArea,0,length);
            return partOffset;
        }catch(IOException e){
            throw new PelvibexException(CeEntryHeader.class,"UNABLE_TO_COPY_INTO_SCRATCH_AREA","_while_replacing_in_part_",new Long(partNo),e.getMessage(),e);
        }
    }

    /**
     *
     * @param value
     */
    void incrementDeletedPartsCount(int value){
        deletedPartsCount+=value;
    }

    /**
     *
     * @throws IOException
     */
    void syncEntry()throws IOException,PelvibexException{

        // Recovery dispatcher; each handled case ends with the status set to SYNCHED, except a
        // syncDeletingParts early return on an inconsistent count.
        if(status == SYNCHED)
            return;
        switch(status){
            case WRITING_NEW_PART:
                syncNewPart();
                break;
            // Only the header was being updated and the row data is untouched, so clearing the
            // status is enough.
            case REPLACING_PART_WRITING_HEADER:
                setStatus(CeEntryHeader.SYNCHED);
                break;
            case REPLACING_PART_WRITING_DATA:
                // The saved scratch bytes are copied back over the row at the recorded index,
                // which restores the data to its state before the replacement.
                long partOffset = TOTAL_ENTRY_HEADER_SIZE+(CeRowIndex.ROW_INDEX_SIZE*(currentPartNo-1));
                file.seek(partOffset);
                CeRowIndex rowIndex = new CeRowIndex(file);
                rowIndex.fromStream();
                partOffset = rowIndex.getRowOffset()+currentIndex+CeRow.ROW_HEADER_LENGTH;
                file.seek(partOffset);
                file.write(scratchArea,0,currentLength); //store the replaced data.

                if(currentIndex == 0){
                    // first data byte changed, so the checksum byte of the row header is rewritten
                    byte checkSum = (byte)(133+scratchArea[0]);
                    file.seek(partOffset-CeRow.ROW_HEADER_LENGTH+1);
                    file.writeByte(checkSum);
                }
                setStatus(SYNCHED);
                break;
            // Deletion was interrupted, so the deleted count and first undeleted part are
            // recomputed from the row indexes.
            case DELETING_PARTS:
                syncDeletingParts();
                break;
        }
    }

    /**
     * Logs the scratch area at trace level, 20 byte values per line, with any remainder on a final
     * line.
     */
    void printScratchArea(){
        int i=0;
        StringBuffer sb = new StringBuffer();
        for(int j=0;j<scratchArea.length;j++){
            sb.append(" ").append(scratchArea[j]);
            i++;
            if(i==20){
                logger.trace(sb.toString());
                i=0;
                sb = new StringBuffer();
            }
        }

        if(i!=0)
            logger.trace(sb.toString());
    }

    /**
     * Prints the counters to standard output, not to the logger.
     */
    void print(){
        System.out.println("*************************************");
        System.out.println("Total Parts :: "+getTotalParts());
        System.out.println("First Undeleted Part:: "+getFirstUndeletedPartNo());
        System.out.println("Total deleted parts "+getDeletedPartsCount());
        System.out.println("*************************************");
    }

    void printState(){
        logger.error(CeEntryHeader.class,"State Info ->  Table Name "+entry.cacheTable.getTableName()+", Entry Name "+entry.getFileName()+", Total parts "+totalParts+", Deleted parts "+deletedPartsCount+", First undeleted part No "+firstUndeletedPartNo);
    }

    /**
     * Reads the slot at the current file pointer and moves the pointer 13 bytes on, so repeated
     * calls walk consecutive slots.
     */
    private int rowState() throws PelvibexException{
        CeRowIndex rowIndex = new CeRowIndex(file);
        rowIndex.fromStream();
        return rowIndex.getRowState();
    }

    /**
     * Counts DELETED slots for parts startPart to endPart inclusive, reading sequentially from the
     * current file position. While flag is true, the first SYNCHED part found becomes
     * firstUndeletedPartNo; if none is found the field keeps its old value.
     */
    private int countDeletedParts(int startPart, int endPart,boolean flag)throws PelvibexException{
        int count=0;
        int part=startPart;
        int rowState=-1;
        while(part<=endPart){
            rowState = rowState();
            if(rowState == CeRowIndex.DELETED)
                count++;
            else if(flag && rowState == CeRowIndex.SYNCHED){
                firstUndeletedPartNo = part;
                flag = false;
            }
            part++;
        }
        return count;
    }

    /**
     * Checks the slot of the last counted part, for example slot 4 at 125 + 3 * 13 = 164 when
     * totalParts is 4, or slot 1 when totalParts is 0. An EMPTY slot drops the count unless the
     * table's last row index is this part's global number, (fileNumber - 1) * block size +
     * totalParts - 1.
     */
    private void syncNewPart() throws IOException,PelvibexException{
        long partToCheck = TOTAL_ENTRY_HEADER_SIZE;
        if(totalParts>0)
            partToCheck += (totalParts-1)*CeRowIndex.ROW_INDEX_SIZE;
        file.seek(partToCheck);
        CeRowIndex rowIndex = new CeRowIndex(file);
        rowIndex.fromStream();
        if(rowIndex.getRowState() == CeRowIndex.EMPTY){
            //if it is not the last row-index, then reduce the total rows when synching
            if(!(entry.getOwningTable().getLastRowIndex() == (entry.getFileNumber()-1)*entry.getOwningTable().getTableBlockSize()+totalParts-1))
                decrementTotalParts();
            setStatus(SYNCHED);
        }else if(rowIndex.getRowState() == CeRowIndex.WRITING){
            // Offset -1 with length 0 means the slot was never filled, so the part is simply
            // uncounted.
            if(rowIndex.getRowLength() == 0 && rowIndex.getRowOffset()==-1){
                decrementTotalParts();
                setStatus(SYNCHED);
                return;
            }
            long offset = rowIndex.getRowOffset();
            // If the row bytes were fully written and pass readAndVerifyData, only the slot state
            // byte is changed to SYNCHED and the write is kept.
            if(offset<file.length()){
                file.seek(offset);
                CeRow testRow = new CeRow(file,entry);
                if(testRow.readAndVerifyData()){
                    file.seek(partToCheck);
                    file.write(CeRowIndex.SYNCHED);
                    setStatus(SYNCHED);
                    logger.info(CeEntryHeader.class,"info.CeEntryHeader.syncWriteFailure.toBeFilled2");
                    logger.info(CeEntryHeader.class,"info.CeEntryHeader.syncWriteFailure.toBeFilled3");
                    logger.info(CeEntryHeader.class,"info.CeEntryHeader.syncWriteFailure.toBeFilled4",entry.cacheTable.getTableName());
                    logger.info(CeEntryHeader.class,"info.CeEntryHeader.syncWriteFailure.toBeFilled5",entry.getFileName());
                    logger.info(CeEntryHeader.class,"info.CeEntryHeader.syncWriteFailure.toBeFilled6",rowIndex);
                    return;
                }
            }
            // Otherwise the partial write is discarded: the slot is reset to EMPTY, -1, 0 and the
            // count is dropped.
            CacheOutputStream bos = CacheImpl.getOutputStream();
            bos.reset();
            try{
                decrementTotalParts();
                rowIndex.setRowState(CeRowIndex.EMPTY);
                rowIndex.setRowLength(0);
                rowIndex.setRowOffset(-1);
                rowIndex.toStream(bos);
                file.seek(partToCheck);
                file.write(bos.toByteArray());
                setStatus(SYNCHED);
                logger.info(CeEntryHeader.class,"info.CeEntryHeader.syncWriteFailure.toBeFilled7");
                logger.info(CeEntryHeader.class,"info.CeEntryHeader.syncWriteFailure.toBeFilled8");
                logger.info(CeEntryHeader.class,"info.CeEntryHeader.syncWriteFailure.toBeFilled9",entry.cacheTable.getTableName());
                logger.info(CeEntryHeader.class,"info.CeEntryHeader.syncWriteFailure.toBeFilled10",entry.getFileName());
                logger.info(CeEntryHeader.class,"info.CeEntryHeader.syncWriteFailure.toBeFilled11",rowIndex);
                // The entry's file offset is moved back to where the rejected row began, so the
                // space is reused by the next write.
                entry.setFileOffset(offset); //reset the file offset
            }
            finally{
                CacheImpl.recycleStream(bos);
            }
        }else if(rowIndex.getRowState() == CeRowIndex.SYNCHED)
            setStatus(SYNCHED);
    }
    
    /**
     * Rebuilds deletedPartsCount and firstUndeletedPartNo after an interrupted delete and writes
     * them with updateOnDelete.
     */
    private void syncDeletingParts() throws IOException,PelvibexException{
        // A first undeleted part beyond totalParts is only logged, and the status stays as it is.
        if(firstUndeletedPartNo>totalParts){
            logger.error(CeEntryHeader.class,"error.CeEntryHeader.syncDeleteFailure.toBeFilled12",new Long(entry.getFileNumber()));
            printState();
            return;
        }else if(firstUndeletedPartNo == -1){
            if(getDeletedPartsCount()!=blockSize){
                logger.error(CeEntryHeader.class,"error.CeEntryHeader.syncDeleteFailure.toBeFilled12",new Long(entry.getFileNumber()));
                printState();
            }
            setStatus(SYNCHED);
            return;
        }
        // Parts before firstUndeletedPartNo are taken as already deleted, so the count starts at
        // firstUndeletedPartNo - 1.
        boolean checkFirstUndeleted = false;
        int currentPart = firstUndeletedPartNo - 1;
        long offset = TOTAL_ENTRY_HEADER_SIZE+(OFFSET_13*(firstUndeletedPartNo-1));
        file.seek(offset);
        // If the recorded first undeleted part is itself deleted, it is counted and a new first
        // undeleted part is searched for among the later parts.
        if(rowState() == CeRowIndex.DELETED){
            checkFirstUndeleted = true;
            currentPart++;
        }
        // Example: first undeleted 3, found deleted, totalParts 5: currentPart is 3, parts 4 to 5
        // are scanned, and the count is 3 plus the deleted ones found.
        deletedPartsCount = currentPart+countDeletedParts(currentPart+1,totalParts,checkFirstUndeleted);
        // A fully deleted block is marked with -1.
        if(deletedPartsCount == entry.cacheTable.getTableBlockSize())
            firstUndeletedPartNo = -1;
        updateOnDelete();
        setStatus(SYNCHED);
    }
}
