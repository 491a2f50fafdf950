/*
 * Builds, starts, stops and tears down a set of JMX notification handlers described by
 * configuration. createService loads the listener configuration, creates each handler class by
 * reflection, gives it this MBean, its config and a logger, then lets it resolve its dependencies.
 * startService registers each created handler on the MBean server against its configured object
 * name, and stopService removes those registrations. destroyService calls each handler's optional
 * destroy hook and drops all state. The handlers vector is the shared state: createService fills
 * it, and the other three lifecycle methods walk it in the same order.
 */
package com.pelvibex.fw.notiflistener;

import com.pelvibex.fw.error.FrameWorkException;
import com.pelvibex.fw.notiflistener.config.HandlerConfig;
import com.pelvibex.fw.notiflistener.config.JMXNotifListenerConfig;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.RuntimeMBean;
import pelvibex.jms.log.IPelvibexLogger;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * m_logFactory, m_configurationManager, m_objectName, m_mBeanServer and getObject are not declared
 * here and are inherited from ComponentMBean.
 */
public class JMXNotifListenerMBean extends ComponentMBean
{
    /**
     * Set by loadConfig during createService and cleared by destroyService.
     */
    private JMXNotifListenerConfig listenerConfig;
    /**
     * Holds only handlers whose resolve step finished, in the iteration order of the configuration
     * map's values.
     */
    private Vector handlers;
    /**
     * Stays null until initLogger runs; the log helpers below check for null so they can be called
     * at any time.
     */
    private IPelvibexLogger   logger                   = null;

    public JMXNotifListenerMBean()
    {
        super();
        // Created here so that calling startService or stopService before createService walks an
        // empty vector.
        handlers = new Vector();
    }

    public Object getResource()
    {
        // Returning the MBean itself means a handler that names this listener as a dependency is
        // injected with this object.
        return this;
    }

    /**
     * Creates the service of this <code>MBEAN</code>
     */
    public void createService() throws PelvibexException
    {
        // Logging is set up before loading the configuration because loadConfig and the loop below
        // write trace messages.
        initLogger();
        loadConfig();

        Map result = listenerConfig.getConfigs();
        // The map values are copied into a Vector so they can be walked by index; handler order
        // follows the map's iteration order.
        Vector v = new Vector(result.values());
        for (int i = 0; i < v.size(); i++)
        {
            // Remains null if createHandler throws, so the catch block below may be handed null.
            JMXNotifHandler thisHandler = null;
            HandlerConfig handlerConfig = (HandlerConfig) v.get(i);
            logTraceDetail("loading_handler",handlerConfig.getHandlerName());
            try
            {
                /**
                 * create an instance of the handler whose configuration has been
                 * specified.
                 */
                String handlerClassName = handlerConfig.getHandlerClassName();
                thisHandler = createHandler(handlerClassName);
                logTraceDetail("loaded_handler_class",handlerClassName);

                // These setters must run before resolve, which reads m_config.getConfigs() and
                // looks dependencies up through the owning MBean.
                thisHandler.setOwningMBean(this);
                thisHandler.setConfig(handlerConfig);
                // The handler casts this object to IPelvibexLoggerFactory.
                thisHandler.setLogger(m_logFactory);
                /**
                 * Resolve the dependencies by looking up the objects and injecting them
                 * into the handler thru' setter methods.
                 */
                thisHandler.resolve();
                logTrace("handler_dependencies_resolved");
                // A handler is added only after resolve returns, so startService never sees a
                // half-built handler.
                handlers.add(thisHandler);
            }
            catch(Exception e)
            {
                handlers.remove(thisHandler);
                logger.error(JMXNotifListenerMBean.class,
                             "notifListener.load_handler_failure", e.getMessage());
                logger.debug(e);
                // The first failing handler stops createService; handlers loaded before it stay in
                // the vector.
                throw new PelvibexException(JMXNotifListenerMBean.class,
                                           "notifListener.load_handler_failure", e);
            }
        }
        logInfo("create_service_successful");
    }

