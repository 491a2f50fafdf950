/*
 * Defines the per-component logging contract that the logger service creates, configures and
 * drives: an instance is configured from a loaded config object, reconfigured when that config
 * changes, and can have its level set directly. Messages go out at six severities (trace, debug,
 * info, warn, error and fatal), either as a bare object or throwable, or as a calling class plus a
 * key with positional arguments and an optional trailing throwable. Level queries let callers
 * check a severity before building a message.
 */
package pelvibex.jms.log;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.config.IConfig;

public interface IPelvibexLogger
{
    /**
     * The service calls this right after constructing a logger, before storing or registering it,
     * passing the config loaded for that component's object name; a PelvibexException here aborts
     * logger creation.
     */
    void configure(IConfig cfg) throws PelvibexException;

    /**
     * The service calls this when the component's config MBean reports a change to LogLevel or
     * AppenderAdditive; the service prints any PelvibexException thrown here and does not rethrow
     * it.
     */
    void reconfigure() throws PelvibexException;

    /**
     * Guard for trace output; checking it first lets a caller skip building arguments when trace
     * is off.
     */
    boolean isTraceEnabled();

    void trace(Throwable t);

    void trace(Object o);

    /**
     * Keyed form taking a calling class and a key; the overloads that follow add positional
     * arguments, up to six for trace and up to five for every other severity.
     */
    void trace(Class clazz, String key);

    void trace(Class clazz, String key, Object arg0);

    void trace(Class clazz, String key, Object arg0, Object arg1);

    void trace(Class clazz, String key, Object arg0, Object arg1, Object arg2);

    void trace(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3);

    void trace(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);

    void trace(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);

    /**
     * The debug family mirrors trace but stops at five positional arguments.
     */
    boolean isDebugEnabled();

    void debug(Throwable t);

    void debug(Object o);

    void debug(Class clazz, String key);

    void debug(Class clazz, String key, Object arg0);

    void debug(Class clazz, String key, Object arg0, Object arg1);

    void debug(Class clazz, String key, Object arg0, Object arg1, Object arg2);

    void debug(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3);

    void debug(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);

    boolean isInfoEnabled();

    void info(Throwable t);

    void info(Object message);

    void info(Class clazz, String key);

    void info(Class clazz, String key, Object arg0);

    void info(Class clazz, String key, Object arg0, Object arg1);

    void info(Class clazz, String key, Object arg0, Object arg1, Object arg2);

    void info(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3);

    void info(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);

    /**
     * Warn, error and fatal have no query next to them; isWarnEnabled, isErrorEnabled and
     * isFatalEnabled are declared further down with the generic level methods.
     */
    void warn(Throwable t);

    void warn(Object o);

    void warn(Class clazz, String key);

    void warn(Class clazz, String key, Object arg0);

    void warn(Class clazz, String key, Object arg0, Object arg1);

    void warn(Class clazz, String key, Object arg0, Object arg1, Object arg2);

    void warn(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3);

    void warn(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);

    void error(Throwable t);

    void error(Object o);

    void error(Class clazz, String key);

    void error(Class clazz, String key, Object arg0);

    void error(Class clazz, String key, Object arg0, Object arg1);

    void error(Class clazz, String key, Object arg0, Object arg1, Object arg2);

    void error(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3);

    void error(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);

    void fatal(Throwable t);

    void fatal(Object o);

    void fatal(Class clazz, String key);

    void fatal(Class clazz, String key, Object arg0);

    void fatal(Class clazz, String key, Object arg0, Object arg1);

    void fatal(Class clazz, String key, Object arg0, Object arg1, Object arg2);

    void fatal(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3);

    void fatal(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4);

    /**
     * Throwable-carrying variants of the keyed forms: the throwable is always the last parameter
     * and follows the same argument counts as the plain keyed overloads of each severity.
     */
    void trace(Class clazz, String key, Throwable t);

    void trace(Class clazz, String key, Object arg0, Throwable t);

    void trace(Class clazz, String key, Object arg0, Object arg1, Throwable t);

    void trace(Class clazz, String key, Object arg0, Object arg1, Object arg2, Throwable t);

    void trace(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Throwable t);

    void trace(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Throwable t);

    void trace(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Throwable t);

    void debug(Class clazz, String key, Throwable t);

    void debug(Class clazz, String key, Object arg0, Throwable t);

    void debug(Class clazz, String key, Object arg0, Object arg1, Throwable t);

    void debug(Class clazz, String key, Object arg0, Object arg1, Object arg2, Throwable t);

    void debug(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Throwable t);

    void debug(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Throwable t);

    void info(Class clazz, String key, Throwable t);

    void info(Class clazz, String key, Object arg0, Throwable t);

    void info(Class clazz, String key, Object arg0, Object arg1, Throwable t);

    void info(Class clazz, String key, Object arg0, Object arg1, Object arg2, Throwable t);

    void info(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Throwable t);

    void info(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Throwable t);

    void warn(Class clazz, String key, Throwable t);

    void warn(Class clazz, String key, Object arg0, Throwable t);

    void warn(Class clazz, String key, Object arg0, Object arg1, Throwable t);

    void warn(Class clazz, String key, Object arg0, Object arg1, Object arg2, Throwable t);

    void warn(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Throwable t);

    void warn(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Throwable t);

    void error(Class clazz, String key, Throwable t);

    void error(Class clazz, String key, Object arg0, Throwable t);

    void error(Class clazz, String key, Object arg0, Object arg1, Throwable t);

    void error(Class clazz, String key, Object arg0, Object arg1, Object arg2, Throwable t);

    void error(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Throwable t);

    void error(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Throwable t);

    void fatal(Class clazz, String key, Throwable t);

    void fatal(Class clazz, String key, Object arg0, Throwable t);

    void fatal(Class clazz, String key, Object arg0, Object arg1, Throwable t);

    void fatal(Class clazz, String key, Object arg0, Object arg1, Object arg2, Throwable t);

    void fatal(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Throwable t);

    void fatal(Class clazz, String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Throwable t);

    /**
     * The service passes here the same integer it stores through Log4JConfig.setLogLevel, so the
     * live level and the stored config stay in step; setTraceLevel(int) never calls this for
     * loggers whose configured level is -1.
     */
    void setLevel(int level);

    int getLevel();

    boolean isErrorEnabled();

    boolean isFatalEnabled();

    boolean isWarnEnabled();

    /**
     * General form of the is*Enabled queries, taking the level as an int.
     */
    boolean isEnabledFor(int traceLevel);

    /**
     * The service casts the returned object to Log4JConfig to read and change a component's level,
     * so any logger it manages must return that type.
     */
    IConfig getConfig();
}
