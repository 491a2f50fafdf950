/*
 * Checks that ConfigLoader.enhanceEnvFrmConfigFile reads a setting from a properties file that
 * also holds a comment, an empty line and a whitespace-only line.
 */
package pelvibex.jmx.connector.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigLoaderTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsAConfigurationFileWithBlankLines() throws Exception
    {
        File file = folder.newFile("connector.properties");
        try (FileWriter writer = new FileWriter(file))
        {
            // The spaces around the equals sign mean the key and the value "20" must come back
            // without surrounding whitespace for the lookup below to match.
            writer.write("# connector settings\n\njmx.remote.x.notification.fetch.max = 20\n   \n");
        }

        Map env = ConfigLoader.enhanceEnvFrmConfigFile(new HashMap(), file.getPath());

        assertEquals("20", env.get("jmx.remote.x.notification.fetch.max"));
    }
}
