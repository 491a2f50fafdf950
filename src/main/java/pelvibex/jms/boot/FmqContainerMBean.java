/*
 * Package-private interface declaring one start operation that may throw any exception.
 */
package pelvibex.jms.boot;

interface FmqContainerMBean
{
    public void start() throws Exception;
}
