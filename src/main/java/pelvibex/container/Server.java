/*
 * Boots and shuts down a component container for one profile. boot checks the profile directories,
 * takes an OS file lock on the profile's active file, starts the ComponentRegistry, registers
 * itself, the registry, the Deployer and the LifecycleManager as named components, then deploys
 * container-service.xml followed by each entry listed in Deploy.xml. JMX notifications with rising
 * sequence numbers mark startup, reboot and shutdown. Shutdown work runs in doShutdown, reached
 * from shutdown, restart or the JVM shutdown hook; it releases the WaitThread that keeps the JVM
 * alive and starts a KillerThread that halts the JVM when signalled or after 30 seconds.
 */
package pelvibex.container;

import com.pelvibex.license.BundleLicenseManager;
import com.pelvibex.util.lang.Ansi;
import com.pelvibex.xml.dom.DOMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.Date;
import java.util.StringTokenizer;

import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;
import org.w3c.dom.Element;

public class Server extends NotificationBroadcasterSupport implements Runnable {
	public static final String name = "Container.CoreComponents:Name=ContainerServer";

	public final static String INITIATING_STARTUP = "pelvibex.container.Server.starting";

	public final static String INITIATING_REBOOT = "pelvibex.container.Server.rebooting";

	public final static String INITIATING_SHUTDOWN = "pelvibex.container.Server.shuttingDown";

	public final static String STARTUP_COMPLETE = "pelvibex.container.Server.started";

	public final static String REBOOT_COMPLETE = "pelvibex.container.Server.rebooted";

	/**
	 * Static and volatile so every thread sees it; boot and reboot check it after deploying and
	 * return early if shutdown began meanwhile.
	 */
	public static volatile boolean isShuttingDown = false;

	/**
	 * WaitThread waits on this monitor; doShutdown notifies it.
	 */
	final Object waitObject = new Object();

	/**
	 * KillerThread waits on this monitor for at most 30 seconds; doShutdown calls notifyAll on it
	 * as its last step.
	 */
	final Object shutDownObject = new Object();

	static {
		// Configures log4j once, when the class loads, from log4j.properties under the
		// PROFILES_HOME property, falling back to BasicConfigurator when the file is absent or
		// loading it throws.
		File file = null;
		try {

			file = new File(System.getProperty(
					"PROFILES_HOME")
					+ File.separator, "log4j.properties");
			if (file.exists()) {
				PropertyConfigurator.configure(file.toURL());

			} else {
				System.err
						.println("\nCould not found LOG4J properties file at ::"
								+ file.getCanonicalPath()
								+ " Configuring Basic configurator\n");
				BasicConfigurator.configure();
			}

		} catch (Exception e) {
			if (file != null) {
				System.err
						.println("\nCould not found LOG4J properties file at ::"
								+ file.getAbsolutePath()
								+ " Configuring Basic configurator\n");
			}

			BasicConfigurator.configure();
		}

	}

	Logger serverLogger = null;

	private File deployDir;

	private File deployXml;

	/**
	 * Guarded by sequenceLock and only changed through nextSequence.
	 */
	private long notificationSequence = 0L;

	private ComponentRegistry componentRegistry;

	private LifecycleManager lifecycleManager;

	private final Deployer deployer;

	/**
	 * Read and set under bootLock by boot and reboot; doShutdown clears it.
	 */
	private boolean booted = false;

	private final Object bootLock = new Object();
	
	private final Object sequenceLock = new Object();
	
	/**
	 * The stream and its lock stay open from boot until doShutdown, so another process cannot lock
	 * the same profile's active file meanwhile.
	 */
	private FileOutputStream activeFileStream = null;
	
	private FileLock profileLock = null;
	
	private static volatile boolean starting = false;
	

	public Server() throws Exception {
		super();
		this.componentRegistry = new ComponentRegistryImpl();
		this.lifecycleManager = new LifecycleManager();
		this.deployer = new Deployer();
		serverLogger = Logger.getLogger(Server.class);
		serverLogger.info("PelvibexContainer Server booting up");
		java.util.logging.Logger.getLogger("ABC");
		
	}