    /**
     * Starts the service of this <code>MBEAN</code>
     */
    public void startService() throws PelvibexException
    {
        // Each handler is registered on the object name from its own configuration, in load order.
        Enumeration e = handlers.elements();
        while (e.hasMoreElements())
        {
            JMXNotifHandler handler = (JMXNotifHandler) e.nextElement();
            String objectNameToListenOn = handler.getObjectNameToListenOn();
            try
            {
                logTraceDetail("starting_handler",handler.toString());
                addListener(objectNameToListenOn, handler);
            }
            catch(FrameWorkException ex)
            {
                logger.error(JMXNotifListenerMBean.class,
                             "notifListener.start_handler_failure",
                             handler.toString(), objectNameToListenOn,
                             ex.getMessage());
                logger.debug(ex);
                // A failure stops startService at that handler; handlers registered before it stay
                // registered.
                throw new PelvibexException(JMXNotifListenerMBean.class,
                                           "notifListener.start_handler_failure",
                                           handler.toString(), objectNameToListenOn, ex);
            }
        }
        logInfo("start_service_successful");
    }

    /**
     * Stops the service of this <code>MBEAN</code>
     */
    public void stopService() throws PelvibexException
    {
        Enumeration e = handlers.elements();
        while (e.hasMoreElements())
        {
            JMXNotifHandler handler = (JMXNotifHandler) e.nextElement();
            String objectNameToListenOn = handler.getObjectNameToListenOn();
            try
            {
                logTraceDetail("stopping_handler",handler.toString());
                // The same handler instance used at registration is passed again, because JMX
                // removal matches on listener, filter and handback.
                removeListener(objectNameToListenOn, handler);
            }
            catch(FrameWorkException ex)
            {
                logger.error(JMXNotifListenerMBean.class,
                             "notifListener.stop_handler_failure",
                             handler.toString(), objectNameToListenOn,
                             ex.getMessage());
                logger.debug(ex);
                // The first failure stops the loop, so later handlers keep their registrations.
                throw new PelvibexException(JMXNotifListenerMBean.class,
                                           "notifListener.stop_handler_failure",
                                           handler.toString(), objectNameToListenOn, ex);
            }
        }
        logInfo("stop_service_successful");
    }

    /**
     * Destroys the service
     */
    public void destroyService()
    {
        // Only destroy hooks run here; listener registrations are removed by stopService, not by
        // this method.
        Enumeration e = handlers.elements();
        while (e.hasMoreElements())
        {
            ( (JMXNotifHandler) e.nextElement()).callDestroy();
        }
        listenerConfig = null;
        handlers.removeAllElements();
        // After this the vector reference is null, not merely empty.
        handlers = null;
    }

    /**
     * Package-private so JMXNotifHandler.injectDependency can use it; that caller catches any
     * Throwable and skips the dependency.
     */
    RuntimeMBean lookupMBean(String objectName) throws PelvibexException
    {
        ObjectName name = null;
        Object retValue = null;
        try
        {
            name = new ObjectName(objectName);
            retValue = getObject(name);
        }
        catch(MalformedObjectNameException e)
        {
            throw new PelvibexException(JMXNotifListenerMBean.class,
                                       "notifListener.mbean_lookup_failure", objectName, e);
        }

        // A null result from getObject also fails this test and is reported as an invalid object
        // name.
        if (!(retValue instanceof RuntimeMBean))
        {
            throw new PelvibexException(JMXNotifListenerMBean.class,
                                       "notifListener.invalid_object_name", objectName);
        }
        else
        {
            return (RuntimeMBean) retValue;
        }
    }

    private void loadConfig() throws PelvibexException
    {
        // The configuration is found by the config class name together with this MBean's own
        // object name.
        IConfig config = m_configurationManager.loadDMI(JMXNotifListenerConfig.class.getName(),m_objectName);

        // A null result fails the instanceof test too, so a missing configuration ends as
        // INVALID_CONFIG.
        if (!(config instanceof JMXNotifListenerConfig))
        {
            throw new PelvibexException(JMXNotifListenerMBean.class, "INVALID_CONFIG");
        }
        else
        {
            listenerConfig = (JMXNotifListenerConfig) config;
            logTrace("loaded_configuration");
        }
    }

    private void initLogger() throws PelvibexException
    {
        // Uses the same logger name as JMXNotifHandler.setLogger, so the listener and its handlers
        // log to one category.
        logger = m_logFactory.getLogger("Pelvibex.FMQ.Services.JmxNotifListener");
    }

