package pelvibex.jms.log2.def.config;

import pelvibex.jms.config.Config;

/**
 * Configuration of the log manager: the folder of the log files (empty for
 * <code>$FMQ_DB_PATH/logs</code>).
 */
public class DefaultLogManagerConfig extends Config
{
    /**
     * Stored as given; this class neither checks nor resolves the path.
     */
    private String logDirectory;

    public String getLogDirectory()
    {
        return logDirectory;
    }

    public void setLogDirectory(String logDirectory)
    {
        this.logDirectory = logDirectory;
    }
}
