/*
 * Exposes one ThreadManagerImpl as a managed component. The getters pass its thread counts and
 * timing straight through. The service hooks set up its logger and configuration, then forward
 * create, start, stop and destroy in that lifecycle order.
 */
package pelvibex.jms.tm.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.tm.def.config.ThreadManagerConfig;

public class ThreadManagerServiceMBean extends ComponentMBean {
    ThreadManagerImpl m_manager;

    public ThreadManagerServiceMBean()
    {
        super();
        // The new manager begins in its initial state, so createService must run before
        // startService can succeed.
        m_manager = new ThreadManagerImpl();
    }

    public int getNoOfThreads()
    {
        return m_manager.getNoOfThreads();
    }

    public int getMaxThreads()
    {
        // This is a high-water mark: addThread raises it when the pool grows, and only
        // resetMinAndMaxThreads brings it down.
        return m_manager.getMaxThreads();
    }

    public int getMinThreads()
    {
        // This is a low-water mark that removeThread lowers as the pool shrinks.
        return m_manager.getMinThreads();
    }

    public long getCrunchTime()
    {
        return m_manager.getCrunchTime();
    }

    public double getCPUUtilization()
    {
        return m_manager.getCPUUtilization();
    }    

    public Object getResource() {
        return m_manager;
    }

    //########################################################################
    //## Service Related Functionality
    //########################################################################

    /**
     * creates the service
     */
    protected void createService() throws PelvibexException {
        // The logger has to be set before configure, because configure throws NOT_SERVICED while
        // no logger factory is present.
        m_manager.setLogger(m_logFactory);
        m_manager.configure(m_configurationManager
                .loadDMI(ThreadManagerConfig.class.getName(), m_objectName));
        // create only works from the initial or destroyed state, and calling it again once created
        // does nothing.
        m_manager.create();
    }

    /**
     * starts the service
     */
    protected void startService() throws PelvibexException {
        m_manager.start();
    }

    /**
     * stops the service
     */
    protected void stopService() throws PelvibexException {
        m_manager.stop();
    }

    /**
     * destroys the service
     */
    protected void destroyService() {
        // Shuts down every pooled thread and drops the collections; a later create rebuilds them.
        m_manager.destroy();
    }
}
