package pelvibex.jms.jmx.cl;

/**
 * This might be implemented in some component registry. Ignore here.
 */
public interface ESBURLClassLoaderMBean
{
    /**
     * returns name of the mbean
     * @return name of the mbean
     */
    public String getName();
}
