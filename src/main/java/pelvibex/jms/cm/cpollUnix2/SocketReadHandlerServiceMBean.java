package pelvibex.jms.cm.cpollUnix2;

import pelvibex.jms.cm.cpollUnix2.config.SocketReadHandlerConfig;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.common.IPelvibexBuildConstants;
import pelvibex.jms.jm.IJobManager;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.RuntimeMBean;
import pelvibex.jms.tm.IThreadManager;

import javax.management.ObjectName;

/**
 * The SocketReadHandler monitors socket data availability for ready socket connections and adds them
 * to Job Manager for processing.
 * Its configuration is handled in SocketReadHandlerConfig.
 */
public class SocketReadHandlerServiceMBean extends ComponentMBean
{
    private static final String SCM_FEATURE = "SCM";
    private SocketReadHandlerImpl socketReadHandler;

    public SocketReadHandlerServiceMBean()
    {
        socketReadHandler = new SocketReadHandlerImpl();
    }

    /**
     * Returns socket read handler
     */
    public Object getResource()
    {
        return socketReadHandler;
    }

    /**
     * set name for which license has to be checked
     */
    public String getLicensedName()
    {
        // Read from system property Product, defaulting to "MQ".
        return System.getProperty("Product", "MQ");
    }

    /**
     * set version for license with which it is checked
     */
    public String getLicensedVersion()
    {
        return "8.1";
    }

    public int getLicensedMajorVersion()
    {
        // Read from system property ProductMajorVersion. A non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(System.getProperty("ProductMajorVersion", IPelvibexBuildConstants.MQ_MAJOR_VERSION));
    }

    /**
     * set the job manager that manages the threads, handled by this socket read handler
     */
    public void setJobManager(ObjectName name)
    {
        // The MBean registered under name must expose an IJobManager as its resource, or the cast
        // fails.
        RuntimeMBean jobManagerObj = (RuntimeMBean) getObject(name);
        socketReadHandler.setJobManager((IJobManager) jobManagerObj.getResource());
    }

    public void setThreadManager(ObjectName name)
    {
        RuntimeMBean threadMan = (RuntimeMBean) getObject(name);
        // The MBean registered under name must expose an IThreadManager as its resource.
        socketReadHandler.setThreadManager((IThreadManager) threadMan.getResource());
    }

    public void configure() throws PelvibexException
    {
        socketReadHandler.configure(
                m_configurationManager.loadDMI(SocketReadHandlerConfig.class.getName(), m_objectName));
    }

    /**
     * Checks the feature SCM and creates Socket read handler
     * @throws PelvibexException
     */
    public void createService() throws PelvibexException
    {
        // The logger is set first because configure() requires it. The job manager and thread
        // manager setters must already have run.
        socketReadHandler.setLogger(m_logFactory);

        configure();

        getFeatureAsBoolean(SCM_FEATURE);
        socketReadHandler.create();
    }

    /**
     * Starts the socket read handler service
     * @throws PelvibexException
     */
    public void startService() throws PelvibexException
    {
        socketReadHandler.startLifecycle();
    }

    /**
     * Stops the socket read handler service
     * @throws PelvibexException
     */
    public void stopService() throws PelvibexException
    {
        socketReadHandler.stopLifecycle();
    }

    /**
     * Destroys socket read handler service
     */
    public void destroyService()
    {
        socketReadHandler.destroy();
        // Any later call on this MBean that uses the handler throws NullPointerException.
        socketReadHandler = null;
    }
}
