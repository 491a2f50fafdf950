/*
 * Holds the settings for a JDBC-backed ACL store: driver, URL, credentials, connection timeout and
 * reconnect timing, a statement file, a connection-lost message, an entry limit per ACL and
 * whether to initialize the database. Values start at the field defaults and are replaced through
 * the setters. The URL and password getters fill in defaults lazily and write them back into the
 * fields, so later reads return the same value.
 */
package pelvibex.jms.realm.acl.rdbms.config;

import pelvibex.jms.config.Config;

import java.io.File;

public class AclManagerConfig extends Config
{
    /**
     * System property that getUrl reads to find the database directory when no URL has been set.
     */
    public static final String FMQ_DB_PATH= "FMQ_DB_PATH";

    private String password = null;
    private String dbDriver = null;
    private String username = null;
    /**
     * Both intervals default to 10000; no unit is fixed here.
     */
    private int  connectionTimeoutInterval=10000;
    private int reconnectTimeInterval=10000;
    private boolean enableReconnect;
    private String statementFile;
    private String connectionLostErrorMessage="DB_CONNECTION_LOST";
    private String url = null;

    private int maxAcePerAcl  = 100;
    private boolean initializeDB=true;

    public int getMaxAcePerAcl()
    {
        return maxAcePerAcl;
    }

    public String getUrl()
    {
        String fmqDbPath=System.getProperty(FMQ_DB_PATH);
        // A null or blank URL is replaced by an embedded HSQLDB path under the directory named by
        // FMQ_DB_PATH. With that property set to /data and a separator of '/', the result is
        // jdbc:hsqldb:/data/RDBMS/SDB. The built value is stored, so later changes to the property
        // have no effect.
        if (url == null || url.trim().length() == 0)
        {
            url = "jdbc:hsqldb:"+fmqDbPath+ File.separator+"RDBMS"+
                    File.separator+"SDB";
        }
        return url;
    }

    public String getPassword()
    {
        // A null password is turned into an empty string and kept, so callers never get null here.
        if(password == null)
            password = "";
        return password;
    }

    public String getUsername()
    {
        return username;
    }

    public String getDBDriver()
    {
        return dbDriver;
    }

    public int getConnectionTimeoutInterval()
    {
        return connectionTimeoutInterval;
    }

    public int getReconnectTimeInterval()
    {
        return reconnectTimeInterval;
    }

    public boolean getEnableReconnect()
    {
        return enableReconnect;
    }

    public String getStatementFile()
    {
        return statementFile;
    }

    public String getConnectionLostErrorMessage()
    {
        return connectionLostErrorMessage;
    }

    public boolean getInitializeDB()
    {
       return initializeDB;
    }

    public void setMaxAcePerAcl(int maxAcePerAcl)
    {
        this.maxAcePerAcl = maxAcePerAcl;
    }

    public void setUrl(String url)
    {
        this. url = url;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setDBDriver(String dbDriver)
    {
        this.dbDriver = dbDriver;
    }

    public void setConnectionTimeoutInterval(int connectionTimeoutInterval)
    {
        this.connectionTimeoutInterval=connectionTimeoutInterval;
    }

    public void setReconnectTimeInterval(int reconnectTimeInterval)
    {
        this.reconnectTimeInterval=reconnectTimeInterval;
    }

    public void setEnableReconnect(boolean enableReconnect)
    {
        this.enableReconnect= enableReconnect;
    }

    public void setStatementFile(String statementFile)
    {
        this.statementFile= statementFile;
    }

     public void setConnectionLostErrorMessage(String connectionLostErrorMessage)
    {
        this.connectionLostErrorMessage= connectionLostErrorMessage;
    }
    public void setInitializeDB(boolean initializeDB)
    {
        
	this.initializeDB= initializeDB;
    }

}
