/*
 * Holds string constants for database settings, pairing property key names such as
 * MaxJDBCConnections with default values; every value, numeric ones included, is stored as text,
 * so callers must parse it before use.
 */
package pelvibex.jms.rdbms;

public class DBDefaultConfiguration
{
    public static final String  MAX_CACHED_PS = "MAX_CACHED_PS";
    public final static String MAX_DB_CONNECTIONS = "MaxJDBCConnections";
    public final static String DEFAULT_DB_CONNECTIONS = "DefaultJDBCConnections";
    public final static String JDBC_LOGIN_DEF = "sa";
    public final static String JDBC_PASSWORD_DEF = "";
    public final static String JDBC_PROPERTIES = "JDBCProperties";

    public final static String MAX_NO_OF_ROWS_FETCH = "MaxNoOfRowsFetch";
    public final static String CONNECTION_POOL_WAIT_TIME = "CONNECTION_POOL_WAIT_TIME";
    public final static String MAX_WAIT_TIME = "0";
    public final static String RECONNECT_TIMER = "30000";//30 seconds
    public final static String RDBMS_RECONNECT = "true";
    
    /**
     * Key under which a connectivity check query can be configured; the constant after it is the
     * query text to use when none is given.
     */
    public final static String DB_CONNECTIVITY_QUERY = "DB_CONNECTIVITY_QUERY";
    public final static String DB_CONNECTIVITY_QUERY_DEF = "select * from tab";
    
    private static String  maxPreparedStatements  = "320";
    private static String  connectionPoolSize = "200";
    private static String  minConnections = "1";
    private static String  driverClassName = "org.hsqldb.jdbcDriver";
    private static String  fetchSize = "200";
}
