package pelvibex.jms.realm.principal.rdbms.config;

import pelvibex.jms.config.Config;

import java.io.File;

/**
 * Holds the JDBC settings for the RDBMS principal manager. getUrl and getPassword fill in a
 * default on the first read and store it, so later reads return the stored value.
 */
public class PrincipalManagerConfig extends Config
{
    /**
     * Name of the system property that holds the base directory of the default HSQLDB database.
     */
    public static final String FMQ_DB_PATH="FMQ_DB_PATH";
    private String url = null;
    private String username = null;
    private String password = null;
    private String dbDriver=null;
    private boolean initializeDB=true;
    private String connectionLostErrorMessage="DB_CONNECTION_LOST";
    /**
     * Both intervals default to 10000 when their setters are never called.
     */
    private int connectionTimeoutInterval=10000;
    private int reconnectTimeInterval=10000;
    /**
     * Left unset, so it defaults to false; reconnect stays off unless it is configured.
     */
    private boolean enableReconnect;
    private String statementFile;

    /**
     * returns the JDBC URL, defaulting to the HSQLDB database under FMQ_DB_PATH
     *
     * @return Returns the url.
     */
    public String getUrl()
    {
        // The property is read on every call but only used when no url has been set. If the
        // property is unset, the concatenation puts the text "null" in place of the directory.
        String dbpath=System.getProperty(FMQ_DB_PATH);
        // A blank or whitespace-only url is replaced as well as a null one. The default is stored,
        // so a later change to FMQ_DB_PATH has no effect. Example: with FMQ_DB_PATH=/data on Unix,
        // the url becomes jdbc:hsqldb:/data/RDBMS/SDB.
        if(url==null||url.trim().length()==0)
            url="jdbc:hsqldb:"+dbpath+File.separator+"RDBMS"+File.separator+"SDB";
        return url;
    }

    /**
     * returns JDBC password (Optional)
     *
     * @return Returns the password.
     */
    public String getPassword()
    {
        // A null password becomes "" and is stored, so this getter never returns null.
        if(password==null)
            password ="";
        return password;
    }


    /**
     * returns JDBC username
     *
     * @return Returns the username.
     */
    public String getUsername()
    {
        // May be null, because no default is applied here, unlike url and password.
        return username;
    }


    /**
     * @return the dbDriver
     */
    public String getDBDriver()
    {
        return dbDriver;
    }


    /**
     * @return the connectionTimeoutInterval
     */
    public int getConnectionTimeoutInterval()
    {
        return connectionTimeoutInterval;
    }


    /**
     * @return the reconnectTimeInterval
     */
    public int getReconnectTimeInterval()
    {
        return reconnectTimeInterval;
    }


    /**
     * @return the enableReconnect
     */
    public boolean getEnableReconnect()
    {
        return enableReconnect;
    }


    /**
     * @return the statementFile
     */
    public String getStatementFile()
    {
        return statementFile;
    }


    /**
     * @return Returns the connectionLostErrorMessage.
     */
    public String getConnectionLostErrorMessage()
    {
        return connectionLostErrorMessage;
    }


    /**
     * @return Returns the initializeDB.
     */
    public boolean getInitializeDB()
    {
        return initializeDB;
    }

    /**
     *
     * @param url the url to set
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * @param password The password to set.
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * @param username The username to set.
     */
    public void setUsername(String username)
    {
        this.username = username;
    }

    /**
     *
     * @param dbDriver Sets the DB Driver.
     */
    public void setDBDriver(String dbDriver)
    {
        this.dbDriver=dbDriver;
    }

    /**
     * @param connectionTimeoutInterval The connectionTimeoutInterval to set.
     */
    public void setConnectionTimeoutInterval(int connectionTimeoutInterval)
    {
        this.connectionTimeoutInterval=connectionTimeoutInterval;
    }

    /**
     * @param reconnectTimeInterval The reconnectTimeInterval to set.
     */
    public void setReconnectTimeInterval(int reconnectTimeInterval)
    {
        this.reconnectTimeInterval=reconnectTimeInterval;
    }

    /**
     * @param enableReconnect The enableReconnect to set.
     */
    public void setEnableReconnect(boolean enableReconnect)
    {
        this.enableReconnect=enableReconnect;
    }

    /**
     * @param statementFile The statementFile to set.
     */
    public void setStatementFile(String statementFile)
    {
        this.statementFile=statementFile;
    }
    /**
     * @param connectionLostErrorMessage The connectionLostErrorMessage to set.
     */
    public void setConnectionLostErrorMessage(String connectionLostErrorMessage)
    {
        this.connectionLostErrorMessage=connectionLostErrorMessage;
    }
    /**
     * @param initializeDB The initializeDB to set.
     */
    public void setInitializeDB(boolean initializeDB)
    {
        this.initializeDB=initializeDB;
    }

}
