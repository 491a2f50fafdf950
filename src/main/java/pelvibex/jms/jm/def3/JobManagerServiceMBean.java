/*
 * Exposes a JobManagerImpl as a JMX component and maps the container lifecycle onto it. The thread
 * manager arrives as an ObjectName attribute and must be set before createService, which sets the
 * logger, then loads and applies the JobManagerConfig stored under this MBean's name; start, stop
 * and destroy are forwarded as they are.
 */
package pelvibex.jms.jm.def3;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jm.def3.config.JobManagerConfig;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.RuntimeMBean;
import pelvibex.jms.tm.IThreadManager;

import javax.management.ObjectName;

public class JobManagerServiceMBean extends ComponentMBean
{
    /**
     * Created with the MBean; getResource hands out this same instance.
     */
    JobManagerImpl m_manager = new JobManagerImpl();

    public JobManagerServiceMBean() {
    }

    public Object getResource()
    {
        return m_manager;
    }

    public long getOverloadTime()
    {
        return m_manager.getOverloadTime();
    }

    public int getThreadsAtOverloadInstance()
    {
        return m_manager.getThreadsAtOverloadInstance();
    }

    public void setThreadManager(ObjectName threadManagerName)
    {
        // The named MBean's resource must be an IThreadManager, or the casts fail with
        // ClassCastException.
        RuntimeMBean threadManager = (RuntimeMBean) getObject(threadManagerName);
        m_manager.setThreadManager((IThreadManager) threadManager.getResource());
    }

    public void createService() throws PelvibexException
    {
        // Logger first, since configuring checks that it and the thread manager are present.
        m_manager.setLogger(m_logFactory);
        m_manager.configure(m_configurationManager.loadDMI(
            JobManagerConfig.class.getName(), m_objectName));
        m_manager.create();
    }

    public void startService() throws PelvibexException
    {
        m_manager.start();
    }

    public void stopService() throws PelvibexException
    {
        m_manager.stop();
    }

    public void destroyService()
    {
        m_manager.destroy();
    }
}
