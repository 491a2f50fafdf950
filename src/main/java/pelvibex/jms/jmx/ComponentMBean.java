/*
 * Base class for container components exposed as JMX MBeans, driving a create, start, stop and
 * destroy lifecycle and announcing each state change as an AttributeChangeNotification. The public
 * lifecycle methods route each call one of three ways. A true JBOSS system property sends it to a
 * JBoss helper, an exposed internal lifecycle (the default) sends it to the container's
 * ComponentLifecycleManager MBean, and otherwise the matching internal method runs directly. The
 * internal methods wrap the overridable service hooks, track a numeric state and answer failures
 * by marking the component failed, unregistering it or shutting down the container. License checks
 * go through one shared manager but apply only to subclasses that return a licensed name.
 */
package pelvibex.jms.jmx;

import EDU.oswego.cs.dl.util.concurrent.SynchronizedLong;

import com.pelvibex.license.BundleLicenseManager;
import com.pelvibex.license.ILicensed;
import com.pelvibex.license.LicenseException;

import pelvibex.container.PelvibexComponent;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.common.PelvibexShutDownException;
import pelvibex.jms.jmx.util.JBossContainerHelper;

import javax.management.AttributeChangeNotification;
import javax.management.ObjectName;

public abstract class ComponentMBean extends RuntimeMBean implements PelvibexComponent, ILicensed
{
    /**
     * Shared by every component; built on first use by getBundleLicenseManager.
     */
    private static BundleLicenseManager licenseManager = null;
    /**
     * An exception with this message during create or start makes the component unregister its own
     * tree.
     */
    protected final String COMPONENT_NOT_IN_USE = "NOT_IN_USE";

    /**
     * Boolean.getBoolean is true only when the JBOSS system property equals "true", ignoring case.
     */
    private boolean           jboss = Boolean.getBoolean("JBOSS");
    private boolean           internalLifecycle = true;
    /**
     * Thread-safe counter that numbers every notification this instance sends.
     */
    private SynchronizedLong  notificationSequence = new SynchronizedLong(0);


    public ComponentMBean()
    {
    }

    public boolean isInternalLifecycleExposed()
    {
        return internalLifecycle;
    }

    public boolean isStarted()
    {
        // 3 is the started state
        return state == 3;
    }

    public boolean isLicensed() {
        return getLicensedName() != null;
    }

    public String getLicensedName() {
        // Subclasses return a product name to turn on license checks and feature lookups; null
        // here skips them all.
        return null;
    }

    public String getLicensedVersion() {
        // Reads the manifest Implementation-Version of this class's package; a blank or absent
        // value gives null.
        String ver=this.getClass().getPackage().getImplementationVersion();

        if (ver != null && ver.trim().length()>0)
          return ver.trim();

        return null;

    }

    public int getLicensedMajorVersion() {
        int majorVersion=0;
        String ver= getLicensedVersion();

        if (ver != null) {
          try {
            // Expects an integer with the major version in the thousands, e.g. "5200" gives 5; a
            // value such as "5.2" is logged and leaves 0.
            majorVersion = Integer.parseInt(ver) / 1000;
          }catch (NumberFormatException nfe) {
            if(m_loggerRuntime!=null)
              m_loggerRuntime.debug(nfe);
          }
        }

        return majorVersion;
    }

    public void isLicenseValid() throws LicenseException {
        if(!isLicensed()) return;

        // Any LicenseException from the shared manager propagates, e.g. to internalCreate.
        getBundleLicenseManager().isValidForProduct(getLicensedName(), getLicensedMajorVersion());
    }

    public boolean getFeatureAsBoolean(String feature) {
        return isProductFeatureEnabled(feature);
    }    

    public boolean isProductFeatureEnabled(String name) {
        // Without a licensed name every feature reads as disabled and the license manager is not
        // touched.
        return getLicensedName()!=null && getBundleLicenseManager().isProductFeatureEnabled(getLicensedName(), getLicensedMajorVersion(), name);
    }    

    public String getFeature(String name) {
        if(getLicensedName()!=null) {
            return getBundleLicenseManager().getLicenseFeature(getLicensedName(), getLicensedMajorVersion(), name);
        }
        return null;
    }

