/*
 * Implements IPelvibexLogger with methods that do nothing. Level checks answer false, setLevel and
 * configure keep no state, every trace, debug, info, warn, error and fatal overload discards its
 * arguments, and log-file queries return empty text or zero. The class has no fields, so instances
 * hold no state and calls need no particular order; configure need not come before logging.
 * Overloads come as a plain message or Throwable, a Resources object with a message id and
 * parameters with or without a trailing Throwable, and the same two shapes keyed by a Class
 * instead of Resources.
 */
package pelvibex.jms.log.none;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.rm.def.Resources;

/**
 * With no fields and only the default constructor, any instance behaves exactly like any other.
 */
public class NullLogger implements IPelvibexLogger {
    /**
     * The new level is discarded, so getLevel still returns 0 after any call, whatever value was
     * passed.
     */
    public void setLevel(int new_level) {
    }

    /**
     * Returning false lets callers that test this before logging skip building the message. With
     * this logger a trace call has no effect either way.
     */
    public boolean isTraceEnabled() {
        return false;
    }

    /**
     * Gives the same answer as every other level test here, so callers that build costly debug
     * text only inside an isDebugEnabled check do none of that work.
     */
    public boolean isDebugEnabled() {
        return false;
    }

    /**
     * False regardless of any level given to setLevel, since that level is never stored.
     */
    public boolean isInfoEnabled() {
        return false;
    }

    /**
     * Fixed at 0 and unrelated to the enabled checks: 0 is returned, yet isEnabledFor(0) still
     * answers false.
     */
    public int getLevel() {
        return 0;
    }

    /**
     * Error output is off as well, so a caller that reports failures through this logger produces
     * nothing visible.
     */
    public boolean isErrorEnabled() {
        return false;
    }

    /**
     * With fatal also off, there is no level at which this logger reports itself enabled.
     */
    public boolean isFatalEnabled() {
        return false;
    }

    public boolean isWarnEnabled() {
        return false;
    }

    /**
     * Any int, including negative or out-of-range values, gives false, because the argument is
     * never examined.
     */
    public boolean isEnabledFor(int level) {
        return false;
    }

    /**
     * Returns null rather than a config object, so callers that read settings back from the logger
     * must test for null before using them.
     */
    public IConfig getConfig() {
        return null;
    }

    /**
     * Accepts any config, including null, since the body never touches it. The declared
     * PelvibexException is never thrown here.
     */
    public void configure(IConfig config) throws PelvibexException {
    }

    /**
     * Since configure stored nothing, there is nothing to reload, and the method returns at once
     * without throwing.
     */
    public void reconfigure() throws PelvibexException {
    }

    /**
     * The throwable is neither printed nor rethrown, so its stack trace is lost while this logger
     * is in use.
     */
    public void trace(Throwable th) {
    }

    /**
     * The message is never converted to text, so its toString is not invoked. Argument expressions
     * at the call site are still evaluated before the call, which is why the isXxxEnabled checks
     * matter.
     */
    public void trace(Object msg) {
    }

    /**
     * No lookup of msgID in resources takes place, so an unknown or null message id causes no
     * error.
     */
    public void trace(Resources resources, String msgID) {
    }

    /**
     * Parameters are ignored along with the id, and no message formatting takes place for any
     * number of arguments.
     */
    public void trace(Resources resources, String msgID, Object msgParam1) {
    }

    public void trace(Resources resources, String msgID, Object msgParam1, Object msgParam2) {
    }

    public void trace(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3) {
    }

    public void trace(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4) {
    }

    public void trace(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5) {
    }

    /**
     * In each overload family, trace alone has a six-parameter form; debug, info, warn, error and
     * fatal stop at five.
     */
    public void trace(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5, Object msgParam6) {
    }

    /**
     * The debug family discards everything just as trace does; its Throwable form drops the
     * exception unprinted.
     */
    public void debug(Throwable th) {
    }

    public void debug(Object msg) {
    }

    /**
     * Because resources is never dereferenced, passing null for it raises no NullPointerException
     * here.
     */
    public void debug(Resources resources, String msgID) {
    }

    public void debug(Resources resources, String msgID, Object msgParam1) {
    }

    public void debug(Resources resources, String msgID, Object msgParam1, Object msgParam2) {
    }

    public void debug(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3) {
    }

    public void debug(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4) {
    }

    /**
     * The widest debug variant without a Throwable; debug has no six-parameter form.
     */
    public void debug(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5) {
    }

