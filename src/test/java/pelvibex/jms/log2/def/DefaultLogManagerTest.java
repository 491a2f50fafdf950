/*
 * Configures a DefaultLogManager with a temporary log directory and attaches the java.util.logging
 * handler it creates for a name to a logger. It then reads back what went to that name's output
 * and error logs.
 */
package pelvibex.jms.log2.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pelvibex.jms.log2.ILogIterator;
import pelvibex.jms.log2.def.config.DefaultLogManagerConfig;

public class DefaultLogManagerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String lines(ILogIterator log)
    {
        // Drains the iterator into a list and returns the list's toString, so an emptied log reads
        // as "[]".
        List<Object> lines = new ArrayList<>();
        log.forEachRemaining(lines::add);
        return lines.toString();
    }

    @Test
    public void infoGoesToTheOutputLogWarningsAndErrorsToTheErrorLog() throws Exception
    {
        DefaultLogManagerConfig config = new DefaultLogManagerConfig();
        config.setLogDirectory(tmp.getRoot().getPath());
        DefaultLogManager manager = new DefaultLogManager();
        manager.configure(config);
        manager.create();
        manager.start();

        Handler handler = manager.createHandler("orders", new Properties());
        Logger logger = Logger.getLogger("test.orders");
        // Without this, the records would also go to the parent handlers, such as the root console
        // handler.
        logger.setUseParentHandlers(false);
        logger.addHandler(handler);
        logger.info("order received");
        logger.warning("order late");
        logger.severe("order lost");
        logger.removeHandler(handler);

        String out = lines(manager.getOutLogs("orders"));
        String err = lines(manager.getErrLogs("orders"));
        assertTrue(out, out.contains("INFO [test.orders] order received"));
        assertFalse(out, out.contains("order late") || out.contains("order lost"));
        assertTrue(err, err.contains("WARNING [test.orders] order late") && err.contains("SEVERE [test.orders] order lost"));
        assertFalse(err, err.contains("order received"));

        // Clearing a known name's output log returns true and empties it. Clearing the error log
        // of a name with no handler returns false.
        assertTrue(manager.clearOutLogs("orders"));
        assertEquals("[]", lines(manager.getOutLogs("orders")));
        assertFalse(manager.clearErrLogs("unknown"));
        manager.destroy();
    }
}
