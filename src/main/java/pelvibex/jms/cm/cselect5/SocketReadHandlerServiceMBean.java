/*
 * Wraps a SocketReadHandlerImpl so the container can manage it as a component. The job manager and
 * thread manager arrive as object names, and each is resolved to its underlying resource before
 * being passed to the handler. createService gives the handler the log factory, loads its
 * configuration under this bean's object name and then creates it. Start, stop and destroy are
 * forwarded to the handler's lifecycle methods, and getResource exposes the handler itself, which
 * is how a multiplexing service reaches it once it has started this bean.
 */
package pelvibex.jms.cm.cselect5;

import pelvibex.jms.cm.cselect5.config.SocketReadHandlerConfig;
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
	public Object getResource()
	{
		return handler;
	}

	private static final String SCM_FEATURE = "SCM";

    public String getLicensedName(){ return System.getProperty("Product", "MQ"); }
    public String getLicensedVersion(){ return "8.1"; }
    /**
     * Integer.parseInt throws NumberFormatException if the property (or the build constant
     * default) is not a decimal integer.
     */
    public int getLicensedMajorVersion(){ return Integer.parseInt(System.getProperty("ProductMajorVersion", IPelvibexBuildConstants.MQ_MAJOR_VERSION)); }

	private SocketReadHandlerImpl handler;

	public SocketReadHandlerServiceMBean()
	{
		handler = new SocketReadHandlerImpl();
	}

	public void setJobManager( ObjectName jmObjName )
	{
		// getObject looks up the bean registered under the name, and the cast assumes it is a
		// RuntimeMBean whose resource is the job manager.
		RuntimeMBean	jobManager = ( RuntimeMBean ) getObject( jmObjName );
		handler.setJobManager((IJobManager)jobManager.getResource());
	}

	public void setThreadManager( ObjectName tmObjName )
	{
		RuntimeMBean	tm = ( RuntimeMBean ) getObject( tmObjName );
		handler.setThreadManager((IThreadManager)tm.getResource());
	}

	public void configure() throws PelvibexException
	{
		IConfig config = m_configurationManager.loadDMI( SocketReadHandlerConfig.class.getName(), m_objectName );
		handler.configure(config);
	}

	public void createService() throws PelvibexException
	{
		handler.setLogger(m_logFactory);
		// The logger is set first and the configuration is loaded next, so the handler has both by
		// the time create runs.
		configure();
		getFeatureAsBoolean(SCM_FEATURE);
		handler.create();
	}

	public void startService() throws PelvibexException
	{
		handler.startLifecycle();
	}

	public void stopService() throws PelvibexException
	{
		handler.stopLifecycle();
	}

	public void destroyService()
	{
		handler.destroy();
	}
}
