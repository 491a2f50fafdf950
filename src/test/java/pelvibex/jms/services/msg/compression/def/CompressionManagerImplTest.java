/*
 * Checks the default compression manager: repetitive text must shrink and decompress back byte for
 * byte, empty input must survive a round trip, and decompressing bytes that were never compressed
 * must fail with ERR_UNABLE_TO_DECOMPRESS.
 */
package pelvibex.jms.services.msg.compression.def;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import pelvibex.jms.common.PelvibexException;

public class CompressionManagerImplTest
{
    @Test
    public void decompressGivesBackWhatWasCompressed() throws Exception
    {
        StringBuilder text = new StringBuilder();
        // 500 lines cycling through only 7 bodies (i % 7), so the data is repetitive enough that
        // compression must make it smaller.
        for (int i = 0; i < 500; i++)
            text.append("message body ").append(i % 7).append('\n');
        byte[] data = text.toString().getBytes("UTF-8");

        CompressionManagerImpl manager = new CompressionManagerImpl();
        byte[] compressed = manager.compress(data);
        assertTrue(compressed.length < data.length);
        assertArrayEquals(data, manager.decompress(compressed));
    }

    @Test
    public void emptyMessageCompressesAndDecompresses() throws Exception
    {
        CompressionManagerImpl manager = new CompressionManagerImpl();
        byte[] compressed = manager.compress(new byte[0]);
        // Empty input still yields a compressed form that decompresses to zero bytes.
        assertEquals(0, manager.decompress(compressed).length);
    }

    @Test
    public void decompressRefusesDataThatIsNotCompressed()
    {
        try
        {
            // These bytes were not produced by compress.
            new CompressionManagerImpl().decompress("plain text".getBytes());
            fail("decompressed plain text");
        } catch (PelvibexException e)
        {
            assertEquals(CompressionErrorCodes.ERR_UNABLE_TO_DECOMPRESS, e.getErrorCode());
        }
    }
}
