package pelvibex.jms.jmx.cl;

/**
 * This class is responsible for notifying classloader changes
 */
public interface ESBClassLoaderListener
{
    /**
     * This will be invoked before updating the ESBClassLoader
     * @param oldLoader original loader which is present before placing new classloader
     * @param newLoader new classloader which will be placed
     */
    public void beforeUpdatingClassLoder(ClassLoader oldLoader, ClassLoader newLoader);

    /**
     * This will be invoked after updating ESBClassLoader
     * @param oldLoader previous classloader
     * @param newLoader  new classloader
     */
    public void afterUpdatingClassLoder(ClassLoader oldLoader, ClassLoader newLoader);
}
