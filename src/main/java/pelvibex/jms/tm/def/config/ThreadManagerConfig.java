package pelvibex.jms.tm.def.config;

import pelvibex.jms.config.Config;

/**
 * Retry and pool limits read by ThreadManagerImpl. All three default to 0, which means no creation
 * attempts in startThread and no idle threads kept.
 */
public class ThreadManagerConfig extends Config {
    private int maximumAttempts;
    /**
     * Milliseconds, since startThread passes it to Thread.sleep; a negative value makes sleep
     * throw IllegalArgumentException, which startThread does not catch.
     */
    private int delayBetweenAttempts;
    private int maxIdleThreads;

    /**	
     * Returns delay between two consecutive attempts to get a thread.
     *
     * @return delayBetweenAttempts		delay between two consecutive attempts
     */
    public int getDelayBetweenAttempts() {
        return delayBetweenAttempts;
    }

    /**	
     * Returns maximum no of threads, that can remain idle in pool.
     *
     * @return maxIdleThreads		max idle threads
     */
    public int getMaxIdleThreads() {
        return maxIdleThreads;
    }

    /**	
     * Returns maximum no of attempts to get a thread.
     *
     * @return maximumAttempts		max attempts to get a thread
     */
    public int getMaximumAttempts() {
        return maximumAttempts;
    }

    /**	
     * Set delay between two consecutive attempts to get a thread.
     *
     * @param      delayBetweenAttempts		delay between two consecutive attempts
     */
    public void setDelayBetweenAttempts(int delayBetweenAttempts) {
        this.delayBetweenAttempts = delayBetweenAttempts;
    }

    /**	
    * Set max idle threads to be kept in pool.
    *
    * @param      maxIdleThreads		max idle threads
    */
    public void setMaxIdleThreads(int maxIdleThreads) {
        this.maxIdleThreads = maxIdleThreads;
    }

    /**	
    * Set maximum no of attempts to get a thread.
    *
    * @param      maximumAttempts		max attempts to get a thread
    */
    public void setMaximumAttempts(int maximumAttempts) {
        this.maximumAttempts = maximumAttempts;
    }
}