	public void boot() throws Exception {
		synchronized (bootLock) {
			
			// Fetched before the booted check; its validated product list decides further down
			// whether the server stays up.
			BundleLicenseManager bundleLicenseManager=BundleLicenseManager.getInstance(System.getProperty("PELVIBEX_HOME"));	
			if (this.booted) {
				serverLogger.error("PelvibexContainer Server already in booted state");
				return;
			}

			this.sendNotification(new Notification(
					Server.INITIATING_STARTUP, this, nextSequence()));
			serverLogger.info("Sent initializing notification");
					

			//Validate Initial configuration
			validateConfiguration();
			
			// Lock the profile so that it cannot be used by another server
			activeFileStream = new FileOutputStream(System.getProperty("profile.home")+File.separator+"active");
			// tryLock returns null when another process already holds the lock, which stops the
			// boot here.
			profileLock = activeFileStream.getChannel().tryLock();
			if(profileLock == null)
				throw new Exception("ERROR :: Profile is in Use");
			// restart creates this marker before shutting down; boot deletes it so a later normal
			// shutdown is not taken for a restart.
			File restartFile = new File(System.getProperty("profile.home")+File.separator+"restart");
			if(restartFile.exists()){
				restartFile.delete();
			}
			
			// The registry is created and started before any register call below.
			this.componentRegistry.create();
			this.componentRegistry.start();

			//	Register ShutdownHook
			registerShutdownHook();
			//	Create and register Core Components
			//Container
			this.componentRegistry.register(new ObjectName(name), this);
			//ComponentRegistry
			this.componentRegistry.register(new ObjectName(
					"Container.CoreComponents:Name=ComponentRegistry"),
					this.componentRegistry);
			//Deployer
			this.componentRegistry.register(new ObjectName(
					"Container.CoreComponents:Name=ComponentDeployer"),
					this.deployer);
			//Life Cycle Manager
			this.componentRegistry.register(
					new ObjectName(LifecycleManager.NAME),
					this.lifecycleManager);

			// The deployer needs both collaborators set before deployFile runs.
			this.deployer.setLifecycleManager(this.lifecycleManager);
			this.deployer.setComponentRegistry(this.componentRegistry);

			//Deploy
			deployFile(this.deployXml);

			//validate
			if(isShuttingDown)
			   return;
			// With no validated products the server shuts itself down and returns, leaving booted
			// false.
			if(bundleLicenseManager.getValidatedProductList().size() == 0)
			{
			   serverLogger.fatal("No licensed component deployed in current profile");
			    this.shutdown();
				return;
			 }
		    
			Logger licenceLogger=Logger.getLogger(BundleLicenseManager.class.getPackage().getName());

			// Existing appenders are removed so license messages go only to the appender added
			// below.
			licenceLogger.removeAllAppenders();

			PatternLayout licenceAppenderLayout=new PatternLayout();

			licenceAppenderLayout.setConversionPattern("[%d{dd/MMM/yyyy HH:mm:ss}]    %-10c{1}   %-10p %m%n");

			RollingFileAppender licenceRollingFileAppender = null;

			try {
					// Writes to logs/License.log under the FMQ_DB_PATH property; it rolls at 1MB
					// keeping five backups, and console output replaces it if the file cannot be
					// opened.
					licenceRollingFileAppender = new RollingFileAppender(licenceAppenderLayout,System.getProperty("FMQ_DB_PATH")+File.separator+"logs"+File.separator+"License.log",true);

			} catch (IOException e) {

				serverLogger.error("Error adding File Appender for the License Logger of server ",e);
			}

			if(licenceRollingFileAppender !=null)
			{
				licenceRollingFileAppender.setMaxBackupIndex(5);

				licenceRollingFileAppender.setMaxFileSize("1MB");

				licenceLogger.addAppender(licenceRollingFileAppender);
			}
			else
			{
				licenceLogger.addAppender(new ConsoleAppender(licenceAppenderLayout));

			}

			bundleLicenseManager.setLogger(licenceLogger);

			//Wait for the shutdown signal
			new WaitThread().start();            
			String profile = System.getProperty("profile.home");
			
			this.sendNotification(new Notification(Server.STARTUP_COMPLETE,
					this, nextSequence()));
			
			System.out.println(Ansi.info("Profile " + profile
					+ " successfully deployed on "
					+ new Date(System.currentTimeMillis()), true));

			serverLogger.info("Profile " + profile
					+ " successfully deployed on "
					+ new Date(System.currentTimeMillis()));

			// Set only after every step succeeded, so an early return or exception leaves reboot
			// refusing to run.
			this.booted = true;
			starting = false;

		}
	}
	
	/**
	 * The path is tried as given first, then relative to deployDir: "extra.xml" missing from the
	 * working directory becomes deployDir/extra.xml. deployFile throws if neither exists.
	 */
	public void deployComponents(String deployment) throws Exception{
		File file = new File(deployment);
		if(!file.exists())
			file = new File(this.deployDir,deployment);
		deployFile(file);
	}
	
	public void reboot() throws Exception {
		reboot(this.deployXml);
	}
	