    /**
     * Info messages are dropped the same way, and no output stream or file is touched.
     */
    public void info(Throwable th) {
    }

    public void info(Object msg) {
    }

    public void info(Resources resources, String msgID) {
    }

    /**
     * The single parameter is neither formatted nor stored.
     */
    public void info(Resources resources, String msgID, Object msgParam1) {
    }

    public void info(Resources resources, String msgID, Object msgParam1, Object msgParam2) {
    }

    public void info(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3) {
    }

    public void info(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4) {
    }

    public void info(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5) {
    }

    /**
     * Warnings are discarded with no side effect, and the Throwable is not inspected.
     */
    public void warn(Throwable th) {
    }

    public void warn(Object msg) {
    }

    /**
     * Empty like the other Resources-based forms; the id is not resolved.
     */
    public void warn(Resources resources, String msgID) {
    }

    public void warn(Resources resources, String msgID, Object msgParam1) {
    }

    public void warn(Resources resources, String msgID, Object msgParam1, Object msgParam2) {
    }

    public void warn(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3) {
    }

    public void warn(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4) {
    }

    public void warn(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5) {
    }

    /**
     * Errors produce no output either. The exception object is dropped and control returns
     * normally to the caller.
     */
    public void error(Throwable th) {
    }

    public void error(Object msg) {
    }

    public void error(Resources resources, String msgID) {
    }

    /**
     * No parameter reaches any formatter or file.
     */
    public void error(Resources resources, String msgID, Object msgParam1) {
    }

    public void error(Resources resources, String msgID, Object msgParam1, Object msgParam2) {
    }

    public void error(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3) {
    }

    public void error(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4) {
    }

    public void error(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5) {
    }

    /**
     * Fatal calls also return normally and never stop the caller, so any reaction to a fatal
     * condition has to come from the caller itself.
     */
    public void fatal(Throwable th) {
    }

    public void fatal(Object msg) {
    }

    public void fatal(Resources resources, String msgID) {
    }

    /**
     * Same behaviour as the other one-parameter forms: the argument is ignored.
     */
    public void fatal(Resources resources, String msgID, Object msgParam1) {
    }

    public void fatal(Resources resources, String msgID, Object msgParam1, Object msgParam2) {
    }

    public void fatal(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3) {
    }

    public void fatal(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4) {
    }

    public void fatal(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5) {
    }

    /**
     * The Resources-based variants with a trailing Throwable begin here. The exception is dropped
     * together with the id and parameters.
     */
    public void trace(Resources resources, String msgID, Throwable th) {
    }

    public void trace(Resources resources, String msgID, Object msgParam1, Throwable th) {
    }

    public void trace(Resources resources, String msgID, Object msgParam1, Object msgParam2, Throwable th) {
    }

    public void trace(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Throwable th) {
    }

    public void trace(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Throwable th) {
    }

    public void trace(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5, Throwable th) {
    }

    /**
     * The widest overload, six parameters plus a Throwable, matching the six-parameter trace form
     * above; all nine arguments are ignored.
     */
    public void trace(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5, Object msgParam6, Throwable th) {
    }

    public void debug(Resources resources, String msgID, Throwable th) {
    }

    public void debug(Resources resources, String msgID, Object msgParam1, Throwable th) {
    }

    public void debug(Resources resources, String msgID, Object msgParam1, Object msgParam2, Throwable th) {
    }

    public void debug(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Throwable th) {
    }

    public void debug(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Throwable th) {
    }

    /**
     * Debug variants with a Throwable stop at five parameters, mirroring the plain debug family.
     */
    public void debug(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5, Throwable th) {
    }

    /**
     * Info with a Throwable keeps the same shape as trace and debug and likewise does nothing.
     */
    public void info(Resources resources, String msgID, Throwable th) {
    }

    public void info(Resources resources, String msgID, Object msgParam1, Throwable th) {
    }

    public void info(Resources resources, String msgID, Object msgParam1, Object msgParam2, Throwable th) {
    }

    public void info(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Throwable th) {
    }

    public void info(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Throwable th) {
    }

    public void info(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5, Throwable th) {
    }

    /**
     * The warn family with a Throwable follows the same one-to-five-parameter pattern and records
     * nothing.
     */
    public void warn(Resources resources, String msgID, Throwable th) {
    }

    public void warn(Resources resources, String msgID, Object msgParam1, Throwable th) {
    }

    public void warn(Resources resources, String msgID, Object msgParam1, Object msgParam2, Throwable th) {
    }

    public void warn(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Throwable th) {
    }

    public void warn(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Throwable th) {
    }

