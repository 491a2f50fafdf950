/*
 * Each test copies home/ into a temporary folder, then runs a launch script through sh in a child
 * process, collecting merged stdout and stderr along with the exit code. The fmq.sh tests check
 * which components reach STARTED, that boot ends at the licence check with a clean shutdown and
 * exit 0, and how the script handles -help, an absolute -profile, a profile moved elsewhere and a
 * missing deploy list. A last test runs the ESB server scripts in their modes.
 */
package pelvibex.jms.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs home/fmq/bin/fmq.sh in its own JVM on a copy of home/.
 */
public class FmqContainerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;

    private int exitCode;

    @Before
    public void copyHome() throws IOException
    {
        // Files.walk lists a directory before its contents, so Files.copy creates each directory
        // before the files inside it are copied. The root is skipped because the target folder
        // already exists.
        home = tmp.newFolder("home");
        Path from = new File("home").toPath();
        try (Stream<Path> paths = Files.walk(from))
        {
            // The method reference adapts the stream to Iterable for the for-each loop; the
            // try-with-resources closes the directory stream.
            for (Path p : (Iterable<Path>) paths::iterator)
                if (!p.equals(from))
                    Files.copy(p, home.toPath().resolve(from.relativize(p).toString()));
        }
    }

    private String fmq(String... args) throws Exception
    {
        return run("fmq.sh", args);
    }

    private String run(String script, String... args) throws Exception
    {
        // Running the script through sh needs no execute permission on the copied file.
        List<String> command = new ArrayList<>(Arrays.asList("sh", new File(home, "fmq/bin/" + script).getPath()));
        command.addAll(Arrays.asList(args));
        // Merging stderr lets one string hold the whole log. The working directory is the
        // temporary root, not the project.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).directory(tmp.getRoot());
        // PELVIBEX_BUILD is an absolute path because the process runs from another directory.
        // PELVIBEX_HOME and ESB_USER_DIR are removed, so the scripts see them unset whatever the
        // caller's environment holds.
        builder.environment().put("PELVIBEX_BUILD", new File("target").getAbsolutePath());
        builder.environment().remove("PELVIBEX_HOME");
        builder.environment().remove("ESB_USER_DIR");
        Process process = builder.start();
        // readAllBytes blocks until the process closes its output. waitFor then allows up to 60
        // seconds for the exit, and a timeout fails with the output as the message.
        String out = new String(process.getInputStream().readAllBytes());
        assertTrue(out, process.waitFor(60, TimeUnit.SECONDS));
        // Each run overwrites exitCode; tests read it after run returns.
        exitCode = process.exitValue();
        return out;
    }

    @Test
    public void bootDeploysTheProfileThenStopsAtTheLicenceCheck() throws Exception
    {
        String out = fmq();
        for (String component : new String[]{"Container.UserComponents:Name=ConfigurationProvider,ServiceType=ConfigProvider",
                "Container.UserComponents:Name=PelvibexLogFactory,ServiceType=LogFactory",
                "Container.UserComponents:Name=RuntimeComponentManager,ServiceType=RCManager",
                "PelvibexMQ.Events:Name=EventManager",
                "PelvibexMQ:Name=ThreadManager", "PelvibexMQ:Name=JobManager", "PelvibexMQ:Name=TimerService",
                "PelvibexMQ:Name=MemoryManager", "PelvibexMQ:Name=SocketReadHandler", "PelvibexMQ:Name=MSSocketReadHandler",
                "PelvibexMQ:Name=Cache", "PelvibexMQ:Name=DBManager", "PelvibexMQ.Realm:Name=PrincipalManager",
                "PelvibexMQ.Realm:Name=AclManager", "PelvibexMQ.Realm:Name=RealmManager"})
            assertTrue(out, out.contains("Made a transition to state STARTED for component " + component));
        // indexOf gives -1 when the text is absent, so this fails if the licence message is
        // missing or if it appears before MemoryManager reaches STARTED.
        assertTrue(out, out.indexOf("No license found for (MQ;") > out.indexOf("STARTED for component PelvibexMQ:Name=MemoryManager"));
        assertTrue(out, out.contains("Container shutdown successful"));
        assertEquals(0, exitCode);
        // Booting creates the profile's run directory and the realm's user.xml inside the copy.
        assertTrue(new File(home, "fmq/profiles/PelvibexMQ/run").isDirectory());
        assertTrue(new File(home, "fmq/profiles/PelvibexMQ/run/realm/user.xml").isFile());
    }

    @Test
    public void nativeReadHandlersFileIsRefusedAtTheLicenceCheck() throws Exception
    {
        // The deploy list is comma-separated. Adding the native read handlers file makes CSelect5
        // reach CREATING, after which the licence exception is logged and none of the three
        // handlers reaches CREATED.
        Files.writeString(new File(home, "fmq/profiles/PelvibexMQ/deploy/Deploy.xml").toPath(),
            "<deploy>events-service.xml, jms-service.xml, cm-native-service.xml</deploy>");
        String out = fmq();
        assertTrue(out, out.contains("state CREATING for component PelvibexMQ:Name=CSelect5SocketReadHandler"));
        assertTrue(out, out.contains("LicenseException: No license found for (MQ;"));
        for (String handler : new String[]{"CSelect5", "CPollUnix2", "CPollUnix3"})
            assertTrue(out, !out.contains("state CREATED for component PelvibexMQ:Name=" + handler + "SocketReadHandler"));
        assertTrue(out, out.contains("Container shutdown successful"));
    }

    @Test
    public void absoluteProfilePathIsBootedAsGiven() throws Exception
    {
        // The profile is moved out of the profiles directory and passed by absolute path. The
        // expected Deploying line uses getCanonicalPath, so it still matches when the temporary
        // folder is reached through symbolic links.
        File profile = new File(tmp.newFolder("x"), "PelvibexMQ");
        Files.move(new File(home, "fmq/profiles/PelvibexMQ").toPath(), profile.toPath());
        String out = fmq("-profile", profile.getAbsolutePath());
        assertTrue(out, out.contains("Deploying " + new File(profile, "deploy/Deploy.xml").getCanonicalPath()));
        assertTrue(out, out.contains("No license found for (MQ;"));
    }

    @Test
    public void helpPrintsTheUsage() throws Exception
    {
        String out = fmq("-help");
        assertTrue(out, out.contains("usage: fmq.sh [-profilesDir <dir>] [-profile <path>]"));
        assertTrue(out, out.contains("-saveConfigs <boolean>"));
    }

    @Test
    public void profileWithoutDeployListIsRefused() throws Exception
    {
        File deployXml = new File(home, "fmq/profiles/PelvibexMQ/deploy/Deploy.xml");
        // The assertion makes sure the file is really gone. The script must then report that
        // canonical path and skip deploying.
        assertTrue(deployXml.delete());
        String out = fmq();
        assertTrue(out, out.contains("File does not exist: " + deployXml.getCanonicalPath()));
        assertTrue(out, !out.contains("Deploying Pelvibex components"));
    }

    @Test
    public void esbServersDeployTheirProfilesThenStopAtTheLicenceCheck() throws Exception
    {
        // Each row gives the command line, the profile path under fmq/profiles, and the directory
        // relative to home where logs must appear. For example, "server.sh -mode fes" runs
        // server.sh with -mode fes against profile1/FES and expects
        // esbuser/EnterpriseServers/profile1/FES/run/logs.
        String[][] runs = {{"server.sh", "profile1/FPS", "esbuser/PeerServers/profile1/FPS/run"},
                {"server.sh -mode fes", "profile1/FES", "esbuser/EnterpriseServers/profile1/FES/run"},
                {"fes.sh", "FES", "fmq/profiles/FES/run"}, {"fps.sh", "FPS", "fmq/profiles/FPS/run"}};
        for (String[] r : runs)
        {
            // Splitting on single spaces means arguments in this table cannot contain spaces.
            String[] command = r[0].split(" ");
            String out = run(command[0], Arrays.copyOfRange(command, 1, command.length));
            File profile = new File(home, "fmq/profiles/" + r[1]);
            assertTrue(out, out.contains("Deploying " + new File(profile, "deploy/Deploy.xml").getCanonicalPath()));
            for (String component : new String[]{"PelvibexMQ.Events:Name=EventManager", "PelvibexMQ:Name=LogManager",
                    "PelvibexMQ:Name=JMXNotifListener"})
                assertTrue(out, out.contains("Made a transition to state STARTED for component " + component));
            assertTrue(out, out.contains("No licensed component deployed in current profile"));
            assertEquals(0, exitCode);
            // exitCode and the logs directory belong to this row's run; the next row overwrites
            // exitCode.
            assertTrue(r[2], new File(home, r[2] + "/logs").isDirectory());
        }
    }
}
