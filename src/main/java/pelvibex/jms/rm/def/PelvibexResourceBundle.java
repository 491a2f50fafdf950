/*
 * Wraps an existing ResourceBundle and answers lookups from it, with a base name stored alongside.
 * Parents are linked only through setParentBundle, because the constructor clears the inherited
 * parent field.
 */
package pelvibex.jms.rm.def;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PelvibexResourceBundle extends ResourceBundle
{
    ResourceBundle m_baseBundle;

    String m_baseName;

    public PelvibexResourceBundle(ResourceBundle baseBundle,
            String baseName)
    {
        this.m_baseBundle = baseBundle;
        this.m_baseName = baseName;
        parent = null;
    }

    /**
     * Gets the value of m_baseBundle
     *
     * @return the value of m_baseBundle
     */
    public ResourceBundle getBaseBundle()
    {
        return this.m_baseBundle;
    }

    public PelvibexResourceBundle getParentBundle()
    {
        return (PelvibexResourceBundle) parent;
    }

    /**
     * @inheritDoc
     */
    public Enumeration getKeys()
    {
        // Lists only the wrapped bundle's keys, not those of the parent set through
        // setParentBundle.
        return m_baseBundle.getKeys();
    }

    public String getBaseName()
    {
        return m_baseName;
    }

    public void setParentBundle(PelvibexResourceBundle parent)
    {
        this.parent = parent;
    }

    /**
     * @inheritDoc
     */
    protected Object handleGetObject(String key)
    {
        // Turning a missing key into null lets ResourceBundle.getObject fall back to the parent
        // set through setParentBundle before it throws MissingResourceException itself.
        try
        {
            return m_baseBundle.getObject(key);
        } catch (MissingResourceException mre)
        {}
        return null;
    }
}
