/*
 * Acts as factory and registry for component loggers: each component name gets one logger, built
 * from a config loaded through the configuration manager, registered as an MBean and kept in a
 * name-keyed map. Requesting a dotted name first creates every ancestor name, so parents exist
 * before children. Levels change either through setTraceLevel, which updates both the stored
 * config and the live logger, or through attribute-change notifications from a component's config
 * MBean, which trigger reconfigure. Root level and repository threshold are read and written
 * directly on log4j using LogUtil's scale.
 */
package pelvibex.jms.log.def;

import pelvibex.jms.cfgmgr.IConfigurationManager;
import pelvibex.jms.common.CommonErrorCodes;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.log.def.config.Log4JConfig;
import pelvibex.jms.util.NameResolver;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.management.AttributeChangeNotificationFilter;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PelvibexLoggerServiceMBean extends ComponentMBean
        implements NotificationListener, IPelvibexLoggerFactory,CommonErrorCodes,LifeCycleErrorCodes {
    private IConfigurationManager configManager;
    /**
     * Maps component name to IPelvibexLogger. An entry is added only after its logger has been
     * configured, and no method here removes entries.
     */
    private HashMap components = new HashMap();

    /**
     * Must be set before the first getLogger call; only the PelvibexLog4JLogger class name
     * produces a logger.
     */
    private String loggerClass;
    private String loggerDomain =  "Pelvibex";

    /**
     * Returns the underlying log4j logger for the component, or null if the
     * component logger is not log4j based.
     * @param componentName
     */
    public synchronized Logger getLog4JLogger(String componentName) throws PelvibexException {
        IPelvibexLogger pelvibexLogger = getLogger(componentName);
        if(pelvibexLogger instanceof PelvibexLog4JLogger) {
            PelvibexLog4JLogger logger = (PelvibexLog4JLogger)pelvibexLogger;
            // Reads the wrapper's log4j logger field directly; for any other logger type,
            // including a null from getOrCreateLogger, the result is null.
            return logger.logger;
        }
        return null;
    }

    /**
     * Returns the IPelvibexLogger for the component, creating it and all its
     * parent loggers if needed.
     * @param componentName
     */
    public synchronized IPelvibexLogger getLogger(String componentName)
            throws PelvibexException {
        // Recurses on the text before the last dot, so "a.b.c" creates "a", then "a.b", then
        // "a.b.c"; a name with no dot ends the recursion.
        String parent = componentName;
        int idx = parent.lastIndexOf(".");
        if(idx != -1) {
            getLogger(parent.substring(0, idx));
        }
        return getOrCreateLogger(componentName);
    }

    public String getLoggerClass() {
        return loggerClass;
    }

    public String getLoggerDomain() {
        return loggerDomain;
    }

    /**
     * Returns -1 when the log4j root logger has no level set.
     */
    public int getRootLevel() {
        Level level = Logger.getRootLogger().getLevel();
        return LogUtil.getPelvibexLogLevel(level);
    }

    public int getThresholdLevel() {
        Level level = Logger.getRootLogger().getLoggerRepository().getThreshold();
        return LogUtil.getPelvibexLogLevel(level);
    }

    public Object getResource() {
        return this;
    }

    public Hashtable getAllComponents() {
        Hashtable components_logLevel = new Hashtable();
        Set set = components.keySet();

        for (Iterator i = set.iterator(); i.hasNext();) {
            String key = (String)i.next();
            IPelvibexLogger component = (IPelvibexLogger)components.get(key);
            // The Pelvibex.FMQ entry is left out of this listing, although it stays in the map and
            // setTraceLevel(int) uses it.
            if(key.equals("Pelvibex.FMQ"))
                continue;

            components_logLevel.put(key, new Integer(((Log4JConfig)component.getConfig()).getLogLevel()));
        }
        return components_logLevel;
    }

    public int getLevelForComponent(String key) {
        IPelvibexLogger logger = (IPelvibexLogger)components.get(key);
        if(logger != null)
            return ((Log4JConfig)logger.getConfig()).getLogLevel();
        // Unknown names raise IllegalArgumentException rather than PelvibexException, as
        // setTraceLevel(String, int) does.
        throw new IllegalArgumentException("Invalid Argument, No logger with this component " +
                "name exists. Provide a valid Logger Name");
    }

    /**
     * Sets the name of the logger implementation class.
     *
     * @param loggerClass
     */
    public void setLoggerClass(String loggerClass) {
        this.loggerClass = loggerClass;
    }

    public void setLoggerDomain(String loggerDomain) {
        this.loggerDomain = loggerDomain;
    }

    public void setRootLevel(int rootLevel) {
        Logger.getRootLogger().setLevel(LogUtil.getLog4JLogLevel(rootLevel));
    }

    public void setThresholdLevel(int thresholdLevel) {
        Level level = LogUtil.getLog4JLogLevel(thresholdLevel);
        // Here -1 means no threshold and is replaced by ALL, whereas setRootLevel passes the null
        // straight to log4j.
        if(level == null)
            Logger.getRootLogger().getLoggerRepository().setThreshold(Level.ALL);
        else
            Logger.getRootLogger().getLoggerRepository().setThreshold(level);
    }

    public void setConfigManager(ObjectName configManagerObjName) throws PelvibexException {
        try {
            configManager = (IConfigurationManager) getObject(configManagerObjName);
        } catch (Exception e) {
            throw new PelvibexException(PelvibexLoggerServiceMBean.class, "NOT_SERVICED", e);
        }
    }

    public void setTraceLevel(String key, int value) {
        IPelvibexLogger l = (IPelvibexLogger)components.get(key);
        if(l != null)
        {
            ((Log4JConfig)l.getConfig()).setLogLevel(value);
            // Only components that have already been created are accepted; the stored config is
            // updated first, then the live logger, so both carry the new value.
            l.setLevel(value);
        }
        else
            throw new IllegalArgumentException("Invalid Argument, Component name is incorrect. " +
                "Please provide a valid Logger Name");
    }

    public void setTraceLevel(int value) {
        // Pelvibex.FMQ's config receives the value before the loop, so the loop sees the new value
        // when it decides whether to update FMQ's live level.
        IPelvibexLogger l = (IPelvibexLogger)components.get("Pelvibex.FMQ");
        ((Log4JConfig)l.getConfig()).setLogLevel(value);

        Vector vec = new Vector(components.values());
        for (int i = 0; i < vec.size(); i++) {
            l = (IPelvibexLogger)vec.get(i);
            // Components whose configured level is -1 are left alone. For example, with levels {3,
            // -1, 5} and a value of 4, the result is {4, -1, 4}.
            if(((Log4JConfig)l.getConfig()).getLogLevel() == -1)
                continue;

            l.setLevel(value);
            ((Log4JConfig)l.getConfig()).setLogLevel(value);
        }
    }

    public synchronized void startService() throws PelvibexException {

    }

    public synchronized void stopService() throws PelvibexException {
    }

    public ObjectName findLoggerByName(String name) throws PelvibexException {
        // Fails for a null or unknown name, or when loggerDomain is null; otherwise rebuilds the
        // same object name used at registration.
        if(name == null || components.get(name)==null || loggerDomain == null)
            throw new PelvibexException(PelvibexLoggerServiceMBean.class, "INVALID_ARGUMENTS", "No_Logger_Found_With_Name", name);
        return NameResolver.getLoggerObjectName(loggerDomain, name, "log4j");
    }

    public void handleNotification(Notification notification, Object handback) {
        ObjectName name = (ObjectName)(notification.getSource());
        // The notifying MBean's name must carry the component name in its Name key property;
        // getLogger creates the logger if it does not exist yet.
        String key = name.getKeyProperty("Name");
        try {
            IPelvibexLogger logger = getLogger(key);
            logger.reconfigure();
        }catch (PelvibexException e) {
            // PelvibexException is printed and not rethrown from the listener.
            e.printCompleteStackTrace();
        }
    }

    public Vector listAllModules() throws PelvibexException {
        return new Vector(components.keySet());
    }
    

    private IPelvibexLogger getOrCreateLogger(String componentName) throws PelvibexException {
        // A cached logger is returned as is, so each name is configured and registered only once.
        IPelvibexLogger logger = (IPelvibexLogger)components.get(componentName);
        if(logger != null)
            return logger;

        if(loggerClass.equals(PelvibexLog4JLogger.class.getName())) {
            logger = new PelvibexLog4JLogger(Logger.getLogger(componentName));
            ObjectName objName = NameResolver.getLoggerObjectName(loggerDomain, componentName, "log4j");
            // Falls back to the inherited configuration manager when setConfigManager was never
            // called.
            if(configManager == null)
                configManager = m_configurationManager;
            IConfig config = configManager.loadDMI(Log4JConfig.class.getName(), objName);
            logger.configure(config);
            // The logger enters the map before MBean registration and listener setup, so it is
            // already in the map when those later steps run.
            components.put(componentName, logger);
            try {
                register(logger, objName);
                if(m_rtcManager != null)
                    m_rtcManager.addComponent(objName, logger);
                // reconfigure the logger whenever its level or appender settings change
                AttributeChangeNotificationFilter filter = new AttributeChangeNotificationFilter();
                filter.enableAttribute("LogLevel");
                filter.enableAttribute("AppenderAdditive");
                // The listener is attached to the config MBean's own name, so edits to LogLevel or
                // AppenderAdditive there reach handleNotification, while other attributes are
                // filtered out.
                m_mBeanServer.addNotificationListener(config.getObjectName(), this,filter, null);
                return logger;
            }catch(Exception e) {
                throw new PelvibexException(e);
            }
        }
        // Any other loggerClass yields null, which getLogger passes on to its caller.
        return null;
    }
}