    public void warn(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5, Throwable th) {
    }

    /**
     * Error with a Throwable drops both the message id and the exception, so no stack trace is
     * written anywhere.
     */
    public void error(Resources resources, String msgID, Throwable th) {
    }

    public void error(Resources resources, String msgID, Object msgParam1, Throwable th) {
    }

    public void error(Resources resources, String msgID, Object msgParam1, Object msgParam2, Throwable th) {
    }

    public void error(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Throwable th) {
    }

    public void error(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Throwable th) {
    }

    public void error(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5, Throwable th) {
    }

    /**
     * Fatal with a Throwable returns normally like every other form.
     */
    public void fatal(Resources resources, String msgID, Throwable th) {
    }

    public void fatal(Resources resources, String msgID, Object msgParam1, Throwable th) {
    }

    public void fatal(Resources resources, String msgID, Object msgParam1, Object msgParam2, Throwable th) {
    }

    public void fatal(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Throwable th) {
    }

    public void fatal(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Throwable th) {
    }

    /**
     * The last Resources-based overload. The Class-keyed families that follow repeat the same
     * shapes with a Class in place of Resources.
     */
    public void fatal(Resources resources, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5, Throwable th) {
    }

    //logging with class names
    public void trace(Class clazz, String msgID) {

    }

    /**
     * The class argument is ignored too, so passing null for clazz is harmless here, and no logger
     * name is derived from it.
     */
    public void trace(Class clazz, String msgID, Object msgParam1) {

    }

    public void trace(Class clazz, String msgID, Object msgParam1, Object msgParam2) {

    }

    public void trace(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3) {

    }

    public void trace(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4) {

    }

    public void trace(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5) {

    }

    /**
     * Six parameters again appear only for trace, matching the Resources-based families.
     */
    public void trace(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5, Object msgParam6) {

    }

    /**
     * Class-keyed debug mirrors the Resources-based debug family, from zero to five parameters.
     */
    public void debug(Class clazz, String msgID) {

    }

    public void debug(Class clazz, String msgID, Object msgParam1) {

    }

    public void debug(Class clazz, String msgID, Object msgParam1, Object msgParam2) {

    }

    public void debug(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3) {

    }

    public void debug(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4) {

    }

    public void debug(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5) {

    }

    /**
     * Class-keyed info calls are dropped without reading the class or id.
     */
    public void info(Class clazz, String msgID) {

    }

    public void info(Class clazz, String msgID, Object msgParam1) {

    }

    public void info(Class clazz, String msgID, Object msgParam1, Object msgParam2) {

    }

    public void info(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3) {

    }

    public void info(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4) {

    }

    public void info(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5) {

    }

    /**
     * Class-keyed warnings leave no trace.
     */
    public void warn(Class clazz, String msgID) {

    }

    public void warn(Class clazz, String msgID, Object msgParam1) {

    }

    public void warn(Class clazz, String msgID, Object msgParam1, Object msgParam2) {

    }

    public void warn(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3) {

    }

    public void warn(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4) {

    }

    public void warn(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5) {

    }

    /**
     * Class-keyed errors are discarded like the Resources-based ones.
     */
    public void error(Class clazz, String msgID) {

    }

    public void error(Class clazz, String msgID, Object msgParam1) {

    }

    public void error(Class clazz, String msgID, Object msgParam1, Object msgParam2) {

    }

    public void error(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3) {

    }

    public void error(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4) {

    }

    public void error(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5) {

    }

    /**
     * Class-keyed fatal calls return normally with no output.
     */
    public void fatal(Class clazz, String msgID) {

    }

    public void fatal(Class clazz, String msgID, Object msgParam1) {

    }

    public void fatal(Class clazz, String msgID, Object msgParam1, Object msgParam2) {

    }

    public void fatal(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3) {

    }

    public void fatal(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4) {

    }

    public void fatal(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5) {

    }

    /**
     * The Class-keyed variants with a trailing Throwable begin here. As with the Resources-based
     * ones, the exception comes last and is discarded.
     */
    public void trace(Class clazz, String msgID, Throwable th) {

    }

    public void trace(Class clazz, String msgID, Object msgParam1, Throwable th) {

    }

    public void trace(Class clazz, String msgID, Object msgParam1, Object msgParam2, Throwable th) {

    }

    public void trace(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Throwable th) {

    }

    public void trace(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Throwable th) {

    }

    public void trace(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5, Throwable th) {

    }

