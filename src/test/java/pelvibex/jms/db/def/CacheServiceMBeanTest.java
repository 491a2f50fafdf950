/*
 * Tests CacheServiceMBean's on-disk tables in a JUnit temporary folder given through the
 * FMQ_DB_PATH system property. The cases are rows surviving a stop and restart, reading several
 * rows with their status byte, and closing a table whose name contains a space. startCache builds
 * and starts the service, and each test stops and destroys it at its end.
 */
package pelvibex.jms.db.def;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import pelvibex.jms.cfgmgr.IConfigurationManager;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.cm.SocketReadHandlerTest;
import pelvibex.jms.db.ICacheTable;
import pelvibex.jms.db.def.config.CacheConfig;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheServiceMBeanTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** the cache service as the deployer sets it up: logger factory, config provider, create, start */
    private CacheServiceMBean startCache() throws Exception
    {
        // The instance initializer sets the protected configuration manager to a dynamic proxy, so
        // whatever method the service calls on it returns a new CacheConfig.
        CacheServiceMBean cache = new CacheServiceMBean()
        {
            {
                m_configurationManager = (IConfigurationManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] {IConfigurationManager.class}, (proxy, method, args) -> new CacheConfig());
            }
        };
        // Sets the logger factory before internalCreate and internalStart, the same order the
        // deployer uses.
        cache.setM_logFactory(SocketReadHandlerTest.LOGGERS);
        cache.internalCreate();
        cache.internalStart();
        return cache;
    }

    @Test
    public void recordsSurviveARestart() throws Exception
    {
        // The data path is set before the cache starts, so each test's tables live in its own
        // temporary folder.
        System.setProperty("FMQ_DB_PATH", tmp.getRoot().getAbsolutePath());
        byte[] first = "principal-1".getBytes(), second = "principal-2".getBytes();

        CacheServiceMBean cache = startCache();
        ICacheTable table = cache.createTable("REALM.PRINCIPAL", 33, 1000, true, false, true);
        table.open(true);
        // insert returns the row's index, which read and deleteRange take later.
        long i1 = table.insert(first, 0, first.length);
        long i2 = table.insert(second, 0, second.length);
        // sync must succeed before the stop so that the second instance finds both rows.
        assertTrue(cache.sync());
        cache.internalStop();
        cache.internalDestroy();

        // A new service over the same folder has to find the table and both rows from the first
        // run.
        cache = startCache();
        assertTrue(cache.isTableExisting("REALM.PRINCIPAL"));
        table = cache.openTable("REALM.PRINCIPAL", true);
        assertEquals(2, table.getUndeletedRowCount());
        assertArrayEquals(first, table.read(i1, 0, first.length));
        assertArrayEquals(second, table.read(i2, 0, second.length));
        // Deleting the range from i1 to i1 removes only that row, so the undeleted count drops
        // from 2 to 1.
        table.deleteRange(i1, i1);
        assertTrue(table.isRowDeleted(i1));
        assertEquals(1, table.getUndeletedRowCount());
        cache.internalStop();
        cache.internalDestroy();
    }

    @Test
    public void readsSeveralRowsWithTheirUserStatus() throws Exception
    {
        System.setProperty("FMQ_DB_PATH", tmp.getRoot().getAbsolutePath());
        byte[] first = "message-1".getBytes(), second = "message-2".getBytes();

        CacheServiceMBean cache = startCache();
        ICacheTable table = cache.createTable("QUEUE", 33, 1000, true, false, true);
        table.open(true);
        long i1 = table.insert(first, 0, first.length);
        long i2 = table.insert(second, 0, second.length);
        table.setUserDefinedStatus((byte) 5, i1);
        table.setUserDefinedStatus((byte) 7, i2);

        // Reads two rows starting at i1. Each entry is a List of the status Byte at index 0 and
        // the data bytes at index 1.
        List rows = table.readNDataAndStatus(i1, 2, 100000);
        assertEquals(2, rows.size());
        assertEquals(Byte.valueOf((byte) 5), ((List) rows.get(0)).get(0));
        assertArrayEquals(first, (byte[]) ((List) rows.get(0)).get(1));
        assertEquals(Byte.valueOf((byte) 7), ((List) rows.get(1)).get(0));
        assertArrayEquals(second, (byte[]) ((List) rows.get(1)).get(1));
        cache.internalStop();
        cache.internalDestroy();
    }

    @Test
    public void closesATableWhoseNameHasASpace() throws Exception
    {
        System.setProperty("FMQ_DB_PATH", tmp.getRoot().getAbsolutePath());
        byte[] row = "message".getBytes();

        CacheServiceMBean cache = startCache();
        ICacheTable table = cache.createTable("MY QUEUE", 33, 1000, true, false, true);
        // A second table whose name differs only in one character exists alongside while "MY
        // QUEUE" is closed.
        cache.createTable("MY/QUEUE", 33, 1000, true, false, true);
        table.open(true);
        table.insert(row, 0, row.length);
        cache.closeTable("MY QUEUE");
        try
        {
            table.insert(row, 0, row.length);
            fail("insert into a closed table");
        }
        catch (PelvibexException expected)
        {
            // An insert into the closed table must fail with error code TABLE_CLOSED.
            assertEquals("TABLE_CLOSED", expected.getErrorCode());
        }
        cache.internalStop();
        cache.internalDestroy();
    }
}
