/*
 * Deploys and undeploys components described by deployment files whose names end in -service.xml
 * or .lst. Each file is added to a shared dependency graph, and its components are then driven
 * through registration and the lifecycle phases. The graph is created with the Deployer and handed
 * to the LifecycleManager in setLifecycleManager, so both setters must be called before any deploy
 * or undeploy. Deploying registers, configures, creates and starts the names the graph returns, in
 * separate passes. Undeploying stops, destroys, marks and deregisters the names to remove, then
 * drops the file from the graph.
 */
package pelvibex.container;

import pelvibex.container.test.PelvibexDeploymentGraph;
import pelvibex.datastructs.dag.DAGFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Responsible for trigerring the deployment of components
 * registered in the deploy list specified as boot-file in the Container startup
 *
 */
public class Deployer
{
    /**
     * The graph's vertices are ComponentInfo objects, and their names are cast to ObjectName
     * throughout this class.
     */
    private PelvibexDeploymentGraph graph = (PelvibexDeploymentGraph) DAGFactory.newDAG();
    private ComponentRegistry componentRegistry;
    private LifecycleManager lifecycleManager;

    /**
     * JMX names of the configuration provider, the log factory and the runtime component manager,
     * passed to each component's setters in registerComponent. They are built in the constructor,
     * which throws if a name is malformed.
     */
    private Object configManagerName = null;
    private Object logFactoryName = null;
    private Object rcManagerName = null;
    private Logger    logger                = null;

    public static final String name = "Container.CoreComponents:Name=ComponentDeployer";

    public Deployer() throws Exception
    {
        configManagerName = new ObjectName("Container.UserComponents:Name=ConfigurationProvider,ServiceType=ConfigProvider");
        logFactoryName = new ObjectName("Container.UserComponents:Name=PelvibexLogFactory,ServiceType=LogFactory");
        rcManagerName=new ObjectName("Container.UserComponents:Name=RuntimeComponentManager,ServiceType=RCManager");
        logger  = Logger.getLogger(Deployer.class);

        logger.info("ComponentDeployer Created");
    }

    /**
     * Set to true when deploy(File) begins and reset to false only after the whole deployment has
     * finished.
     */
    private boolean deploying;
    /**
     * Standalone run: sets the schema and config path properties, creates and starts a registry,
     * wires a LifecycleManager, then deploys a single service file.
     */
    public static void main(String[] args) throws Exception
    {
        System.setProperty("FMQ_SCHEMA_PATH", "I:/fmq/sources"
                                                   + File.separator + "common"
                                                   + File.separator + "schema");
        System.setProperty("FMQ_CONFIG_PATH","I:/fmq/sources/kernel/bin");

        ComponentRegistry registry = new ComponentRegistryImpl();
        registry.create();
        registry.start();
        LifecycleManager manager = new LifecycleManager();
        Deployer deployer = new Deployer();
        deployer.setLifecycleManager(manager);
        deployer.setComponentRegistry(registry);

        deployer.deploy("I:\\fmq\\sources\\common\\deploy\\base-service.xml");

    }

    public boolean  isDeployed(String deployFilePath) throws Exception
    {
        // The path is wrapped in a File, so the graph's own lookup decides whether two paths
        // match.
        return graph.hasGraph(new File(deployFilePath));
    }

    /**
     * Sets the Component Registry to be used by various Managers
     * @param    componentRegistry        the Registry to use
     */
    public void setComponentRegistry(ComponentRegistry componentRegistry)
    {
        this.componentRegistry=componentRegistry;
    }

    /**
     * Sets the Lifecycle Manager to be used by this Deployer.
     * @param    lifecycleManager            the LifecycleManager to be used by this Deployer
     */

    public void setLifecycleManager(LifecycleManager lifecycleManager)
    {
        this.lifecycleManager=lifecycleManager;
        // Shares this Deployer's graph with the manager so that its dependency lookups see the
        // same vertices.
        lifecycleManager.setDependencyGraph(graph);
    }

    public synchronized void deploy() throws Exception
    {
        // Runs every name already in the graph through deployComponents. Components that are
        // already registered are skipped by registerComponent but still go through configure,
        // create and start.
        deployComponents(graph.getNameVertexMap().keySet());
    }

    public synchronized void undeploy() throws Exception
    {
        String graphs[] = graph.listGraphs();
        // Files are undeployed in reverse order of listGraphs, so the last listed file comes down
        // first.
        for(int i=graphs.length-1;i>=0;i--)
            undeploy(graphs[i]);
    }

