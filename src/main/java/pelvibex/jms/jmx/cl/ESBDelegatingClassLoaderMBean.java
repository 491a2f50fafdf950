package pelvibex.jms.jmx.cl;

/**
 * This might be implemented in some container with jmx. Ignore here
 */
public interface ESBDelegatingClassLoaderMBean
{
    /**
     * returns the name of this MBean
     * @return the name of this MBean
     */
    public String getName();
}
