package pelvibex.jms.log.def;

import pelvibex.jms.common.FMQI18Nutil;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.def.config.AppenderConfig;
import pelvibex.jms.log.def.config.Log4JConfig;
import pelvibex.jms.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.varia.LevelRangeFilter;
import org.apache.log4j.varia.StringMatchFilter;

/**
 * IPelvibexLogger implementation backed by a Log4J logger.
 *
 */
public class PelvibexLog4JLogger implements IPelvibexLogger, LifeCycleErrorCodes
{
    private static final String FQCN = PelvibexLog4JLogger.class.getName();

    /**
     * Logger instance used to log messages.
     */
    Logger logger;

    /**
     * Name of the logger
     */
    String strName;

    Log4JConfig config;


    /**
     * Construct a logger with the name specified
     *
     * @param baseLogger The Log4j logger to be used
     */
    public PelvibexLog4JLogger(Logger baseLogger)
    {
        this.strName = baseLogger.getName();
        this.logger = baseLogger;
    }

    public PelvibexLog4JLogger()
    {
        this.logger = Logger.getLogger("Pelvibex");
        this.strName = "Pelvibex";
    }

    public IConfig getConfig()
    {
        return config;
    }

    public int getEffectiveLogLevel()
    {
        return LogUtil.getPelvibexLogLevel(getLoggerImpl().getEffectiveLevel());
    }

    public boolean isTraceEnabled()
    {
        return !logger.getLoggerRepository().isDisabled(1000) &&
                TraceLevel.TRACE.isGreaterOrEqual(logger.getEffectiveLevel());
    }


    public boolean isDebugEnabled()
    {
        return logger.isDebugEnabled();
    }

    public boolean isFatalEnabled()
    {
        //log4j does not provide this method. Hence this implementation
        return logger.isEnabledFor(Level.FATAL);
    }

    /**
     * Check whether this category is enabled for the <code>WARN</code> Level.  This function is intended to lessen the
     * computational cost of generating a message string if the message would be suppressed by the currently active
     * level.
     *
     * @return boolean <code>true</code> if this category is enabled for level warn, <code>false</code> otherwise.
     */
    public boolean isWarnEnabled()
    {
        //log4j does not provide this method. Hence this implementation
        return logger.isEnabledFor(Level.WARN);
    }


    /**
     * Check whether this Category is enabled for the <code>ERROR</code> Level.  This function is intended to lessen the
     * computational cost of generating a message string if the message would be suppressed by the currently active
     * level.
     *
     * @return boolean <code>true</code> if this category is enabled for level ERROR, <code>false</code> otherwise.
     */
    public boolean isErrorEnabled()
    {
        //log4j does not provide this method. Hence this implementation
        return logger.isEnabledFor(Level.ERROR);
    }

    /**
     * Check whether this Category is enabled for the <code>INFO</code> Level.
     *
     *
     * @return boolean <code>true</code> if this category is enabled for level INFO, <code>false</code> otherwise.
     */
    public boolean isInfoEnabled()
    {
        return logger.isInfoEnabled();
    }

    /**
     * returns the current level of the logger.
     *
     * @return the current level of the logger.
     */
    public int getLevel()
    {
        return LogUtil.getPelvibexLogLevel(logger.getLevel());
    }

    public boolean isEnabledFor(int level)
    {
        org.apache.log4j.Level log4JLogLevel = LogUtil.getLog4JLogLevel(level);
        return logger.isEnabledFor(log4JLogLevel);
    }


    /**
     * returns Name of the Logger.
     *
     * @return name
     */
    public String getName()
    {
        return strName;
    }

    /**
     * sets the level of the logger.
     *
     * @param level The level to set.
     */
    public void setLevel(int level)
    {
        org.apache.log4j.Level log4JLogLevel = LogUtil.getLog4JLogLevel(level);
        logger.setLevel(log4JLogLevel);
    }

    /**
     * Clears the backup files for specified appender by deleting them from file system. Only file based appenders files
     * are deleted.
     *
     * @param appenderName The name of the appender whose associated file has to be cleared.
     */
    public void clearLogs(String appenderName) throws Exception
    {
        // fetch the appender instance
        Appender appender = logger.getAppender(appenderName);

        // check if appender is derived from file logger
        if (!(appender instanceof RollingFileAppender))
            throw new Exception("INVALID_FILE_APPENDER");


        RollingFileAppender fileAppender = (RollingFileAppender) appender;
        String fileName = fileAppender.getFile();
        boolean append = fileAppender.getAppend();
        Layout layout = fileAppender.getLayout();

        RollingFileAppender newFileAppender = new RollingFileAppender();
        newFileAppender.setMaxBackupIndex(fileAppender.getMaxBackupIndex());
        newFileAppender.setMaximumFileSize(fileAppender.getMaximumFileSize());
        newFileAppender.setName(appenderName);
        Filter firstFilter = fileAppender.getFirstFilter();
        if (firstFilter != null)
        {
            newFileAppender.addFilter(firstFilter);
            while ((firstFilter = firstFilter.next) != null)
            {
                newFileAppender.addFilter(firstFilter);
            }
        }
        newFileAppender.setThreshold(fileAppender.getThreshold());
        synchronized (fileAppender)
        {
            logger.removeAppender(appender);
            fileAppender.close();
            appender = null;
        }

        // delete the log file and recreate again
        File file = new File(fileName);
        try
        {
            if (file.exists())
            {
                file.delete();
                file.createNewFile();
            }

            // delete backup log files
            for (int i = 0; i < newFileAppender.getMaxBackupIndex(); ++i)
            {
                File tempFile = new File(fileName + "." + (i + 1));
                if (tempFile.exists())
                    tempFile.delete();
            }
        }
        catch (Exception e)
        {
            throw new Exception("COULD_NOT_CLEAR_LOGS", e);
        }

        newFileAppender.setFile(fileName);
        newFileAppender.setAppend(append);
        newFileAppender.setLayout(layout);
        newFileAppender.activateOptions();

        logger.addAppender(newFileAppender);

    }


