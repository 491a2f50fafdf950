/*
 * Exposes a SocketReadHandlerImpl as a JMX component and maps the component lifecycle onto it. The
 * job and thread managers come in as ObjectNames whose RuntimeMBean resources are injected into
 * the handler. createService then supplies the logger, loads and applies the configuration and
 * creates the handler. startService, stopService and destroyService forward to the matching
 * handler lifecycle calls.
 */
package pelvibex.jms.cm.cpollUnix3;

import pelvibex.jms.cm.cpollUnix3.config.SocketReadHandlerConfig;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.common.IPelvibexBuildConstants;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.jm.IJobManager;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.RuntimeMBean;
import pelvibex.jms.tm.IThreadManager;

import javax.management.ObjectName;

public class SocketReadHandlerServiceMBean extends ComponentMBean
{
    private static final String SCM_FEATURE_NAME = "SCM";

    private SocketReadHandlerImpl readHandler;

    public SocketReadHandlerServiceMBean()
    {
        super();
        readHandler = new SocketReadHandlerImpl();
    }

    public Object getResource()
    {
        return readHandler;
    }

    public String getLicensedName()
    {
        return System.getProperty("Product", "MQ");
    }

    public String getLicensedVersion()
    {
        return "8.1";
    }

    public int getLicensedMajorVersion()
    {
        // Throws NumberFormatException if the property or the build constant is not a decimal
        // integer.
        return Integer.parseInt(System.getProperty("ProductMajorVersion", IPelvibexBuildConstants.MQ_MAJOR_VERSION));
    }

    /**
     * The ObjectName must resolve to a RuntimeMBean whose resource is an IJobManager, or the casts
     * fail.
     */
    public void setJobManager(ObjectName jm)
    {
        RuntimeMBean runtimeMBean = (RuntimeMBean) getObject(jm);
        readHandler.setJobManager((IJobManager)(runtimeMBean.getResource()));
    }

    public void setThreadManager(ObjectName threadManager)
    {
    	RuntimeMBean runtimeMBean = (RuntimeMBean) getObject(threadManager);
        readHandler.setThreadManager((IThreadManager)(runtimeMBean.getResource()));
    }

    public void configure() throws PelvibexException
    {
    	// The configuration is looked up by the config class name together with this MBean's
    	// object name.
    	IConfig config = m_configurationManager.loadDMI(SocketReadHandlerConfig.class.getName(), m_objectName);
        readHandler.configure(config);
    }

    /**
     * setJobManager and setThreadManager must be called first, since handler.configure checks
     * them. The logger is set before configure, which needs it.
     */
    public void createService() throws PelvibexException
    {
    	readHandler.setLogger(m_logFactory);

        configure();

        getFeatureAsBoolean(SCM_FEATURE_NAME);
        readHandler.create();
    }

    public void startService() throws PelvibexException
    {
        readHandler.startLifecycle();
    }

    public void stopService() throws PelvibexException
    {
        readHandler.stopLifecycle();
    }

    public void destroyService()
    {
        readHandler.destroy();
        // After this, getResource returns null and the other service methods cannot reach a
        // handler.
        readHandler = null;
    }
}
