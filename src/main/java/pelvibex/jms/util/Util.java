package pelvibex.jms.util;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class Util
{
    /**
     * Returns true if the path is absolute on this platform.
     */
    public static boolean isAbsolutePath(String path)
    {
        // Null is never absolute.
        return path != null && new File(path).isAbsolute();
    }

    /**
     * Returns the attributes of a configuration: for each public getter
     * (<code>getX()</code> or <code>isX()</code>) the class of <code>config</code>
     * declares, the name <code>X</code> and the value it returns.
     */
    public static HashMap getAttributes(Object config)
    {
        HashMap attributes = new HashMap();
        if (config == null)
            return attributes;
        // Only methods declared by the class itself count; inherited getters are skipped.
        Method[] methods = config.getClass().getDeclaredMethods();
        for (int i = 0; i < methods.length; i++)
        {
            Method method = methods[i];
            String name = method.getName();
            // "get" is tested before "is". Names that are exactly "get" or "is" are skipped.
            // getLogDirectory gives the key "LogDirectory", capital kept.
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length != 0
                    || !Modifier.isPublic(method.getModifiers()) || Modifier.isStatic(method.getModifiers()))
                continue;
            // A getter that throws is left out of the map.
            try
            {
                attributes.put(name.substring(prefix), method.invoke(config, (Object[]) null));
            } catch (Exception e)
            {
            }
        }
        return attributes;
    }
}
