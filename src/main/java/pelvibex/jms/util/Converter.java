/*
 * Packs and unpacks Java primitives in a byte array, most significant byte first, at a
 * caller-given offset, and turns serializable objects into bytes and back with Java serialization.
 * Each toBytes and bytesTo pair uses the same width (1 byte for byte and boolean, 2 for char and
 * short, 4 for int and float, 8 for long and double), so a value written at an offset reads back
 * from that offset. No method checks bounds; an offset too near the end throws
 * ArrayIndexOutOfBoundsException.
 */
package pelvibex.jms.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Converter
{
    private static final int SIZE = 3;

    /**
     * Trims surrounding whitespace and upper-cases, so " queue1 " becomes "QUEUE1"; null is
     * returned unchanged.
     */
    public static String toPelvibexJMSString(String name)
    {
        if (name == null)
            return name;
        name = name.trim();
        name = name.toUpperCase();
        return name;
    }

    public static void byteToBytes(byte byte_value,byte[] buf,int offset)
    {
        buf[offset]=byte_value;
    }
    public static void booleanToBytes(boolean boolean_value,byte[] buf,int offset)
    {
        // Writes 1 for true and 0 for false; bytesToBoolean reads only 1 as true.
        buf[offset] = (byte)((boolean_value)?1:0);
    }

    public static void charToBytes(char char_value, byte[] buf, int offset)
    {
        buf[offset++] = (byte) ((char_value >>> 8) & 0xFF);
        buf[offset]   = (byte) ((char_value >>> 0) & 0xFF);
    }

    public static void shortToBytes(short short_value, byte[] buf,int offset)
    {
        buf[offset++] = (byte) (short_value >> 8);
        buf[offset] = (byte) short_value;
    }

    public static void intToBytes(int int_value,byte[] buf,int offset)
    {
        // For example 0x01020304 is written as 01 02 03 04 starting at offset.
        buf[offset++] = (byte) (int_value >> 24);
        buf[offset++] = (byte) (int_value >> 16);
        buf[offset++] = (byte) (int_value >> 8);
        buf[offset] = (byte) int_value;
    }

    /**
     * The i-th int goes to offset + 4*i, so buf needs room for offset + 4*list_ints.length bytes.
     */
    public static void intsToBytes(int[] list_ints,byte[] buf,int offset)
    {
        int length = list_ints.length;
        int count = 0;

        for(int i=0; i<length; ++i) {
            intToBytes(list_ints[i], buf, offset + count);
            count += 4;
        }
    }

    public static void floatToBytes(float float_value,byte[] buf,int offset)
    {
        // The raw IEEE bits are stored as an int, so bytesToFloat rebuilds the same float.
        int int_value = Float.floatToIntBits(float_value);

        buf[offset++] = (byte) (int_value >> 24);
        buf[offset++] = (byte) (int_value >> 16);
        buf[offset++] = (byte) (int_value >> 8);
        buf[offset] = (byte) int_value;
    }

    public static void longToBytes(long long_value,byte[] buf,int offset)
    {
        buf[offset++] = (byte)((long_value>>>56)&0xFF);
        buf[offset++] = (byte)((long_value>>>48)&0xFF);
        buf[offset++] = (byte)((long_value>>>40)&0xFF);
        buf[offset++] = (byte)((long_value>>>32)&0xFF);
        buf[offset++] = (byte)((long_value>>>24)&0xFF);
        buf[offset++] = (byte)((long_value>>>16)&0xFF);
        buf[offset++] = (byte)((long_value>>>8)&0xFF);
        buf[offset] = (byte)((long_value>>>0)&0xFF);
    }

    public static void doubleToBytes(double double_value,byte[] buf,int offset)
    {
        long long_value = Double.doubleToLongBits(double_value);

        buf[offset++] = (byte) (long_value >> 56);
        buf[offset++] = (byte) (long_value >> 48);
        buf[offset++] = (byte) (long_value >> 40);
        buf[offset++] = (byte) (long_value >> 32);
        buf[offset++] = (byte) (long_value >> 24);
        buf[offset++] = (byte) (long_value >> 16);
        buf[offset++] = (byte) (long_value >> 8);
        buf[offset] = (byte) long_value;
    }

    public static byte bytesToByte(byte[] buf,int offset)
    {
        return buf[offset++];
    }

    /**
     * Any byte other than 1, such as 2, gives false.
     */
    public static boolean bytesToBoolean(byte[] buf, int offset)
    {
        byte byte_value = buf[offset];
        if(byte_value == 1)
            return true;
        else
            return false;
    }

    public static short bytesToShort(byte[] buf, int offset)
    {
        // Masks keep sign extension out: for bytes 0x12 and 0xFE the high part is 0x1200 and the
        // low byte is ORed in as 0xFE rather than 0xFFFE, giving 0x12FE.
        short short_value = (short) ((short)(buf[offset++] << 8) & 0xFF00);
        short_value |= (short)(buf[offset] & 0xFF);

        return short_value;
    }

    public static int bytesToInt(byte[] buf, int offset)
    {
        // Each byte is shifted into place and masked, so a negative byte fills only its own eight
        // bits.
        int int_value =  ((int)(buf[offset++] << 24) & 0xFF000000);
        int_value |= ((int)(buf[offset++] << 16) & 0x00FF0000);
        int_value |= ((int)(buf[offset++] << 8) & 0x0000FF00);
        int_value |= ((int)(buf[offset] & 0x000000FF));

        return int_value;
    }

    /**
     * Reads length ints from offset + 4*i into list_ints[0..length-1]; list_ints must hold at
     * least length entries.
     */
    public static void bytesToInts(byte[] buf,int offset,int list_ints[],int length)
    {
        int count = 0;

        for(int i=0; i<length; ++i) {
            list_ints[i] = bytesToInt(buf, offset + count);
            count += 4;
        }
    }

    public static float bytesToFloat(byte[] buf,int offset)
    {
        int int_value;

        int_value =  bytesToInt(buf, offset);

        return(Float.intBitsToFloat(int_value));
    }

    public static long bytesToLong(byte[] buf, int offset)
    {
        long value;

        // The low int is masked to an unsigned value before adding: with a high int of 0 and low
        // bytes FF FF FF FF, bytesToInt gives -1 but the mask makes it 4294967295, the correct
        // long.
        value = (((long) (bytesToInt(buf, offset)) << 32) +
                 (bytesToInt(buf, offset + 4) & 0xFFFFFFFFL));

        return value;
    }

    public static double bytesToDouble(byte[] buf,int offset)
    {
        return Double.longBitsToDouble(((long)(bytesToInt(buf,offset)) << 32) +
                                            (bytesToInt(buf,offset+4)&0xFFFFFFFFL));
    }

    public static char bytesToChar(byte[] buf,int offset)
    {
        char ch;

        ch =  (char)((char)(buf[offset++] << 8) & 0xFF00);
        ch |= (char)(buf[offset] & 0xFF);

        return ch;
    }

    /**
     * Serializes with ObjectOutputStream, so a non-serializable value raises
     * NotSerializableException, an IOException; closing the stream flushes the last bytes before
     * toByteArray.
     */
    public static byte[] objecttoBytes(Object object_value) throws IOException
    {

        ByteArrayOutputStream byte_outputstream = new ByteArrayOutputStream();
        ObjectOutputStream object_outputstream = new ObjectOutputStream(byte_outputstream);

        object_outputstream.writeObject(object_value);
        object_outputstream.flush();
        object_outputstream.close();

        return byte_outputstream.toByteArray();
    }

    /**
     * Reads back one object written by objecttoBytes; the object's class must be loadable here or
     * ClassNotFoundException is thrown.
     */
    public static Object bytesToObject(byte[] buf) throws ClassNotFoundException,IOException
    {
        ByteArrayInputStream bytestream = new ByteArrayInputStream(buf,0,buf.length);
        ObjectInputStream objectstream;
        objectstream = new ObjectInputStream(bytestream);
        return objectstream.readObject();
    }
}
