/*
 * Wraps a Log4J logger set to INFO in PelvibexLog4JLogger and checks that only the info call
 * reaches a string-backed appender.
 */
package pelvibex.jms.log.def;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class PelvibexLog4JLoggerTest
{
    @Test
    public void atInfoLevelInfoIsLoggedAsInfoAndDebugIsDropped() throws Exception
    {
        Logger base = Logger.getLogger("Pelvibex.FMQ.Test.Levels");
        base.setLevel(Level.INFO);
        StringWriter out = new StringWriter();
        base.addAppender(new WriterAppender(new SimpleLayout(), out));

        PelvibexLog4JLogger logger = new PelvibexLog4JLogger(base);
        logger.debug("hidden");
        logger.info("shown");
        // SimpleLayout writes the level, " - ", the message and the platform line separator; a
        // debug line would appear before it.
        assertEquals("INFO - shown" + System.lineSeparator(), out.toString());
    }
}
