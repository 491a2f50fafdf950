package pelvibex.jms.rdbms.pool;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.rdbms.DBErrorCodes;
import pelvibex.jms.rdbms.def.config.DBManagerConfig;
import pelvibex.jms.util.ConnectionHelper;
import pelvibex.jms.util.StringEncrypter;
import pelvibex.jms.util.queues.simple.SimpleQueue;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

/** Pool of JDBC connections to a relational database */
public class DBConnectionPool implements DBErrorCodes
{

	DBManagerConfig m_config;
	IPelvibexLoggerFactory logger = null;
	IPelvibexLogger rdbmsLogger;

	/**
	 * String to store database URL
	 */
	private String url;

	/**
	 * The queue of currently opened free connections
	 */

	private SimpleQueue freeConnections;

	/**
	 * The queue of currently opened busy connections
	 */

	private SimpleQueue busyConnections;

	/**
	 * Checked by getConnectionwithTimeout and putConnection. It is false until start succeeds and
	 * false again after stop.
	 */
	private boolean started = false;
	/**
	 * Constructs a DBConnectionPool.
	 *
	 */
	public DBConnectionPool()
	{
		busyConnections = new SimpleQueue();
		freeConnections = new SimpleQueue();
	}

	/**
	 * returns the free available connection
	 */
	public JDBCConnection getConnectionwithTimeout(long timeout)
		throws PelvibexException
	{

		if (!started)
		{
			throw new PelvibexException(
				DBConnectionPool.class,
				"DB_CONNECTION_POOL_NOT_STARTED",
				"DBConnectionPool.getConnectionwithTimeout.toBeFilled0");//NOI18N
		}

		JDBCConnection conn = null;
		boolean isTimeoutException = false;

		// A new connection is opened only when none is free and the busy count is below the
		// maximum. Otherwise the caller takes a free one or waits for one.
		if ((freeConnections.getSize() == 0)
			&& (busyConnections.getSize() < m_config.getMaxConnections()))
		{
			// open new connection
			rdbmsLogger.trace(
				DBConnectionPool.class,
				"trace.DBConnectionPool.getConnectionwithTimeout.toBeFilled1",//NOI18N
				new Integer(freeConnections.getSize()));

			// openBusyConnection already records the new connection in the busy queue.
			conn = openBusyConnection(0);
			rdbmsLogger.info(
				DBConnectionPool.class,
				"trace.DBConnectionPool.getConnectionwithTimeout.toBeFilled2");//NOI18N
		}
		else
		{
			rdbmsLogger.info(
				DBConnectionPool.class,
				"debug.DBConnectionPool.getConnectionwithTimeout.toBeFilled3");//NOI18N
			// -1 means no waiting: an empty free queue gives null at once.
			if (timeout == -1)
			{
				conn = (JDBCConnection) freeConnections.pop();

			}
			else
			{
				conn = (JDBCConnection) freeConnections.popWithWait(timeout);
			}
			if (conn != null)
			{
				busyConnections.push(conn);
			}
			else
			{
				isTimeoutException = true;
			}
			// Debug information
			rdbmsLogger.trace(
				DBConnectionPool.class,
				"trace.DBConnectionPool.getConnectionwithTimeout.toBeFilled4",//NOI18N
				new Integer(freeConnections.getSize()));

			rdbmsLogger.trace(
				DBConnectionPool.class,
				"trace.DBConnectionPool.getConnectionwithTimeout.toBeFilled5",//NOI18N
				new Integer(busyConnections.getSize()));

		}

		// A null after a real wait is reported as a timeout. A null with -1 is reported as no free
		// connection.
		if (conn != null)
		{
			return conn;
		}
		else if (isTimeoutException && timeout != -1)
		{
			throw new PelvibexException(
				DBConnectionPool.class,
				"NO_FREE_AVAILABLE_CONNECTION_WITHIN_TIMEOUT");
		}
		else
		{
			throw new PelvibexException(
				DBConnectionPool.class,
				"NO_FREE_AVAILABLE_CONNECTION");
		}
	}

	/**
	* returns the free available connection
	*/
	public JDBCConnection getConnection() throws PelvibexException
	{
		// Never waits. It fails at once when the pool is at its maximum and nothing is free.
		return getConnectionwithTimeout(-1);
	}

	/**
	 * returns number of free available connections
	 */
	public int getNumberOfFreeAvailableConnections()
	{
		return freeConnections.getSize();
	}

