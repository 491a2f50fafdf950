package pelvibex.jmx.connector;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;

import javax.management.MBeanServer;
import javax.management.remote.MBeanServerForwarder;

import mx4j.server.ChainedMBeanServer;

/**
 * MBeanServerForwarder that passes every call to the MBean server it is
 * set on; the base of the interceptors named by the RMI connector's
 * InterceptorClassName.
 */
public class PelvibexJMXInterceptor extends ChainedMBeanServer implements MBeanServerForwarder
{
    /**
     * Null when no factory was set or the lookup failed, so subclasses must check it before
     * logging.
     */
    protected IPelvibexLogger m_logger;

    public MBeanServer getMBeanServer()
    {
        return super.getMBeanServer();
    }

    public void setMBeanServer(MBeanServer server)
    {
        super.setMBeanServer(server);
    }

    public void setLoggerFactory(IPelvibexLoggerFactory loggerFactory)
    {
        try
        {
            // A null factory leaves no logger, and so does a failing lookup.
            m_logger = loggerFactory == null ? null : loggerFactory.getLogger("Pelvibex.FMQ.Services.JMXInterceptor");
        }
        catch (PelvibexException e)
        {
            m_logger = null;
        }
    }
}
