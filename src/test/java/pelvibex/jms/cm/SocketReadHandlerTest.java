/*
 * Before each test, starts a thread manager and the def3 job manager; after each test, closes the
 * sockets and shuts both down. Each test wires one socket read handler implementation (def, nio,
 * cselect5, cpollUnix2 or cpollUnix3) to them and checks that it runs an ISocketReadJob when bytes
 * arrive on a loopback connection. assertReadJobRuns uses NIO channels and a single byte.
 * assertReadJobRunsPerMessageUntilClosed uses plain sockets, sends two messages and checks removal
 * after close. Jobs report what they read through a bounded blocking queue, and every wait times
 * out after 10 seconds, so a stuck handler fails the test rather than hangs it. Sockets live in
 * fields so tearDown can close them even after a failed assertion.
 */
package pelvibex.jms.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.jm.PelvibexJob;
import pelvibex.jms.jm.def3.JobManagerImpl;
import pelvibex.jms.jm.def3.config.JobManagerConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.log.none.NullLogger;
import pelvibex.jms.tm.def.ThreadManagerImpl;
import pelvibex.jms.tm.def.config.ThreadManagerConfig;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The thread manager, the def3 job manager and the socket read handlers, configured
 * as the deployer configures them: a logger factory, then the config object.
 */
public class SocketReadHandlerTest
{
    /**
     * Shared with other tests. It returns Log4J loggers by name and a NullLogger for pelvibex
     * logging, and it ignores trace-level settings.
     */
    public static final IPelvibexLoggerFactory LOGGERS = new IPelvibexLoggerFactory()
    {
        public Logger getLog4JLogger(String name) { return Logger.getLogger(name); }
        public IPelvibexLogger getLogger(String name) { return new NullLogger(); }
        public void setTraceLevel(String name, int level) { }
        public void setTraceLevel(int level) { }
        public Hashtable getAllComponents() { return new Hashtable(); }
        public int getLevelForComponent(String name) { return 0; }
    };

    ThreadManagerImpl threads;
    JobManagerImpl jobs;
    ServerSocketChannel server;
    SocketChannel client, accepted;
    ServerSocket serverSocket;
    Socket clientSocket, acceptedSocket;

    @Before
    public void setUp() throws Exception
    {
        // Each component gets its logger, then its config, then create and start, in that order;
        // the job manager is given the already started thread manager before it is configured.
        threads = new ThreadManagerImpl();
        threads.setLogger(LOGGERS);
        ThreadManagerConfig tc = new ThreadManagerConfig();
        tc.setMaximumAttempts(3);
        tc.setDelayBetweenAttempts(100);
        tc.setMaxIdleThreads(50);
        threads.configure(tc);
        threads.create();
        threads.start();

        jobs = new JobManagerImpl();
        jobs.setLogger(LOGGERS);
        jobs.setThreadManager(threads);
        jobs.configure(new JobManagerConfig());
        jobs.create();
        jobs.start();
    }

    @After
    public void tearDown() throws Exception
    {
        // Closes whatever the helper that ran opened and skips the null fields of the other
        // helper; then stops the job manager before the thread manager, the reverse of setUp.
        for (java.io.Closeable c : new java.io.Closeable[] {client, accepted, server, clientSocket, acceptedSocket, serverSocket})
            if (c != null)
                c.close();
        jobs.stop();
        jobs.destroy();
        threads.stop();
        threads.destroy();
    }

