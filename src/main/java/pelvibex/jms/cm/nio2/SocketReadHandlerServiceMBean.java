/*
 * Exposes one SocketReadHandlerImpl as a managed component: the framework's createService,
 * startService, stopService and destroyService callbacks forward to the handler's create, start,
 * stop and destroy, and getResource hands out that same handler. setJobManager must be called
 * before the handler starts passing ready sockets to a job manager.
 */
package pelvibex.jms.cm.nio2;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.common.IPelvibexBuildConstants;
import pelvibex.jms.jm.IJobManager;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.RuntimeMBean;

import javax.management.ObjectName;

public class SocketReadHandlerServiceMBean extends ComponentMBean
{
    private static final String SCM_FEATURE = "SCM";
    private SocketReadHandlerImpl handler = new SocketReadHandlerImpl();

    @Override
    public Object getResource()
    {
        return handler;
    }

    @Override
    public String getLicensedName()
    {
        return System.getProperty("Product", "MQ");
    }

    @Override
    public String getLicensedVersion()
    {
        return "8.1";
    }

    @Override
    public int getLicensedMajorVersion()
    {
        // Integer.parseInt throws NumberFormatException when the property, or the build-constant
        // default used in its absence, is not a plain integer.
        return Integer.parseInt(System.getProperty("ProductMajorVersion", IPelvibexBuildConstants.MQ_MAJOR_VERSION));
    }

    public void setJobManager(ObjectName manager)
    {
        RuntimeMBean rt = (RuntimeMBean) getObject(manager);
        this.handler.setJobManager((IJobManager) rt.getResource());
    }

    @Override
    public void createService() throws PelvibexException
    {
        // Must come before create and start, because the handler logs through the logger it
        // obtains from this factory.
        handler.setLogger(m_logFactory);
        getFeatureAsBoolean(SCM_FEATURE);
        handler.create();
    }

    @Override
    public void startService() throws PelvibexException
    {
        handler.start();
    }

    @Override
    public void stopService() throws PelvibexException
    {
        handler.stop();
    }

    @Override
    public void destroyService()
    {
        handler.destroy();
    }
}
