/*
 * Checks that PelvibexReader.loadBuffer rejects a stream whose four leading bytes are all -1,
 * which the test names a negative buffer size, by throwing an IOException.
 */
package pelvibex.jms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class PelvibexReaderTest
{
    @Test
    public void aNegativeBufferSizeIsAnIOException() throws Exception
    {
        PelvibexReader reader = new PelvibexReader(new ByteArrayInputStream(new byte[] {-1, -1, -1, -1}), 7, true);
        try
        {
            reader.loadBuffer();
            fail("negative buffer size accepted");
        }
        catch (IOException expected)
        {
            // The message is compared exactly, so rewording it in PelvibexReader breaks this test.
            assertEquals("Invalid buffer size", expected.getMessage());
        }
    }
}
