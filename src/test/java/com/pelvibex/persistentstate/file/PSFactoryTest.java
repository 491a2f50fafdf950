/*
 * Checks that a property file from one factory is written to disk in its line format and read back
 * by a new factory on the same folder, including values outside ASCII.
 */
package com.pelvibex.persistentstate.file;

import static org.junit.Assert.assertEquals;

import com.pelvibex.persistentstate.timer.TimerType;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PSFactoryTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void valueSetIsReadBackByANewFactory() throws Exception
    {
        File dir = tmp.getRoot();
        // Asking for "settings" yields the file settings.psf in dir.
        PSFile ps = (PSFile)new PSFactory(new TimerType(60000, 10), new TimerType(60000, 10), dir).getCached("settings");
        ps.setProperty("port", "1856");
        ps.setProperty("port", "2001");
        ps.close();
        // Each setProperty appends a line with the value wrapped in five pairs of parentheses.
        // Both lines stay in the file, and reading back yields the later value, 2001.
        assertEquals("port=(((((1856)))))\nport=(((((2001)))))\n",
            new String(Files.readAllBytes(new File(dir, "settings.psf").toPath())));

        PSFile again = (PSFile)new PSFactory(new TimerType(60000, 10), new TimerType(60000, 10), dir).getCached("settings");
        assertEquals("2001", again.getProperty("port"));
        // A key that was never set reads as an empty string, not null.
        assertEquals("", again.getProperty("missing"));
    }

    @Test
    public void nonAsciiValueIsReadBackUnchanged() throws Exception
    {
        File dir = tmp.getRoot();
        PSFile ps = (PSFile)new PSFactory(new TimerType(60000, 10), new TimerType(60000, 10), dir).getCached("settings");
        // The ü characters test that non-ASCII text survives both the write and the read.
        ps.setProperty("owner", "J\u00fcrgen M\u00fcller");
        ps.close();

        PSFile again = (PSFile)new PSFactory(new TimerType(60000, 10), new TimerType(60000, 10), dir).getCached("settings");
        assertEquals("J\u00fcrgen M\u00fcller", again.getProperty("owner"));
    }
}