    public void configure(IConfig config) throws PelvibexException
    {
        this.config = (Log4JConfig) config;
        int logLevel = this.config.getLogLevel();
        if (logLevel != -1)
            setLevel(logLevel);
        getLoggerImpl().setAdditivity(this.config.getAppenderAdditive());
        if (getLoggerImpl().getName().equals("Pelvibex.FMQ"))
        {
            if (logLevel == -1)
                logLevel = 1;
            Logger.getRootLogger().setLevel(LogUtil.getLog4JLogLevel(logLevel));
        }

        Map configs = this.config.getConfigs();
        Vector allValues = new Vector(configs.values());

        for (int i = 0; i < allValues.size(); i++)
        {
            AppenderConfig appenderConfig = (AppenderConfig) allValues.get(i);
            addAppender(appenderConfig);
        }
    }


    public void reconfigure() throws PelvibexException
    {
        int logLevel = config.getLogLevel();
        setLevel(logLevel);
        if (getLoggerImpl().getName().equals("Pelvibex.FMQ"))
        {
            if (logLevel == -1)
                logLevel = 1;
            Logger.getRootLogger().setLevel(LogUtil.getLog4JLogLevel(logLevel));
        }
        getLoggerImpl().setAdditivity(config.getAppenderAdditive());

    }


    public void addAppender(AppenderConfig config) throws PelvibexException
    {
        String appenderType = config.getAppenderType();
        if (appenderType.equals("console"))
        {
            addConsoleAppender(config.getAppenderName(),config.getLogPattern(),config.getPrintTarget(),config.getThresholdLevel(),config.getMinFilterLevel(),config.getMaxFilterLevel(),config.getFilterPattern());
        }
        else if (appenderType.equals("file"))
        {
            addFileAppender(config.getAppenderName(),config.getFileName(),config.getMaxFileSize(),config.getMaxBackupIndex(),config.getLogPattern(),config.getIsAppend(),config.getThresholdLevel(),config.getMinFilterLevel(),config.getMaxFilterLevel(),config.getFilterPattern());
        }

    }

    /**
     * Adds a File Appender to the logger with the specified parameters of configuration.
     *
     * @param in_strName     Name of the appender to uniquely identify among all other appenders
     * @param in_strFileName Name of the file to be created
     * @param maxFileSize    maximum size of each file allowed
     * @param maxBackups     number of backup log files to be used
     * @param layoutPattern  Pattern to be used for logging messages
     * @param isAppend       should file be appended on each invocation of the application
     * @throws PelvibexException If an error occurs while adding the Appender
     */
    public void addFileAppender(String in_strName,
                                String in_strFileName,
                                String maxFileSize,
                                int maxBackups,
                                String layoutPattern,
                                boolean isAppend,
                                int thresholdLevel,
                                int minFilterLevel,
                                int maxFilterLevel,
                                String matchPattern) throws PelvibexException
    {

        if (in_strName == null)
            throw new PelvibexException("INVALID_NAME");

        if (in_strFileName == null)
            throw new PelvibexException("INVALID_FILE_NAME");

        if (layoutPattern == null)
            layoutPattern = "{%F, %M} [%d{dd/MMM/yyyy HH:mm:ss}] %-5p [%c{1}] %m%n";

        AppenderConfig appenderConfig = (AppenderConfig) config.getConfig(in_strName);
        if (appenderConfig == null)
        {
            appenderConfig = new AppenderConfig();
            config.putConfig(in_strName, appenderConfig);
        }
        else
        {
            logger.removeAppender(in_strName);
        }

        appenderConfig.setAppenderType("file");
        appenderConfig.setAppenderName(in_strName);

        //check if the file is absolute or not
        if (!Util.isAbsolutePath(in_strFileName))
        {
            String sysPath = System.getProperty("FMQ_DB_PATH") + File.separator + "logs";
            File logsDir = new File(sysPath);

            if (!logsDir.exists() || !logsDir.isDirectory())
                logsDir.mkdirs();

            in_strFileName = logsDir.getAbsolutePath() + File.separator + in_strFileName;
        }
        else
        {
            File file = new File(in_strFileName);
            File parentFile = file.getParentFile();
            if (!parentFile.exists())
                parentFile.mkdirs();
        }
        appenderConfig.setFileName(in_strFileName);
        appenderConfig.setIsAppend(isAppend);
        appenderConfig.setLogPattern(layoutPattern);
        appenderConfig.setMaxBackupIndex(maxBackups);
        appenderConfig.setMaxFileSize(maxFileSize);

        appenderConfig.setThresholdLevel(thresholdLevel);
        appenderConfig.setMaxFilterLevel(maxFilterLevel);
        appenderConfig.setMinFilterLevel(minFilterLevel);
        appenderConfig.setFilterPattern(matchPattern);


        final PatternLayout layout = new PatternLayout(layoutPattern);

        RollingFileAppender appender;
        try
        {
            appender = new RollingFileAppender(layout, in_strFileName, isAppend);
        }
        catch (IOException e)
        {
            throw new PelvibexException(e.toString());
        }
        appender.setName(in_strName);
        appender.setMaxFileSize(maxFileSize);
        appender.setMaxBackupIndex(maxBackups);
        appender.setThreshold(LogUtil.getLog4JLogLevel(thresholdLevel));
        if (minFilterLevel != -1 && maxFilterLevel != -1 && minFilterLevel - maxFilterLevel <= 0)
        {
            final LevelRangeFilter lrf = new LevelRangeFilter();
            lrf.setLevelMin(LogUtil.getLog4JLogLevel(maxFilterLevel));
            lrf.setLevelMax(LogUtil.getLog4JLogLevel(minFilterLevel));
            appender.addFilter(lrf);
        }

        if (matchPattern != null)
        {
            final StringMatchFilter smf = new StringMatchFilter();
            smf.setStringToMatch(matchPattern);
            appender.addFilter(smf);
        }
        logger.addAppender(appender);
    }