    private void addListener(String objectName, JMXNotifHandler listener) throws FrameWorkException
    {
        // Null is checked first so it gets its own message key instead of failing in the
        // ObjectName constructor.
        if (objectName == null)
        {
            throw new FrameWorkException(JMXNotifListenerMBean.class,
                                         "notifListener.object_name_cant_be_null");
        }
        ObjectName name = null;
        try
        {
            name = new ObjectName(objectName);
        }
        catch(MalformedObjectNameException e)
        {
            throw new FrameWorkException(JMXNotifListenerMBean.class,
                                         "notifListener.invalid_object_name", objectName, e);
        }
        // Checking registration first gives an unregistered name a distinct message;
        // InstanceNotFoundException is still caught below in case the MBean disappears between the
        // check and the add.
        if (m_mBeanServer.isRegistered(name) == false)
        {
            throw new FrameWorkException(JMXNotifListenerMBean.class,
                                         "notifListener.unable_to_lookup_mbean", name);
        }

        try
        {

            // The handler is passed as both listener and filter, so its isNotificationEnabled
            // decides which notifications reach handleNotification; the handback is null.
            m_mBeanServer.addNotificationListener(name, listener,
                                                  listener, null);
        }
        catch(InstanceNotFoundException e)
        {
            {
                throw new FrameWorkException(JMXNotifListenerMBean.class,
                                             "notifListener.unable_to_add_listener", objectName, e);
            }
        }
    }

    private void removeListener(String objectName,
                                JMXNotifHandler listener) throws FrameWorkException
    {
        try
        {
            ObjectName name = new ObjectName(objectName);
            // The listener, filter and null handback must match the triple used in addListener, or
            // the server raises ListenerNotFoundException.
            m_mBeanServer.removeNotificationListener(name,
                                                     listener,
                                                     listener,
                                                     null);
        }
        catch(MalformedObjectNameException e)
        {
            throw new FrameWorkException(JMXNotifListenerMBean.class,
                                         "notifListener.invalid_object_name", objectName, e);
        }
        catch(InstanceNotFoundException e)
        {
            throw new FrameWorkException(JMXNotifListenerMBean.class,
                                         "notifListener.unable_to_remove_listener", objectName, e);
        }
        catch(ListenerNotFoundException e)
        {
            throw new FrameWorkException(JMXNotifListenerMBean.class,
                                         "notifListener.unable_to_remove_listener", objectName, e);
        }
    }

    private JMXNotifHandler createHandler(String handlerClassName) throws FrameWorkException
    {
        Class handlerClass = null;
        try
        {
            // The class is resolved with Class.forName, so it must be visible to this class's
            // class loader.
            handlerClass = Class.forName(handlerClassName);
        }
        catch(ClassNotFoundException ex)
        {
            throw new FrameWorkException(JMXNotifListenerMBean.class,
                                         "notifListener.handler_class_not_in_classpath", handlerClassName);
        }

        Object instance = null;
        try
        {
            // newInstance needs an accessible no-argument constructor; the two failure cases below
            // are reported with different message keys.
            instance = handlerClass.newInstance();
        }
        catch(InstantiationException e)
        {
            throw new FrameWorkException(JMXNotifListenerMBean.class,
                                         "notifListener.handler_class_can_not_be_created", handlerClassName);
        }
        catch(IllegalAccessException e)
        {
            throw new FrameWorkException(JMXNotifListenerMBean.class,
                                         "notifListener.handler_class_invalid_access", handlerClassName);
        }

        // The type is checked only after construction, so a non-handler class still runs its
        // constructor before being rejected.
        if (instance instanceof JMXNotifHandler)
        {
            return (JMXNotifHandler) instance;
        }
        else
        {
            throw new FrameWorkException(JMXNotifListenerMBean.class,
                                         "notifListener.handler_class_not_valid", handlerClassName);
        }
    }

    private void logInfo(String key)
    {
        // Keys are given the notifListener. prefix, so "loaded_configuration" is logged as
        // "notifListener.loaded_configuration", matching the keys passed directly to logger.error.
        String msg = "notifListener." + key;
        if (logger != null)
            logger.info(JMXNotifListenerMBean.class, msg);
    }
   //In the following methods - logInfo,logTrace & logTraceDetail, in case the logger is null,
   //not printing the stack trace, as will be repetetive.
    private void logTrace(String key)
    {
        String msg = "notifListener." + key;
        if (logger != null)
            logger.trace(JMXNotifListenerMBean.class, msg);
    }

    private void logTraceDetail(String key, String value)
    {
        String msg = "notifListener." + key;
        // The value is passed to the logger as a separate argument, not added to the key.
        if (logger != null)
            logger.trace(JMXNotifListenerMBean.class, msg, value);
    }

}
