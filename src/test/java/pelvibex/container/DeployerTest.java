/*
 * Setup points the config and database paths at the profile's conf directory and a temporary
 * folder, through system properties. It then registers the registry and a LifecycleManager under
 * their names, wires both into a Deployer and deploys the shared container services. Each test
 * deploys one more file and either counts failed components or calls the started MBeans. Teardown
 * undeploys, then deregisters in reverse order before destroying the registry.
 */
package pelvibex.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pelvibex.jms.jm.IJobManager;
import pelvibex.jms.jm.PelvibexJob;
import pelvibex.jms.jmx.RuntimeMBean;
import pelvibex.jms.realm.RealmManagerServiceMBean;

/**
 * Deploys deploy files of the PelvibexMQ profile in-process, after its container-service.xml,
 * with the profile's conf and a temporary FMQ_DB_PATH.
 */
public class DeployerTest
{
    /**
     * A relative path, resolved against the working directory, so the tests must run from the
     * project root.
     */
    private static final File PROFILE = new File("home/fmq/profiles/PelvibexMQ");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ComponentRegistryImpl registry = new ComponentRegistryImpl();
    private Deployer deployer;

    @Before
    public void deployContainerServices() throws Exception
    {
        // Both properties are set before any deploy and stay set in the JVM afterwards, because
        // teardown does not reset them.
        System.setProperty("FMQ_CONFIG_PATH", new File(PROFILE, "conf").getPath());
        System.setProperty("FMQ_DB_PATH", tmp.newFolder("run").getPath());
        registry.create();
        deployer = new Deployer();
        LifecycleManager lifecycleManager = new LifecycleManager();
        registry.register(new ObjectName(ComponentRegistry.name), registry);
        registry.register(new ObjectName(LifecycleManager.NAME), lifecycleManager);
        deployer.setLifecycleManager(lifecycleManager);
        deployer.setComponentRegistry(registry);
        // container-service.xml sits in the profiles directory, one level above the profile.
        deployer.deploy(new File(PROFILE.getParentFile(), "container-service.xml"));
    }

    @After
    public void undeploy() throws Exception
    {
        deployer.undeploy();
        registry.deregister(new ObjectName(LifecycleManager.NAME));
        registry.deregister(new ObjectName(ComponentRegistry.name));
        registry.destroy();
    }

    @Test
    public void ntRealmIsRefusedOffWindows() throws Exception
    {
        // On a non-Windows os.name, deploying the NT realm file leaves three failed components.
        // One of them is NTPrincipalManager, failing with INVALID_OS.
        deployer.deploy(new File(PROFILE, "deploy/realm-nt-service.xml"));
        List failed = deployer.listFailedComponents();
        assertEquals(3, failed.size());
        assertTrue(failed.toString(), failed.toString().contains(
            "Name: PelvibexMQ.Realm:Name=NTPrincipalManager\t reason of failure: \npelvibex.jms.common.PelvibexException: INVALID_OS"));
    }

    @Test
    public void ntRealmRunsOnTheStandInAccounts() throws Exception
    {
        String osName = System.getProperty("os.name");
        // os.name is changed only around the deploy and restored in finally, so later code sees
        // the real value even if deploy throws.
        System.setProperty("os.name", "Windows NT");
        try
        {
            deployer.deploy(new File(PROFILE, "deploy/realm-nt-service.xml"));
        }
        finally
        {
            System.setProperty("os.name", osName);
        }
        assertEquals(0, deployer.listFailedComponents().size());
        RealmManagerServiceMBean realm = (RealmManagerServiceMBean) registry.lookup(new ObjectName("PelvibexMQ.Realm:Name=RealmManager"));
        // After deploy the realm already authenticates an existing admin account; the calls that
        // follow create users and a group on top of it.
        assertTrue(realm.authenticateUser("ADMIN", "passwd"));
        realm.createUser("bob", "b0b");
        realm.createUser("carol", "c4rol");
        realm.createGroup("staff");
        assertTrue(realm.addMember("staff", "bob"));
        // addMember with "STAFF" succeeds and the group ends with two members, so group names are
        // matched regardless of case.
        assertTrue(realm.addMember("STAFF", "carol"));
        assertEquals(2, realm.listMembers("staff").size());
        assertTrue(realm.listMembers("staff").containsValue("carol"));
        assertTrue(realm.authenticateUser("bob", "b0b"));
        assertFalse(realm.authenticateUser("bob", "c4rol"));
        // Deleting bob also removes him from the group: the member count drops from 2 to 1.
        assertTrue(realm.deleteUser("bob"));
        assertFalse(realm.listAllUsers().containsValue("bob"));
        assertEquals(1, realm.listMembers("staff").size());
    }

    @Test
    public void jobRunsOnTheDefJobManager() throws Exception
    {
        File jms = tmp.newFile("jms-service.xml");
        // With (?s), .*? crosses line breaks. The first def3 JobManagerServiceMBean element, body
        // included, becomes an empty def JobManagerServiceMBean element that keeps the original
        // attributes through $1.
        Files.writeString(jms.toPath(), Files.readString(new File(PROFILE, "deploy/jms-service.xml").toPath()).replaceFirst(
            "(?s)<mbean code=\"pelvibex.jms.jm.def3.JobManagerServiceMBean\"(.*?)>.*?</mbean>",
            "<mbean code=\"pelvibex.jms.jm.def.JobManagerServiceMBean\"$1/>"));
        deployer.deploy(jms);
        assertEquals(0, deployer.listFailedComponents().size());
        // The registry returns the runtime MBean; getResource yields the job manager it wraps.
        IJobManager jobs = (IJobManager) ((RuntimeMBean) registry.lookup(new ObjectName("PelvibexMQ:Name=JobManager"))).getResource();
        final CountDownLatch done = new CountDownLatch(1);
        jobs.addJob(new PelvibexJob()
        {
            public void execute() { done.countDown(); }
            public void cancel() { }
            public int getSize() { return 0; }
        });
        // The latch is counted down only in execute, so await returning true within ten seconds
        // shows the job manager ran the job.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