    @Test
    public void jobManagerRunsAHundredJobs() throws Exception
    {
        // The latch reaches zero only after all 100 execute calls; await returns false, failing
        // the test, if that takes more than 10 seconds.
        final CountDownLatch done = new CountDownLatch(100);
        for (int i = 0; i < 100; i++)
            jobs.addJob(new PelvibexJob()
            {
                public void execute() { done.countDown(); }
                public void cancel() { }
                public int getSize() { return 0; }
            });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void defHandlerRunsTheReadJobWhenDataArrives() throws Exception
    {
        // This handler is given only a thread manager: no job manager and no configure call.
        pelvibex.jms.cm.def.SocketReadHandlerDefImpl handler = new pelvibex.jms.cm.def.SocketReadHandlerDefImpl();
        handler.setLogger(LOGGERS);
        handler.setThreadManager(threads);
        handler.create();
        handler.start();
        assertReadJobRuns(handler);
        handler.stop();
        handler.destroy();
    }

    @Test
    public void nioHandlerRunsTheReadJobWhenDataArrives() throws Exception
    {
        pelvibex.jms.cm.nio.SocketReadHandlerImpl handler = new pelvibex.jms.cm.nio.SocketReadHandlerImpl();
        handler.setLogger(LOGGERS);
        handler.setThreadManager(threads);
        handler.setJobManager(jobs);
        handler.create();
        handler.start();
        assertReadJobRuns(handler);
        handler.stop();
        handler.destroy();
    }

    @Test
    public void cselect5HandlerRunsTheReadJobForEachMessageAfterARestartAndRemovesTheClosedSocket() throws Exception
    {
        pelvibex.jms.cm.cselect5.SocketReadHandlerImpl handler = new pelvibex.jms.cm.cselect5.SocketReadHandlerImpl();
        handler.setLogger(LOGGERS);
        handler.setThreadManager(threads);
        handler.setJobManager(jobs);
        pelvibex.jms.cm.cselect5.config.SocketReadHandlerConfig config = new pelvibex.jms.cm.cselect5.config.SocketReadHandlerConfig();
        // Two distinct free UDP ports, one for the control socket and one for the dummy socket.
        int[] ports = freeUdpPorts();
        config.setControlSocketPort(ports[0]);
        config.setDummySocketPort(ports[1]);
        handler.configure(config);
        handler.create();
        // Starting, stopping and starting again checks that the handler still delivers reads after
        // a restart.
        handler.startLifecycle();
        handler.stopLifecycle();
        handler.startLifecycle();
        assertReadJobRunsPerMessageUntilClosed(handler);
    }

    @Test
    public void cpollUnix2HandlerRunsTheReadJobForEachMessageAndRemovesTheClosedSocket() throws Exception
    {
        pelvibex.jms.cm.cpollUnix2.SocketReadHandlerImpl handler = new pelvibex.jms.cm.cpollUnix2.SocketReadHandlerImpl();
        handler.setLogger(LOGGERS);
        handler.setThreadManager(threads);
        handler.setJobManager(jobs);
        pelvibex.jms.cm.cpollUnix2.config.SocketReadHandlerConfig config = new pelvibex.jms.cm.cpollUnix2.config.SocketReadHandlerConfig();
        // The cpoll handlers are given only a control port.
        config.setControlSocketPort(freeUdpPorts()[0]);
        handler.configure(config);
        handler.create();
        handler.startLifecycle();
        assertReadJobRunsPerMessageUntilClosed(handler);
    }

    @Test
    public void cpollUnix3HandlerRunsTheReadJobForEachMessageAndRemovesTheClosedSocket() throws Exception
    {
        pelvibex.jms.cm.cpollUnix3.SocketReadHandlerImpl handler = new pelvibex.jms.cm.cpollUnix3.SocketReadHandlerImpl();
        handler.setLogger(LOGGERS);
        handler.setThreadManager(threads);
        handler.setJobManager(jobs);
        pelvibex.jms.cm.cpollUnix3.config.SocketReadHandlerConfig config = new pelvibex.jms.cm.cpollUnix3.config.SocketReadHandlerConfig();
        config.setControlSocketPort(freeUdpPorts()[0]);
        handler.configure(config);
        handler.create();
        handler.startLifecycle();
        assertReadJobRunsPerMessageUntilClosed(handler);
    }

    /** two UDP ports free at the time of the call, for a handler's control and dummy sockets */
    private static int[] freeUdpPorts() throws Exception
    {
        // Both sockets are open at the same time, so the two ports differ; both are released when
        // the try block ends.
        try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0))
        {
            return new int[] {a.getLocalPort(), b.getLocalPort()};
        }
    }

    /**
     * hands the started handler a socket accepted from a ServerSocket: the job reads each message, then
     * the closed socket is removed; stops and destroys the handler
     */
    private <T extends Lifecycle & ISocketReadHandler> void assertReadJobRunsPerMessageUntilClosed(T handler) throws Exception
    {
        // Binds to loopback with a backlog of 1; accept returns the server end of the connection
        // the client just opened.
        serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        clientSocket = new Socket(InetAddress.getLoopbackAddress(), serverSocket.getLocalPort());
        acceptedSocket = serverSocket.accept();
        final BlockingQueue read = new ArrayBlockingQueue(10);
        final CountDownLatch removed = new CountDownLatch(1);
        handler.addSocket(new ISocketReadJob()
        {
            public Socket getSocket() { return acceptedSocket; }
            public int execute()
            {
                byte[] buf = new byte[16];
                try
                {
                    // Reads up to 16 bytes. "one" and "two" are 3 bytes each, and each is awaited
                    // before the next is written, so each read is expected to return exactly one
                    // message.
                    int n = acceptedSocket.getInputStream().read(buf);
                    // After clientSocket.close() the read returns -1, and FAILURE is what the test
                    // expects to make the handler drop the socket.
                    if (n < 0)
                        return FAILURE;
                    read.add(new String(buf, 0, n));
                    return SUCCESS;
                }
                catch (IOException e)
                {
                    return FAILURE;
                }
            }
            // cancel is the signal that the closed socket was removed; the test waits on this
            // latch.
            public void cancel() { removed.countDown(); }
            public void close() { }
        });
        for (String message : new String[] {"one", "two"})
        {
            clientSocket.getOutputStream().write(message.getBytes());
            // poll returns null after 10 seconds without data, which fails the comparison.
            assertEquals(message, read.poll(10, TimeUnit.SECONDS));
        }
        clientSocket.close();
        assertTrue(removed.await(10, TimeUnit.SECONDS));
        // The end-of-stream read must not queue anything.
        assertTrue(read.isEmpty());
        // The per-message tests never stop the handler themselves, so it is stopped and destroyed
        // here.
        handler.stop();
        handler.destroy();
    }

    private void assertReadJobRuns(ISocketReadHandler handler) throws Exception
    {
        server = ServerSocketChannel.open();
        server.bind(new InetSocketAddress("127.0.0.1", 0));
        // open blocks until connected, so the following accept returns at once with the server
        // end.
        client = SocketChannel.open(server.getLocalAddress());
        accepted = server.accept();
        final BlockingQueue read = new ArrayBlockingQueue(10);
        handler.addSocket(new ISocketReadJob()
        {
            public Socket getSocket() { return accepted.socket(); }
            public int execute()
            {
                ByteBuffer buf = ByteBuffer.allocate(16);
                try
                {
                    // Reads through the channel, not the socket stream, and queues bytes 0..n-1 of
                    // the buffer one at a time.
                    int n = accepted.read(buf);
                    if (n < 0)
                        return FAILURE;
                    for (int i = 0; i < n; i++)
                        read.add(Byte.valueOf(buf.get(i)));
                    return SUCCESS;
                }
                catch (Exception e)
                {
                    return FAILURE;
                }
            }
            public void cancel() { }
            public void close() { }
        });
        // A single byte 42 is sent, and the job must queue exactly that value.
        client.write(ByteBuffer.wrap(new byte[] {42}));
        assertEquals(Byte.valueOf((byte) 42), read.poll(10, TimeUnit.SECONDS));
    }
}
