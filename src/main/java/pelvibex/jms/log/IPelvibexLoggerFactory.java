/*
 * Declares how callers obtain per-component loggers and read or change their levels, either by
 * component name or for all components at once.
 */
package pelvibex.jms.log;

import pelvibex.jms.common.PelvibexException;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public interface IPelvibexLoggerFactory {
    Logger getLog4JLogger(String componentName) throws PelvibexException;

    IPelvibexLogger getLogger(String componentName) throws PelvibexException;

    void setTraceLevel(String componentName,int logLevel);

    void setTraceLevel(int logLevel);

    Hashtable getAllComponents();

    int getLevelForComponent(String componentName);
}