    /**
     * Add a console appender for this logger
     *
     * @param in_strName Name of the appender to uniquely identify among all other appenders
     * @throws PelvibexException If an error occurs while adding the Appender
     */
    public void addConsoleAppender(String in_strName,
                                   String layoutPattern,
                                   String printTarget,
                                   int thresholdLevel,
                                   int minFilterLevel,
                                   int maxFilterLevel,
                                   String matchPattern) throws PelvibexException
    {
        if (in_strName == null)
            throw new PelvibexException("INVALID_NAME");

        if (printTarget == null)
            printTarget = "System.out";

        if (layoutPattern == null)
            layoutPattern = "{%F, %M} [%d{dd/MMM/yyyy HH:mm:ss}] %-5p [%c{1}] %m%n";

        AppenderConfig appenderConfig = (AppenderConfig) config.getConfig(in_strName);
        if (appenderConfig == null)
        {
            appenderConfig = new AppenderConfig();
            config.putConfig(in_strName, appenderConfig);
        }
        else
        {
            logger.removeAppender(in_strName);
        }
        appenderConfig.setAppenderType("console");
        appenderConfig.setAppenderName(in_strName);
        appenderConfig.setLogPattern(layoutPattern);
        appenderConfig.setPrintTarget(printTarget);


        appenderConfig.setThresholdLevel(thresholdLevel);
        appenderConfig.setMaxFilterLevel(maxFilterLevel);
        appenderConfig.setMinFilterLevel(minFilterLevel);
        appenderConfig.setFilterPattern(matchPattern);
        final PatternLayout layout = new PatternLayout(layoutPattern);

        ConsoleAppender appender = new ConsoleAppender(layout, printTarget);
        appender.setTarget(printTarget);
        appender.setName(in_strName);
        appender.setThreshold(LogUtil.getLog4JLogLevel(thresholdLevel));
        if (minFilterLevel > 0 && maxFilterLevel > 0 && minFilterLevel - maxFilterLevel <= 0)
        {
            final LevelRangeFilter lrf = new LevelRangeFilter();
            lrf.setLevelMin(LogUtil.getLog4JLogLevel(maxFilterLevel));
            lrf.setLevelMax(LogUtil.getLog4JLogLevel(minFilterLevel));
            appender.addFilter(lrf);
        }

        if (matchPattern != null)
        {
            final StringMatchFilter smf = new StringMatchFilter();
            smf.setStringToMatch(matchPattern);
            appender.addFilter(smf);
        }

        logger.addAppender(appender);
    }

    /**
     * Removes an appender from the logger
     *
     * @param in_strAppenderName Name of the appender to remove
     */
    public void removeAppender(String in_strAppenderName)
    {
        logger.removeAppender(in_strAppenderName);
        config.removeConfig(in_strAppenderName);

    }

    /**
     * returns hashmap containing name of appender as the key and hashmap containing pair of [attributeName, attributeValue] as value.
     */
    public HashMap listAllAppenders()
    {
        HashMap hmAppenders = new HashMap();
        Collection allValues = config.getConfigs().values();
        for (Object allValue : allValues)
        {
            AppenderConfig appenderConfig = (AppenderConfig) allValue;
            hmAppenders.put(appenderConfig.getAppenderName(), Util.getAttributes(appenderConfig));
        }
        return hmAppenders;
    }

    /**
     * returns configuration details for the specified appender.
     */
    public HashMap fetchAppenderDetails(String appenderName)
    {
        AppenderConfig appenderConfig = (AppenderConfig) config.getConfig(appenderName);
        return Util.getAttributes(appenderConfig);
    }


