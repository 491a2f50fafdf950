package pelvibex.jms.log2.def.config;

import pelvibex.jms.config.Config;

import java.io.File;

/**
 * Configuration of the log manager: the folder of the log files, by default
 * <code>$FMQ_DB_PATH/logs</code>.
 */
public class DefaultLogManagerConfig extends Config
{
    private String logDirectory;

    public String getLogDirectory()
    {
        if (logDirectory == null || logDirectory.trim().length() == 0)
            return System.getProperty("FMQ_DB_PATH") + File.separator + "logs";
        return logDirectory;
    }

    public void setLogDirectory(String logDirectory)
    {
        this.logDirectory = logDirectory;
    }
}
