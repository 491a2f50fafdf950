package pelvibex.jms.rm.def;

import java.util.ResourceBundle;

import pelvibex.jms.rm.def.config.ResourceManagerConfig;

/**
 * Gives each package its {@link Resources}: the bundle named
 * <code>&lt;package&gt;.&lt;ResourceName&gt;</code> in the configured locale.
 * Called from static initialisers, so it never throws.
 */
public class ResourceManager
{
    private static ResourceManagerConfig m_config = new ResourceManagerConfig();

    public static Resources getPackageResources(Class clazz)
    {
        PelvibexResourceBundle bundle = null;
        try
        {
            String pkg = clazz.getName();
            int index = pkg.lastIndexOf('.');
            // For class a.b.C and resource name "Msg" this gives "a.b.Msg"; a class in the default
            // package gives just "Msg".
            String baseName = (index < 0 ? "" : pkg.substring(0, index + 1)) + m_config.getResourceName();
            ClassLoader loader = clazz.getClassLoader();
            // Classes of the bootstrap loader report a null loader, so the system loader is used
            // instead.
            if (loader == null)
                loader = ClassLoader.getSystemClassLoader();
            bundle = new PelvibexResourceBundle(ResourceBundle.getBundle(baseName, m_config.getLocale(), loader), baseName);
        } catch (Throwable t)
        {
        }
        // Any failure leaves bundle null, and the Resources then return keys as messages.
        return new Resources(bundle);
    }
}