    /**
     * Logs a message with severity level <code>TRACE'</code> at the current logger
     *
     * @param t The Throwable instance to log
     */
    public void trace(Throwable t)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, "", t);
    }

    /**
     * Logs a message with severity level <code>TRACE</code>
     *
     * @param o The object to log
     */
    public void trace(Object o)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, o, null);
    }


    /**
     * Logs a message with severity level <code>TRACE'</code> along with the Throwable instance at the current logger
     *
     * @param o The object to log
     * @param t The Throwable instance to log
     */
    public void trace(Object o, Throwable t)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, o, t);
    }

    /**
     * Logs a message with severity level <code>TRACE</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     */
    public void trace(Class clazz, String key)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, FMQI18Nutil.getL10NMsg(clazz, key), null);
    }

    /**
     * Logs a message with severity level <code>TRACE</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void trace(Class clazz, String key, Object arg0)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, FMQI18Nutil.getL10NMsg(clazz, key, arg0), null);
    }

    /**
     * Logs a message with severity level <code>TRACE</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void trace(Class clazz, String key, Object arg0, Object arg1)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1), null);
    }

    /**
     * Logs a message with severity level <code>TRACE</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void trace(Class clazz, String key, Object arg0, Object arg1, Object arg2)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2), null);
    }

    /**
     * Logs a message with severity level <code>TRACE</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg3  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void trace(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3), null);
    }

    /**
     * Logs a message with severity level <code>TRACE</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg3  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg4  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void trace(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3, arg4), null);
    }

    /**
     * Logs a message with severity level <code>TRACE</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg3  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg4  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg5  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void trace(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3, arg4, arg5), null);
    }


    /**
     * Logs a message with severity level <code>DEBUG</code>
     *
     * @param t The Throwable instance to log
     */
    public void debug(Throwable t)
    {
        if (!isDebugEnabled())
            return;

        logger.log(FQCN, Level.DEBUG, "", t);
    }

    /**
     * Logs a message with severity level <code>DEBUG</code>
     *
     * @param o The object to log
     */
    public void debug(Object o)
    {
        if (!isDebugEnabled())
            return;

        logger.log(FQCN, Level.DEBUG, o, null);
    }

    /**
     * Logs a message with severity level <code>DEBUG</code> along with the Throwable instance
     *
     * @param o The object to log
     * @param t The Throwable instance to log
     */
    public void debug(Object o, Throwable t)
    {
        if (!isDebugEnabled())
            return;

        logger.log(FQCN, Level.DEBUG, o, t);
    }

    /**
     * Logs a message with severity level <code>DEBUG</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     */
    public void debug(Class clazz, String key)
    {
        if (!isDebugEnabled())
            return;

        logger.log(FQCN, Level.DEBUG, FMQI18Nutil.getL10NMsg(clazz, key), null);
    }

    /**
     * Logs a message with severity level <code>DEBUG</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void debug(Class clazz, String key, Object arg0)
    {
        if (!isDebugEnabled())
            return;

        logger.log(FQCN, Level.DEBUG, FMQI18Nutil.getL10NMsg(clazz, key, arg0), null);
    }

    /**
     * Logs a message with severity level <code>DEBUG</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void debug(Class clazz, String key, Object arg0, Object arg1)
    {
        if (!isDebugEnabled())
            return;

        logger.log(FQCN, Level.DEBUG, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1), null);
    }

    /**
     * Logs a message with severity level <code>DEBUG</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void debug(Class clazz, String key, Object arg0, Object arg1, Object arg2)
    {
        if (!isDebugEnabled())
            return;

        logger.log(FQCN, Level.DEBUG, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2), null);
    }

    /**
     * Logs a message with severity level <code>DEBUG</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg3  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void debug(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3)
    {
        if (!isDebugEnabled())
            return;

        logger.log(FQCN, Level.DEBUG, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3), null);
    }

    /**
     * Logs a message with severity level <code>DEBUG'</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg3  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg4  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void debug(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        if (!isDebugEnabled())
            return;

        logger.log(FQCN, Level.DEBUG, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3, arg4), null);
    }


    /**
     * Logs a message with severity level <code>INFO</code>
     *
     * @param t The Throwable instance to log
     */
    public void info(Throwable t)
    {
        if (!isInfoEnabled())
            return;

        logger.log(FQCN, Level.INFO, "", t);
    }

    /**
     * Logs a message with severity level <code>INFO</code>
     *
     * @param o The object to log
     */
    public void info(Object o)
    {
        if (!isInfoEnabled())
            return;

        logger.log(FQCN, Level.INFO, o, null);
    }


    /**
     * Logs a message with severity level <code>INFO</code> along with the Throwable instance
     *
     * @param o The object to log
     * @param t The Throwable instance to log
     */
    public void info(Object o, Throwable t)
    {
        if (!isInfoEnabled())
            return;

        logger.log(FQCN, Level.INFO, o, t);
    }

    /**
     * Logs a message with severity level <code>INFO</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     */
    public void info(Class clazz, String key)
    {
        if (!isInfoEnabled())
            return;

        logger.log(FQCN, Level.INFO, FMQI18Nutil.getL10NMsg(clazz, key), null);
    }

    /**
     * Logs a message with severity level <code>INFO</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void info(Class clazz, String key, Object arg0)
    {
        if (!isInfoEnabled())
            return;

        logger.log(FQCN, Level.INFO, FMQI18Nutil.getL10NMsg(clazz, key, arg0), null);
    }

    /**
     * Logs a message with severity level <code>INFO</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void info(Class clazz, String key, Object arg0, Object arg1)
    {
        if (!isInfoEnabled())
            return;

        logger.log(FQCN, Level.INFO, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1), null);
    }

    /**
     * Logs a message with severity level <code>INFO</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void info(Class clazz, String key, Object arg0, Object arg1, Object arg2)
    {
        if (!isInfoEnabled())
            return;

        logger.log(FQCN, Level.INFO, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2), null);
    }

    /**
     * Logs a message with severity level <code>INFO</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg3  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void info(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3)
    {
        if (!isInfoEnabled())
            return;

        logger.log(FQCN, Level.INFO, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3), null);
    }

    /**
     * Logs a message with severity level <code>INFO'</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg3  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg4  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void info(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        if (!isInfoEnabled())
            return;

        logger.log(FQCN, Level.INFO, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3, arg4), null);
    }

    /**
     * Logs a message with severity level <code>WARN</code>
     *
     * @param t The Throwable instance to log
     */
    public void warn(Throwable t)
    {
        if (!isWarnEnabled())
            return;

        logger.log(FQCN, Level.WARN, "", t);
    }

    /**
     * Logs a message with severity level <code>WARN</code>
     *
     * @param o The object to log
     */
    public void warn(Object o)
    {
        if (!isWarnEnabled())
            return;

        logger.log(FQCN, Level.WARN, o, null);
    }


    /**
     * Logs a message with severity level <code>WARN</code> along with the Throwable instance
     *
     * @param o The object to log
     * @param t The Throwable instance to log
     */
    public void warn(Object o, Throwable t)
    {
        if (!isWarnEnabled())
            return;

        logger.log(FQCN, Level.WARN, o, t);
    }

    /**
     * Logs a message with severity level <code>WARN</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     */
    public void warn(Class clazz, String key)
    {
        if (!isWarnEnabled())
            return;

        logger.log(FQCN, Level.WARN, FMQI18Nutil.getL10NMsg(clazz, key), null);
    }

    /**
     * Logs a message with severity level <code>WARN</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void warn(Class clazz, String key, Object arg0)
    {
        if (!isWarnEnabled())
            return;

        logger.log(FQCN, Level.WARN, FMQI18Nutil.getL10NMsg(clazz, key, arg0), null);
    }

    /**
     * Logs a message with severity level <code>WARN</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void warn(Class clazz, String key, Object arg0, Object arg1)
    {
        if (!isWarnEnabled())
            return;

        logger.log(FQCN, Level.WARN, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1), null);
    }

    /**
     * Logs a message with severity level <code>WARN</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void warn(Class clazz, String key, Object arg0, Object arg1, Object arg2)
    {
        if (!isWarnEnabled())
            return;

        logger.log(FQCN, Level.WARN, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2), null);
    }

    /**
     * Logs a message with severity level <code>WARN</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg3  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void warn(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3)
    {
        if (!isWarnEnabled())
            return;

        logger.log(FQCN, Level.WARN, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3), null);
    }

    /**
     * Logs a message with severity level <code>WARN'</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg3  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg4  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void warn(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        if (!isWarnEnabled())
            return;

        logger.log(FQCN, Level.WARN, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3, arg4), null);
    }

    /**
     * Logs a message with severity level <code>ERROR</code>
     *
     * @param t The Throwable instance to log
     */
    public void error(Throwable t)
    {
        if (!isErrorEnabled())
            return;

        logger.log(FQCN, Level.ERROR, "", t);
    }

    /**
     * Logs a message with severity level <code>ERROR</code>
     *
     * @param o The object to log
     */
    public void error(Object o)
    {
        if (!isErrorEnabled())
            return;

        logger.log(FQCN, Level.ERROR, o, null);
    }


    /**
     * Logs a message with severity level <code>ERROR</code> along with the Throwable instance
     *
     * @param o The object to log
     * @param t The Throwable instance to log
     */
    public void error(Object o, Throwable t)
    {
        if (!isErrorEnabled())
            return;

        logger.log(FQCN, Level.ERROR, o, t);
    }

    /**
     * Logs a message with severity level <code>ERROR</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     */
    public void error(Class clazz, String key)
    {
        if (!isErrorEnabled())
            return;

        logger.log(FQCN, Level.ERROR, FMQI18Nutil.getL10NMsg(clazz, key), null);
    }

    /**
     * Logs a message with severity level <code>ERROR</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void error(Class clazz, String key, Object arg0)
    {
        if (!isErrorEnabled())
            return;

        logger.log(FQCN, Level.ERROR, FMQI18Nutil.getL10NMsg(clazz, key, arg0), null);
    }

    /**
     * Logs a message with severity level <code>ERROR</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void error(Class clazz, String key, Object arg0, Object arg1)
    {
        if (!isErrorEnabled())
            return;

        logger.log(FQCN, Level.ERROR, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1), null);
    }

    /**
     * Logs a message with severity level <code>ERROR</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void error(Class clazz, String key, Object arg0, Object arg1, Object arg2)
    {
        if (!isErrorEnabled())
            return;

        logger.log(FQCN, Level.ERROR, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2), null);
    }

    /**
     * Logs a message with severity level <code>ERROR</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg3  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void error(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3)
    {
        if (!isErrorEnabled())
            return;

        logger.log(FQCN, Level.ERROR, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3), null);
    }

    /**
     * Logs a message with severity level <code>ERROR</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg3  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg4  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void error(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        if (!isErrorEnabled())
            return;

        logger.log(FQCN, Level.ERROR, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3, arg4), null);
    }

    /**
     * Logs a message with severity level <code>FATAL</code>
     *
     * @param t The Throwable instance to log
     */
    public void fatal(Throwable t)
    {
        try
        {
            logger.log(FQCN, Level.FATAL, "", t);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Logs a message with severity level <code>FATAL</code>
     *
     * @param o The object to log
     */
    public void fatal(Object o)
    {
        try
        {
            logger.log(FQCN, Level.FATAL, o, null);
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Logs a message with severity level <code>FATAL</code> along with the Throwable instance
     *
     * @param o The object to log
     * @param t The Throwable instance to log
     */
    public void fatal(Object o, Throwable t)
    {
        try
        {
            logger.log(FQCN, Level.FATAL, o, t);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Logs a message with severity level <code>FATAL</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     */
    public void fatal(Class clazz, String key)
    {
        try
        {
            logger.log(FQCN, Level.FATAL, FMQI18Nutil.getL10NMsg(clazz, key), null);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Logs a message with severity level <code>FATAL</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void fatal(Class clazz, String key, Object arg0)
    {
        try
        {
            logger.log(FQCN, Level.FATAL, FMQI18Nutil.getL10NMsg(clazz, key, arg0), null);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Logs a message with severity level <code>FATAL</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void fatal(Class clazz, String key, Object arg0, Object arg1)
    {
        try
        {
            logger.log(FQCN, Level.FATAL, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1), null);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Logs a message with severity level <code>FATAL</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void fatal(Class clazz, String key, Object arg0, Object arg1, Object arg2)
    {
        try
        {
            logger.log(FQCN, Level.FATAL, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2), null);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Logs a message with severity level <code>FATAL</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg3  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void fatal(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3)
    {
        try
        {
            logger.log(FQCN, Level.FATAL, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3), null);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Logs a message with severity level <code>FATAL</code>
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg1  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg2  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg3  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     * @param arg4  The argument ot be used in formatting the message which was retrieved with <code>key</code>
     */
    public void fatal(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        try
        {
            logger.log(FQCN, Level.FATAL, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3, arg4), null);
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Logs a message with severity level <code>TRACE</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param t     The Throwable instance to log
     */
    public void trace(Class clazz, String key, Throwable t)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, FMQI18Nutil.getL10NMsg(clazz, key), t);
    }

    /**
     * Logs a message with severity level <code>TRACE</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using the key
     * @param t     The Throwable instance to log
     */
    public void trace(Class clazz, String key, Object arg0, Throwable t)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, FMQI18Nutil.getL10NMsg(clazz, key, arg0), t);
    }

    /**
     * Logs a message with severity level <code>TRACE</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using the key
     * @param arg1  The param for formatting the message retrieved using the key
     * @param t     The Throwable instance to log
     */
    public void trace(Class clazz, String key, Object arg0, Object arg1, Throwable t)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1), t);
    }

    /**
     * Logs a message with severity level <code>TRACE</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using the key
     * @param arg1  The param for formatting the message retrieved using the key
     * @param arg2  The param for formatting the message retrieved using the key
     * @param t     The Throwable instance to log
     */
    public void trace(Class clazz, String key, Object arg0, Object arg1, Object arg2, Throwable t)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2), t);
    }

    /**
     * Logs a message with severity level <code>TRACE</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using the key
     * @param arg1  The param for formatting the message retrieved using the key
     * @param arg2  The param for formatting the message retrieved using the key
     * @param arg3  The param for formatting the message retrieved using the key
     * @param t     The Throwable instance to log
     */
    public void trace(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Throwable t)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3), t);
    }

    /**
     * Logs a message with severity level <code>TRACE</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using the key
     * @param arg1  The param for formatting the message retrieved using the key
     * @param arg2  The param for formatting the message retrieved using the key
     * @param arg3  The param for formatting the message retrieved using the key
     * @param arg4  The param for formatting the message retrieved using the key
     * @param t     The Throwable instance to log
     */
    public void trace(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Throwable t)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3, arg4), t);
    }

    /**
     * Logs a message with severity level <code>TRACE</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using the key
     * @param arg1  The param for formatting the message retrieved using the key
     * @param arg2  The param for formatting the message retrieved using the key
     * @param arg3  The param for formatting the message retrieved using the key
     * @param arg4  The param for formatting the message retrieved using the key
     * @param arg5  The param for formatting the message retrieved using the key
     * @param t     The Throwable instance to log
     */
    public void trace(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Throwable t)
    {
        if (!isTraceEnabled())
            return;

        logger.log(FQCN, TraceLevel.TRACE, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3, arg4, arg5), t);
    }

    /**
     * Logs a message with severity level <code>DEBUG</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param t     The throwable instance to be logged
     */
    public void debug(Class clazz, String key, Throwable t)
    {
        if (!isInfoEnabled())
            return;

        logger.log(FQCN, Level.INFO, FMQI18Nutil.getL10NMsg(clazz, key), t);
    }

    /**
     * Logs a message with severity level <code>DEBUG</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void debug(Class clazz, String key, Object arg0, Throwable t)
    {
        if (!isInfoEnabled())
            return;

        logger.log(FQCN, Level.INFO, FMQI18Nutil.getL10NMsg(clazz, key, arg0), t);
    }

    /**
     * Logs a message with severity level <code>DEBUG</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void debug(Class clazz, String key, Object arg0, Object arg1, Throwable t)
    {
        if (!isInfoEnabled())
            return;

        logger.log(FQCN, Level.INFO, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1), t);
    }

    /**
     * Logs a message with severity level <code>DEBUG</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param arg2  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void debug(Class clazz, String key, Object arg0, Object arg1, Object arg2, Throwable t)
    {
        if (!isInfoEnabled())
            return;

        logger.log(FQCN, Level.INFO, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2), t);
    }

    /**
     * Logs a message with severity level <code>DEBUG</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param arg2  The param for formatting the message retrieved using key
     * @param arg3  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void debug(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Throwable t)
    {
        if (!isInfoEnabled())
            return;

        logger.log(FQCN, Level.INFO, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3), t);
    }

    /**
     * Logs a message with severity level <code>DEBUG</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param arg2  The param for formatting the message retrieved using key
     * @param arg3  The param for formatting the message retrieved using key
     * @param arg4  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void debug(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Throwable t)
    {
        if (!isInfoEnabled())
            return;

        logger.log(FQCN, Level.INFO, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3, arg4), t);
    }

    /**
     * Logs a message with severity level <code>INFO</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param t     The throwable instance to be logged
     */
    public void info(Class clazz, String key, Throwable t)
    {
        if (!isDebugEnabled())
            return;

        logger.log(FQCN, Level.DEBUG, FMQI18Nutil.getL10NMsg(clazz, key), t);
    }

    /**
     * Logs a message with severity level <code>INFO</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void info(Class clazz, String key, Object arg0, Throwable t)
    {
        if (!isDebugEnabled())
            return;

        logger.log(FQCN, Level.DEBUG, FMQI18Nutil.getL10NMsg(clazz, key, arg0), t);
    }

    /**
     * Logs a message with severity level <code>INFO</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void info(Class clazz, String key, Object arg0, Object arg1, Throwable t)
    {
        if (!isDebugEnabled())
            return;

        logger.log(FQCN, Level.DEBUG, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1), t);
    }

    /**
     * Logs a message with severity level <code>INFO</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param arg2  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void info(Class clazz, String key, Object arg0, Object arg1, Object arg2, Throwable t)
    {
        if (!isDebugEnabled())
            return;

        logger.log(FQCN, Level.DEBUG, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2), t);
    }

    /**
     * Logs a message with severity level <code>INFO</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param arg2  The param for formatting the message retrieved using key
     * @param arg3  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void info(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Throwable t)
    {
        if (!isDebugEnabled())
            return;

        logger.log(FQCN, Level.DEBUG, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3), t);
    }

    /**
     * Logs a message with severity level <code>INFO</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param arg2  The param for formatting the message retrieved using key
     * @param arg3  The param for formatting the message retrieved using key
     * @param arg4  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void info(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Throwable t)
    {
        if (!isDebugEnabled())
            return;

        logger.log(FQCN, Level.DEBUG, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3, arg4), t);
    }

    /**
     * Logs a message with severity level <code>WARN</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param t     The throwable instance to be logged
     */
    public void warn(Class clazz, String key, Throwable t)
    {
        if (!isWarnEnabled())
            return;

        logger.log(FQCN, Level.WARN, FMQI18Nutil.getL10NMsg(clazz, key), t);
    }

    /**
     * Logs a message with severity level <code>WARN</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void warn(Class clazz, String key, Object arg0, Throwable t)
    {
        if (!isWarnEnabled())
            return;

        logger.log(FQCN, Level.WARN, FMQI18Nutil.getL10NMsg(clazz, key, arg0), t);
    }

    /**
     * Logs a message with severity level <code>WARN</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void warn(Class clazz, String key, Object arg0, Object arg1, Throwable t)
    {
        if (!isWarnEnabled())
            return;

        logger.log(FQCN, Level.WARN, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1), t);
    }

    /**
     * Logs a message with severity level <code>WARN</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param arg2  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void warn(Class clazz, String key, Object arg0, Object arg1, Object arg2, Throwable t)
    {
        if (!isWarnEnabled())
            return;

        logger.log(FQCN, Level.WARN, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2), t);
    }

    /**
     * Logs a message with severity level <code>WARN</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param arg2  The param for formatting the message retrieved using key
     * @param arg3  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void warn(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Throwable t)
    {
        if (!isWarnEnabled())
            return;

        logger.log(FQCN, Level.WARN, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3), t);
    }

    /**
     * Logs a message with severity level <code>WARN</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param arg2  The param for formatting the message retrieved using key
     * @param arg3  The param for formatting the message retrieved using key
     * @param arg4  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void warn(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Throwable t)
    {
        if (!isWarnEnabled())
            return;

        logger.log(FQCN, Level.WARN, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3, arg4), t);
    }

    /**
     * Logs a message with severity level <code>ERROR</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param t     The throwable instance to be logged
     */
    public void error(Class clazz, String key, Throwable t)
    {
        if (!isErrorEnabled())
            return;

        logger.log(FQCN, Level.ERROR, FMQI18Nutil.getL10NMsg(clazz, key), t);
    }

    /**
     * Logs a message with severity level <code>ERROR</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void error(Class clazz, String key, Object arg0, Throwable t)
    {
        if (!isErrorEnabled())
            return;

        logger.log(FQCN, Level.ERROR, FMQI18Nutil.getL10NMsg(clazz, key, arg0), t);
    }

    /**
     * Logs a message with severity level <code>ERROR</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void error(Class clazz, String key, Object arg0, Object arg1, Throwable t)
    {
        if (!isErrorEnabled())
            return;

        logger.log(FQCN, Level.ERROR, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1), t);
    }

    /**
     * Logs a message with severity level <code>ERROR</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param arg2  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void error(Class clazz, String key, Object arg0, Object arg1, Object arg2, Throwable t)
    {
        if (!isErrorEnabled())
            return;

        logger.log(FQCN, Level.ERROR, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2), t);
    }

    /**
     * Logs a message with severity level <code>ERROR</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param arg2  The param for formatting the message retrieved using key
     * @param arg3  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void error(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Throwable t)
    {
        if (!isErrorEnabled())
            return;

        logger.log(FQCN, Level.ERROR, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3), t);
    }

    /**
     * Logs a message with severity level <code>ERROR</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param arg2  The param for formatting the message retrieved using key
     * @param arg3  The param for formatting the message retrieved using key
     * @param arg4  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void error(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Throwable t)
    {
        if (!isErrorEnabled())
            return;

        logger.log(FQCN, Level.ERROR, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3, arg4), t);
    }

    /**
     * Logs a message with severity level <code>FATAL</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param t     The throwable instance to be logged
     */
    public void fatal(Class clazz, String key, Throwable t)
    {
        if (!isFatalEnabled())
            return;

        logger.log(FQCN, Level.FATAL, FMQI18Nutil.getL10NMsg(clazz, key), t);
    }

    /**
     * Logs a message with severity level <code>FATAL</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void fatal(Class clazz, String key, Object arg0, Throwable t)
    {
        if (!isFatalEnabled())
            return;

        logger.log(FQCN, Level.FATAL, FMQI18Nutil.getL10NMsg(clazz, key, arg0), t);
    }

    /**
     * Logs a message with severity level <code>FATAL</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void fatal(Class clazz, String key, Object arg0, Object arg1, Throwable t)
    {
        if (!isFatalEnabled())
            return;

        logger.log(FQCN, Level.FATAL, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1), t);
    }

    /**
     * Logs a message with severity level <code>FATAL</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param arg2  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void fatal(Class clazz, String key, Object arg0, Object arg1, Object arg2, Throwable t)
    {
        if (!isFatalEnabled())
            return;

        logger.log(FQCN, Level.FATAL, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2), t);
    }

    /**
     * Logs a message with severity level <code>FATAL</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param arg2  The param for formatting the message retrieved using key
     * @param arg3  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void fatal(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Throwable t)
    {
        if (!isFatalEnabled())
            return;

        logger.log(FQCN, Level.FATAL, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3), t);
    }

    /**
     * Logs a message with severity level <code>FATAL</code> along with the Throwable instance
     *
     * @param clazz The Class instance using this logger
     * @param key   The Key to be used to extract the message from resource bundle
     * @param arg0  The param for formatting the message retrieved using key
     * @param arg1  The param for formatting the message retrieved using key
     * @param arg2  The param for formatting the message retrieved using key
     * @param arg3  The param for formatting the message retrieved using key
     * @param arg4  The param for formatting the message retrieved using key
     * @param t     The throwable instance to be logged
     */
    public void fatal(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Throwable t)
    {
        if (!isFatalEnabled())
            return;

        logger.log(FQCN, Level.FATAL, FMQI18Nutil.getL10NMsg(clazz, key, arg0, arg1, arg2, arg3, arg4), t);
    }


    ///////////////helper methods//////////////////////////

    /**
     * Returns content of the specified file on a given appender as a string. This can be used to read log file on a specified appender and to display the
     * contents of the file in some GUI. This is generally used to fetch contents of the current file i.e. the specified
     * appender is directed to.
     *
     * @param appenderName The name of the appender to which an associated file has to be read.
     * @param fileIndex    The file index to be used to fetch the log string. If this is zero or one, then the current file
     *                     of the appender is used. Greater values are interpreted as <i>filename + "." + (fileIndex - 1)</i>.
     * @param startLine    The number of the line from where the reading has to start.
     * @param endLine      The number of the line at which the reading stops. If a value greater than the
     *                     number of lines in the file is given, it assumed to be telling the program to read till end of file.
     */
    public String fetchLogString(String appenderName, int fileIndex, int startLine, int endLine) throws PelvibexException
    {
        Appender appender = logger.getAppender(appenderName);
        if (!(appender instanceof RollingFileAppender))
            throw new PelvibexException("INVALID_APPENDER");

        RollingFileAppender fileAppender = (RollingFileAppender) appender;
        // get the file name
        String fileName = fileAppender.getFile();

        if (fileIndex - 1 > fileAppender.getMaxBackupIndex())
            throw new PelvibexException("File index is greater than the allowed :: " + fileIndex);

        File file = new File(fileName);
        // find out the appropriate file
        File logFile = findLogFile(file.getParentFile(), file.getName(), fileIndex);

        return readLogLines(logFile, startLine, endLine);
    }

    /**
     * Returns the content of the specified file as a string. This can be used to read log file on a specified appender and to display the contents of the file
     * in some GUI. This is generally used to fetch contents of the current file i.e. the specified appender is directed to.
     *
     * @param appenderName The name of the appender to which an associated file has to be read.
     * @param fileIndex    The file index to be used to fetch the log string. If this is zero or one, then the current file
     *                     of the appender is used. Greater values are interpreted as <i>filename + "." + (fileIndex - 1)</i>.
     */
    public String fetchLogString(String appenderName, int fileIndex) throws PelvibexException
    {
        return fetchLogString(appenderName, fileIndex, -1, -1);
    }


    /**
     * Returns the number of log files (current plus backups) configured for the appender with specified name.
     * @param appenderName The name of the appender  to which log files to be counted are directed.
     */
    public int logFilesCount(String appenderName) throws PelvibexException
    {
        int backupFiles = 0;
        return backupFiles + countLogFiles(appenderName, this);
    }

    /////////////////////helper methods

    /**
     * Returns the logger instance used by this class in itself.
     *
     * @return the underlying Log4J logger
     */
    private Logger getLoggerImpl()
    {
        return logger;
    }


    /**
     * Given the directory of the current log file and the index of the file required, this method returns an instance of
     * that file.
     *
     * @param fileName - <strong>fileName</strong> is generally the current log file name.
     * @param index    - one based index; values above one select the backup file <i>fileName + "." + (index - 1)</i>.
     * @return a File object for the requested log file, or null if it does not exist.
     */
    private File findLogFile(File base, String fileName, int index) throws PelvibexException
    {
        int fileIndex = index - 1;
        if (fileIndex < 0)
            fileIndex = 0;

        // if the file index is zero, we take the current log file.
        if (fileIndex > 0)
            fileName = fileName + "." + fileIndex; // get the backup log file name

        File[] allFiles = base.listFiles();
        for (int i = 0; i < allFiles.length; i++)
        {
            File file = allFiles[i];
            if (file.getName().equals(fileName))
                return file;
        }
        // we didnt find the requested file
        return null;
    }

    /**
     * Gets the number of log files (current plus backups) configured for the specified appender.
     *
     * @param appenderName The name of the appender for which log files count has to be retrieved.
     * @param logger       The logger instance associated with this appender.
     * @return the maximum backup index of the appender plus one
     */
    private int countLogFiles(String appenderName, IPelvibexLogger logger) throws PelvibexException
    {

        int logfiles = 0;
        // get logger instance for appender
        Appender appender = ((PelvibexLog4JLogger) logger).getLoggerImpl().getAppender(appenderName);
        if (!(appender instanceof RollingFileAppender))
            throw new PelvibexException("INVALID_APPENDER");

        // get count of logfiles
        logfiles += ((RollingFileAppender) appender).getMaxBackupIndex() + 1;

        return logfiles;
    }


    /**
     * Given the file, returns the contents of the file from the <B>startLine</B> number (inclusive) up to the
     * <B>endLine</B> number (exclusive) as a single string.
     *
     * @param logfile   - The file to be read
     * @param startLine - The line number from where the reading has to start, zero based
     * @param endLine   - The line number where the reading has to stop
     */
    private String readLogLines(File logfile, int startLine, int endLine) throws PelvibexException
    {
        if (logfile == null)
            return "No Logs";

        if (startLine < 0)
            startLine = 0;

        StringBuffer buffer = new StringBuffer();
        String line;
        RandomAccessFile rafile;
        try
        {
            rafile = new RandomAccessFile(logfile, "r");
            int counter = 0;

            if (endLine < 0)
                endLine = 0; // read till end of file
            else if (endLine < startLine)
                endLine = 0;

            // move counter to position of the startLine
            while (((line = rafile.readLine()) != null) && (counter != startLine))
            {
                counter++;
            }
            if (line != null)
            {
                buffer = buffer.append(line).append("\n");
            }
            // now read the lines
            while ((line = rafile.readLine()) != null)
            {
                counter++;

                if (endLine != 0)
                {
                    if (counter >= endLine) // stop reading
                        break;
                    else
                        buffer = buffer.append(line).append("\n");
                }
                else
                {
                    buffer = buffer.append(line).append("\n");
                }
            }
            rafile.close();
            line = buffer.toString();
        }
        catch (Exception ignore)
        {
            // return whatever was read before the failure
            line = buffer.toString();
        }
        return line;
    }
}
