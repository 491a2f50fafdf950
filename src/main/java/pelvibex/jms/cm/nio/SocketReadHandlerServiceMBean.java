/*
 * Exposes the socket read handler as a managed component. It builds the handler itself, resolves
 * the thread manager and job manager from other registered components by ObjectName, and forwards
 * each service lifecycle call to the matching handler method. createService sets the handler's
 * logger before calling create.
 */
package pelvibex.jms.cm.nio;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.common.IPelvibexBuildConstants;
import pelvibex.jms.jm.IJobManager;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.RuntimeMBean;
import pelvibex.jms.tm.IThreadManager;

import javax.management.ObjectName;

public class SocketReadHandlerServiceMBean extends ComponentMBean {
    private static final String SCM_FEATURE = "SCM";

    private SocketReadHandlerImpl socketReadHandler;

    public SocketReadHandlerServiceMBean() {
        socketReadHandler = new SocketReadHandlerImpl();
    }

    public Object getResource() {
        return socketReadHandler;
    }

    public String getLicensedName() {
        // The licensed name and major version come from system properties and fall back to
        // defaults when these are unset; a ProductMajorVersion value that is not numeric makes
        // parseInt throw NumberFormatException.
        return System.getProperty("Product", "MQ");
    }

    public String getLicensedVersion() {
        return "8.1";
    }

    public int getLicensedMajorVersion() {
        return Integer.parseInt(System.getProperty("ProductMajorVersion", IPelvibexBuildConstants.MQ_MAJOR_VERSION));
    }

    public void setThreadManager(ObjectName name) {
        // The named component is cast to a RuntimeMBean whose resource is the manager; if either
        // is of another type, the cast throws ClassCastException.
        RuntimeMBean obj = (RuntimeMBean) getObject(name);
        IThreadManager threadManager = (IThreadManager) obj.getResource();

        socketReadHandler.setThreadManager(threadManager);
    }

    public void setJobManager(ObjectName name) {
        RuntimeMBean obj = (RuntimeMBean) getObject(name);
        IJobManager jobManager = (IJobManager) obj.getResource();

        socketReadHandler.setJobManager(jobManager);
    }

    public void createService() throws PelvibexException {
        // The logger must be set before start, because the handler and the jobs it creates all log
        // through it.
        socketReadHandler.setLogger(m_logFactory);

        getFeatureAsBoolean(SCM_FEATURE);
        socketReadHandler.create();
    }

    public void startService() throws PelvibexException {
        socketReadHandler.start();
    }

    public void stopService() throws PelvibexException {
        socketReadHandler.stop();
    }

    public void destroyService() {
        socketReadHandler.destroy();
    }
}
