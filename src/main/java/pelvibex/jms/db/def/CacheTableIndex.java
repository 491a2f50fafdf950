/*
 * Keeps one table's index record in a master file: a status byte, then the table name as written
 * by writeUTF with its two-byte length prefix. toStream writes the record at the file's current
 * position, and fromStream reads one and remembers where it began as offset. delete later seeks
 * back to that offset to rewrite the status byte in place, so a record must be read or given an
 * offset first.
 */
package pelvibex.jms.db.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.CacheErrorCodes;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public class CacheTableIndex implements CacheErrorCodes {

    /**
     * Status values stored as the first byte of each record.
     */
    static final byte SYNCED = (byte) 0x00;
    static final byte ADDING_THIS_TABLE = (byte) 0x01;
    static final byte DELETING_THIS_TABLE = (byte) 0x02;
    static final byte DELETED = (byte) 0x04;
    private byte status;

    private String tableName;

    /**
     * Stays -1 until fromStream or the four-argument constructor sets it.
     */
    private long offset = -1;

    private RandomAccessFile file;

    CacheTableIndex(RandomAccessFile file) {
        this.file = file;
    }


    CacheTableIndex(RandomAccessFile file, String tableName) {
        this.file = file;
        this.tableName = tableName;
    }

    CacheTableIndex(RandomAccessFile file, String tableName, byte status, long offset) {
        this.file = file;
        this.tableName = tableName;
        this.status = status;
        this.offset = offset;
    }

    byte getStatus() {
        return status;
    }

    long getOffset() {
        return offset;
    }

    boolean isValid() {
        return this.status==SYNCED && offset>0;
    } //if the offset is -1, It implies that it has not yet been initialized. The corresponding table is not valid

    String getTableName() {
        return tableName;
    }

    int getLength() {
        try {
            // One status byte, plus the encoded name, plus the two-byte length prefix from
            // writeUTF; for example, "orders" gives 1 + 6 + 2 = 9.
            return 1 + tableName.getBytes("UTF-8").length + 2;
        } catch (UnsupportedEncodingException e) {
            // Falls back to the character count if the encoding is unavailable.
            return 1 + tableName.length() + 2;
        }
    }

    void setOffset(long offset) {
        this.offset = offset;
    }

    void setStatus(byte status) {
        this.status = status;
    }

    void setMasterFile(RandomAccessFile file) {
        this.file = file;
    }

    void toStream() throws PelvibexException {
        try {
            file.writeByte(status);
            file.writeUTF(tableName);
        } catch (IOException e) {
            throw new PelvibexException(CacheTableIndex.class, "UNABLE_T0_DUMP_TABLE_INDEX", "_Table_name_", tableName, e.getMessage(), e);
        }
    }

    //The offset is taken from the current file position before the index is read
    void fromStream() throws PelvibexException {
        try {
            offset = file.getFilePointer();
            status = file.readByte();
            tableName = file.readUTF();
        } catch (IOException e) {
            throw new PelvibexException(CacheTableIndex.class, "UNABLE_T0_LOAD_TABLE_INDEX", "_Table_name_", tableName, e.getMessage(), e);
        }
    }

    void delete() throws PelvibexException {
        try {
            // With offset still -1, seek throws IOException, which becomes a PelvibexException.
            // Only the status byte is overwritten, and the name bytes stay unchanged.
            file.seek(offset);
            file.writeByte(DELETING_THIS_TABLE);
            status = DELETING_THIS_TABLE;
        } catch (IOException e) {
            throw new PelvibexException(CacheTableIndex.class, "UNABLE_TO_DELETE_TABLE_INDEX", "_Table_name_", tableName, e.getMessage(), e);
        }
    }


}
