package com.pelvibex.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up localized messages in the <code>Bundle.properties</code> of a class's package.
 */
public class I18NUtil {
    /**
     * @param clazz class whose package holds the bundle
     * @param key message key
     * @param args arguments; when given, the message is a {@link MessageFormat} pattern
     * @return the localized message
     * @throws java.util.MissingResourceException if the bundle or key is missing
     */
    public static String getMessage(Class clazz, String key, Object... args) {
        String name = clazz.getName();
        int dot = name.lastIndexOf('.');
        // For a.b.Foo the bundle is a.b.Bundle; a class in the default package uses Bundle.
        String bundleName = (dot < 0 ? "" : name.substring(0, dot + 1)) + "Bundle";
        // Bootstrap classes have a null class loader, so the system class loader is used instead.
        ClassLoader loader = clazz.getClassLoader() != null ? clazz.getClassLoader() : ClassLoader.getSystemClassLoader();
        String message = ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader).getString(key);
        // Without arguments the message is returned as is, so quotes and braces in it need no
        // MessageFormat escaping.
        return args == null || args.length == 0 ? message : MessageFormat.format(message, args);
    }
}
