package pelvibex.jms.rm.def;

import java.util.MissingResourceException;

/**
 * The localized messages of one package, read from its resource bundle.
 * When the package has no bundle, or the bundle has no message for a key,
 * the key itself is the message.
 */
public class Resources
{
    private PelvibexResourceBundle m_bundle;

    public Resources(PelvibexResourceBundle bundle)
    {
        m_bundle = bundle;
    }

    public String getString(String key)
    {
        // A null key returns null.
        if (m_bundle == null || key == null)
            return key;
        try
        {
            // A missing key throws MissingResourceException, which is caught below so the key is
            // returned instead.
            Object value = m_bundle.getObject(key);
            return value == null ? key : value.toString();
        } catch (MissingResourceException mre)
        {
            return key;
        }
    }
}
