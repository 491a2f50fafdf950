package pelvibex.jms.services.msg.compression.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.services.msg.compression.ICompressionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Default implementation of ICompressionManager, based on
 * java.util.zip Deflater and Inflater streams.
 *
 */
public class CompressionManagerImpl implements ICompressionManager,
    CompressionErrorCodes
{
    /**
     * Deflater.DEFAULT_COMPRESSION is -1, so the initial -2 means unset and compress uses a
     * Deflater built with no arguments. Explicit levels run from -1 to 9.
     */
    private int compressionLevel=Deflater.DEFAULT_COMPRESSION-1;
    /**
     * -2 means unset. Only values above -1 reach setStrategy, which accepts 0, 1 or 2.
     */
    private int compressionStrategy=-2;
    /**
     * Every compress and decompress call overwrites this, so it only describes the latest call on
     * this instance.
     */
    private float compressionRatio;

    public int getCompressionLevel()
    {
        return compressionLevel;
    }

    public int getCompressionStrategy()
    {
        return compressionStrategy;
    }

    public float getCompressionRatio()
    {
        return compressionRatio;
    }

    /**
     * This method is used for setting value for
     * Compression level on the CompressionManager.
     * This can be used by other components in the implementation,
     * to specify the degree of compression to be applied by the plug-in.
     *
     * @param level Degree of compression
     */
    public void setCompressionLevel(int level)
    {
        this.compressionLevel=level;
    }

    /**
     * This method is used for setting value for
     * Compression strategy on the CompressionManager.
     * This can be used by other components in the implementation,
     * to specify the compression strategy to be applied by the plug-in.
     *
     * @param strategy Compression strategy
     */
    public void setCompressionStrategy(int strategy)
    {
       this.compressionStrategy=strategy;
    }

    /**
     * This method is used for compressing
     * the Binary message represented by the byte[].
     *
     * @param uncompressed Byte array representation
     * of the uncompressed binary message.
     *
     * @return Compressed binary message represented
     * in the byte array format.
     */
    public byte[] compress(byte[] uncompressed)
        throws PelvibexException
    {
        DataOutputStream dataOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try
        {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = null;
            Deflater d;
            // Below -1 counts as unset. An out-of-range level such as 10 makes the Deflater
            // constructor throw, and that surfaces as ERR_UNABLE_TO_COMPRESS.
            if (compressionLevel < -1)
                d = new Deflater();
            else
                d = new Deflater(compressionLevel);

            if (compressionStrategy > -1)
                d.setStrategy(compressionStrategy);
            DeflaterOutputStream deflaterOutputStream =
            	new DeflaterOutputStream(byteArrayOutputStream, d);

            dataOutputStream = new DataOutputStream(deflaterOutputStream);
            dataOutputStream.write(uncompressed);
            // Closing finishes the deflate stream and writes its trailer. Calling toByteArray
            // before this would return truncated output.
            dataOutputStream.close();
            // DeflaterOutputStream does not end a Deflater supplied by the caller, so its native
            // memory is released here.
            d.end();
            byte[] compressed= byteArrayOutputStream.toByteArray();
            // Integer percentage, truncated. For example, 1000 bytes in and 250 out gives 75.
            // Input that does not compress can go negative: 10 in and 18 out gives -80. Empty
            // input gives 0.
            compressionRatio = uncompressed.length == 0 ? 0 : ( (uncompressed.length - compressed.length) * 100 /
                    uncompressed.length);
            return compressed;
        }
        catch (Exception exception)
        {
            throw new PelvibexException(CompressionManagerImpl.class, ERR_UNABLE_TO_COMPRESS);
        }
    }


    /**
     * This method is used for de-compressing
     * the Compressed Binary message represented by the byte[].
     *
     * @param compressed Byte array representation
     * of the compressed binary message.
     *
     * @return Uncompressed binary message represented
     * in the byte array format.
     */
    public byte[] decompress(byte[] compressed)
        throws PelvibexException
    {
        DataInputStream dataInputStream = null;
        InflaterInputStream inflaterInputStream = null;

        try
        {
            //Convert from byte array to an input stream.
            Inflater inflater = new Inflater();
            ByteArrayInputStream byteArrayInputStream =
                new ByteArrayInputStream(compressed);

            // Inflater() expects the zlib wrapper that compress produces. Raw deflate or gzip
            // input fails.
            inflaterInputStream =
                new InflaterInputStream(byteArrayInputStream, inflater);

            dataInputStream = new DataInputStream(inflaterInputStream);

            int a = 0;
            int offset = 0;
            ByteArrayOutputStream byteArrayOutputStream = null;
            byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads until the stream reports end of data with -1. Only positive counts are copied.
            while (a != -1)
            {
                byte[] container = new byte[1024];
                a = dataInputStream.read(container);
                if (a > 0)
                {
                    byteArrayOutputStream.write(container,
                        offset, a);
                }
            }
            byteArrayOutputStream.close();

            dataInputStream.close();

            byte[] uncompressed= byteArrayOutputStream.toByteArray();
            // The same formula with the roles swapped, so a pair of calls gives matching ratios:
            // 250 compressed bytes inflating to 1000 gives 75 here too.
            compressionRatio=uncompressed.length == 0 ? 0 : ((uncompressed.length-compressed.length) *100 / uncompressed.length);

            return uncompressed;
            }
        catch (Exception exception)
        {
            throw new PelvibexException(CompressionManagerImpl.class, ERR_UNABLE_TO_DECOMPRESS, exception);
        }
    }

    /**
     * This method is used for the closing the CompressionManager.
     *
     * @exception PelvibexException
     */
    public void close()
        throws PelvibexException
    {
        // Restores the unset markers and does not release anything, so the instance can still be
        // used afterwards.
        compressionLevel=Deflater.DEFAULT_COMPRESSION-1;
        compressionStrategy=-2;
        compressionRatio=0;
    }
}
