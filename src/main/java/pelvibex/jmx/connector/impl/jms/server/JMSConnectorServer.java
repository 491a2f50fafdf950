package pelvibex.jmx.connector.impl.jms.server;

import pelvibex.jmx.connector.impl.abstractimpl.server.ConnectorServer;

import java.util.Map;

import javax.management.MBeanServer;
import javax.management.remote.JMXServiceURL;

/**
 * The class <code>JMSConnectorServer</code> 
 * PelvibexMQ corresponds to a JMX Connector Server whose protocol 
 * is JMS. This class extends the <code>ConnectorServer</code> (can be treated
 * as a adapter) which implements the javax.management.remote.JMXConnectorServer 
 * so that the same functionality need not to be implemented for every protocol.
 *
 */
public class JMSConnectorServer extends ConnectorServer
{
    /**
     * Each shorter constructor passes null for every argument it omits, so all construction ends
     * in the three-argument form, which hands everything to ConnectorServer.
     */
    public JMSConnectorServer()
    {
        this(null);
    }

    public JMSConnectorServer(Map environment)
    {
        this(environment, null);
    }

    public JMSConnectorServer(Map environment, JMXServiceURL url)
    {
        this(environment, url, null);
    }

    public JMSConnectorServer(Map environment, JMXServiceURL url, MBeanServer mbs)
    {
        super(environment, url, mbs);

    }
}
