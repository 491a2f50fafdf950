package pelvibex.jms.boot;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FmqStartTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fmqShDeploysTheJmsServicesBeforeTheLicenceCheck() throws Exception
    {
        Path home = tmp.getRoot().toPath().resolve("home");
        try (Stream<Path> files = Files.walk(Paths.get("home")))
        {
            for (Path p : (Iterable<Path>) files::iterator)
                Files.copy(p, home.resolve(Paths.get("home").relativize(p).toString()));
        }
        File out = new File(tmp.getRoot(), "out.txt");
        ProcessBuilder pb = new ProcessBuilder("sh", home.resolve("fmq/bin/fmq.sh").toString());
        pb.environment().put("PELVIBEX_BUILD", new File("target").getAbsolutePath());
        pb.environment().remove("PELVIBEX_HOME");
        Process p = pb.redirectErrorStream(true).redirectOutput(out).start();
        if (!p.waitFor(120, TimeUnit.SECONDS))
            p.destroyForcibly();
        String log = new String(Files.readAllBytes(out.toPath()));
        int licence = log.indexOf("No licensed component deployed");
        assertTrue(log, licence > 0);
        String[] names = {"ThreadManager", "JobManager", "TimerService", "MemoryManager", "SocketReadHandler",
                          "NioSocketReadHandler", "Nio2SocketReadHandler", "MSSocketReadHandler"};
        for (int i = 0; i < names.length; i++)
        {
            int started = log.indexOf("state STARTED for component PelvibexMQ:Name=" + names[i] + "\n");
            assertTrue(names[i] + " not started:\n" + log, started > 0 && started < licence);
        }
    }
}