	/**
	 * Unlike deployComponents, the name is resolved only against deployDir.
	 */
	public void reboot(String str) throws Exception {
		File file = new File(this.deployDir, str);
		reboot(file);
	}
	
	/**
	 * Undeploys everything and deploys the given file again under bootLock; it needs a completed
	 * boot.
	 */
	public void reboot(File deployFile) throws Exception {
		
		if (!deployFile.exists())
			throw new Exception("File does not exist: "
					+ deployFile.getCanonicalPath());
		synchronized (this.bootLock) {
			if (this.booted == false)
				throw new Exception("Server is not in BOOTED state");
			System.out.println("Reloading all components at "
					+ new Date(System.currentTimeMillis()));
			serverLogger.info("Reloading all components at "
					+ new Date(System.currentTimeMillis()));
			//inform users of container about impending shutdown
			this.sendNotification(new Notification(Server.INITIATING_SHUTDOWN,
					this, nextSequence()));
			serverLogger.info("Sent container shuttingdown notification");
			this.sendNotification(new Notification(Server.INITIATING_REBOOT,
					this, nextSequence()));
			// An undeploy failure is only logged; redeployment still goes ahead.
			try {
				if (this.deployer != null)
					this.deployer.undeploy();
			} catch (Exception e) {
				serverLogger
						.error("Exception occured and sent container shutting down notification. Message is -> "
								+ e.getMessage());
				serverLogger.debug(e);
			}
			deployFile(deployFile);
			// If shutdown started during redeployment, REBOOT_COMPLETE is not sent.
			if(isShuttingDown)
				return;
			this.sendNotification(new Notification(Server.REBOOT_COMPLETE,
					this, nextSequence()));

			System.out
					.println("All components were successfully reloaded at "
							+ new Date(System.currentTimeMillis()));

			serverLogger.info("All components were successfully reloaded at "
					+ new Date(System.currentTimeMillis()));


		}
	}
    
    synchronized public void shutdown()  
    {     
    	doShutdown();
    }
    
    synchronized public boolean isServerRunning(){
    	return booted;
    }
    
    /**
     * Writing the restart marker before shutdown makes removeCrontabEntry keep the crontab entry;
     * the next boot deletes the marker.
     */
    synchronized public void restart(){
    	
    	System.out.println("Restarting Server....");
    	serverLogger.info("Restarting Server....");
    	try{
    		File restartFile = new File(System.getProperty("profile.home")+File.separator+"restart");
			if(!restartFile.exists())
				restartFile.createNewFile();
			shutdown();    	
		}catch (Exception e) 
		{
			e.printStackTrace();
		}
    }

    /**
     * Runs as the shutdown hook body; doShutdown returns at once if shutdown already ran.
     */
    public void run() {
    	doShutdown();
    }

	private long nextSequence() {
		synchronized(sequenceLock){
		// Pre-increment, so the first notification gets sequence 1.
		return ++notificationSequence;
		}
	}

	/**
	 * Deploys container-service.xml from PROFILES_HOME if the deployer does not report it
	 * deployed, exiting the process with -1 if that fails, then deploys the entries listed in the
	 * given file.
	 */
	private void deployFile(final File deployFile) throws Exception {
		if (!deployFile.exists())
			throw new Exception("File does not exist: "
					+ deployFile.getCanonicalPath());
		
		
		try{	
			    serverLogger.info("Deploying Pelvibex components");			    
			    String contFileName = System.getProperty("PROFILES_HOME")+File.separator+"container-service.xml";
			    File contFile = new File(contFileName);
			    if(!deployer.isDeployed(contFileName))
			    	deployer.deploy(contFile);
			    serverLogger.info("Deployed Pelvibex components");			    
		}
		catch (Exception e) {
				serverLogger.fatal("Could not deploy container-service.xml."+"Message is -> "+e.getMessage());
				serverLogger.debug(e);
				System.exit(-1);
		}
		

			serverLogger
					.info("Deploying " + deployFile.getCanonicalPath());

		// The root element's text is read as a comma-separated list of names.
		String deployList = readDeployList(deployFile);
		StringTokenizer tokenizer = new StringTokenizer(deployList, ",");

		// Locking on the deployer serializes deployments started from boot, reboot and
		// deployComponents.
		synchronized (this.deployer) {
			while (tokenizer.hasMoreTokens()) {
				// Tokens are trimmed and resolved against deployDir: "core.lst, web.xml,
				// notes.txt" calls deployList on core.lst, deploy on web.xml, and logs an error
				// for notes.txt.
				String name = tokenizer.nextToken().trim();
				if (name.endsWith(".lst"))
					this.deployer.deployList(new File(this.deployDir, name));
				else if (name.endsWith(".xml"))
					this.deployer.deploy(new File(this.deployDir, name));
				else
					serverLogger.error("Invalid file listed in "
							+ deployFile.getCanonicalPath()
							+ " Valid files are *.xml and *.lst");
			}

		}
		serverLogger.info("Deployed "
				+ deployFile.getCanonicalPath());
	}
	
