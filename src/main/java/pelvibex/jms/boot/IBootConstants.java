/*
 * Holds string keys shared by the boot code; the FES and FPS launchers pass ESB_USER_DIR to
 * System.getProperty to find their user directory.
 */
package pelvibex.jms.boot;

public interface IBootConstants {

    public static final String PELVIBEX_HOME = "PELVIBEX_HOME";

    public static final String PELVIBEX_DB_PATH = "PELVIBEX_DB_PATH";

    public static final String PELVIBEX_CONFIG_PATH = "PELVIBEX_CONFIG_PATH";

    public static final String PELVIBEX_SCHEMA_PATH = "PELVIBEX_SCHEMA_PATH";

    public static final String APP_NAME = "APP_NAME";

    public static final String PROFILE_RELATIVE_PATH = "PROFILE_RELATIVE_PATH";

    public static final String FMQ_DIR = "FMQ_DIR";

    public static final String FMQ_DB_PATH = "FMQ_DB_PATH";

    public static final String FMQ_CONFIG_PATH = "FMQ_CONFIG_PATH";

    public static final String FMQ_SCHEMA_PATH = "FMQ_SCHEMA_PATH";

    public static final String SERVER_NAME = "SERVER_NAME";

    public static final String PROFILE_NAME = "PROFILE_NAME";

    public static final String PROFILES_HOME = "PROFILES_HOME";

    /**
     * Unlike most keys here, these values differ from the constant names: "Product" and
     * "ProductMajorVersion".
     */
    public static final String PRODUCT_NAME = "Product";

    public static final String PRODUCT_MAJOR_VERSION = "ProductMajorVersion";

    public static final String ESB_USER_DIR = "ESB_USER_DIR";

    /**
     * FES_USER_DIR and FPS_USER_DIR also do not repeat their names; their values are
     * "EnterpriseServers" and "PeerServers".
     */
    public static final String FES_USER_DIR = "EnterpriseServers";

    public static final String FPS_USER_DIR = "PeerServers";

    public static final String PROFILE_PATH = "PROFILE_PATH";
}
