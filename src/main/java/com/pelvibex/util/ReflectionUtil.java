/*
 * Collects each interface of a class and its superclasses, recursing into super-interfaces; a
 * LinkedHashSet keeps first-found order and drops repeats.
 */
package com.pelvibex.util;

import java.util.LinkedHashSet;
import java.util.Set;

public class ReflectionUtil {
    /**
     * @return every interface the class implements, directly or through its
     *         superclasses and super-interfaces, each once
     */
    public static Class[] getAllInterfaces(Class clazz) {
        Set interfaces = new LinkedHashSet();
        for(Class c = clazz; c != null; c = c.getSuperclass()) {
            addInterfaces(c, interfaces);
        }
        return (Class[])interfaces.toArray(new Class[interfaces.size()]);
    }

    private static void addInterfaces(Class clazz, Set interfaces) {
        Class[] direct = clazz.getInterfaces();
        for(int i = 0; i < direct.length; i++) {
            // Recursing only when add returns true stops an interface reached twice from being
            // walked again.
            if(interfaces.add(direct[i])) {
                addInterfaces(direct[i], interfaces);
            }
        }
    }
}