	/**
	 * Reached from shutdown, restart and the shutdown hook; the flag makes later calls return at
	 * once.
	 */
	private void doShutdown()
	{
		if(isShuttingDown)
		{
			return;
		}

		isShuttingDown = true;
		//creating this thread ensures that even if normal shutdown does not work, the JVM terminates after 30 seconds.
		new KillerThread().start();
		synchronized (this.waitObject) 
	    {
	    	this.waitObject.notify(); //releases the WaitThread
	    }
		System.out.println("Container shutdown initiated");

		serverLogger.info("Container shutdown initiated");



		this.sendNotification(new Notification(Server.INITIATING_SHUTDOWN,
				this, nextSequence()));
		serverLogger.info("Sent container shuttingdown notification");
		
		// Crontab cleanup is skipped when os.name starts with "Win".
		if (!System.getProperty("os.name").startsWith("Win"))
		removeCrontabEntry();
		
		try {
			
			// Undeploy is skipped while the deployer reports that it is deploying.
			if (this.deployer != null && !this.deployer.isDeploying())
				this.deployer.undeploy();
		} catch (Exception e) {
			serverLogger
					.error("Exception occured and sent container shutting down notification. Message is -> "
							+ e.getMessage());
			serverLogger.debug(e);
		}

		try {
			if(this.componentRegistry!=null)
			{
				// The registry is stopped before it is destroyed.
				this.componentRegistry.stop();
				this.componentRegistry.destroy();
			}
		} catch (Exception e) {
			serverLogger
					.error("Exception occured while shutting down the server. Message is ->"
							+ e.getMessage());
			serverLogger.debug(e);
		}

		File restartFile = new File(System.getProperty("profile.home")+File.separator+"restart");

		if(restartFile.exists())
			System.out.println("Container Shutdown Successful at "+new Date(System.currentTimeMillis()));
		else
		{
			System.out.println("Container shutdown successful at "+new Date(System.currentTimeMillis()));
		}
		serverLogger.info("Container shutdown successful at "+new Date(System.currentTimeMillis()));
		try
		{
			
            try
            {
                // The inner catch swallows failures, such as a null lock when boot stopped before
                // locking, so the active file is still deleted.
                profileLock.release(); //to release the locks
                activeFileStream.close();
            }
            catch(Exception e)
            {
            }
            new File(System.getProperty("profile.home")+File.separator+"active").delete();
        }
        catch(Exception e)
        {
            serverLogger.error("Exception occured while closing the active profile. Message is ->"+e.getMessage());
            serverLogger.debug(e);
        }

		this.booted = false;
		synchronized (this.shutDownObject) 
	    {
			this.shutDownObject.notifyAll(); //releases the KillerThread
		 }
	}

	/**
	 * Sets deployDir and deployXml, which deployFile and reboot rely on, so it must run before
	 * them. It throws on the first missing item: pelvibex.home, profile.home, its deploy
	 * directory, then deploy/Deploy.xml.
	 */
	private void validateConfiguration() throws Exception {
		serverLogger.info("PelvibexContainer validating configurations");

		//Validating the properties
		//Validate pelvibex home
		String pelvibexBase = System.getProperty("pelvibex.home");
		// If pelvibex.home is unset, new File(null) throws NullPointerException.
		File file = new File(pelvibexBase);
		if (!file.exists())
			throw new Exception("Dir does not exist: "
					+ file.getCanonicalPath());

		//Validate profile path
		file = new File(System.getProperty("profile.home"));
		if (!file.exists())
			throw new Exception("Deployment Profile does not exist: "
					+ file.getCanonicalPath());

		//Validate profile deploy
		this.deployDir = new File(file, "deploy");
		if (!this.deployDir.exists())
			throw new Exception("Dir does not exist: "
					+ this.deployDir.getCanonicalPath());

		//Validate deploy.xml file
		this.deployXml = new File(this.deployDir, "Deploy.xml");
		if (!this.deployXml.exists())
			throw new Exception("File does not exist: "
					+ this.deployXml.getCanonicalPath());

		serverLogger.info("PelvibexContainer configuration validation completed");

	}

	private String readDeployList(File list) throws Exception {
		Element document = DOMUtil.createDOMBuilder(false, null, null).parse(
				list).getDocumentElement();
		// Returns only the root element's text content, which deployFile splits on commas.
		return DOMUtil.getTextContent(document);
	}
	
