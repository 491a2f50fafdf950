package pelvibex.jms.tm.def;

import com.pelvibex.fw.events.PelvibexEvent;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.Configurable;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.events.system.JMSThreadEvent;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.rm.def.ResourceManager;
import pelvibex.jms.rm.def.Resources;
import pelvibex.jms.tm.Executable;
import pelvibex.jms.tm.IThreadConsumer;
import pelvibex.jms.tm.IThreadManager;
import pelvibex.jms.tm.IThreadMonitor;
import pelvibex.jms.tm.TmErrorCodes;
import pelvibex.jms.tm.def.config.ThreadManagerConfig;
import pelvibex.jms.util.PelvibexListImpl;
import pelvibex.jms.util.PelvibexQueueImpl;
import pelvibex.jms.util.IPelvibexList;
import pelvibex.jms.util.IPelvibexQueue;

import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * This class provides the default implementation of thread manager contract 
 */
public class ThreadManagerImpl implements IThreadManager, Configurable,
        Lifecycle, LifeCycleConstants, LifeCycleErrorCodes, TmErrorCodes {
    /**
     * Message resources for this package, shared by all instances.
     */
    private static final Resources resources = ResourceManager
            .getPackageResources(ThreadManagerImpl.class);

    /** 
 * Logger Factory used by current instance to log messages.
 */
    IPelvibexLoggerFactory logger = null;

    /**
     * The logger to log messages for ThreadManager related services
     */
    IPelvibexLogger threadManagerLogger;

    /**
     * The logger to log messages pertaining to the activity of FMQ-ThreadManager  public  services
     */
    IPelvibexLogger FMQThreadManagerServicesLogger;

    /** 
 * Current State of the service: -1 initial, 6 created, 3 started, 0 stopped, 5 destroyed.
 */
    private int state = -1;

    /**
     * Configuration of ThreadManager
     */
    private ThreadManagerConfig config;

    /**
     * List of consumers. This list is updated whenever a <code>IThreadConsumer</code>
     * wants to register or deregister with the ThreadManager
     */
    private Hashtable consumers;

    /**
     *
     * It contains all threads that are available for handling requests
     */
    private IPelvibexQueue idleThreads;

    /**
     * Every thread created by addThread, busy or idle. idleThreads holds only those handed back
     * through releaseThread, so a thread can be in both.
     */
    private IPelvibexList threads;

    /**
     * Wall-clock milliseconds of the last failed creation attempt in startThread; 0 until one
     * fails.
     */
    private long crunchTime;

    private long cpuTime;

    private boolean monitoring = false, paused = false, stopping = false,
            debugEnabled = false;

    /**
     * These are low and high water marks of threads.getLength(). addThread only raises maxThreads,
     * removeThread only lowers minThreads, and resetMinAndMaxThreads sets both to the current
     * count. Both start at 0, so minThreads stays 0 until a reset.
     */
    private int minThreads, maxThreads;

    /**
     * The object that monitors the JMSThreads
     */
    private IThreadMonitor threadMonitor;

    //########################################################################
    //## Construction
    //########################################################################


    public ThreadManagerImpl() {
        // create() rebuilds these collections only when leaving the destroyed state, so the
        // constructor must supply them for the first cycle.
        consumers = new Hashtable();
        idleThreads = new PelvibexQueueImpl();
        threads = new PelvibexListImpl();
    }


    public int getNoOfThreads() {
        return threads.getLength();
    }

    public int getMaxThreads() {
        return maxThreads;
    }

    public int getMinThreads() {
        return minThreads;
    }

    public long getCrunchTime() {
        return crunchTime;
    }

    public double getCPUUtilization() {
        return computeCpuUtilization();
    }

    public PelvibexEvent getData() throws PelvibexException {
        JMSThreadEvent event = new JMSThreadEvent(this);
        event.setCrunchTime(crunchTime);
        event.setIdleNoOfThreads(idleThreads.getSize());
        event.setNumberOfThreads(threads.getLength());
        return event;
    }

    /**
     * sets the logger implementation class that has to be used 
     * to log messages pertaining to activity within JMS Thread Manager.  
     *
     * @param logger the logger factory instance
     */
    public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException {
        // Must run before configure(), whose checkServiced() only tests that this factory is
        // non-null.
        this.logger = logger;
        threadManagerLogger = logger
                .getLogger("Pelvibex.FMQ.Services.ThreadManager");
        FMQThreadManagerServicesLogger = logger
                .getLogger("Pelvibex.FMQ.Services.FmqThreadManagerServices");
    }

    /**
     * Adds a new JMS Thread Monitor
     *
     * @param threadMonitor JMSThreadMonitor to be added to the JMS Thread Manager
     */
    public void addThreadMonitor(IThreadMonitor threadMonitor)
            throws PelvibexException {
        this.threadMonitor = threadMonitor;
    }

    /** 
     * starts a new JMSThread
     *
     * @return new Thread 
     * @throws PelvibexException if a thread could not be obtained
     */
    public Runnable startThread(byte level, Executable executable)
            throws PelvibexException {
        // An idle thread is reused first. New ones are created only when none is idle or
        // restarting it throws. A level other than 2 fails on the first failed creation. Level 2
        // retries up to getMaximumAttempts() times, waiting getDelayBetweenAttempts() ms between
        // tries.
        checkStarted();

        // A null result means no idle thread and falls through to creation.
        KeThread thread = (KeThread) idleThreads.pop();

        if (thread != null) {
            try {
                thread.start(executable);
            } catch (PelvibexException fio) {
                // A thread that cannot be restarted is dropped here and a new one is created
                // below; it is still listed in threads.
                thread =
                        null;
                threadManagerLogger.debug(
                        ThreadManagerImpl.class,
                        "threadManager.start.unableToStart", fio);
            }

        }

        if (thread == null) {
            int attempts = 0;

            // With getMaximumAttempts() of 0 or less the loop never runs, and the CONNECTION_ERROR
            // below is thrown.
            while (attempts++ < config.getMaximumAttempts()) {
                thread = (KeThread) addThread(executable);

                if (thread != null)
                    break;
                else {
                    // Records the shortage time and asks every registered consumer to give back
                    // idle threads before retrying or failing.
                    crunchTime = System.currentTimeMillis();
                    releaseIdleThreads((byte) 2);
                    if (level != 2) {
                        throw new PelvibexException(ThreadManagerImpl.class,
                                "THREAD_SHORTAGE",
                                "ThreadManagerImpl.startThread.toBeFilled0");
                    } else {
                        // keep trying for a thread until the attempts
                        // are used up
                        try {
                            // An interrupt is only logged and the loop goes on to the next
                            // attempt; catching it leaves the interrupt flag cleared.
                            Thread.sleep(config.getDelayBetweenAttempts());
                        } catch (InterruptedException ie) {
                            threadManagerLogger.debug(ThreadManagerImpl.class,
                                    "threadManager.start.unableToSleep", ie);
                        }
                    }
                }
            }
        }

        // Reached when level 2 used up every attempt, or when no attempt was allowed.
        if (thread == null) {
            // could not obtain a thread even after maximum attempts
            throw new PelvibexException(ThreadManagerImpl.class,
                    "CONNECTION_ERROR",
                    "ThreadManagerImpl.startThread.toBeFilled1");
        }

        return thread;
    }

    /** 
     * adds a new JMS Thread to the thread manager
     *
     * @return new Thread 
     */
    public Runnable addThread(Executable executable) throws PelvibexException {
        // Apart from the not-started check, any failure to build or start a thread is logged with
        // a dump of the pool and returned as null, not thrown; callers must check for null.
        checkStarted();

        try {
            KeThread thread = new KeThread(this, threadManagerLogger);

            thread.start(executable);

            // The thread joins the pool only after start() succeeds, so a failed start leaves
            // threads unchanged.
            threads.pushBack(thread);

            int length = threads.getLength();

            // For example, growing to 7 threads and shrinking to 3 leaves maxThreads at 7.
            if (length > maxThreads) {
                maxThreads = length;
            }

            FMQThreadManagerServicesLogger.trace(
                    ThreadManagerImpl.class, "threadManager.addThread.added",
                    new Integer(length));

            return thread;

        } catch (Exception e) {
            threadManagerLogger
                    .error(ThreadManagerImpl.class, "threadManager.addThread.panic", e.getMessage());
            threadManagerLogger.debug(e);
            FMQThreadManagerServicesLogger
                    .info(
                            ThreadManagerImpl.class,
                            "threadManager.unable.to.addThread",
                            new Integer(threads
                                    .getLength()));
            threadManagerLogger.info(ThreadManagerImpl.class,
                    "ThreadManagerImpl.CurrentThreadPoolContent");
            Enumeration enumeration = threads.elements();
            while (enumeration.hasMoreElements()) {
                threadManagerLogger.info(ThreadManagerImpl.class,
                        "ThreadManager:: " + enumeration.nextElement());
            }
        }
        return null;
    }

    /**
     * returns true if successfully released false otherwise
     *
     * @return	true / false
     * @exception PelvibexException if called before modules have been started
     */
    public boolean releaseThread(Runnable thread) throws PelvibexException {
        checkStarted();

        KeThread keThread = (KeThread) thread;

        // Returns false without queueing once the idle queue holds getMaxIdleThreads() threads;
        // with a limit of 0 no thread is ever kept idle. The thread stays in threads either way.
        if (idleThreads.getSize() < config.getMaxIdleThreads()) {

            idleThreads.push(keThread);

            return true;
        }

        return false;
    }

    /**
     * removes a thread from the thread manager.
     *
     * @param thread 		thread to be removed
     * @exception PelvibexException if called before modules have been started
     */
    public void removeThread(Runnable thread) throws PelvibexException {
        // Drops the thread from both the pool and the idle queue; a failure removing it from the
        // pool is only logged.
        checkStarted();
        KeThread keThread = (KeThread) thread;
        try {
            if (threads != null) {
                threads.remove(keThread);

                int length = threads.getLength();

                if (length < minThreads) {
                    minThreads = length;
                }

            }
        } catch (Exception ex) {
            threadManagerLogger.debug(ex);
        }

        if (idleThreads != null) {

            idleThreads.remove(keThread);
        }
    }

    /**
     * Register the passed <code>IThreadConsumer</code> with the <code>ThreadManager</code>
     *
     * @param threadConsumer		consumer to be registered
     * @exception PelvibexException if called before modules have been started
     */
    public void registerThreadConsumer(IThreadConsumer threadConsumer)
            throws PelvibexException {
        checkStarted();
        // Key and value are the same object, so registering a consumer twice keeps one entry;
        // Hashtable rejects a null consumer with NullPointerException.
        consumers.put(threadConsumer, threadConsumer);
    }

    /**
     * Deregister the passed <code>IThreadConsumer</code> from the <code>ThreadManager</code>
     *
     * @param threadConsumer	consumer to be deregistered
     * @exception PelvibexException if called before modules have been started
     */
    public void unregisterThreadConsumer(IThreadConsumer threadConsumer)
            throws PelvibexException {
        checkStarted();
        consumers.remove(threadConsumer);
    }

    /**
     * Requests all clients to release the idle threads they are holding
     * @param level level of importance of this relinquishment
     * @exception PelvibexException if called before modules have been started
     */
    public void releaseIdleThreads(byte level) throws PelvibexException {

        // Any Throwable from a consumer is logged and ends the walk, so consumers after the
        // failing one are not asked.
        checkStarted();

        try {
            Enumeration enumeration = consumers.elements();
            while (enumeration.hasMoreElements()) {
                IThreadConsumer component =
                        (IThreadConsumer) enumeration.nextElement();
                component.releaseIdleThreads(level);
            }
        } catch (Throwable ex) {
            threadManagerLogger.debug(ex);
        }
    }

    /*
     * Resets minimum and maximum threads to same value.
     */

    public void resetMinAndMaxThreads() {
        // For example, with 5 pooled threads both become 5.
        minThreads = maxThreads = threads.getLength();
    }

    /**
     * Walks the registered consumers; no monitoring is started.
     */
    public void startMonitoring() {

        Enumeration enumeration = consumers.keys();
        while ((enumeration.hasMoreElements())) {
            IThreadConsumer threadConsumer =
                    (IThreadConsumer) enumeration.nextElement();
        }
    }

    /**
     * Walks the registered consumers; no monitoring is stopped.
     */
    public void stopMonitoring() {
        Enumeration enumeration = consumers.keys();
        while ((enumeration.hasMoreElements())) {
            IThreadConsumer threadConsumer =
                    (IThreadConsumer) enumeration.nextElement();
        }
    }

    /**
     * configures ThreadManager with given configuration
     *
     * @param config	thread manager configuration
     */
    public void configure(IConfig config) throws PelvibexException {
        // Requires setLogger() first and accepts only a ThreadManagerConfig; null or any other
        // type throws INVALID_CONFIG. No lifecycle state is checked.
        checkServiced();

        if (config == null || !(config instanceof ThreadManagerConfig)) {
            throw new PelvibexException(
                    ThreadManagerImpl.class,
                    "INVALID_CONFIG",
                    "ThreadManagerImpl.configure.toBeFilled2",
                    config);
        }

        this.config = (ThreadManagerConfig) config;
    }

    /** 
     * Create phase of the life cycle. This method does the one-time initialization activities, which are done
     * before the the service is ready to be started.
     * <hr>
     * Transition from states <i>INITIAL or DESTROYED</i> to state <i>CREATED</i> 
     * @throws PelvibexException in case the service is not in any of the states mentioned above.
     */
    public synchronized void create() throws PelvibexException {
        // A repeated create() is a no-op. Leaving the destroyed state needs fresh collections
        // because destroy() sets them to null.
        if (state == 6) {
            return;
        }

        if (state != -1 && state != 5) {
            throw new PelvibexException(
                    ThreadManagerImpl.class,
                    "NOT_CREATABLE");
        }

        if (state == 5) {
            consumers = new Hashtable();
            idleThreads = new PelvibexQueueImpl();
            threads = new PelvibexListImpl();
        }

        state = 6;
    }

    /** 
     * Start command of the life cycle. This method starts the component the service represents. 
     * <HR>
     *  Transition from states <i>CREATED or STOPPED</i> to state <i>STARTED</i>
     * @throws PelvibexException in case the service is not in either of the two states mentioned above.
     */
    public synchronized void start() throws PelvibexException {
        // A repeated start() is a no-op, and stop() followed by start() needs no new create().
        if (state == 3) {
            return;
        }

        if (state != 6 && state != 0) {
            throw new PelvibexException(
                    ThreadManagerImpl.class,
                    "NOT_STARTABLE");
        }

        state = 3;
    }

    /** 
     * Stop phase of the life cycle. The object needs to reverse whatever operations were done in start phase
     * <hr>
     *  Transition from state <i>STARTED</i> to state <i>STOPPED</i> 
     * @throws PelvibexException in case the service is not in the state mentioned above.
     */
    public synchronized void stop() throws PelvibexException {
        // Stopping only changes state; threads keep running and stay pooled until destroy().
        if (state == 0) {
            return;
        }

        if (state != 3) {
            throw new PelvibexException(
                    ThreadManagerImpl.class,
                    "NOT_STOPPABLE");
        }

        state = 0;
    }

    /** 
     * Remove phase of the life cycle. The method does all the appropriate de-allocation activities.
     * Garbage Collectors must be able to collect the memory during this phase
     * <hr>
     * Transition to state <i>DESTROYED</i>
     */
    public synchronized void destroy() {
        // Allowed from any state except destroyed, including initial. After this, every method
        // that touches the collections needs create() first.
        if (state == 5) {
            return;
        }

        Object thread = null;

        // popFront() empties the list while each thread is shut down; the loop ends at the first
        // null.
        while ((thread = threads.popFront()) != null) {
            ((KeThread) thread).shutdown();
        }

        consumers.clear();
        consumers = null;

        idleThreads.clear();
        idleThreads = null;

        threads.clear();
        threads = null;

        config = null;

        state = 5;
    }

    //########################################################################
    //## Checkers
    //########################################################################

    /** 
     * Checks if the component has been given its logger
     * @throws PelvibexException if no logger is set 
     */
    public void checkServiced() throws PelvibexException {
        if (logger == null) {
            throw new PelvibexException(
                    ThreadManagerImpl.class,
                    "NOT_SERVICED",
                    "ThreadManagerImpl.serviceName");
        }
    }

    /** 
     * Checks if the component is started
     * @throws PelvibexException if not started 
     */
    public void checkStarted() throws PelvibexException {
        // Every pool and consumer operation calls this first, so nothing is taken, returned or
        // registered unless the state is 3 (started).
        if (state != 3) {
            throw new PelvibexException(
                    ThreadManagerImpl.class,
                    "NOT_STARTED");
        }
    }

    /**
     * The result is clamped to 0–100 percent. For example, a load of 3 with cpuTime 200 gives 3 *
     * 10000 / 200 = 150 centi-percent, which is 1.5 percent.
     */
    private double computeCpuUtilization() {
        double numThreads = sumConsumerLoad();
        if (numThreads == 0) {
            return 0.0D;
        }
        // compute utilization value in Centi Percent
        double cpu = (numThreads * 10000D) / (double) cpuTime;
        if (cpu < 0) {
            cpu = 0;
        }
        // convert from centi percent to percent
        cpu /= 100;
        if (cpu > 100) {
            cpu = 100D;
        }
        if (numThreads == 0) {
            cpu = 0;
        }
        return cpu;
    }

    private double sumConsumerLoad() {
        Enumeration enumeration = consumers.keys();
        while (enumeration.hasMoreElements()) {
            IThreadConsumer threadConsumer =
                    (IThreadConsumer) enumeration.nextElement();
        }

        return 0.0d;
    }
}
