/*
 * Holds the license manager's fixed values: window and menu labels, the address for requesting a
 * license, license field keys, the date pattern, the entry count and the default license folder.
 */
package com.pelvibex.license.tool;

import java.io.File;

public class LMConstants {

    public LMConstants()
    {
    }

    public static final String FRAME_TITLE = "License Manager";
    public static final String FILE_MENU = "File";
    public static final String LICENSE_MENU = "License";
    public static final String SERIAL_MENU = "Serial";
    public static final String IMPORT_ITEM = "Import...";
    public static final String ENABLE_ITEM = "Enable...";
    public static final String DELETE_ITEM = "Delete...";
    public static final String DELALL_ITEM = "Delete All...";
    public static final String REQUEST_ITEM = "Request New...";
    public static final String SAVE_ITEM = "Save...";
    public static final String EXIT_ITEM = "Close...";
    public static final int ENTRY_COUNT = 20;
    public static final String REQUEST_URL = "https://licensing.vendor.example/licensing/Login.jsp";
    public static final String MACHINE_INFO = "Machine info...";
    public static final String VALIDATE_LICENSE = "Validate License...";
    public static final String EXPIRATION = "Expiration";
    public static final String EXPIRATION_NEVER = "never";
    public static final String PRODUCTS = "Products";
    public static final String IP_ADDRESS = "IP address";
    /**
     * A java.text date pattern of four-digit year, two-digit month and two-digit day separated by
     * hyphens.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Evaluated once when the class loads; if the PELVIBEX_HOME system property is unset, the path
     * begins with the text null.
     */
    public static final String DEFAULT_PATH = System.getProperty("PELVIBEX_HOME") + java.io.File.separator + "licenses";
    /**
     * Read as milliseconds, 604800000 is 7 × 24 × 60 × 60 × 1000, which is seven days.
     */
    public static final long EXPIRY_WARNING_TIME = 604800000L;
    public static final String ADAPTERS = "Adapters";
    public static final String SERVERS = "Servers";
    public static final String TOOLS = "Tools";
}
