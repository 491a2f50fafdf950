/*
 * A URLClassLoader that loads from the given URLs under the given parent, and whose getName
 * returns its own toString() text.
 */
package pelvibex.jms.jmx.cl;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * URL Classloader for ESB.
 */
public class ESBURLClassLoader extends URLClassLoader implements ESBURLClassLoaderMBean
{
    public ESBURLClassLoader(URL[] urls, ClassLoader parent)
    {
        super(urls, parent);
    }

    /* (non-Javadoc)
     * @see pelvibex.jms.jmx.cl.ESBURLClassLoaderMBean#getName()
     */
    public String getName()
    {
        return toString();
    }
}