	private void registerShutdownHook() {
		// The server itself is the hook's Runnable, so JVM exit runs doShutdown.
		Thread thread = new Thread(this);
        try {
            // addShutdownHook throws IllegalStateException once the JVM is already shutting down;
            // that is only logged.
            Runtime.getRuntime().addShutdownHook(thread);
        } catch (IllegalStateException e) {
            serverLogger.error("Exception occured as unabled to register Shutdown hook. Message is ->"
                    + e.getMessage());
            serverLogger.debug(e);
        }
	}
	
	/**
	 * Rebuilds a crontab line that runs restart_<app>_<profile>.sh from the launcher directory
	 * each minute, with output and error logs under fmq/bin or esb/<app>/bin, and removes that
	 * line from the user's crontab. The SCRIPT property names the app, falling back to APP_NAME.
	 */
	private void removeCrontabEntry()
	{	
		String crontab_entry=null;
		String app_name=System.getProperty("SCRIPT");
		
		if(app_name==null)
		{
			app_name=System.getProperty("APP_NAME");
		}
		
		
		/*Check if restart file exist in PROFILE_HOME, if so it will indicate that profile switch is in progress
		so don't remove the crontab entry */
		
		File file=new File(System.getProperty("profile.home")+File.separator+"restart");
		
		if(file.exists()) return;
		
		try
			{	
				
				String script=System.getProperty("PROFILES_HOME");
				String profile=System.getProperty("PROFILE_RELATIVE_PATH");
				String error_log=null;
				String output_log=null;
				if(app_name.compareTo("fmq")==0)
				{
					error_log=System.getProperty("PELVIBEX_HOME")+ "/fmq/bin/"+script+"/"+profile+"/runContainer_error_log";
					output_log=System.getProperty("PELVIBEX_HOME")+"/fmq/bin/"+script+"/"+profile+"/runContainer_output_log";
				}
				else
				{
					error_log=System.getProperty("PELVIBEX_HOME")+ "/esb/"+app_name+"/bin/"+script+"/"+profile+"/runContainer_error_log";
					output_log=System.getProperty("PELVIBEX_HOME")+"/esb/"+app_name+"/bin/"+script+"/"+profile+"/runContainer_output_log";
				}	
				
				// Handle relative path
				if(profile.indexOf("/") != -1) {
					// Only the script name gets underscores; the log paths above keep the slashes,
					// so "a/b" gives logs under a/b and the script restart_fmq_a_b.sh.
					profile= profile.replace('/', '_');
				}
				// The surrounding double quotes make the shell pass the whole line to grep as one
				// pattern.
				crontab_entry = "\""+"* * * * * " + System.getProperty("PELVIBEX_HOME")+"/launcher/restart_"+app_name+"_"+profile
				+".sh </dev/null >>"+ output_log
				+" 2>>" + error_log+" & "+"\"";
				
				Runtime rt=Runtime.getRuntime();
				// grep -v keeps every other line and writes them to crontab.cron in the working
				// directory, which the next command installs as the new crontab.
				Process p=rt.exec(new String[] {"sh","-c","crontab -l|grep -v " + crontab_entry + "> crontab.cron"});
				p.waitFor();
				rt.exec("crontab crontab.cron");
			}
			catch (IOException e) {
				serverLogger.error("Exception occured in crontab removal. Message is ->"+ e.getMessage());
				serverLogger.debug(e);
			} catch (InterruptedException e) {
				serverLogger.error("Exception occured in crontab removal. Message is ->"+ e.getMessage());
				serverLogger.debug(e);
			}
			
		}

	/**
	 * Holds the JVM alive after boot by waiting on waitObject until doShutdown notifies it.
	 */
	class WaitThread extends Thread
	{
		public void run()
		{
			synchronized (waitObject) 
		    {
	            try 
	            {
	                waitObject.wait();
	            } 
	            catch (InterruptedException e)
	            {
	                e.printStackTrace();
	            }
		    }   
		}
	}



	class KillerThread extends Thread
	{
		KillerThread()
		{
			// As a daemon it does not keep the JVM alive itself.
			setDaemon(true);
		}

		public void run()
		{
			try
			{
				synchronized (shutDownObject) 
				{
					shutDownObject.wait(30000);
				}
			} 
			catch (Throwable t) 
			{
				serverLogger.debug("Exception occured while shutting down the Server", t);
			}
			// Runs whether the wait was signalled, timed out or threw; halt ends the JVM without
			// running any shutdown hooks still pending.
			Runtime.getRuntime().halt(0);
		}
	}

}