    protected BundleLicenseManager getBundleLicenseManager() {
        // Built lazily from the PELVIBEX_HOME system property.
        if(licenseManager==null)
            licenseManager = BundleLicenseManager.getInstance(System.getProperty("PELVIBEX_HOME"));
        return licenseManager;
    }

    protected void validateLicense() throws LicenseException {
        if (isLicensed())
            isLicenseValid();
    }

    /**
     * Sets the raw state with no checks or notification; the internal methods use 0 stopped, 1
     * stopping, 2 starting, 3 started, 4 failed, 5 destroyed and 6 created.
     */
    public void setState(int state)
    {
        this.state = state;
    }

    public void setInternalLifecycleExposed(boolean expose)
    {
        this.internalLifecycle = expose;
    }

    public void create() throws Exception
    {
        // The JBOSS property wins over the internal-lifecycle flag; the same order holds for
        // start, stop and destroy.
        if (jboss)
            JBossContainerHelper.invokeLifeCycleMethod(m_objectName, "create", m_mBeanServer);
        else if (internalLifecycle)
        {
            // Delegates to the container's lifecycle manager MBean, passing this component's
            // ObjectName as the only argument.
            m_mBeanServer.invoke(new ObjectName("Container.CoreComponents:Name=ComponentLifecycleManager"),
                "create", new Object [] { m_objectName },
                    new String [] {"javax.management.ObjectName"});
       }
       else
            internalCreate();
    }

    public void start() throws Exception
    {
        if (jboss)
            JBossContainerHelper.invokeLifeCycleMethod(m_objectName, "start", m_mBeanServer);
        else if (internalLifecycle)
             m_mBeanServer.invoke(new ObjectName("Container.CoreComponents:Name=ComponentLifecycleManager"),
                "start", new Object [] { m_objectName },
                    new String [] {"javax.management.ObjectName"});
        else
            internalStart();
    }

    public void stop() throws Exception
    {
        if (jboss)
            JBossContainerHelper.invokeLifeCycleMethod(m_objectName, "stop", m_mBeanServer);
        else if (internalLifecycle)
            m_mBeanServer.invoke(new ObjectName("Container.CoreComponents:Name=ComponentLifecycleManager"),
                "stop", new Object [] { m_objectName },
                    new String [] {"javax.management.ObjectName"});
        else
            internalStop();
    }

    public void destroy() throws Exception
    {
        if (jboss)
            JBossContainerHelper.invokeLifeCycleMethod(m_objectName, "destroy", m_mBeanServer);
        else if (internalLifecycle)
           m_mBeanServer.invoke(new ObjectName("Container.CoreComponents:Name=ComponentLifecycleManager"),
               "destroy", new Object [] { m_objectName },
                   new String [] {"javax.management.ObjectName"});
        else
            internalDestroy();
    }

    public void jbossInternalLifecycle(String lifeCycleMethod) throws Exception
    {
        // Only the four lifecycle names are accepted; null or any other value throws
        // IllegalArgumentException.
        if (lifeCycleMethod == null)
            throw new IllegalArgumentException("Null method name");
        else if (lifeCycleMethod.equals("create"))
                internalCreate();
        else if (lifeCycleMethod.equals("start"))
                internalStart();
        else if (lifeCycleMethod.equals("stop"))
                internalStop();
        else if (lifeCycleMethod.equals("destroy"))
                internalDestroy();
        else throw new IllegalArgumentException("Unknown lifecyle method " +
                                                                lifeCycleMethod);
    }

