/*
 * Accumulates bytes in a growable in-memory array and writes primitives and strings high byte
 * first, in the layout DataOutput uses for them, with no checked exceptions on most writes. Each
 * write method first checks whether count plus the bytes it needs exceeds the array length. If so,
 * it copies the filled prefix into a new array sized to the larger of twice the old length and the
 * exact need. The filled bytes can then be copied out, handed to another stream or decoded to a
 * String, and reset rewinds count while keeping the capacity.
 */
package pelvibex.jms.util;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class FByteArrayObjectOutputStream extends OutputStream {

    /**
     * Backing array; only indexes below count hold written data, and the rest is spare capacity
     * that may hold stale bytes after reset.
     */
    byte buf[];
    /**
     * Number of valid bytes, which is also the index where the next write lands.
     */
    int count;

    public FByteArrayObjectOutputStream() {
        this(256);
    }
    public FByteArrayObjectOutputStream(int size) {
        super();
        buf = new byte[size];
    }
    /**
     * Returns an exact-length copy of the written bytes, so later writes or a reset do not change
     * it.
     */
    public synchronized byte[] getNewByteArray(){
        byte[] newarray = new byte[count];
        System.arraycopy(buf, 0 , newarray, 0, count);
        return newarray;
    }
    /**
     * Returns the backing array itself, which may be longer than count and is replaced by a new
     * array whenever a write grows the buffer; callers need size() to know how much of it is
     * valid.
     */
    public synchronized byte[] getReadOnlyByteArray(){
        return buf;
    }
    public synchronized void write(int oneByte) {
        int newcount = count + 1;
        if (newcount > buf.length) {
            // Example: a full 256-byte array grows to 512; a zero-size array grows to 1, because
            // doubling 0 gives 0 and the exact need wins.
            byte newbuf[] = new byte[Math.max(buf.length << 1, newcount)];
            System.arraycopy(buf, 0, newbuf, 0, count);
            buf = newbuf;
        }
        buf[count] = (byte)oneByte;
        count = newcount;
    }
    public synchronized void writeByte(int oneByte) {
        int newcount = count + 1;
        if (newcount > buf.length) {
            byte newbuf[] = new byte[Math.max(buf.length << 1, newcount)];
            System.arraycopy(buf, 0, newbuf, 0, count);
            buf = newbuf;
        }
        buf[count] = (byte)oneByte;
        count = newcount;
    }
    public synchronized void write(byte b[], int off, int len) {
        int newcount = count + len;
        if (newcount > buf.length) {
            // A bulk write larger than the doubled length sizes the array exactly: writing 1000
            // bytes into an empty 256-byte buffer gives a 1000-byte array.
            byte newbuf[] = new byte[Math.max(buf.length << 1, newcount)];
            System.arraycopy(buf, 0, newbuf, 0, count);
            buf = newbuf;
        }
        System.arraycopy(b, off, buf, count, len);
        count = newcount;
    }
    public synchronized void writeTo(OutputStream out) throws IOException{
        out.write(buf, 0, count);
    }
    public synchronized void writeTo(DataOutput out) throws IOException{
        out.write(buf,0,count);
    }
    public synchronized void reset() {
        count = 0;
    }
    /**
     * Decodes the written bytes with the platform default charset.
     */
    public String toString() {
        return new String(buf, 0 , count);
    }
    public synchronized void writeShort(int i) {

        int newCount = count + 2;
        if(newCount > buf.length){
            byte[] tempBuf = new byte[Math.max(buf.length << 1,newCount)];
            System.arraycopy(buf, 0,tempBuf,0,count);
            buf = tempBuf;
        }
        // High byte first: 0x1234 is written as 0x12 then 0x34, and bits above the lowest 16 are
        // dropped.
        buf[count++] = (byte) ((i >>> 8) & 0xFF);
        buf[count++] = (byte) ((i) & 0xFF);
    }

    public void writeBoolean(boolean v) throws IOException {
        int newCount = count + 1;

        if(newCount > buf.length){
            byte[] tempBuf = new byte[Math.max(buf.length << 1,newCount)];
            System.arraycopy(buf, 0 , tempBuf,0, count);
            buf = tempBuf;
        }
        buf[count++] = (byte)(v ? 1 : 0);
    }

    public synchronized void writeInt(int i) {
        int newCount = count + 4;
        if(newCount > buf.length){
            byte[] tempBuf = new byte[Math.max(buf.length << 1,newCount)];
            System.arraycopy(buf, 0,tempBuf,0,count);
            buf = tempBuf;
        }
        buf[count++] = (byte) ((i >>> 24) & 0xFF);
        buf[count++] = (byte) ((i >>> 16) & 0xFF);
        buf[count++] = (byte) ((i >>> 8) & 0xFF);
        buf[count++] = (byte) ((i) & 0xFF);
    }

    /**
     * Writes the IEEE 754 bit pattern, so 1.0f becomes the bytes 3F 80 00 00.
     */
    public void writeFloat(float v) {
        writeInt(Float.floatToIntBits(v));
    }

    public synchronized void writeLong(long i) {
        int newCount = count + 8;
        if(newCount > buf.length){
            byte[] tempBuf = new byte[Math.max(buf.length << 1,newCount)];
            System.arraycopy(buf, 0,tempBuf,0,count);
            buf = tempBuf;
        }
        buf[count++] = (byte) ((i >>> 56) & 0xFF);
        buf[count++] = (byte) ((i >>> 48) & 0xFF);
        buf[count++] = (byte) ((i >>> 40) & 0xFF);
        buf[count++] = (byte) ((i >>> 32) & 0xFF);
        buf[count++] = (byte) ((i >>> 24) & 0xFF);
        buf[count++] = (byte) ((i >>> 16) & 0xFF);
        buf[count++] = (byte) ((i >>> 8) & 0xFF);
        buf[count++] = (byte) ((i) & 0xFF);
    }

    public synchronized void writeUTF(String str) {
        int l = str.length();
        // The length prefix has only two bytes, so at most 65535 chars fit.
        if (l > 65535) throw new IllegalArgumentException("string too long: " + l);
        // Reserves one byte per char, matching the loop below.
        int newCount = count  + 2 + l ;
        if(newCount > buf.length){
            byte[] tempBuf = new byte[Math.max(buf.length << 1,newCount)];
            System.arraycopy(buf, 0,tempBuf,0,count);
            buf = tempBuf;
        }
        //store the length of the String in 2 bytes as in DataOutputStream.writeUTF(String)
        buf[count++] = (byte) ((l >>> 8) & 0xFF);
        buf[count++] = (byte) ((l) & 0xFF);
        for(int i=0;i<l;i++){
            char ch = str.charAt(i);
            // Only the low 8 bits of each char are kept, so the prefix equals the number of bytes
            // that follow; a char such as U+20AC is written as 0xAC.
            buf[count++] = (byte)ch;
        }
    }
    /**
     * Package-private count of valid bytes, needed alongside getReadOnlyByteArray.
     */
    int size(){
        return count;
    }

    /**
     * Decodes the written bytes with the named charset; an unknown name raises
     * UnsupportedEncodingException.
     */
    String toString(String enc) throws UnsupportedEncodingException {
        return new String(buf,0,count,enc);
    }
}