    public synchronized void deploy(File deployFile) throws Exception
    {
        deploying = true;
        logger.info("Deploying file "+deployFile.getCanonicalPath());
        // Only names ending in -service.xml or .lst (in any case) are accepted; anything else is
        // logged and rejected with an exception.
        if(isDeployable(deployFile))
        {
            // graph.add returns the names that become active through this file. A null set makes
            // deployComponents do nothing.
            Set tobeActive=graph.add(deployFile);
            deployComponents(tobeActive);
        }
        else
        {
            logger.error("Not a valid deployment file :: "+deployFile.getCanonicalPath()+" Only *-service.xml and *.lst are supported");
            throw new Exception("Not a valid deployment file :: "+deployFile.getCanonicalPath()+" Only *-service.xml and *.lst are supported");
        }
        logger.info("Deployed file "+deployFile.getCanonicalPath());
        deploying = false;
    }
    
    public synchronized void deployList(String fileName) throws Exception
    {
        File f = new File(fileName);
        deployList(f);
    }
    
    /**
     * A list file goes through the same deploy path as a service file, and the graph interprets
     * its contents.
     */
    public synchronized void deployList(File f) throws Exception
    {
        this.deploy(f);
    } 

    public synchronized void undeploy(File deployFile) throws Exception
    {
        logger.info("Undeploying file "+deployFile.getCanonicalPath());
        // The names are fetched before the file is removed from the graph, because the graph needs
        // the file to know which names belong to it.
        Set toBeDeactivated=graph.getNamesToRemove(deployFile);
        undeployComponents(toBeDeactivated);
        graph.remove(deployFile);
        logger.info("Undeployed file "+deployFile.getCanonicalPath());
    }
    
    public synchronized void undeployList(File f) throws Exception
    {
        this.undeploy(f);
    }

    /**
     * Reads the list directly. Each line ending in .xml and not starting with # resolves to
     * profileHome/deploy/<line>, and those files are undeployed from last to first. Any exception
     * ends the method with only a log entry.
     */
    public synchronized void _undeployList(File currFile)
    {
        try
        {
            if(currFile.canRead())
            {
                BufferedReader br1=new BufferedReader(new FileReader(currFile));
                Vector vect=new Vector();
                String tempStr1=null;

                while ((tempStr1=br1.readLine())!=null)
                {
                    if(!tempStr1.endsWith(".xml"))
                        continue;

                    if(!tempStr1.startsWith("#"))
                    {
                        tempStr1=deployPath(tempStr1);
                        File tempFile1=new File(tempStr1);
                        vect.add(tempFile1);
                    }
                }
                br1.close();

                // undeploy the listed files in reverse order
                int nCounter=vect.size();
                // The do-while starts at the last entry. With three entries, nCounter goes 3, 2, 1
                // and handles indexes 2, 1, 0. A continue jumps straight to the while test, so a
                // skipped entry still decrements the counter.
                if(nCounter>0)
                {
                    File currFile1=null;
                    do
                    {
                        currFile1 = ((File)vect.get(nCounter-1));

                        // Entries not present in the graph are logged and skipped instead of
                        // stopping the remaining entries.
                        if(!isDeployed(currFile1.getAbsolutePath()))
                        {
                            logger.error("File: {"+currFile1.getName()+"} is not deployed");
                            continue;
                        }
                        Set toBeDeactivated=graph.getNamesToRemove(currFile1);
                        undeployComponents(toBeDeactivated);
                        graph.remove(currFile1);
                    }while((--nCounter) > 0);
                }
            }
        }
        catch(FileNotFoundException ioe1)
        {
            logger.error("Exception occured as file is not Found while undeploying the File."
                        +"Message is -> "+ioe1.getMessage());
            logger.debug(ioe1);
        }
        catch(IOException ioe)
        {
            logger.error("Exception occured (ioexception) while undeploying the deployment list."
                        +"Message is -> "+ioe.getMessage());
            logger.debug(ioe);
        }
        catch(Exception e)
        {
            logger.error("Exception occured while undeploying file "+currFile.getAbsolutePath()+"."
	          			+ " Message is-> "+e.getMessage());
            logger.debug(e);
        }
    }
    
    public synchronized void undeployList(String fileName) throws Exception
    {
        File f = new File(fileName);
        undeployList(f);
    }


    /**
     * Returns a new list, so callers may change it without affecting the graph.
     */
    public List listDeployments()
    {
        List deployments = new ArrayList();
        String[] deplymentFiles = graph.listGraphs();
        for (int i = 0; i < deplymentFiles.length; i++)
        {
            deployments.add(deplymentFiles[i]);
        }
        return deployments;

    }
    public synchronized void deploy(String deployFileName) throws Exception
    {
        File f = new File(deployFileName);
        this.deploy(f);
    }



    /**
     * A missing file is ignored silently, but an existing file with the wrong suffix still throws
     * from deploy.
     */
    public synchronized void deployIfAvailable(String fName) throws Exception{



        File f = new File(fName);
        if(f.exists())
            this.deploy(f);
    }


    public synchronized void undeploy(String deployFileName) throws Exception
    {
        File f = new File(deployFileName);
        undeploy(f);
    }

