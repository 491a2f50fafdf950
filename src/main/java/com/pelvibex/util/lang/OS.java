/*
 * Detects Windows once from the os.name property; every other system counts as Unix.
 */
package com.pelvibex.util.lang;

public class OS
{
    private static final boolean WINDOWS = System.getProperty("os.name", "").toLowerCase().startsWith("windows");

    public static boolean isWindows()
    {
        return WINDOWS;
    }

    public static boolean isUnix()
    {
        return !WINDOWS;
    }
}
