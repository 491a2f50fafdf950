/*
 * Starts and stops an RMI JMX connector server for the component's MBean server. createService
 * loads the configuration and starts an RMI registry on the configured port. It then builds an
 * authenticator that receives the realm manager, creates the connector server, attaches a
 * JMXConnectionListener and an optional forwarding interceptor, and starts the server.
 * destroyService undoes this in reverse. setRealmManager must run before createService, or the
 * authenticator gets a null realm manager.
 */
package pelvibex.jmx.connector.rmi;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.common.PelvibexShutDownException;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.JMXAuthenticatorFactory;
import pelvibex.jmx.connector.PelvibexJMXInterceptor;
import pelvibex.jmx.connector.rmi.config.RmiConnectorConfig;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.MBeanServerForwarder;
import javax.naming.Context;

import mx4j.tools.naming.NamingService;

public class RmiConnectorMBean extends ComponentMBean
{
    /**
     * The RMI registry.
     */
    NamingService namingService;
    private JMXConnectorServer connectorServer;
	private RmiConnectorConfig config;
	private Object realmManager;
	private JMXConnectionListener connectionListener;

    /**
     * Provides the JMX MBean resource instance.
     *
     * @return JMX MBean resource instance.
     */
    @Override
    public Object getResource()
    {
        return this;
    }

    /**
     * Reads the config that createService loads, so it needs that call first.
     */
    public int getRMIServerPort(){
        return config.getRMIServerPort();
    }

    public HashMap getJMXConnectedUsers(){
        return JMXConnectionListener.getConnectedUsers();
    }

    public void setRealmManager(ObjectName realmManagerName) {
        realmManager = getObject(realmManagerName);
    }


    @Override
    public void createService() throws PelvibexException
    {
        try
        {
        	//create rmi registry
			config = (RmiConnectorConfig) m_configurationManager.loadDMI(RmiConnectorConfig.class.getName(), m_objectName);
            // The connector's JNDI lookup through PROVIDER_URL below depends on this registry
            // already running on the configured port.
            namingService = new NamingService(config.getRMIServerPort());
	        namingService.start();
	        // Now Create the Connector Server
	        JMXServiceURL address = new JMXServiceURL("rmi",
	            "localhost", 0,
	            "/jndi/fmq");
	        // Port 0 in the service URL lets the RMI server object take any free port, while the
	        // /jndi/fmq path binds its stub as "fmq" in the registry named by these settings.
	        Map environment = new HashMap();
	        environment.put(Context.INITIAL_CONTEXT_FACTORY,
	                "com.sun.jndi.rmi.registry.RegistryContextFactory");
	        environment.put(Context.PROVIDER_URL, "rmi://localhost:"+config.getRMIServerPort());
            JMXAuthenticator authenticator = JMXAuthenticatorFactory.createAuthenticator("pelvibex.jms.jmx.authenticator.FMQJmxAuthenticator");

            Class authClass = authenticator.getClass();

            // Reflection is needed because JMXAuthenticator declares no such method; the runtime
            // class must have a public setRealmManager(Object), or getMethod throws and startup
            // fails.
            Method m1 = authClass.getMethod("setRealmManager",new Class[]{Object.class});
            m1.invoke(authenticator,new Object[]{realmManager});

            environment.put(JMXConnectorServer.AUTHENTICATOR, authenticator);
	        connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
                address,environment, m_mBeanServer);

            // The listener is added before start so the first opened notifications are seen; a
            // null filter passes every notification.
            connectionListener = new JMXConnectionListener();
            connectionListener.setLogger(m_loggerRuntime);
            connectorServer.addNotificationListener(connectionListener,null,null);

            String interceptorClassName = config.getInterceptorClassName();

            Object interceptor = null;

            try{
                // The class needs a public no-argument constructor and must implement
                // MBeanServerForwarder; it wraps m_mBeanServer, so remote calls pass through it
                // first.
                if (interceptorClassName != null && !interceptorClassName.equalsIgnoreCase("")) {
                    interceptor = Class.forName(interceptorClassName).newInstance();
                    ((MBeanServerForwarder) interceptor).setMBeanServer(m_mBeanServer);
                    if (interceptor instanceof PelvibexJMXInterceptor) {
                        ((PelvibexJMXInterceptor) interceptor).setLoggerFactory(m_logFactory);
                    }
                    connectorServer.setMBeanServerForwarder((MBeanServerForwarder) interceptor);
                }
            }catch (Throwable t){
                // Any failure here, such as a bad class name or a failed cast, only prints a
                // warning, and the server starts without an interceptor.
                System.out.println("* Warning * - Unable to set Interceptor for JMX Calls");
            }

	        // Start the connector server
	        connectorServer.start();

	        System.out.println("RMIConnectorServer started at: "+address);
	        System.out.println("RmiConnectorServer Listening Port: " + config.getRMIServerPort());

        }
        catch (Exception exception)
        {
            // Any other startup failure is logged when a logger exists and rethrown as a shutdown
            // exception.
            if ( m_loggerRuntime != null )
            {
                m_loggerRuntime.fatal(RmiConnectorMBean.class, "Exception while starting JMX MBean.Message is -->" + exception.getMessage());
                m_loggerRuntime.debug(exception);
            }
            throw new PelvibexShutDownException("Unable to start JMX server", exception);
        }
    }

    @Override
    public void destroyService() throws PelvibexException
    {
        try
        {
            //stop the connector
            connectorServer.removeNotificationListener(connectionListener);

            // Shutdown runs in the reverse order of startup: the listener is removed, the
            // connector server stops, and then the registry it was bound in stops.
            connectorServer.stop();

			//stop the rmi registry
			namingService.stop();
        }
        catch (Exception exception)
        {
            throw new PelvibexException(exception);
        }
    }
}
