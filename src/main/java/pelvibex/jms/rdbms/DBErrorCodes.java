/*
 * Declares database error constants, mostly in pairs: an ERR_ constant holds a short error key and
 * an unprefixed constant of the same base name holds its readable message. Fields of an interface
 * are implicitly public, static and final, so classes can implement it to use the names
 * unqualified or reference them through the interface.
 */
package pelvibex.jms.rdbms;

public interface DBErrorCodes
{
    /**
     * Unlike the entries below, this key has no paired message constant.
     */
    String ERR_RDBMS = "RDBMS";
    String ERR_DATABASE_ERROR_OCCURED = "DATABASE_ERROR_OCCURED";
    String DATABASE_ERROR_OCCURED = "Database access error has occured.";

    String ERR_NO_FREE_AVAILABLE_CONNECTION = "NO_FREE_AVAILABLE_CONNECTION";
    String NO_FREE_AVAILABLE_CONNECTION = "No free available connection.";

    String ERR_DB_CONFIG_LOAD_FAILURE = "DB_CONFIG_LOAD_FAILURE";
    String DB_CONFIG_LOAD_FAILURE = "Error loading Database Configuration.";

    String ERR_DRIVER_CLASS_NOT_FOUND = "DRIVER_CLASS_NOT_FOUND";
    String DRIVER_CLASS_NOT_FOUND = "Unable to find driver class.";

    String ERR_DRIVER_CLASS_CAN_NOT_BE_INSTANTIATED = "DRIVER_CLASS_CAN_NOT_BE_INSTANTIATED";
    String DRIVER_CLASS_CAN_NOT_BE_INSTANTIATED = "Unable to instantiate driver class.";

    String ERR_DRIVER_CLASS_CAN_NOT_BE_ACCESSED = "DRIVER_CLASS_CAN_NOT_BE_ACCESSED";
    String DRIVER_CLASS_CAN_NOT_BE_ACCESSED = "Unable to access driver class.";

    String ERR_FAILED_TO_CONNECT_TO_DATABASE = "FAILED_TO_CONNECT_TO_DATABASE";
    String FAILED_TO_CONNECT_TO_DATABASE = "Failed to connect to database.";

    String ERR_DB_MANAGER_STARTUP_FAILURE = "DB_MANAGER_STARTUP_FAILURE";
    String DB_MANAGER_STARTUP_FAILURE = "Failed to startup DBManager.";

    String ERR_FAILED_TO_EXECUTE_QUERY = "FAILED_TO_EXECUTE_QUERY";
    /**
     * The message ends in a space, leaving room for further text to be appended after it.
     */
    String FAILED_TO_EXECUTE_QUERY = "Failed to execute the query ";

    String ERR_FAILED_TO_CREATE_DATABASE_TABLES = "FAILED_TO_CREATE_DATABASE_TABLES";
    String FAILED_TO_CREATE_DATABASE_TABLES = "Failed to create database tables.";

    String ERR_DB_MANAGER_NOT_STARTED = "DB_MANAGER_NOT_STARTED";
    String DB_MANAGER_NOT_STARTED = "DBManager not yet started.";

    String ERR_INVALID_CLASS_NAME_ERROR = "INVALID_CLASS_NAME_ERROR";
    String INVALID_CLASS_NAME_ERROR = "The Class name specified is invalid.";

    String ERR_NO_FREE_AVAILABLE_CONNECTION_WITHIN_TIMEOUT = "NO_FREE_AVAILABLE_CONNECTION_WITHIN_TIMEOUT";
    String NO_FREE_AVAILABLE_CONNECTION_WITHIN_TIMEOUT = "NO DB connection could be created with the db within the specified timeout";

    String ERR_INVALID_DATA_ERROR = "INVALID_DATA_ERROR";
    String INVALID_DATA_ERROR = "Validity check failed for the data";

    /**
     * The key's value is DB_RESOURCE_LOCKED rather than its constant's name, and its message sits
     * under DB_RESOURCE_LOCKED.
     */
    String ERR_DB_RESORCE_LOCKED_ERROR = "DB_RESOURCE_LOCKED";
    String DB_RESOURCE_LOCKED     = "Database resource is locked";

    String ERR_RECONNECT_FAILURE = "RECONNECT_FAILURE";
    String RECONNECT_FAILURE = "Unable to reconnect to RDBMS";

    String ERR_DB_DISCONNECTED = "DB_DISCONNECTED";
    String DB_DISCONNECTED= "Connection to Database lost, try again";

    String ERR_DB_CONNECTION_POOL_NOT_STARTED = "DB_CONNECTION_POOL_NOT_STARTED";
    /**
     * The two joined literals form a single constant string, so the line break does not change the
     * message.
     */
    String DB_CONNECTION_POOL_NOT_STARTED = "The DB Connection pool is not in " +
            "the started mode.";
}