    public void internalCreate() throws Exception
    {

        if(m_loggerRuntime!=null)
            m_loggerRuntime.trace(RuntimeMBean.class,
                          "debug.RuntimeMBean.InternalCreate.toBeFilled0", internalDescription());
        try
        {
            // The license is checked before createService, so a rejected product never creates its
            // service.
            validateLicense();
            
            createService();
            // Create has no state guard, so calling it again reruns createService.
            state = 6;
            long timeStamp = System.currentTimeMillis();
            sendNotification(new AttributeChangeNotification(this,
                getNextNotificationSequenceNumber(), timeStamp,
                    this.getName() + " created", "StateString",
                    "java.lang.String", states[8], states[6]));
        }
        catch (Exception e)
        {
            // A failed create marks the component failed and, unlike start and stop, sends no
            // notification.
            state = 4;
            // A license or shutdown failure in one component brings down the whole container after
            // printing the stack trace.
            if (e instanceof LicenseException || e instanceof PelvibexShutDownException) {
                e.printStackTrace();
                shutdownContainer();
            }

            if (e.getMessage() != null &&
                                    e.getMessage().equals(COMPONENT_NOT_IN_USE))
                unregisterComponent();

            if(m_loggerRuntime!=null) {
                m_loggerRuntime.error(RuntimeMBean.class,
                              "error.RuntimeMBean.InternalCreate.toBeFilled1", internalDescription(), e.getMessage());
                m_loggerRuntime.debug(e);
            }
            // The original exception is rethrown after the cleanup and logging.
            throw e;
        }

        if(m_loggerRuntime!=null)
            m_loggerRuntime.trace(RuntimeMBean.class,"debug.RuntimeMBean.InternalCreate.toBeFilled2", internalDescription());
    }

    public void internalStart() throws Exception
    {
        // Starting twice, or while a start is underway, does nothing.
        if(state == 2 ||
            state == 3)
            return;
        state = 2;
        long timeStamp = System.currentTimeMillis();
        // Listeners hear of the starting state before startService runs.
        sendNotification(new AttributeChangeNotification(this, getNextNotificationSequenceNumber(),
                timeStamp, this.getName() + " starting",
                "StateString", "java.lang.String", states[6],
                states[2]));
        if(m_loggerRuntime!=null)
            m_loggerRuntime.trace(RuntimeMBean.class,
              "debug.RuntimeMBean.InternalStart.toBeFilled3", internalDescription());
        try
        {
            startService();
        }
        catch (Exception e)
        {
            state = 4;
            if (e.getMessage() != null &&
                                    e.getMessage().equals(COMPONENT_NOT_IN_USE))
                unregisterComponent();

            timeStamp = System.currentTimeMillis();
            AttributeChangeNotification notification = new AttributeChangeNotification(this,
                    getNextNotificationSequenceNumber(), timeStamp,
                        this.getName() + " failed", "StateString",
                            "java.lang.String",  states[2],
                                states[4]);
            // The exception travels with the failure notification as user data and is then
            // rethrown.
            notification.setUserData(e);
            sendNotification(notification);

            if(m_loggerRuntime!=null) {
                m_loggerRuntime.error(RuntimeMBean.class,
                                      "error.RuntimeMBean.InternalStart.toBeFilled4",
                    internalDescription(), e.getMessage());
                m_loggerRuntime.debug(e);
            }
            throw e;
        }

        state = 3;
        timeStamp = System.currentTimeMillis();
        sendNotification(new AttributeChangeNotification(this, getNextNotificationSequenceNumber(),
                timeStamp, this.getName() + " started",
                "StateString", "java.lang.String", states[2],
                    states[3]));
        if(m_loggerRuntime!=null)
            m_loggerRuntime.trace(RuntimeMBean.class,
              "debug.RuntimeMBean.InternalStart.toBeFilled5", internalDescription());
    }

