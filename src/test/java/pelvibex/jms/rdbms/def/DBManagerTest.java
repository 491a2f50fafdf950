/*
 * Starts a DBManager on a file-based HSQLDB database in a temporary folder and runs numbered
 * queries through it: an insert with three parameters and a read by queue name. One test shuts the
 * database down behind the manager and checks that queries work again once the manager reconnects.
 */
package pelvibex.jms.rdbms.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import pelvibex.jms.cm.SocketReadHandlerTest;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.rdbms.ResultPacket;
import pelvibex.jms.rdbms.SQLQueryParameters;
import pelvibex.jms.rdbms.def.config.DBManagerConfig;
import pelvibex.jms.util.timer.TimerServiceMBean;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBManagerTest
{
    /**
     * Identifiers passed as the first argument of executeUpdateQuery and executeReadQuery.
     */
    private static final int INSERT_QUEUE = 1, SELECT_QUEUE_ID = 4;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    DBManager manager;
    String url;

    @Before
    public void setUp() throws Exception
    {
        // The relative path is resolved against the working directory.
        System.setProperty("FMQ_CONFIG_PATH", new File("home/fmq/profiles/PelvibexMQ/conf").getAbsolutePath());
        // Each test gets a fresh database file under the temporary folder. The same url serves the
        // direct connections below.
        url = "jdbc:hsqldb:file:" + new File(tmp.getRoot(), "RDBMS/FMQ").getAbsolutePath();
        DBManagerConfig config = new DBManagerConfig();
        config.setEnableRdbms(true);
        config.setUrl(url);
        config.setPropertiesFilename("jdbc_hsql.cfg");
        config.setDbConnectivityQuery("select count(*) from INFORMATION_SCHEMA.SYSTEM_USERS");
        config.setMaxConnections(4);
        config.setWaitTime(5000);
        config.setReconnectTimeInterval(200);

        manager = new DBManager();
        manager.setLogger(SocketReadHandlerTest.LOGGERS);
        manager.setTimerService(new TimerServiceMBean());
        manager.configure(config);
        manager.create();
        manager.start();
    }

    @After
    public void tearDown() throws Exception
    {
        manager.stop();
        manager.destroy();
        // HSQLDB's shutdown=true property closes the database when this connection closes,
        // releasing its files before the temporary folder is deleted.
        DriverManager.getConnection(url + ";shutdown=true", "sa", "").close();
    }

    @Test
    public void createsItsTablesAndInsertsAndReadsAQueue() throws Exception
    {
        assertEquals(1, manager.executeUpdateQuery(INSERT_QUEUE, params(7, "primaryQueue", "F")));
        assertEquals(7, readQueueId("primaryQueue"));
    }

    @Test
    public void connectionClosedByTheDatabaseIsReplaced() throws Exception
    {
        manager.executeUpdateQuery(INSERT_QUEUE, params(1, "q1", "F"));
        Connection direct = DriverManager.getConnection(url, "sa", "");
        // SHUTDOWN through a separate connection closes the database while the manager still holds
        // its own connections to it.
        direct.createStatement().execute("SHUTDOWN");
        direct.close();

        // Retries for up to 10 seconds, sleeping 100 ms after each PelvibexException. If no read
        // succeeds, id stays at -1 and the assertion below fails with that value.
        long end = System.currentTimeMillis() + 10000;
        int id = -1;
        while (id < 0 && System.currentTimeMillis() < end)
        {
            try
            {
                id = readQueueId("q1");
            }
            catch (PelvibexException e)
            {
                Thread.sleep(100);
            }
        }
        assertEquals(1, id);
        assertEquals(1, manager.executeUpdateQuery(INSERT_QUEUE, params(2, "q2", "F")));
    }

    private int readQueueId(String name) throws Exception
    {
        Vector p = new Vector();
        SQLQueryParameters n = new SQLQueryParameters();
        n.setValueAsString(name);
        p.add(n);
        Connection c = manager.getJDBCConnection();
        try
        {
            // The inner finally closes the result packet before the outer finally closes its
            // connection, on success and on failure alike.
            ResultPacket r = manager.executeReadQuery(SELECT_QUEUE_ID, p, c);
            try
            {
                assertTrue(r.m_resultSet.next());
                return r.m_resultSet.getInt(1);
            }
            finally
            {
                manager.close(r);
            }
        }
        finally
        {
            manager.close(c);
        }
    }

    /**
     * Builds the three parameters in this order: the int id, the name, and the flag string, which
     * is "F" in both tests.
     */
    private static Vector params(int id, String name, String temporary)
    {
        Vector p = new Vector();
        SQLQueryParameters i = new SQLQueryParameters();
        i.setValueAsInt(id);
        p.add(i);
        SQLQueryParameters n = new SQLQueryParameters();
        n.setValueAsString(name);
        p.add(n);
        SQLQueryParameters t = new SQLQueryParameters();
        t.setValueAsString(temporary);
        p.add(t);
        return p;
    }
}