	/**
	* returns number of Busy connections
	*/
	public int getNumberOfBusyConnections()
	{
		return busyConnections.getSize();
	}

	/**
	 * @param logger the logger factory
	 */
	public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException
	{
		this.logger = logger;

		rdbmsLogger =
			logger.getLogger("Pelvibex.FMQ.Services.Rdbms");

	}

	public void configure(DBManagerConfig config)
	{
		m_config = config;
		url = m_config.getUrl();
	}

	public void start() throws PelvibexException
	{
		// Repeated starts are ignored. started is set only after initializePool succeeds, so a
		// failed start can be tried again.
		if (started)
			return;

		initializePool();
		started = true;

	}

	public void stop()
	{
		// Cleared before closing so that connections handed back afterwards are closed by
		// putConnection instead of requeued.
		started = false;
		clearConnections();
	}

	/**
	 * prints the current connection pool to String
	 */
	public String toString()
	{

		StringBuffer buffer = new StringBuffer();
		buffer.append("Busy connection pool: \n");//NOI18N
		buffer.append(busyConnections);
		buffer.append("\nFree connection pool: \n");//NOI18N
		buffer.append(freeConnections);
		return buffer.toString();
	}

	/**
	 * Returns a connection to the pool; closes it if the pool is stopped.
	 * @param c The connection
	 */
	void putConnection(JDBCConnection c)
	{
		if (!started)
		{
			c._close();
		}
		else
		{
			// Only connections tracked as busy go back to the free queue, and the notify wakes a
			// caller blocked in popWithWait. Connections not found there are left untouched.
			if (busyConnections.remove(c))
			{
				freeConnections.pushWithNotify(c);
				rdbmsLogger.info(
					DBConnectionPool.class,
					"debug.DBConnectionPool.putConnection.toBeFilled6");//NOI18N
			}
		}
	}

	private boolean initializePool() throws PelvibexException
	{
		try
		{
			// Get the JDBC Driver instance
			Driver driverInstance =
				(Driver) Class.forName(m_config.getJdbcDriver()).newInstance();

			// Register the JDBC Driver
			DriverManager.registerDriver(driverInstance);

			// Add the DEFAULT_CONNECTIONS to the pool.
			addDefaultConnections();

			return freeConnections.getSize()
				== m_config.getDefaultConnections();

		}
		catch (ClassNotFoundException e)
		{
			throw new PelvibexException(
				DBConnectionPool.class,
				"DRIVER_CLASS_NOT_FOUND",
				e);
		}
		catch (InstantiationException e)
		{
			throw new PelvibexException(
				DBConnectionPool.class,
				"DRIVER_CLASS_CAN_NOT_BE_INSTANTIATED",
				e);
		}
		catch (IllegalAccessException e)
		{
			throw new PelvibexException(
				DBConnectionPool.class,
				"DRIVER_CLASS_CAN_NOT_BE_ACCESSED",
				e);
		}
		catch (SQLException e)
		{
			throw new PelvibexException(
				DBConnectionPool.class,
				"DATABASE_ERROR_OCCURED",
				e);
		}
		catch (Exception e)
		{
			throw new PelvibexException(
				DBConnectionPool.class,
				"DB_CONFIG_LOAD_FAILURE",
				e);
		}
	}

	// Adds the default number of connections to the pool, capping the
	// configured limits by the driver's maximum.

	private void addDefaultConnections() throws PelvibexException
	{

		// Open the default number of connections.
		Connection newConnection = null;
		// The bound is reread on each pass, so lowering the default on the first pass shortens the
		// loop. For example, a default of 5 with a driver maximum of 3 opens 3 connections.
		for (int i = 0; i < m_config.getDefaultConnections(); i++)
		{
			newConnection = openConnection();
			if (i == 0)
			{
				try
				{
					// Under JDBC a value of 0 means no known limit, so only a positive value caps
					// the configured maximum and default. If the metadata call fails, the limits
					// stay as configured.
					int driverMaxConns =
						newConnection.getMetaData().getMaxConnections();
					if (driverMaxConns > 0)
					{
						if (m_config.getMaxConnections() > driverMaxConns)
						{
							m_config.setMaxConnections(driverMaxConns);
						}
						if (m_config.getDefaultConnections()
							> driverMaxConns)
						{
							m_config.setDefaultConnections(driverMaxConns);
						}
						rdbmsLogger.trace(
							DBConnectionPool.class,
							"info.DBConnectionPool.addDefaultConnections.toBeFilled7",//NOI18N
							new Integer(m_config.getMaxConnections()));
					}

				}
				catch (SQLException e1)
				{
					rdbmsLogger.debug(
						DBConnectionPool.class,
						"trace.DBConnectionPool.addDefaultConnections.toBeFilled8",//NOI18N
						e1);
				}
			}
			if (newConnection != null)
			{

				// Place the connection into the freeConnections queue
				freeConnections.pushWithNotify(newConnection);
			}
		} // end-for

	}

