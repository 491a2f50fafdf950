package com.pelvibex.util;

public class Util {
    /**
     * @return true if both are null or <code>o1.equals(o2)</code>
     */
    public static boolean equals(Object o1, Object o2) {
        // A null o1 equals only a null o2. Otherwise o1's equals decides.
        return o1 == null ? o2 == null : o1.equals(o2);
    }
}
