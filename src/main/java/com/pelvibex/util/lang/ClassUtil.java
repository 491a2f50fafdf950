package com.pelvibex.util.lang;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ClassUtil
{
    /**
     * Maps each primitive class to its wrapper class.
     */
    public static final Map PRIMITIVE_WRAPPER_CLASSES;

    /**
     * Primitive names such as int and void mapped to their classes, because Class.forName does not
     * resolve them.
     */
    private static final Map PRIMITIVE_CLASSES = new HashMap();

    static
    {
        Map wrappers = new HashMap();
        wrappers.put(boolean.class, Boolean.class);
        wrappers.put(byte.class, Byte.class);
        wrappers.put(char.class, Character.class);
        wrappers.put(short.class, Short.class);
        wrappers.put(int.class, Integer.class);
        wrappers.put(long.class, Long.class);
        wrappers.put(float.class, Float.class);
        wrappers.put(double.class, Double.class);
        wrappers.put(void.class, Void.class);
        // A read-only view is published; the mutable map stays local to this block.
        PRIMITIVE_WRAPPER_CLASSES = Collections.unmodifiableMap(wrappers);
        // Keys come from wrappers, so PRIMITIVE_CLASSES covers the same nine primitives, void
        // included.
        for(Object primitive : wrappers.keySet())
        {
            PRIMITIVE_CLASSES.put(((Class)primitive).getName(), primitive);
        }
    }

    /**
     * Loads a class by name; primitive names such as <code>int</code> give the primitive class.
     * @param loader class loader to use, or null for the context class loader
     */
    public static Class loadClass(String name, ClassLoader loader) throws ClassNotFoundException
    {
        Class primitive = (Class)PRIMITIVE_CLASSES.get(name);
        if(primitive != null)
        {
            return primitive;
        }
        if(loader == null)
        {
            // The context class loader may itself be null, and Class.forName then uses the
            // bootstrap loader.
            loader = Thread.currentThread().getContextClassLoader();
        }
        // false loads the class without initializing it, so its static initializers do not run
        // yet.
        return Class.forName(name, false, loader);
    }
}