	/**
	 * Opens a new database connection and returns it
	 */
	private JDBCConnection openConnection() throws PelvibexException
	{

		// The stored password is decrypted on every open. A decryption failure surfaces as
		// DB_CONFIG_LOAD_FAILURE.
		try
		{
			// Obtain a connection
			Connection c =
				ConnectionHelper.openConnection(
					url,
					m_config.getUsername(),
					new StringEncrypter().decrypt(m_config.getPassword()),
					m_config.getConnectionTimeoutInterval());

			// A null from ConnectionHelper is reported as a connection failure. Connections leave
			// here with auto-commit off, so callers must commit or roll back themselves.
			if (c == null)
			{
				throw new PelvibexException(
					DBConnectionPool.class,
					"FAILED_TO_CONNECT_TO_DATABASE");
			}
			// Set autocommit to false by default
			c.setAutoCommit(false);
			rdbmsLogger.info(
				DBConnectionPool.class,
				"trace.DBConnectionPool.openConnection.toBeFilled9");//NOI18N

			JDBCConnection conn = new JDBCConnection(this, c);
			conn.setLogger(logger);
			
			return conn;
		}
		catch (SQLException e)
		{
			throw new PelvibexException(
				DBConnectionPool.class,
				"FAILED_TO_CONNECT_TO_DATABASE",
				e);
		}
		catch (Exception e)
		{
			throw new PelvibexException(
				DBConnectionPool.class,
				"DB_CONFIG_LOAD_FAILURE",
				e);
		}
	}

	/**
	 * opens one connection to the db and marks it busy.
	 */
	private JDBCConnection openBusyConnection(int num)
		throws PelvibexException
	{
		JDBCConnection conn = null;

		{
			conn = openConnection();

			// Place the connection into the busy queue
			busyConnections.push(conn);
		}

		return conn;
	}

	/**
	 * closes all the connections in the pool.
	 */
	private void clearConnections()
	{

		// Close all the free connections.
		closeConnections(freeConnections);

		// Close all the busy connections.
		closeConnections(busyConnections);
	}

	/**
	 * closes all the connections in the queue passed.
	 */
	private void closeConnections(SimpleQueue vec)
	{

		JDBCConnection con;
		// The elements and size are read once before closing. Each close failure is logged and the
		// remaining connections are still closed, then the queue is emptied.
		Object[] objs = vec.getAllElements();
		int vectorSize = vec.getSize();
		int i;
		for (i = 0; i < vectorSize; i++)
		{
			try
			{
				con = (JDBCConnection) objs[i];
				// Force a real physical disconnection
				con._close();
			}
			catch (Exception e)
			{
				rdbmsLogger.debug(
					DBConnectionPool.class,
					"trace.DBConnectionPool.clearConnections.toBeFilled10",//NOI18N
					objs[i],
					e);
			}


		}
		vec.clear();
	}

	private void loadConfiguration() throws PelvibexException
	{
		if (m_config.getMaxConnections() < 0)
		{
			rdbmsLogger.trace(
				DBConnectionPool.class,
				"info.DBConnectionPool.loadConfiguration.toBeFilled11",//NOI18N
				new Integer(m_config.getMaxConnections()));
		}

		if (m_config.getDefaultConnections() > m_config.getMaxConnections())
		{
			m_config.setDefaultConnections(m_config.getMaxConnections());
		}

		rdbmsLogger.info(
			DBConnectionPool.class,
			"info.DBConnectionPool.loadConfiguration.toBeFilled13",//NOI18N
			new Integer(m_config.getMaxConnections()));
		rdbmsLogger.info(
			DBConnectionPool.class,
			"info.DBConnectionPool.loadConfiguration.toBeFilled14",//NOI18N
			new Integer(m_config.getDefaultConnections()));
	}
}
