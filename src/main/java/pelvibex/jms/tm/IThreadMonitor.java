package pelvibex.jms.tm;

/**
 * <code>IThreadMonitor</code> Interface
 * <p>
 * For a class implementing threadpool functionality, this interface will allow monitoring its statistics.
 */
public interface IThreadMonitor {
    public void startMonitoring();

    public void stopMonitoring();

    public int getNoOfThreads();

    public int getMaxThreads();

    public int getMinThreads();

    /**
     * Restarts tracking of the lowest and highest thread counts that getMinThreads and
     * getMaxThreads report.
     */
    public void resetMinAndMaxThreads();

    public long getCrunchTime();

    public double getCPUUtilization();
}
