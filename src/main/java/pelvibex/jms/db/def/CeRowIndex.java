/*
 * Reads and writes the 13-byte slot that points at one row: a state byte, the row's long file
 * offset and its int length. fromStream reads at the file's current position through a pooled
 * buffer shared by all instances and advances the pointer by 13, so consecutive calls walk
 * consecutive slots. toStream only appends the same three fields to a caller's stream, and the
 * caller writes them to the file.
 */
package pelvibex.jms.db.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.CacheErrorCodes;
import pelvibex.jms.db.def.util.ByteArrayDataInputStream;
import pelvibex.jms.db.def.util.ByteArrayFactory;
import pelvibex.jms.db.def.util.CacheOutputStream;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 *
 * Index above each row in the persistent cache.
 */

class CeRowIndex implements CacheErrorCodes{

    /**
     * 1 state byte + 8 offset bytes + 4 length bytes.
     */
    static final int ROW_INDEX_SIZE = 13;

    static final byte EMPTY=0;
    static final byte WRITING=1;
    static final byte SYNCHED=2;
    static final byte DELETED=4;
    /**
     * Pool of 13-byte read buffers shared by every instance; fromStream always returns the buffer
     * in its finally block.
     */
    private static ByteArrayFactory factory;
    static{
        factory = new  ByteArrayFactory(ROW_INDEX_SIZE);
    }

    private byte rowState;
    private long rowOffset;
    private int rowLength;
    private RandomAccessFile file;

    /**
     * Offset -1 and length 0 match an empty slot as laid out by CeEntryHeader.initialize.
     */
    CeRowIndex(RandomAccessFile raf){
        rowOffset=-1;
        rowLength=0;
        this.file=raf;
    }

    /**
     * rowLength keeps Java's default 0 until setRowLength is called.
     */
    CeRowIndex(RandomAccessFile raf,long offset,byte rowState){
        file =raf;
        this.rowOffset = offset;
        this.rowState = rowState;
    }

    /**
     *
     * @return long
     */
    long getRowOffset(){
        return rowOffset;
    }

    /**
     *
     * @return byte
     */
    byte getRowState(){
        return rowState;
    }

    /**
     *
     * @return int
     */
    int getRowLength(){
        return rowLength;
    }

    /**
     *
     * @param rowOffset
     */
    void setRowOffset(long rowOffset){
        this.rowOffset=rowOffset;
    }

    /**
     *
     * @param rowState
     */
    void setRowState(byte rowState){
        this.rowState=rowState;
    }

    /**
     *
     * @param length
     */
    void setRowLength(int length){
        rowLength=length;
    }

    /**
     *
     * @param bos
     */
    void toStream(CacheOutputStream bos)throws PelvibexException{
        try {
            bos.write(rowState);
            bos.writeLong(rowOffset);
            bos.writeInt(rowLength);
            bos.flush();
        }catch (IOException e) {
            throw new PelvibexException(CeRowIndex.class,"UNABLE_TO_DUMP_ROW_INDEX","underlying_cause",e.getMessage(),e);
        }
    }

    void fromStream()throws PelvibexException{
        ByteArrayDataInputStream bis = null;
        try
        {
            bis = (ByteArrayDataInputStream)factory.getInstance();
            bis.reset();
            byte[] out = bis.getBuffer();
            // The buffer is filled straight from the file, and the reads below parse it in the
            // order toStream writes.
            file.read(out,0,ROW_INDEX_SIZE);
            rowState = bis.readByte();
            rowOffset = bis.readLong();
            rowLength = bis.readInt();
        }
        catch(IOException e)
        {
            throw new PelvibexException(CeRowIndex.class,"UNABLE_TO_LOAD_ROW_INDEX","underlying_cause",e.getMessage(),e);
        }
        finally
        {
            factory.put(bis);
        }
    }

}
