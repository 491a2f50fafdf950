package pelvibex.jms.jmx.cl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * A delegating class loader. All operations delegated to the assigned class loader except toString().
 */
public class ESBDelegatingClassLoader extends ClassLoader implements ESBDelegatingClassLoaderMBean
{
	/**
	 * Creates an ESBDelegatingClassLoader with the passed classloader as its delegate
	 * @param delegate the delegate classloader
	 */
    public ESBDelegatingClassLoader(ClassLoader delegate)
    {
        // The delegate is fixed here and nothing replaces it later; a null delegate makes every
        // delegated method throw NullPointerException.
        this.delegate = delegate;
    }

    /* (non-Javadoc)
     * @see java.lang.ClassLoader#getResourceAsStream(java.lang.String)
     */
    public InputStream getResourceAsStream(String name)
    {
        return delegate.getResourceAsStream(name);
    }

    /* (non-Javadoc)
     * @see java.lang.ClassLoader#getResource(java.lang.String)
     */
    public URL getResource(String name)
    {
        return delegate.getResource(name);
    }
    /* (non-Javadoc)
     * @see pelvibex.jms.jmx.cl.ESBDelegatingClassLoaderMBean#getName()
     */
    public String getName()
    {
        // toString is not delegated, so this name identifies the wrapper, not the delegate.
        return toString();
    }

    /* (non-Javadoc)
     * @see java.lang.ClassLoader#setClassAssertionStatus(java.lang.String, boolean)
     */
    public synchronized void setClassAssertionStatus(String className, boolean enabled)
    {
        delegate.setClassAssertionStatus(className, enabled);
    }

    /* (non-Javadoc)
     * @see java.lang.ClassLoader#setPackageAssertionStatus(java.lang.String, boolean)
     */
    public synchronized void setPackageAssertionStatus(String packageName, boolean enabled)
    {
        delegate.setPackageAssertionStatus(packageName, enabled);
    }

    /* (non-Javadoc)
     * @see java.lang.ClassLoader#clearAssertionStatus()
     */
    public synchronized void clearAssertionStatus()
    {
        delegate.clearAssertionStatus();
    }

    /* (non-Javadoc)
     * @see java.lang.ClassLoader#loadClass(java.lang.String)
     */
    public Class loadClass(String name) throws ClassNotFoundException
    {
        // Classes come straight from the delegate, so their getClassLoader() reports the delegate
        // rather than this loader.
        return delegate.loadClass(name);
    }

    /* (non-Javadoc)
     * @see java.lang.ClassLoader#findResources(java.lang.String)
     */
    protected Enumeration findResources(String name) throws IOException
    {
        // The inherited getResources merges this result with what this loader's own parent finds.
        return delegate.getResources(name);
    }

    /**
     * The delegate classloader
     */
    private ClassLoader delegate = null;
}
