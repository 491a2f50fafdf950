package pelvibex.jms.rdbms.def.config;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.config.Config;
import pelvibex.jms.util.StringEncrypter;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Settings for the DBManager and its connection pool. Each field keeps the default shown here
 * unless a setter or fromXML changes it.
 */
public class DBManagerConfig extends Config
{

	public static final String FMQ_DB_PATH = "FMQ_DB_PATH";
	public static final String FMQ_CONFIG_PATH = "FMQ_CONFIG_PATH";

	/**
	 * Maximum number of connections
	 */
	private int m_maxConnections = 200;

	/**
	 * Value for Default Connections to be open
	 */
	private int m_defaultConnections = 1;

	/**
	 * Maximum number of rows to fetch
	 */
	private int m_maxNoOfRowsFetch = 100;

	/**
	 * Connection timeout interval
	 */
	private int m_connectionTimeoutInterval = 10000;

	/**
	* Reconnect time interval
	*/
	private int m_reconnectTimeInterval = 10000;

	/**
	 * Wait time
	 */
	private int m_waitTime;

	/**
	 * Boolean to enableReconnect
	 */
	private boolean m_enableReconnect = true;

	/**
	 * String to store properties filename
	 */
	private String m_propertiesFilename = "jdbc_hsql.cfg";

	/**
	 * String to store database connectivity test query
	 */
	private String m_dbConnectivityQuery = "select * from tab";

	/**
	 * String to store database URL
	 */
	private String url = null;

	/**
	 * String to store database login name
	 */
	private String username = "sa";

	/**
	 * String to store database password
	 */
	private String password = "";

	/**
	 * String to store JDBC driver name
	 */
	private String jdbcDriver = "org.hsqldb.jdbcDriver";

	/**
	 * Defaults to false, which makes DBManagerServiceMBean refuse to create or start the service.
	 */
	private boolean enableRdbms;

	public String getUrl()
	{
		// A null or blank url is replaced by an HSQLDB path under the FMQ_DB_PATH system property.
		// That path is kept, so later changes to the property are not seen. For example, a
		// property of /data gives jdbc:hsqldb:/data/RDBMS/FMQ where the separator is a slash.
		String dbPath = System.getProperty(FMQ_DB_PATH);
		if (url == null || url.trim().length() == 0) {
			url =
				"jdbc:hsqldb:"
					+ dbPath
					+ File.separator
					+ "RDBMS"
					+ File.separator
					+ "FMQ";
		}
		return url;
	}

	/**
	 * @return password String
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * @return username String
	 */
	public String getUsername()
	{
		return username;
	}

	/**
	 * @return JDBC Driver name String
	 */
	public String getJdbcDriver()
	{
		return jdbcDriver;
	}

	public int getMaxConnections()
	{
		return m_maxConnections;
	}

	public int getDefaultConnections()
	{
		return m_defaultConnections;
	}

	public int getMaxNoOfRowsFetch()
	{
		return m_maxNoOfRowsFetch;
	}

	public int getConnectionTimeoutInterval()
	{
		return m_connectionTimeoutInterval;
	}

	public int getReconnectTimeInterval()
	{
		return m_reconnectTimeInterval;
	}

	public int getWaitTime()
	{
		return m_waitTime;
	}

	public boolean isEnableRdbms()
	{
		return enableRdbms;
	}

	/**
	 * @return if reconnect should be attempted
	 */
	public boolean getEnableReconnect()
	{
		return m_enableReconnect;
	}

	/**
	 * @return the properties filename
	 */
	public String getPropertiesFilename()
	{
		return m_propertiesFilename;
	}

	/**
	 * @return SQL Query for db connectivity test.
	 */
	public String getDbConnectivityQuery()
	{
		return m_dbConnectivityQuery;
	}


	public void setEnableRdbms(boolean enableRdbms)
	{
		this.enableRdbms = enableRdbms;
	}

	public void setUrl(String s)
	{
		// Null is ignored, so it cannot clear the url. An empty or blank string is replaced by the
		// default on the next getUrl.
		if (s != null)
		url = s;
	}

	/**
	 * Encrypts and sets the password for the configuration.
	 */
	public void setPassword(String password)
	{
		// Stores the encrypted form, which openConnection decrypts. If encryption throws, the
		// stack trace is printed and the previous password is kept.
		try {
			this.password = new StringEncrypter().encrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param username to set
	 */
	public void setUsername(String username)
	{
		this.username = username;
	}

	/**
	 * @param driverName to set
	 */
	public void setJdbcDriver(String driverName)
	{
		jdbcDriver = driverName;
	}

	public void setMaxConnections(int v)
	{
		m_maxConnections = v;
	}

	public void setDefaultConnections(int v)
	{
		m_defaultConnections = v;
	}

	public void setMaxNoOfRowsFetch(int v)
	{
		m_maxNoOfRowsFetch = v;
	}

	public void setConnectionTimeoutInterval(int v)
	{
		m_connectionTimeoutInterval = v;
	}

	public void setReconnectTimeInterval(int v)
	{
		m_reconnectTimeInterval = v;
	}

	public void setWaitTime(int v)
	{
		m_waitTime = v;
	}

	/**
	 * @param v true/false
	 */
	public void setEnableReconnect(boolean v)
	{
		m_enableReconnect = v;
	}

	/**
	 * @param v properties filename to set
	 */
	public void setPropertiesFilename(String v)
	{
		m_propertiesFilename = v;
	}

	/**
	 * @param v query to set
	 */
	public void setDbConnectivityQuery(String v)
	{
		m_dbConnectivityQuery = v;
	}
	public void fromXML(Element elem) throws PelvibexException {
		super.fromXML(elem);
		// Replaces whatever super.fromXML set with the attribute text unchanged, bypassing
		// setPassword. Because the pool decrypts the stored value, the attribute has to hold the
		// encrypted form.
		password = elem.getAttribute("Password");
	}

}
