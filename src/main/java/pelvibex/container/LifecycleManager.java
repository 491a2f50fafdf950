/*
 * Drives components through lifecycle states by finding each one by ObjectName in a dependency
 * graph and applying a state-change functor to it through that graph. Configure, create and start
 * go through the graph's act, while stop and destroy go through actOpposite; how far each spreads
 * along dependencies is decided by the graph. setDependencyGraph must be called before any
 * lifecycle call, because findComponent reads the graph field directly.
 */
package pelvibex.container;

import pelvibex.container.test.PelvibexDeploymentGraph;
import pelvibex.datastructs.dag.DAG;

import java.util.List;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class LifecycleManager {

    /**
     * Server registers this manager under this ObjectName, and PelvibexComponentSupport invokes
     * its operations through the MBean server by the same name.
     */
    public static final String NAME = "Container.CoreComponents:Name=ComponentLifecycleManager";

    private DAG graph;

    private Logger logger = null;

    public LifecycleManager()
    {
        logger = Logger.getLogger(LifecycleManager.class);
        logger.info("Component Lifecycle manager created");
    }
    
    public List getComponentDependencies(ObjectName name){
    	// Returns the found vertex's getChilren list; an unknown name throws
    	// IllegalArgumentException from findComponent.
    	return findComponent(name).getChilren();
    }

    public void setDependencyGraph(DAG g) {
        this.graph = g;
    }

    public void configure(ObjectName name) throws Exception {
        logger.info("Lifecycle manager configuring " + name);
        act(findComponent(name), ComponentInfo.CONFIGURING, ComponentInfo.CONFIGURED);
        logger.info("Lifecycle manager configured " + name);
    }

    public void create(ObjectName name) throws Exception {
        logger.info("Lifecycle manager creating " + name);
        act(findComponent(name), ComponentInfo.CREATING, ComponentInfo.CREATED);
        logger.info("Lifecycle manager created " + name);
    }

    public void start(ObjectName name) throws Exception {
        logger.info("Lifecycle manager starting " + name);
        act(findComponent(name), ComponentInfo.STARTING, ComponentInfo.STARTED);
        logger.info("Lifecycle manager started " + name);
    }

    public void stop(ObjectName name) throws Exception {
        logger.info("Lifecycle manager stopping " + name);
        actOpposite(findComponent(name), ComponentInfo.STOPPING, ComponentInfo.STOPPED);
        logger.info("Lifecycle manager stopped " + name);
    }

    public void destroy(ObjectName name) throws Exception {
        logger.info("Lifecycle manager destroying " + name);
        actOpposite(findComponent(name), ComponentInfo.DESTROYING, ComponentInfo.DESTROYED);
        logger.info("Lifecycle manager destroyed " + name);
    }

    /**
     * Throws rather than returning null, so for an unknown name each public operation stops after
     * its first log line and never logs completion.
     */
    private ComponentInfo findComponent(ObjectName name) throws IllegalArgumentException {
        ComponentInfo v = (ComponentInfo) this.graph.getVertex(name);
        if (v == null) {
            throw new IllegalArgumentException("Cannot find component with name" + name);
        }
        return v;
    }

    private void act(ComponentInfo vertex, int from, int to) throws Exception
    {
        // The functor gets the transitional state and the target state, for example CREATING and
        // CREATED for create.
        this.graph.act(vertex, new DoubleStateChangeVertexFunctor(from, to));
    }

    /**
     * Requires the graph to be a PelvibexDeploymentGraph; any other DAG makes stop and destroy
     * throw ClassCastException.
     */
    private void actOpposite(ComponentInfo vertex, int from, int to) throws Exception
    {
        ((PelvibexDeploymentGraph)this.graph).actOpposite(vertex, new DoubleStateChangeVertexFunctor(from, to));
    }
}
