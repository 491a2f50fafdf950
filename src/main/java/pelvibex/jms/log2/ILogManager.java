package pelvibex.jms.log2;

import java.util.Properties;
import java.util.logging.Handler;

/**
 * Creates java.util.logging handlers that write the records of a category to
 * its output log (up to INFO) and its error log (WARNING and SEVERE), and
 * reads and clears these logs.
 */
public interface ILogManager
{
    /** Log type of {@link #createHandler(int, String, Properties)}: records up to INFO. */
    public static final int OUT_LOG = 0;

    /** Log type of {@link #createHandler(int, String, Properties)}: WARNING and SEVERE records. */
    public static final int ERR_LOG = 1;

    /**
     * Lines of the category's error log.
     */
    public ILogIterator getErrLogs(String categoryName);

    /**
     * Lines of the category's output log.
     */
    public ILogIterator getOutLogs(String categoryName);

    /**
     * @return a handler writing to the log of the given type of the category
     */
    public Handler createHandler(int logType, String categoryName, Properties props) throws Exception;

    /**
     * @return a handler writing each record to the output or the error log of the category
     */
    public Handler createHandler(String categoryName, Properties props) throws Exception;

    /**
     * Removes one handler the manager handed out for the category.
     */
    public void destroyHandler(String categoryName, Handler handler);

    /**
     * Removes every handler of the category and closes its log files.
     */
    public void destroyHandlers(String categoryName);

    /**
     * Returns whether the log was cleared.
     */
    public boolean clearErrLogs(String categoryName);

    public boolean clearOutLogs(String categoryName);
}
