/*
 * Writes, reads and verifies one row in an entry file. The row is a 7-byte header (marker byte
 * 0x9C, checksum byte, user status byte, int data length) followed by the data. All I/O starts at
 * the file's current position, which the caller sets. The checksum is 133 plus the first data byte
 * when the owning table allows in-place replacement, and otherwise the low byte of an Adler-32
 * over the data.
 */
package pelvibex.jms.db.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.db.CacheErrorCodes;
import pelvibex.jms.db.def.util.CacheOutputStream;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.zip.Adler32;

/**
 *
 * Primitive element represents one row.
 */
class CeRow implements CacheErrorCodes{

    /**
     * Marker, checksum and status bytes plus the 4-byte length.
     */
    static final int ROW_HEADER_LENGTH = 7;
    private static final byte ROW_MARKER = (byte)0x9C;
    private RandomAccessFile file;
    private byte checksum;
    private int rowLength;
    byte userDefinedStatus;
    private byte data[];
    private CeEntry entry;
    private Adler32 adler;

    CeRow(RandomAccessFile raf,CeEntry entry){
        file = raf;
        userDefinedStatus = 0x0;
        this.entry = entry;
        adler = new Adler32();
    }

    /**
     * Writes data into the randomaccessfile
     *
     * @param data
     * @throws PelvibexException
     */
    void writeData(byte[] data, int offset, int length) throws PelvibexException{
        // The slice is copied so that the checksum covers exactly the bytes written.
        this.data=Arrays.copyOfRange(data,offset,offset+length);
        rowLength=length;
        checksum=computeChecksum();
        CacheOutputStream bos = CacheImpl.getOutputStream();
        try{
            bos.reset();
            bos.write(ROW_MARKER);
            bos.write(checksum);
            bos.write(userDefinedStatus);
            bos.writeInt(rowLength);
            bos.write(data,offset,length);
            bos.flush();
            file.write(bos.toByteArray());
        }catch(IOException e){
            throw new PelvibexException(CeRow.class,"UNABLE_TO_WRITE_ROW","underlying_cause",e.getMessage(),e);
        }
        finally{
            CacheImpl.recycleStream(bos);
        }
    }

    /**
     *
     * @param rawRowLength
     * @param pseudoOffset
     * @param data
     * @param length
     * @throws PelvibexException
     */
    int readData(int rawRowLength,int pseudoOffset,byte[] data,int offset,int length) throws PelvibexException{
        try{
            rowLength = rawRowLength;
            /*
             *Row header can be skipped first;
             */
            file.skipBytes(ROW_HEADER_LENGTH+pseudoOffset);
            // The skip comes before this check, so on failure the file pointer has already moved
            // past the header and offset.
            if(pseudoOffset>=rawRowLength)
                throw new PelvibexException(CeRow.class,"CAN_NOT_READ_BEYOND_ROW_LENGTH");
            // Example: a 50-byte row read from pseudoOffset 20 with length 100 returns at most 30
            // bytes.
            int length2read = Math.min(length,rawRowLength-pseudoOffset);
            return file.read(data,offset,length2read);
        }catch(IOException e){
            throw new PelvibexException(CeRow.class,"UNABLE_TO_READ_ROW","underlying_cause",e.getMessage(),e);
        }
    }

    int readData(byte[] data,int offset,int length) throws PelvibexException{
        try {
            rowLength = length;
            // Header and data are read in one call; byte 2 of the header is the user status. The
            // return value excludes the 7 header bytes.
            byte bytes[] = new byte[length+ROW_HEADER_LENGTH];
            int actLength = file.read(bytes,0,length+ROW_HEADER_LENGTH);
            userDefinedStatus = bytes[2];
            System.arraycopy(bytes,ROW_HEADER_LENGTH,data,offset,length);
            return (actLength-ROW_HEADER_LENGTH);
        }
        catch (IOException e) {
            throw new PelvibexException(CeRow.class,"UNABLE_TO_READ_ROW","underlying_cause",e.getMessage(),e);
        }
    }

    boolean readAndVerifyData(){
        try{
            byte test = file.readByte();
            if(test!=ROW_MARKER)
                return false;
            checksum = file.readByte();
            file.readByte(); // user defined status, not needed here
            rowLength = file.readInt();
            // A negative length, or one reaching past the end of the file, is taken as a partial
            // write and fails verification.
            if(rowLength<0 || rowLength>file.length()-file.getFilePointer())
                return false;
            data = new byte[rowLength];
            file.read(data,0,rowLength);
            byte newComputedChecksum = computeChecksum();
            return newComputedChecksum  == checksum;
        }catch(IOException e){
            return false;
        }
    }

    /**
     * With in-place replacement only the first byte feeds the checksum, so a replacement that
     * keeps byte 0 keeps the stored checksum valid; syncEntry rewrites it when index 0 is
     * restored.
     */
    private byte computeChecksum(){
        if(entry.getOwningTable().isInPlaceReplacementAllowed())
        {
            return (byte)(133+data[0]);
        }
        else
        {
            adler.reset();
            adler.update(data);
            return (byte)adler.getValue();
        }
    }


}