    public void internalStop()
    {
        // Only a started component stops; any other state returns silently.
        if(state != 3)
            return;
        state = 1;
        long timeStamp = System.currentTimeMillis();
        sendNotification(new AttributeChangeNotification(this, getNextNotificationSequenceNumber(),
          timeStamp, this.getName() + " stopping",
                "StateString", "java.lang.String", states[3],
                    states[1]));
        if(m_loggerRuntime!=null)
            m_loggerRuntime.trace(RuntimeMBean.class,
              "debug.RuntimeMBean.InternalStop.toBeFilled6", internalDescription());
        try
        {
            stopService();
        }
        catch (Throwable e)
        {
            // A stop failure is reported by notification and log but not thrown, and the state
            // stays failed rather than stopped.
            state = 4;
            timeStamp = System.currentTimeMillis();
            AttributeChangeNotification notification = new AttributeChangeNotification(this,
                getNextNotificationSequenceNumber(), timeStamp,
                    this.getName() + " failed", "StateString",
                        "java.lang.String", states[1],
                    states[4]);
            notification.setUserData(e);
            sendNotification(notification);

            if(m_loggerRuntime!=null) {
                m_loggerRuntime.error(RuntimeMBean.class,
                                      "error.RuntimeMBean.InternalStop.toBeFilled7",
                     internalDescription(), e.getMessage());
                m_loggerRuntime.debug(e);
            }
            return;
        }

        state = 0;
        timeStamp = System.currentTimeMillis();
        sendNotification(new AttributeChangeNotification(this, getNextNotificationSequenceNumber(),
            timeStamp, this.getName() + " stopped", "StateString",
                "java.lang.String", states[1], states[0]));
        if(m_loggerRuntime!=null)
            m_loggerRuntime.trace(RuntimeMBean.class,
              "debug.RuntimeMBean.InternalStop.toBeFilled8", internalDescription());
    }

    public void internalDestroy()
    {
        // Destroy runs once; later calls return at once.
        if(state == 5)
            return;
        // A component that is not stopped goes through stop() first, which routes by lifecycle
        // mode like an outside call; its errors are only logged.
        if(state != 0) {
            try {
              stop();
            } catch (Exception e) {
              if(m_loggerRuntime!=null)
                m_loggerRuntime.debug(e);
            }
        }
        if(m_loggerRuntime!=null) {
            m_loggerRuntime.trace(RuntimeMBean.class,
                              "debug.RuntimeMBean.InternalDestroy.toBeFilled9", internalDescription());
        }
        try
        {
            destroyService();
        }
        catch (Throwable e)
        {
            if(m_loggerRuntime!=null) {
                m_loggerRuntime.error(RuntimeMBean.class, 
                                      "error.RuntimeMBean.InternalDestroy.toBeFilled10",internalDescription(),
                                   e.getMessage());
                m_loggerRuntime.debug(e);
            }
        }

        // The component is marked destroyed even if destroyService failed.
        state = 5;
        if(m_loggerRuntime!=null)
            m_loggerRuntime.trace(RuntimeMBean.class,
              "debug.RuntimeMBean.InternalDestroy.toBeFilled11", internalDescription());
    }

    /**
     *  Override to customize
     */
    protected void createService() throws PelvibexException
    {
    }
    protected void startService() throws PelvibexException
    {
    }
    protected void stopService() throws PelvibexException
    {
    }
    protected void destroyService() throws PelvibexException
    {
    }


    protected long getNextNotificationSequenceNumber()
    {
        // SynchronizedLong.increment returns the new value, so the first notification gets 1.
        return notificationSequence.increment();
    }

    private void shutdownContainer()
    {
        try {
            // Shutdown is asked for only when the container server MBean is registered; errors are
            // logged and printed, never rethrown.
            if(m_mBeanServer.isRegistered(new ObjectName("Container.CoreComponents:Name=ContainerServer")))
                m_mBeanServer.invoke(new ObjectName("Container.CoreComponents:Name=ContainerServer"), "shutdown", null, null);
        } catch (Exception e) {
            if(m_loggerRuntime!=null)
                m_loggerRuntime.debug(e);
            e.printStackTrace();
        }
    }

    private void unregisterComponent()
    {
        try
        {
            // Asks the component deployer, when registered, to unregister the tree rooted at this
            // component's name.
            if (m_mBeanServer.isRegistered(new ObjectName("Container.CoreComponents:Name=ComponentDeployer")))
                m_mBeanServer.invoke(new ObjectName("Container.CoreComponents:Name=ComponentDeployer"),
                    "unregisterComponentTree", new Object[] { m_objectName },
                        new String[] { "javax.management.ObjectName" });
        }
        catch(Exception e)
        {
            if(m_loggerRuntime!=null)
                m_loggerRuntime.debug(e);
            e.printStackTrace();
        }
    }
}
