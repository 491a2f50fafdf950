/*
 * Holds one 5-byte record in the cache table's index of entries: a state byte followed by an int
 * file number. toFile and fromFile use whatever position the RandomAccessFile has and remember it
 * as entryOffset, so the caller must seek to the record first.
 */
package pelvibex.jms.db.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.CacheErrorCodes;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 *
 * Index in the persistent cache table about state of entries.
 */
class CeEntryIndex implements CacheErrorCodes{

    static final int ENTRY_INDEX_SIZE = 5;


    /**
     * Entry state values written as the record's first byte.
     */
    static final byte SYNCHED = 0;
    static final byte COMPACTING = 1;
    static final byte ADDING_ENTRY = 2;
    static final byte DELETING_ENTRY = 4;
    static final byte DELETED = 8;

    private byte state;
    private int fileNo;
    private long entryOffset;

    CeEntryIndex(){}

    CeEntryIndex(int fileNo,byte state){
        this.state=state;
        this.fileNo=fileNo;
    }

    /**
     *
     * @return byte
     */
    byte getState(){
        return state;
    }

    /**
     *
     * @return int
     */
    int getFileNo(){
        return fileNo;
    }

    /**
     *
     * @return long
     */
    long getEntryOffset(){
        return entryOffset;
    }
    /**
     *
     * @param state
     */
    void setState(byte state){
        this.state=state;
    }


    /**
     *
     * @param raf
     * @throws PelvibexException
     */
    void toFile(RandomAccessFile raf)throws PelvibexException{
        try{
            // The position is taken before writing, so entryOffset marks the start of this record
            // for later rewrites.
            entryOffset = raf.getFilePointer();
            raf.writeByte(state);
            raf.writeInt(fileNo);
        }catch(IOException e){
            throw new PelvibexException(CeEntryIndex.class,"UNABLE_TO_DUMP_ENTRY_INDEX","_for_file_number_",new Integer(fileNo),e.getMessage(),e);
        }
    }

    /**
     *
     * @param raf
     * @throws PelvibexException
     */
    void fromFile(RandomAccessFile raf) throws PelvibexException{
        try{
            // The position is recorded before reading; the read leaves the pointer 5 bytes further
            // on.
            entryOffset = raf.getFilePointer();
            state = raf.readByte();
            fileNo = raf.readInt();
        }catch(IOException e){
            throw new PelvibexException(CeEntryIndex.class,"UNABLE_TO_LOAD_ENTRY_INDEX","_for_file_number_",new Integer(fileNo),e.getMessage(),e);
        }
    }
}
