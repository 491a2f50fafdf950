package pelvibex.container;

import pelvibex.container.util.HtmlAdaptorHelper;
import pelvibex.management.FBean;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Keeps two indexes alongside the MBean server: components by ObjectName, and root components by
 * service type.
 */
public class ComponentRegistryImpl extends NotificationBroadcasterSupport implements ComponentRegistry {

	private Map		            components =  new HashMap(); //objectnames are keys to lookup actual pelvibex component objects in this map
	private Map                 componentsByServiceType = new HashMap(); //servicetype is the key to lookup actual components.
    private Logger              log = null;
    /**
     * Records whether this registry created the MBean server, so destroy releases only a server it
     * created.
     */
    private boolean mbeanServerCreated = false;
    public MBeanServer server;

    /**
     * Asks the MBean server rather than the components map, so this is also true for MBeans
     * registered by others. Needs a server, set by create or setServer.
     */
    public boolean isRegistered(ObjectName name) {
        return server.isRegistered(name);
    }

    public void setServer(MBeanServer server) {
        this.server = server;
    }

    /**
     * Returns a copy of the matching components and an empty array when none exist. The logger is
     * set only in create, so create must run first.
     */
    public Object[] lookupByServiceType(String serviceType) {
        Vector serviceTypeComponents = (Vector) componentsByServiceType.get(serviceType);
        log.info("Component registry looked up compponents for Service Type :: " + serviceType);
        if (serviceTypeComponents == null) {
            return new Object[0];
        }
        return serviceTypeComponents.toArray();
    }

    /**
     * findMBeanServer(null) returns every server in this JVM. A found server replaces one passed
     * to setServer. A passed server is kept only when none is found, and then it is never
     * released.
     */
    public void create() throws Exception {
        if (log == null)
            log = Logger.getLogger(ComponentRegistryImpl.class);
        log.info("PelvibexContainer Component Registry booting up");

        //reuse an existing MBean server, create one only if none is found
        if (MBeanServerFactory.findMBeanServer(null).size() > 0)
            server = MBeanServerFactory.findMBeanServer(null).get(0);
        if (server == null) {
		    server = MBeanServerFactory.createMBeanServer("Pelvibex");
            log.info("Created MBean Server " + server);
            mbeanServerCreated = true;
        } else
            log.info("Found MBean Server " + server);
        
        // Enabled by the HtmlAdaptor system property. A non-numeric HtmlAdaptorPort throws
        // NumberFormatException out of create.
        if (Boolean.getBoolean("HtmlAdaptor")) {
            int port = Integer.parseInt(System.getProperty("HtmlAdaptorPort","8083"));
            HtmlAdaptorHelper.startHtmlAdaptor(server,port);
        }
    }

	public void start() {
		log.info("Booted Component Registry");
	}

	public void stop() {
        HtmlAdaptorHelper.stopHtmlAdaptor();
        log.info("Component Registry stopped");
    }

    /**
     * Clears the local indexes but leaves the MBeans registered on the server.
     */
    public void destroy() {
        components.clear();
        componentsByServiceType.clear();

        if (mbeanServerCreated) {
            MBeanServerFactory.releaseMBeanServer(server);
        }
        log.info("Component Registry release MBean server");
        log.info("Component Registry destroyed");
    }

	/**
	 * looks up the pelvibex component registered with this name
	 * @param name the name of the pelvibex component
	 * @return the pelvibex component
	 * */
	public Object lookup(ObjectName name) {
        log.info("Component registry looking up " + name);
		Object to_return = components.get(name); //get actual component from hashmap
        log.info("Component registry looked up " + name);
		return to_return;
	}

	/**
     * Registers a new pelvibex component, if the component name is previously unknown to the registry
     * @param name the name of the pelvibex component [NOT NULL]
     * @param component the new pelvibex component
     * */
    public void register(ObjectName name, Object component) throws Exception{

        // Any name already on the server is skipped silently, even when something else registered
        // it. The component is then not added to the local indexes.
        if (server.isRegistered(name)) return; //already registered, nothing to do
        
        //confirm that xml metadata of this component is available in its jar file
        {
            String componentClassName = component.getClass().getName();
            // Metadata path on the component's class loader, e.g. a.b.Foo becomes a/b/Foo.xml.
            String mbeanClassName = componentClassName.replace('.', '/');
            mbeanClassName += ".xml";

            //locate the xml metadata resource
            URL resource = component.getClass().getClassLoader().getResource(mbeanClassName);
            //check if resource found
            if (resource == null)
                throw new Exception("XML metadata not found for class: " + componentClassName);
        }

        //now first register the mbean
        FBean fbean = new FBean(component);
        // Registered before the maps are updated, so a rejected registration leaves both indexes
        // untouched.
        server.registerMBean(fbean, name);

        // map it to actual pelvibex component with same name
        components.put(name, component);

        // store the common Service components for later lookup
        String servicetype = name.getKeyProperty("ServiceType");
        // Only names with a ServiceType key and no type key are indexed by service type.
        String rootType    = name.getKeyProperty("type"); //if this is not present
        //this is the root node of the servicetype, so it is indexed for lookup by service type
        if (servicetype != null && rootType == null) {
            Vector serviceTypeComponents = (Vector) componentsByServiceType.get(servicetype);
            if (serviceTypeComponents == null) {
                serviceTypeComponents = new Vector();
                componentsByServiceType.put(servicetype, serviceTypeComponents);
            }
            serviceTypeComponents.add(component);
        }
        log.info("Registered " + name);
    }

	/**
	 * De-registers the pelvibex component registered with this name
	 * @param name the name of the pelvibex component
	 * @return the component deleted
	 * */
	public Object deregister(ObjectName name) throws Exception {
		// The indexes are updated before the MBean is removed. If unregistering fails, the maps
		// have already forgotten the component.
		Object removedObject = components.remove(name);
        String servicetype = name.getKeyProperty("ServiceType");
        String rootType    = name.getKeyProperty("type"); //if this is not present
        //this is the root node of the servicetype, so remove it from the service type index
        if (servicetype != null && rootType == null) {
            Vector serviceTypeComponents = (Vector) componentsByServiceType.get(servicetype);
            if (serviceTypeComponents != null) {
                serviceTypeComponents.remove(removedObject);
                // An emptied list is dropped, so lookupByServiceType then returns an empty array.
                if (serviceTypeComponents.size() == 0) {
                    componentsByServiceType.remove(servicetype);
                }
            }
        }
        try {
			if (server.isRegistered(name)) {
                server.unregisterMBean(name);
            }
		} catch (Exception ex) {
			throw new Exception(ex);
		}
        log.info("Deregistered " + name);
		return removedObject;
	}


    public void internalCreate() throws Exception {}

    public void internalStart() throws Exception {}

    public void internalStop() throws Exception {}

    public void internalDestroy() throws Exception {}
}