    public synchronized void undeployIfAvailable(String fName) throws Exception
    {

        File f = new File(fName);
        if (f.exists())
            undeploy(f);
    }

    /**
     * Each FAILED vertex yields one string holding its name and full stack trace, and that trace
     * is also printed to standard error.
     */
    public List listFailedComponents()
    {
        List componentInfos= new ArrayList();
        Collection c = this.graph.getVertices();
        Iterator it=c.iterator();

        while(it.hasNext())
        {
            ComponentInfo ci=(ComponentInfo)it.next();
            if(ci.getState()==ComponentInfo.FAILED)
            {
               StringWriter strWriter = new StringWriter();
               PrintWriter out = new PrintWriter(strWriter);
               ci.getCauseOfFailure().printStackTrace(out);
               componentInfos.add("Name: " + ci.getName() + "\t reason of failure: \n" + strWriter.getBuffer().toString());
               ci.getCauseOfFailure().printStackTrace();
            }
        }
        String serviceNames[] = new String[componentInfos.size()];

        for (int i = 0; i < componentInfos.size(); i++)
            serviceNames[i] = (String)componentInfos.get(i);
        return componentInfos;
    }

    /**
     * State ids are compared with ==, so stateId should be one of ComponentInfo's state constants.
     * Only names are reported.
     */
    public List listComponentsInState(int stateId)
    {
        List componentInfos= new ArrayList();
        Collection c = this.graph.getVertices();
        Iterator it=c.iterator();

        while(it.hasNext())
        {
            ComponentInfo ci=(ComponentInfo)it.next();
            if(ci.getState()==stateId)
                componentInfos.add("Name: " + ci.getName());
        }
        return componentInfos;

    }

    /**
     * Deregisters each component the lifecycle manager reports as a dependency of compName and
     * removes it from the graph, then deregisters compName itself. compName's own vertex stays in
     * the graph.
     */
    public void unregisterComponentTree(ObjectName compName) throws Exception
    {
        logger.info("Deregistering component tree for "+compName);
        List dependentComponents=this.lifecycleManager.getComponentDependencies(compName);
        Iterator it=dependentComponents.iterator();
        while(it.hasNext())
        {
            ComponentInfo ci= (ComponentInfo)it.next();
            deregisterComponent((ObjectName)ci.getName());
            this.graph.removeVertex(ci);
        }
        deregisterComponent(compName);
        logger.info("Deregistered component tree for "+compName);
    }

    private boolean isDeployable(File c)
    {
        String name=c.getName().toLowerCase();
        return (name.endsWith("-service.xml") || name.endsWith(".lst"));
    }

    /**
     * Resolves all vertices first, then makes four full passes: register, configure, create,
     * start. Every component in the set is therefore registered before any is configured, and so
     * on. The shutdown flag is checked before each step, and an early return leaves later
     * components in their earlier phase.
     */
    private synchronized void deployComponents(Set setOfVertices) throws Exception
    {
        if(setOfVertices==null) return;
        List vertices = new ArrayList(setOfVertices.size());
        Iterator iterator = setOfVertices.iterator();
        while(iterator.hasNext()) {
            if(Server.isShuttingDown)
                return;
            vertices.add(graph.getVertex(iterator.next()));
        }
        ComponentInfo currentVertex;

        iterator = vertices.iterator();
        while(iterator.hasNext()){
            if(Server.isShuttingDown)
                return;
            currentVertex = (ComponentInfo)iterator.next();
            registerComponent(currentVertex);
        }
        iterator = vertices.iterator();
        while(iterator.hasNext()){
            if(Server.isShuttingDown)
                return;
            currentVertex = (ComponentInfo)iterator.next();
            configureComponent(currentVertex);
        }

        iterator = vertices.iterator();
        while(iterator.hasNext()){
            if(Server.isShuttingDown)
                return;
            currentVertex = (ComponentInfo)iterator.next();
            createComponent(currentVertex);
        }

        iterator = vertices.iterator();
        while(iterator.hasNext()){
            if(Server.isShuttingDown)
                return;
            currentVertex = (ComponentInfo)iterator.next();
            startComponent(currentVertex);
        }
    }

    /**
     * Stops every name before destroying any, then marks the vertices UNDEPLOYED and deregisters
     * them. The set's iteration order decides the order within each phase.
     */
    private synchronized void undeployComponents(Set setOfVertices) throws Exception
    {
        if(setOfVertices==null) return;
        List vertices = new ArrayList(setOfVertices.size());
        Iterator iterator = setOfVertices.iterator();
        while(iterator.hasNext()) {
            vertices.add(graph.getVertex(iterator.next()));
        }
        Iterator names=setOfVertices.iterator();
        while(names.hasNext())
            lifecycleManager.stop((ObjectName)names.next());
        names=setOfVertices.iterator();
        while(names.hasNext())
            lifecycleManager.destroy((ObjectName)names.next());

        Iterator it=vertices.iterator();
        while(it.hasNext())
        {
            ComponentInfo ci=(ComponentInfo)it.next();
            ci.changeState(ComponentInfo.UNDEPLOYED);
        }
        names=setOfVertices.iterator();
        while(names.hasNext())
            deregisterComponent((ObjectName)names.next());
    }


