package com.pelvibex.fw.notiflistener;

import com.pelvibex.fw.error.FrameWorkException;
import com.pelvibex.fw.notiflistener.config.DependencyConfig;
import com.pelvibex.fw.notiflistener.config.HandlerConfig;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Vector;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/**
 * Base class for handlers of JMX notifications loaded by the
 * <code>JMXNotifListenerMBean</code>.
 */

public abstract class JMXNotifHandler implements NotificationListener, NotificationFilter
{

    protected    HandlerConfig				m_config;
    protected JMXNotifListenerMBean			m_owningMBean;
    /**
     * This is the logger available to all subclasses.	It can be used for logging
     * at various levels.
     */
    protected    IPelvibexLogger			   logger;

    /**
     * The default constructor.
     */
    public JMXNotifHandler()
    {
    }

    /**
     * Sets the configuration of this handler.This configuration specifies the name
     * of the class which implements the handler, the servicename on which this
     * handler will listen for notifications and the dependencies for this handler.
     * @param config HandlerConfig
     */
    public void setConfig(HandlerConfig config)
    {
        m_config = config;
    }

    /**
     * Sets the owningMBean.This is called by the <code>JMXNotifListenerMBean</code>
     * as a part of the creation process of this handler.This MBean reference can be
     * used by the handler to lookup other resources running in the server.
     * @param beanToRun JMXNotifListenerMBean
     */
    public void setOwningMBean(JMXNotifListenerMBean beanToRun)
    {
        m_owningMBean = beanToRun;
    }

    /**
     * Infrastructure method used to initialize the logger for the handler.
     * @param factory Object
     * @exception PelvibexException
     */
    public void setLogger(Object factory) throws PelvibexException
    {
        // Same logger name as JMXNotifListenerMBean uses, so handler output goes to the listener's
        // log. The factory must be an IPelvibexLoggerFactory, or the cast throws.
        logger = ( (IPelvibexLoggerFactory) factory).getLogger("Pelvibex.FMQ.Services.JmxNotifListener");
    }

    /**
     * Infrastructure method used to resolve any dependencies that are specified for
     * this handler. It also invokes the create() method which can be used to create
     * any resources that are required for the functioning of this handler.
     * @exception FrameWorkException
     */
    public void resolve() throws FrameWorkException
    {
        // setConfig and setOwningMBean must have run before this, because both fields are read
        // here and during injection.
        Map result = m_config.getConfigs();

        // Dependencies are injected in the order the config map returns its values. create() runs
        // only after every injection has been tried, so it can use whatever was injected.
        Vector v = new Vector(result.values());
        for (int i = 0; i < v.size(); i++)
        {
            injectDependency( (DependencyConfig) v.elementAt(i));
        }
        callCreate();
    }

    /**
     * handle the event notifications which it receives as per the interface
     * specification.
     * @param notification Notification
     * @param handback Object
     */
    public abstract void handleNotification(Notification notification, Object handback);

    /**
     * Checks if the notification is enabled.Only those notifications for which this
     * method returns true will be passed on to the handleNotification() method.
     * @param notification Notification
     * @return boolean
     */
    public boolean isNotificationEnabled(Notification notification)
    {
        // The handler is also registered as its own filter, so this default lets every
        // notification through.
        return true;
    }

    /**
     * This is an infrastructure method which is used to invoke the "create() method"
     * on the handler.
     */
    public void callCreate()
    {
        Method method = null;

        try
        {
            // getMethod finds only a public create() with no parameters, inherited or declared.
            // Without one, there is nothing to call.
            method = getClass().getMethod("create", new Class[]
                                          {
            });

        }
        catch(NoSuchMethodException ex)
        {
            return;
        };

        // failures of the optional hook are ignored
        try
        {
            // Any exception thrown by create() arrives wrapped in InvocationTargetException and is
            // dropped, so a failing create() does not stop the handler from loading.
            method.invoke(this, new Object[]
                          {
            });
        }
        catch(InvocationTargetException ex)
        {
        }
        catch(IllegalArgumentException ex)
        {
        }
        catch(IllegalAccessException ex)
        {
        }
    }

    /**
     * This is an infrastructure method which is used to invoke the "destroy() method"
     * on the handler.
     */
    public void callDestroy()
    {
        Method method = null;

        try
        {
            // Same rule as create(): only a public no-argument destroy() is found, and a missing
            // one is not an error.
            method = getClass().getMethod("destroy", new Class[]
                                          {
            });
        }
        catch(NoSuchMethodException ex)
        {
            return;
        };

        // failures of the optional hook are ignored
        try
        {
            method.invoke(this, new Object[]
                          {
            });
        }
        catch(InvocationTargetException ex)
        {
        }
        catch(IllegalArgumentException ex)
        {
        }
        catch(IllegalAccessException ex)
        {
        }
    }

    /**
     * Gets the objectName of the Service on which notifications from this handler
     * are to be captured.
     * @return String
     */
    public String getObjectNameToListenOn()
    {
        // The listener MBean parses this value as an ObjectName when starting, and a null value
        // makes start fail.
        return m_config.getHandlerObjectName();
    }

    /**
     * @return String
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("[Dependency - " + m_config.getHandlerName() + ", ");
        sb.append(m_config.getHandlerClassName() + ", ");
        sb.append(m_config.getHandlerObjectName() + ", ");
        sb.append(m_config.getHandlerType() + "]");

        return sb.toString();
    }

    /**
     * Injects the dependencies, if any, as specified in the configuration of the
     * handler.A <code>set</code> method is to be available in the custom
     * implementation to which the object of the required dependency is passed.
     * @param depConfig DependencyConfig
     * @exception FrameWorkException
     */
    private void injectDependency(DependencyConfig depConfig) throws
        FrameWorkException
    {
        String depObjectName = depConfig.getDependencyObjectName();
        String depName = depConfig.getDependencyName();

        Object depResourceObj = null;
        Method method = null;

        try
        {
            // The setter name is "set" plus the configured dependency name as written. For
            // example, the name "Store" needs a public setStore(Object). A setter with a narrower
            // parameter type does not match, and that dependency is skipped.
            String resourceName = "set" + depName;
            method = getClass().getMethod(resourceName, new Class[]
                                          {
                                          Object.class});
        }
        catch(NoSuchMethodException ex)
        {
            return;
        }

        try
        {
            // Any lookup failure skips this dependency. That includes a malformed name or an
            // object that is not a RuntimeMBean. The handler still loads without it.
            depResourceObj = m_owningMBean.lookupMBean(depObjectName).getResource();
        }
        catch(Throwable t)
        {
            return;
        };

        // injection failures are ignored
        try
        {
            method.invoke(this, new Object[]
                          {
                          depResourceObj});
        }
        catch(InvocationTargetException ex)
        {
        }
        catch(IllegalArgumentException ex)
        {
        }
        catch(IllegalAccessException ex)
        {
        }
    }

}