    /**
     * The widest Class-keyed overload, six parameters plus a Throwable, again available for trace
     * only.
     */
    public void trace(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5, Object msgParam6, Throwable th) {

    }

    public void debug(Class clazz, String msgID, Throwable th) {

    }

    public void debug(Class clazz, String msgID, Object msgParam1, Throwable th) {

    }

    public void debug(Class clazz, String msgID, Object msgParam1, Object msgParam2, Throwable th) {

    }

    public void debug(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Throwable th) {

    }

    public void debug(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Throwable th) {

    }

    /**
     * Last Class-keyed debug form, five parameters and a Throwable, all ignored.
     */
    public void debug(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5, Throwable th) {

    }

    public void info(Class clazz, String msgID, Throwable th) {

    }

    public void info(Class clazz, String msgID, Object msgParam1, Throwable th) {

    }

    public void info(Class clazz, String msgID, Object msgParam1, Object msgParam2, Throwable th) {

    }

    public void info(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Throwable th) {

    }

    public void info(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Throwable th) {

    }

    /**
     * Last Class-keyed info form, with every argument dropped.
     */
    public void info(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5, Throwable th) {

    }

    public void warn(Class clazz, String msgID, Throwable th) {

    }

    public void warn(Class clazz, String msgID, Object msgParam1, Throwable th) {

    }

    public void warn(Class clazz, String msgID, Object msgParam1, Object msgParam2, Throwable th) {

    }

    public void warn(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Throwable th) {

    }

    public void warn(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Throwable th) {

    }

    /**
     * Last Class-keyed warn form, which returns at once.
     */
    public void warn(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5, Throwable th) {

    }

    public void error(Class clazz, String msgID, Throwable th) {

    }

    public void error(Class clazz, String msgID, Object msgParam1, Throwable th) {

    }

    public void error(Class clazz, String msgID, Object msgParam1, Object msgParam2, Throwable th) {

    }

    public void error(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Throwable th) {

    }

    public void error(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Throwable th) {

    }

    /**
     * Last Class-keyed error form; the exception is neither logged nor rethrown.
     */
    public void error(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5, Throwable th) {

    }

    public void fatal(Class clazz, String msgID, Throwable th) {

    }

    public void fatal(Class clazz, String msgID, Object msgParam1, Throwable th) {

    }

    public void fatal(Class clazz, String msgID, Object msgParam1, Object msgParam2, Throwable th) {

    }

    public void fatal(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Throwable th) {

    }

    public void fatal(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Throwable th) {

    }

    /**
     * Last Class-keyed fatal form, closing the message overloads before the log-file queries.
     */
    public void fatal(Class clazz, String msgID, Object msgParam1, Object msgParam2, Object msgParam3, Object msgParam4, Object msgParam5, Throwable th) {

    }
    // LOG FILES ACCESS INTERFACES

    /**
     * Fetch String output from OUT.LOG; always empty here
     *
     * @param lastCount last N lines of output string
     * @return empty string
     */
    public String fetchOutLogString(int lastCount) {
        // No file is opened, so lastCount is not range-checked: 0, negative or very large counts
        // all give the same empty string.
        return "";
    }

    /**
     * Fetch String output from OUT.LOG; always empty here
     *
     * @param startLine Count of line to start from
     * @param endLine   Count of line to end at
     * @param maxLines  max allowed lines
     * @return empty string
     */
    public String fetchOutLogString(int startLine, int endLine, int maxLines) {
        // None of the bounds is validated, so startLine greater than endLine or a maxLines of 0
        // returns the same empty text as a valid range.
        return "";
    }

    /**
     * Fetch String output from ERROR.LOG; always empty here
     *
     * @param lastCount last N lines of output string
     * @return empty string
     */
    public String fetchErrorLogString(int lastCount) {
        // Error-log queries behave like the out-log ones, and the empty result does not tell the
        // caller whether any file exists.
        return "";
    }

    /**
     * Fetch String output from ERROR.LOG; always empty here
     *
     * @param startLine Count of line to start from
     * @param endLine   Count of line to end at
     * @param maxLines  max allowed lines
     * @return empty string
     */
    public String fetchErrorLogString(int startLine, int endLine, int maxLines) {
        // All three bounds are ignored, as in the out-log range query.
        return "";
    }

    /**
     * Number of lines in OUT/ERROR.LOG; always 0 here
     *
     * @param errorLog true when errorLog
     * @return 0
     */
    public int logFilesCount(boolean errorLog) {
        // Both true and false give 0, which agrees with the fetch methods returning no lines.
        return 0;
    }

}