    /**
     * Registers the component of the given vertex under its name, if not already registered.
     * Also sets some of the system components on it.
     * @param   vertex  component information of the component to be registered.
     */
    private void registerComponent(ComponentInfo vertex)
    {
        // A name that is already registered is logged and skipped, and its state is left
        // unchanged.
        ObjectName compName=(ObjectName)vertex.getName();
        if (componentRegistry.isRegistered(compName))
        {
            logger.error("Component "+compName + " already deployed");
            return;
        }
        vertex.changeState(ComponentInfo.NEWBORN);
        try
        {
            registerObject(compName,vertex.getComponent());
            PelvibexComponent component = vertex.getComponent();
            java.lang.reflect.Method configmanagersetter = null;
            java.lang.reflect.Method logfactorysetter = null;
            java.lang.reflect.Method rcmanagersetter = null;

            // getMethod throws NoSuchMethodException when a setter is missing. That exception
            // reaches the outer catch and marks the already registered component FAILED, whereas a
            // failing invoke only logs a warning.
            configmanagersetter = component.getClass().getMethod("setConfigurationManager",new Class[]{ObjectName.class});
            try {
            configmanagersetter.invoke(component, new Object[]{configManagerName});
            } catch (Exception e) {
            logger.warn("Exception occured as could not set ConfigManager on :: "+vertex.getName());
            }
            logfactorysetter = component.getClass().getMethod("setLogFactory",new Class[]{ObjectName.class});
            try {
            logfactorysetter.invoke(component, new Object[]{logFactoryName});
            } catch (Exception e) {
            	logger.warn("Exception occured as could not set LogFactory on :: "+vertex.getName());
            }
            rcmanagersetter = component.getClass().getMethod("setRTCManager",new Class[]{ObjectName.class});
            try {
            rcmanagersetter.invoke(component, new Object[]{rcManagerName});
            } catch (Exception e) {
            	logger.warn("Exception occured as could not set Runtime Component Manager on :: "+vertex.getName());
            }

        }
        catch (Exception e)
        {
            // The cause is kept on the vertex so that listFailedComponents can report it.
            vertex.setCauseOfFailure(e);
            vertex.changeState(ComponentInfo.FAILED);
            logger.error("Exception occured while registering: "+ compName+"."
	          			+ "Message is-> "+e.getMessage());
            logger.debug(e);
            return;
        }
    }

    private void createComponent(ComponentInfo vertex) throws Exception
    {
        ObjectName compName=(ObjectName)vertex.getName();
        lifecycleManager.create(compName);
    }

    private void startComponent(ComponentInfo vertex) throws Exception
    {
        ObjectName compName=(ObjectName)vertex.getName();
        lifecycleManager.start(compName);
    }

    private void configureComponent(ComponentInfo vertex) throws Exception
    {
        ObjectName compName=(ObjectName)vertex.getName();
        lifecycleManager.configure(compName);
    }

    /**
     * Registers given object with the name given, in the registry.
     * @param     name        name of component to be registered.
     * @param     component   component itself.
     */
    private void registerObject(ObjectName name, Object component) throws Exception
    {
        componentRegistry.register(name,component);
    }

    /**
     * Deregisters component with given name.
     * @param   componentName  name of component to be deregistered.
     * @see #unregisterComponentTree
     */
    private void deregisterComponent(ObjectName componentName)
    {
        // A missing registration only produces a warning, and a deregister error is only logged,
        // so undeployment carries on past both.
        if(componentRegistry.isRegistered(componentName))
        {
            try
            {
                componentRegistry.deregister(componentName);
            }
            catch (Exception e)
            {
                logger.error("Exception occured while deregistering: "+ componentName+"."
	          			+ "Message is -> "+e.getMessage());
                logger.debug(e);
            }
        }
        else logger.warn("Component "+componentName+" is not registered");
    }


    private String deployPath(String deployFileName)
    {
        // Uses the profile.home property that Container sets. For example, profile home /p and
        // entry a-service.xml give /p/deploy/a-service.xml.
        String profileHome=System.getProperty(ContainerConstants.PELVIBEX_PROFILE_HOME);
        String deployPath = profileHome+File.separatorChar+ContainerConstants.DEFAULT_DEPLOY_DIR;
        return deployPath+File.separatorChar+deployFileName;
    }

    public boolean isDeploying() {
        return deploying;
    }
}
