package com.pelvibex.util;

public class JavaUtil {
    /**
     * @return the process id of this JVM
     */
    public static String getPID() {
        // ProcessHandle needs Java 9 or later.
        return String.valueOf(ProcessHandle.current().pid());
    }
}
