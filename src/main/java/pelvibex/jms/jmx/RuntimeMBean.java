package pelvibex.jms.jmx;

import com.pelvibex.fw.rtcm.IRuntimeComponentManager;

import pelvibex.jms.cfgmgr.IConfigurationManager;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.jmx.util.JMXUtil;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * <!--@src_start:Javadoc-->
 * <p/>
 * This class provides a base implementation for the Runtime MBeans.
 * All Runtime MBeans extend RuntimeMBean.
 * <p/>
 * <!--@src_end-->
 * <!--@src_start:Apisummary-->
 * <p/>
 * Methods:<br>
 * - <code><font color="green">{@link #getName()}</font></code>
 * <br>
 * - <code><font color="green">{@link #getServer()}</font></code>
 * <br>
 * - <code><font color="green">{@link #getResource()}</font></code>
 * <br>
 * - <code><font color="green">{@link #setLogger(ObjectName)}</font></code>
 * <br>
 * - <code><font color="green">{@link #setConfigurationManager(ObjectName)}</font></code>
 * <br>
 * - <code><font color="green">{@link #setLogFactory(ObjectName)}</font></code>
 * <!--@src_end-->
 *
 */

public abstract class RuntimeMBean extends PelvibexNotificationBroadCaster implements MBeanRegistration, LifeCycleConstants
{


    private static final String[] OBJECT_NAME_CLASS_NAME = {ObjectName.class.getName()};

    protected IPelvibexLoggerFactory m_logFactory=null;

    protected IPelvibexLogger m_loggerRuntime = null;

    protected IConfigurationManager m_configurationManager;

    protected IRuntimeComponentManager m_rtcManager;

    protected MBeanServer m_mBeanServer = null;

    protected ObjectName m_objectName = null;

    /**
     * Index into states. It starts at 7, postRegister sets 8 and postDeregister restores 7.
     */
    protected int state = 7;


    protected static ObjectName createObjectName(String objectName) throws PelvibexException
    {
        return JMXUtil.getObjectName(objectName);
    }

    /**
     * @jmx:managed-attribute access="read-only" description = "objectName assigned while registering"
     * @jmx:managed-attribute access="read-only"
     */
    public ObjectName getServiceName()
    {
        return m_objectName;
    }

    

    /**
     * @jmx:managed-attribute access="read-only"
     */
    public int getState()
    {
        return state;
    }

    /**
     * @jmx:managed-attribute access="read-only"
     */
    public String getStateString()
    {
        // state must be a valid index into states, or an ArrayIndexOutOfBoundsException is thrown.
        return states[state];
    }





    /**
     * @return the simple name of this class
     * @jmx:managed-attribute access="read-only"
     */
    public String getName()
    {
        // Strips the package prefix. For example, "a.b.Foo" gives "Foo", and a nested class keeps
        // its outer part, so "a.Outer$Inner" gives "Outer$Inner".
        String name = getClass().getName();
        if (name.lastIndexOf(".") != -1)
        {
            return name.substring(name.lastIndexOf(".") + 1);
        }
        return name;
    }

    public MBeanServer getServer()
    {
        return m_mBeanServer;
    }

    public abstract Object getResource();

    public void setLogger(ObjectName ref) throws PelvibexException
    {
        // The looked-up object itself is cast to the factory, unlike setLogFactory, which uses its
        // getResource(). A null lookup clears the factory and leaves the runtime logger as it was.
        m_logFactory=(IPelvibexLoggerFactory)getObject(ref);
        if(m_logFactory != null)
        m_loggerRuntime=m_logFactory.getLogger("Pelvibex.FMQ.Services.RuntimeMBean");
    }

    /**
    * Method setConfigurationManager
    * @description This sets a reference of IConfigurationManager referred in the arguments using object Name
    *
    * @param ref
    * @jmx:managed-operation impact = "ACTION" description="This sets the Reference of Configuration Manager using object name where the argument is"
    */
    public void setConfigurationManager(ObjectName ref)
    {
        // Only the first successful lookup takes effect. Later calls are ignored, while the
        // IConfigurationManager overload replaces the manager unconditionally.
        if (m_configurationManager == null) {
            Object value = getObject(ref);
            if(value != null)
            m_configurationManager = (IConfigurationManager) ((RuntimeMBean) value).getResource();
        }
    }



    /**
     *
     * @param ref
     * @jmx:managed-operation description = "This sets the Reference of the RTC Manager"
     */
    public void setRTCManager(ObjectName ref)
    {
        // Here the MBean object itself must implement IRuntimeComponentManager. A null lookup
        // leaves the field null, so a later call looks it up again.
        if (m_rtcManager == null) {

            Object value = getObject(ref);
            m_rtcManager = (IRuntimeComponentManager) (RuntimeMBean) value;
        }
    }

    /**
    * Method setConfigurationManager
    * @description This sets a reference of IConfigurationManager referred in the arguments
    *
    * @param configurationManager
    * @jmx:managed-operation impact = "ACTION" description="This sets the Reference of Configuration Manager using the reference passed in from RTCManager as argument"
    */
    public void setConfigurationManager(IConfigurationManager configurationManager)
    {
        // Replaces any manager already set, with no null check.
        this.m_configurationManager=configurationManager;
    }


    /**
    * Method setM_logFactory
    * @description This sets the IPelvibexLoggerFactory passed in the arguments and obtains the runtime logger from it
    *
    * @param logFactory
    * @jmx:managed-operation impact = "ACTION" description="This sets the Reference of Logger Factory"
    */
    public void setM_logFactory(IPelvibexLoggerFactory logFactory) throws PelvibexException {
        this.m_logFactory = logFactory;
        if (m_logFactory != null) {
            this.m_loggerRuntime = m_logFactory.getLogger("Pelvibex.FMQ.Services.RuntimeMBean");
        }
    }
    /**
    * Method setLogFactory
    * @description This sets a reference of IPelvibexLoggerFactory referred in the arguments using object Name
    *
    * @param ref
    * @jmx:managed-operation impact = "ACTION" description="This sets the Reference of Logger Factory"
    */
    public void setLogFactory(ObjectName ref) {

        // Only the first successful lookup takes effect. The factory is the registered
        // RuntimeMBean's resource, and the runtime logger is not refreshed.
        if (m_logFactory == null) {
            Object value =getObject(ref);
            if(value != null)
            m_logFactory = (IPelvibexLoggerFactory)((RuntimeMBean) value).getResource();
        }

    }

    /**
     * This does the following:.
     * <ul>
     * <li>The minimum fields for the mbean server and object name are
     * initialized.
     * <li>{@link #getObjectName} is called to get the object name. The
     * MBeans that extend this class, override {@link #getObjectName}
     * to satisfy their need.
     *
     * @param  server  the mbean server
     * @param  name    the object name without which this mbean cannot
     *                 function
     *
     * @return the object name of this MBean
     *
     * @exception Exception if an unexpected error occured
     */
    public ObjectName preRegister(MBeanServer server, ObjectName name)
    throws Exception
    {
        // The server and the name passed in are stored even if getObjectName throws. m_objectName
        // keeps the passed name, not the one returned.
        m_mBeanServer = server;
        m_objectName = name;
        return getObjectName(server, name);
    }

    /**
     * Marks the MBean as registered, or traces the failure.
     *
     * @param registrationDone whether the registration operation
     *                         succeeded
     */
    public void postRegister(Boolean registrationDone)
    {
        // A failed registration leaves state unchanged and is traced only when a logger has been
        // set.
        if (!registrationDone.booleanValue())
        {
            if(m_loggerRuntime != null)
                m_loggerRuntime.trace(RuntimeMBean.class,"info.RuntimeMBean.postRegister.failed");
        }
        else
        {
            state = 8;
        }
    }

    /**
     * Does nothing as of now.
     *
     */
    public void preDeregister() throws Exception { }


    /**
     * Resets the state once the component has been deregistered.
     *
     */
    public void postDeregister()
    {
        state = 7;
    }

    /**
     * Registers or, if <code>unregister</code> is set, deregisters the given MBean.
     * Registration does the following tasks:
     * <ul>
     * <li>invokes {@link #preRegister}</li>
     * <li>registers the mbean (this calls upon {@link #register})</li>
     * <li>invokes {@link #postRegister}</li>
     * </ul>
     *
     * @exception PelvibexException if registration failed
     *                        due to errors/exceptions
     */
    public ObjectName registrationHandler(ObjectName name, MBeanRegistration mBean, boolean unregister)
    throws PelvibexException
    {
        // This instance's own server must already be set, normally by its preRegister. Both
        // registration and deregistration depend on it.
        if (m_mBeanServer == null)
        {
            throw new PelvibexException(RuntimeMBean.class,"errorCode.default.mbeanServerNull","error.runtimeMBean.registrationHandler.initializationFailure",name);
        }
        if (unregister == false)
        {
             return registration(name, mBean);
        }
        else
        {
            deRegistration(name, mBean);
            return name;
        }
    }

    public ObjectName registration(ObjectName name, MBeanRegistration bean) throws PelvibexException
    {

         try
        {
            // The bean's preRegister may return a different name. That returned name is the one
            // registered and returned.
            name = bean.preRegister(m_mBeanServer, name);
        }
        catch(Exception e)
        {
            m_loggerRuntime.debug(e);
            throw new PelvibexException(RuntimeMBean.class,"error.runtimeMBean.registrationHandler.exceptionInMBean",name,e);
        }

        register(bean, name);
        // Reached only when register did not throw, so postRegister is only ever told true from
        // here.
        bean.postRegister(new Boolean(true));
        return name;
    }

    public void deRegistration(ObjectName name, MBeanRegistration bean) throws PelvibexException
    {
        try
        {
           // A failing preDeregister aborts before anything is deregistered.
           bean.preDeregister();
        }
        catch(Exception e)
        {
            m_loggerRuntime.debug(e);
            throw new PelvibexException(RuntimeMBean.class,"error.runtimeMBean.registrationHandler.exceptionInMBean",name,e);
        }

       // now unregister
        try
        {
            JMXUtil.deregister(name,m_mBeanServer);
        }
        catch (Exception e)
        {
            m_loggerRuntime.debug(e);
            throw new PelvibexException(RuntimeMBean.class,"error.runtimeMBean.registrationHandler.exceptionInMBean",name,e);
        }
        // Called only after deregistration succeeded.
        bean.postDeregister();
    }

    protected Object getObject(ObjectName objName)
    {
        return JMXUtil.getObjectInstance( m_mBeanServer, objName );
    }

    /**
     * <code>isRegistered</code> determines whether the given mbean with the given name is registered or not
     *
     * @description Tells if a mbean for the given name is registered or not
     */
    public boolean isRegistered(ObjectName objectName) throws PelvibexException
    {
        // Throws rather than returning false when no server is set.
        if (m_mBeanServer == null)
        {
            throw new PelvibexException(RuntimeMBean.class,"errorCode.default.mbeanServerNull","error.runtimeMBean.isRegistered.failed",objectName);
        }
        return m_mBeanServer.isRegistered(objectName);
    }


    /**
     * Called by preRegister to obtain components object name.
     * This method assumes that default name is object name
     *
     * @param  server  the MBean server the MBean is registered with.
     *
     * @param  name    the object name of the MBean.
     *
     * @return  this function returns back the object name of the MBean.
     *          The components that
     *          extend this MBean can change the implementation
     *          to suit their need. This operation is expected
     *          to be really quick as it is done synchronously.
     */
    protected ObjectName getObjectName(MBeanServer server, ObjectName name)
    throws MalformedObjectNameException
    {
        // By default the proposed name is kept. Subclasses override this to pick their own name.
        return name;
    }



    /**
     * Returns the name of this component.
     * @return internal description
     */
    protected String internalDescription()
    {
        // Before preRegister has run, the class name is used instead of the object name.
        if(m_objectName != null)
        {
            return m_objectName.toString();
        }
        else
        {
            return getClass().getName();
        }
    }

    protected void register(Object resource, ObjectName objectName) throws PelvibexException
    {
        JMXUtil.registerMBean(resource,objectName, m_mBeanServer);
    }

    protected void unregister(ObjectName objectName) throws PelvibexException
    {
        try
        {
            JMXUtil.deregister(objectName,m_mBeanServer);
        }
        catch(PelvibexException e)
        {
            m_loggerRuntime.debug(e);
            // A deregistration failure is rewrapped with this class's message key and the object
            // name, keeping the original as the cause.
            throw new PelvibexException(RuntimeMBean.class,"RuntimeMBean.unregister.toBeFilled12",objectName,e);
        }
    }


}
