package pelvibex.jms.rdbms.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.Configurable;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.rdbms.DBErrorCodes;
import pelvibex.jms.rdbms.IDBManager;
import pelvibex.jms.rdbms.ISQLQueries;
import pelvibex.jms.rdbms.ResultPacket;
import pelvibex.jms.rdbms.SQLQueryParameters;
import pelvibex.jms.rdbms.def.config.DBManagerConfig;
import pelvibex.jms.rdbms.pool.DBConnectionPool;
import pelvibex.jms.rdbms.pool.JDBCConnection;
import pelvibex.jms.rdbms.schema.PelvibexDatabase;
import pelvibex.jms.rm.def.ResourceManager;
import pelvibex.jms.rm.def.Resources;
import pelvibex.jms.util.ConnectionHelper;
import pelvibex.jms.util.Converter;
import pelvibex.jms.util.StringEncrypter;
import pelvibex.jms.util.timer.ITimerCallback;
import pelvibex.jms.util.timer.ITimerService;
import pelvibex.jms.util.timer.JMSTimer;
import pelvibex.jms.util.timer.TimerToken;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import oracle.jdbc.OracleResultSet;

/**
 * <b> DBManager</b> is the default implementation of the <b>IDBManager </b> interface. DBManager methods provide JDBC connections and execute
 * queries needed by the JMS Server. Queries are executed and finished with
 * the methods listed below
 * <ol>
 * <li>executeReadQuery
 * <li>executeUpdateQuery
 * <li>execureXAQuery
 * <li>commitAndClose
 * <li>rollbackAndClose
 * </ol>
 * After finishing the queries corresponding close/commitClose and rollbackClose
 * should be called.
 * <p>
 * DBManager also provides a timer callback which, if reconnect is enabled,
 * periodically tries to reconnect to the database.
 * 
 * <p>
 * It implements the following interfaces: <br>
 * <ol>
 * <li><b>IDBManager</b>
 * <li><b>ITimerCallback</b>
 * <li><b>Configurable</b>
 * <li><b>Lifecycle</b>
 * </ol>
 * 
 * DBManager relies on the caller to provide db connections to JDBCExceptions,
 * and it is not caching any Connections
 */

public class DBManager implements IDBManager, ITimerCallback, Configurable, Lifecycle, LifeCycleConstants, LifeCycleErrorCodes,
        DBErrorCodes{
	/**
	 * the resources
	 */
	private static final Resources resources = ResourceManager.getPackageResources(DBManager.class);

    /**
     * This field is static and therefore shared by every DBManager instance. Each startDatabase
     * replaces it.
     */
    private static PelvibexDatabase database;

    DBManagerConfig m_config;

    // the logger
    IPelvibexLoggerFactory logger = null;

    // Logger for DBManager
    IPelvibexLogger rdbmsLogger;

    // logger for DB reconnection aspects
    IPelvibexLogger rdbmsReconnectLogger;

    // the database URL
    private String url;

    // the DBConnectionPool
    private DBConnectionPool connectionPool;

    // Lifecycle state: -1 uninitialized, 6 created, 3 started, 0 stopped, 5 destroyed
    private int state = -1;

    // The Timer lifecycle
    private JMSTimer timer;

    // the Timer Token
    private TimerToken timerToken;

    // Timer callback registered?
    private boolean timerRegistered;

    /**
     * This must be set before a reconnect with reconnect enabled, because registerWithTimer asks
     * it for the timer.
     */
    private ITimerService timerService = null;

    private String jdbcDriver = null;
    private int queryTimeout; // in seconds
    
    /**
     * No argument constructor
     */
    public DBManager()
    {
        // The pool is created up front so setLogger and configure can forward to it before the
        // manager is created.
        connectionPool = new DBConnectionPool();
    }

    /**
     * Falls back on the default time to wait for getting a free connection
     * {@link #getJDBCConnectionwithTimeout(long)}
     * 
     * @return A free JDBCConnection
     * @exception PelvibexException
     *                thrown if DBManager is not started.
     */
    public Connection getJDBCConnection() throws PelvibexException
    {
        return getJDBCConnectionwithTimeout(m_config.getWaitTime());
    }

    /**
     * Gets a connection object from the connection pool.
     * 
     * It does not cache any connections and depends upon the callers for
     * performance
     * 
     * @param waitTime
     *            time to wait (in milliseconds) for a free available connection
     *            - if no connection is available - a negative number implies -
     *            infinite wait
     * @return A free JDBCConnection
     * @exception PelvibexException
     *                thrown if DBManager is not started.
     */
    public Connection getJDBCConnectionwithTimeout(long waitTime)
            throws PelvibexException {
        checkStarted();

        try {
            return connectionPool.getConnectionwithTimeout(waitTime);
        } catch (PelvibexException e) {
            // Only a connect failure triggers a reconnect. The original exception is rethrown in
            // every case, so the caller still sees the failure even when a reconnect has been
            // scheduled.
            if (e.getErrorCode().equals("FAILED_TO_CONNECT_TO_DATABASE"))
                reconnect();
            // should bubble up already handled exception to the caller
            throw e;
        }
    }

    /**
     * The numbewr of free available connections still left in the connecion
     * pool. May be 0 if the pool is exhausted
     */
    public int getNumberOfFreeConnections() throws PelvibexException {
        checkStarted();
        return connectionPool.getNumberOfFreeAvailableConnections();
    }

    /**
     * The numbewr of busy connections from the connecion pool. May be zero if
     * the pool is empty
     */
    public int getNumberOfBusyConnections() throws PelvibexException {
        checkStarted();
        return connectionPool.getNumberOfBusyConnections();
    }

    public boolean isEnabled() {
        // Returns false until configure has run.
        return (m_config != null && m_config.isEnableRdbms());
    }

    /**
     * Sets the timer registry into the DBManager. The current DBManager uses the
     * timer service to register the reconnection callback.
     */
    public void setTimerService(ITimerService timerService) {
        this.timerService = timerService;
    }

    /**
     * Sets the PelvibexLogger on DBManager and DBConnectionPool
     * 
     * @param logger
     *            The PelvibexLoggerFactory to create Loggers for the module
     */
    public void setLogger(IPelvibexLoggerFactory logger)
            throws PelvibexException {
        this.logger = logger;
        connectionPool.setLogger(logger);
        // The loggers come from this factory, and the same factory is passed to the pool.
        rdbmsLogger = logger.getLogger("Pelvibex.FMQ.Services.Rdbms");
        rdbmsReconnectLogger = logger.getLogger(
                "Pelvibex.FMQ.Services.RdbmsReconnect");
    }

    /**
     * Configures the DBManager module with the Configuration information passed
     * to it.
     * 
     * @param config
     *            the config object containing the configuration information
     */
    public void configure(IConfig config) throws PelvibexException {
        // setLogger must be called before configure, and configure before create, because create
        // uses both m_config and rdbmsLogger.
        checkServiced();
        if (config == null || !(config instanceof DBManagerConfig))
            throw new PelvibexException(DBManager.class, "INVALID_CONFIG" ,
                    "Invalid_Configuration" ,config);

        m_config = (DBManagerConfig) config;
        connectionPool.configure(m_config);
        // The interval is halved and turned into seconds for the connectivity query timeout. For
        // example, 60000 / 2000 = 30. Integer division gives 0 for intervals under 2000, and JDBC
        // treats a query timeout of 0 as no limit.
        queryTimeout = m_config.getReconnectTimeInterval() / 2000;
        url = m_config.getUrl();

    }

    /**
     * Called by the Pelvibex Lifecycle. It creates the database tables (if they
     * do not exist).
     * 
     * @throws PelvibexException
     *             thrown to indicate that creation of the component failed
     */
    public synchronized void create() throws PelvibexException {
        // create is a no-op when already created. It is allowed only from uninitialized (-1) or
        // destroyed (5), so a destroyed manager can be created again.
        if (state == 6) return;
        if (state != -1 && state != 5)
            throw new PelvibexException(DBManager.class, "NOT_CREATABLE" );

        rdbmsLogger.trace(DBManager.class,"info.DBManager.start.toBeFilled1" ,
                new Integer(m_config.getWaitTime()));
        startDatabase();
        state = 6;
    }

    /**
     * Called by the Pelvibex Lifecycle. Does nothing. Everything is already up
     * Only sets the state to started.
     */
    public synchronized void start() throws PelvibexException {
        if (state == 3) return;
        // start is allowed from created (6) or stopped (0). It only changes state; the pool is
        // already running after create.
        if (state != 6 && state != 0)
            throw new PelvibexException(DBManager.class, "NOT_STARTABLE" );

        state = 3;
    }

    /**
     * Called by the Pelvibex Lifecycle. Only sets the state to stopped.
     */
    public synchronized void stop() throws PelvibexException {
        if (state == 0) return;
        // stop leaves the pool running. Only destroy stops it.
        if (state != 3)
            throw new PelvibexException(DBManager.class, "NOT_STOPPABLE" );

        state = 0;
    }
    
    /**
     * Stops the connection pool and unregisters from the timer.
     * The synchronized method on lifecycle methods is to ensure consistent behavior even
     * in the presence of multiple threads invoking the same method concurrently.
     */
    public synchronized void destroy()
    {
        // destroy runs from any state except destroyed, including before create.
        if (state == 5) return;

        stopConnectionPool();
        if (timerRegistered)
            unregisterTimer();
        state = 5;
    }

    public void checkServiced() throws PelvibexException {
        if (logger == null)
            throw new PelvibexException(DBManager.class, "NOT_SERVICED" , 
                    "Dependencies_Not_Resolved");
    }

    public void checkStarted() throws PelvibexException {
        if (state != 3)
        {
            throw new PelvibexException(DBManager.class, "NOT_STARTED", "DB_MANAGER_NOT_STARTED");
        }
    }

    // ------------------------------------------------------------------------------------------------------
    // Query Execution Calls
    // -------------------------------------------------------------------------------------------------------
    /**
     * Executes an Update Query: binds the parameters to the
     * <b>PreparedStatement </b> and calls <b>executeUpdate </b>
     * 
     * @param queryIndex
     *            the index of the query in the SQLQuery table
     * @param queryParameters
     *            list of parameters <b>Vector </b> of <b>SQLQueryParameters </b>
     * @param c
     *            the Connection to be used to execute the query
     * @return the result from executeUpdate
     * @exception PelvibexException
     *                wraps an underlying <b>Exception </b> in case of an error
     */
    public int executeUpdateQuery(int queryIndex, Vector queryParameters, Connection c)
            throws PelvibexException
    {
        checkStarted();
        if(c == null)
            throw new PelvibexException(DBManager.class, "FAILED_TO_EXECUTE_QUERY" , 
                    "DBManager.executeUpdateQuery.toBeFilled2" , ISQLQueries.m_queries[queryIndex-1]);

        int returnValue = 0;
        PreparedStatement preparedStatement = null;

        try {
            // queryIndex is 1-based. c must be a connection obtained from this pool, because it is
            // cast to JDBCConnection.
            preparedStatement = ((JDBCConnection) c).prepareStatement(
                    queryIndex - 1);
            bindParameters(preparedStatement, queryParameters);
            returnValue = preparedStatement.executeUpdate();
        } catch (SQLException e) {

            if (shouldReconnect(e, c))
                reconnect();

            throw new PelvibexException(DBManager.class, "FAILED_TO_EXECUTE_QUERY" , 
                    "DBManager.executeUpdateQuery.toBeFilled3" ,
                    ISQLQueries.m_queries[queryIndex-1], e);
        } finally {
            // The statement is closed whether the update succeeds or fails; the connection and its
            // transaction stay with the caller.
            closeStatement(preparedStatement);
        }
        return returnValue;
    }

    /**
     * Same as {@link  #executeUpdateQuery(int, java.util.Vector, Connection)}
     *  with a freshly allocated connection, and it closses the connection before returning
     *  
     * @param queryIndex
     * @param queryParameters
     * @return
     * @throws PelvibexException
     */
    public int executeUpdateQuery(int queryIndex, Vector queryParameters)
            throws PelvibexException
    {
        checkStarted();
        int returnValue = 0;
        // This waits without limit (-1) for a free connection. The update is committed here, and
        // the connection is closed even if the commit throws.
        JDBCConnection c = connectionPool.getConnectionwithTimeout(-1);
        try {
            returnValue = executeUpdateQuery(queryIndex, queryParameters, c);
            commit(c);
        } finally {
            close(c);
        }
        return returnValue;
    }

    /**
     * Same as executeUpdateQuery, except that with the Oracle driver a BLOB
     * parameter of 1024 bytes or more is written through the BLOB stream
     * after the row has been updated
     */
    public int executeUpdateQueryWithBlob(int updateIndex, int readIndex,
            Vector updateParams, Vector readParams) throws PelvibexException
    {
        // A null jdbcDriver is treated like Oracle. jdbcDriver is set only at the end of
        // startDatabase, so any non-Oracle driver name skips straight to a plain update.
        if (jdbcDriver != null
                && !jdbcDriver.equalsIgnoreCase("oracle.jdbc.driver.OracleDriver"))
        return executeUpdateQuery(updateIndex, updateParams);

        SQLQueryParameters blobParam = null;

        // Only the first parameter of type 7 (bytes, as bound in bindParameters) is considered for
        // streaming.
        for (int i = 0; i < updateParams.size(); i++) {
            SQLQueryParameters p = ((SQLQueryParameters) updateParams.get(i));
            if (p.getType() == 7) {
                blobParam = p;
                break;
            }
        }

        if (blobParam == null) return executeUpdateQuery(updateIndex, updateParams);

        byte[] finalBlob = blobParam.getValueAsBytes();

        if (finalBlob.length < 1024)
            return executeUpdateQuery(updateIndex, updateParams);

        // Above the 1024-byte threshold, the update first writes a one-byte placeholder so the row
        // holds a BLOB value. The read query below then fetches that BLOB and streams the real
        // bytes into it.
        byte[] tmp = new byte[1];
        tmp[0] = 1; // placeholder, the real bytes are streamed into the BLOB below
        blobParam.setValueAsBytes(tmp);

        // This call gets its own connection and commits before the BLOB is written. The
        // placeholder row is therefore visible to the separate read connection, and the final
        // bytes are committed there on a second transaction.
        int i = executeUpdateQuery(updateIndex, updateParams);

        // Exactly one row must have been updated. Zero rows, or more than one, aborts before any
        // bytes are streamed.
        if (i != 1) {
            throw new PelvibexException(DBManager.class, "FAILED_TO_EXECUTE_QUERY",
                    "DBManager.executeUpdateQueryWithBlob.err");
        }

        Connection readConnection = getJDBCConnectionwithTimeout(-1);
        ResultPacket res = null;

        try {
            res = executeReadQuery(readIndex, readParams, readConnection);
            ResultSet results = res.m_resultSet;
            if (!results.next()) {
                throw new PelvibexException(DBManager.class, "FAILED_TO_EXECUTE_QUERY",
                        "DBManager.executeUpdateQueryWithBlob.err2");
            } else {
                // The read query must return the BLOB column first, because only column 1 is
                // written. The result set is cast to OracleResultSet, so this path only works with
                // the Oracle driver.
                OutputStream os = ((OracleResultSet) results).getBLOB(1).getBinaryOutputStream();
                os.write(finalBlob, 0, finalBlob.length);
                os.close();

                if (results.next()) {
                    System.out.println(
                        "****** Warning found two messages with the same id");
                }
                results.close();
                commit(readConnection);
            }
        } catch (IOException ioe) {
            throw new PelvibexException(DBManager.class, "FAILED_TO_EXECUTE_QUERY"
                    , "DBManager.executeUpdateQueryWithBlob.err3" ,ioe);
        } catch (SQLException se) {
            throw new PelvibexException(DBManager.class, "FAILED_TO_EXECUTE_QUERY"
                    , "DBManager.executeUpdateQueryWithBlob.err3" ,se);
        } finally {
            close(res);
            close(readConnection);
        }
        // On the streamed path the result is always -1 rather than the update count. Callers that
        // check the return value must accept either 1 or -1.
        return -1;
    }

    /**
     * Executes an XA Query: binds the parameters to the
     * <b>PreparedStatement </b> and calls <b>executeUpdate </b>
     * 
     * @param queryIndex
     *            the index of the query in the SQLQuery table
     * @param queryParameters
     *            list of parameters <b>Vector </b> of <b>SQLQueryParameters </b>
     * @param c
     *            the Connection to be used to execute the query
     * @return the result from executeUpdate
     * @exception PelvibexException
     *                wraps an underlying <b>Exception </b> in case of an error
     */
    public int executeXAQuery(int queryIndex, Vector queryParameters, Connection c)
            throws PelvibexException
    {
        // Same as executeUpdateQuery, but nothing is committed: the caller owns the transaction
        // and must finish it on c.
        checkStarted();
        if(c == null)
            throw new PelvibexException(DBManager.class, "FAILED_TO_EXECUTE_QUERY" , 
                    "DBManager.executeXAQuery.toBeFilled4", ISQLQueries.m_queries[queryIndex-1]);

        int returnValue = 0;
        PreparedStatement preparedStatement = null;

        try {
            preparedStatement = ((JDBCConnection) c).prepareStatement(queryIndex - 1);

            bindParameters(preparedStatement, queryParameters);
            returnValue = preparedStatement.executeUpdate();
        } catch (SQLException e) {

            if (shouldReconnect(e, c))
                reconnect();

            throw new PelvibexException(DBManager.class, "FAILED_TO_EXECUTE_QUERY" , 
                    "DBManager.executeXAQuery.toBeFilled5",ISQLQueries.m_queries[queryIndex-1], e);
        } finally {
            closeStatement(preparedStatement);
        }
        return returnValue;
    }

    /**
     * Executes a Read Query: binds the parameters to the
     * <b>PreparedStatement </b> and calls <b>executeQuery </b>
     * 
     * @param queryIndex
     *            the index of the query in the SQLQuery table
     * @param queryParameters
     *            list of parameters <b>Vector </b> of <b>SQLQueryParameters </b>
     * @param c
     *            the Connection that will be used to execute the query
     * @return the <b>ResultPacket </b> that wraps results of the query
     * @exception PelvibexException
     *                wraps an underlying <b>Exception </b> in case of an error
     */
    public ResultPacket executeReadQuery(int queryIndex, Vector queryParameters, Connection c)
            throws PelvibexException
    {
        checkStarted();
        if(c == null)
            throw new PelvibexException(DBManager.class, "FAILED_TO_EXECUTE_QUERY" , 
                    "DBManager.executeReadQuery.toBeFilled6" , ISQLQueries.m_queries[queryIndex-1]);

        // On success, the statement and result set stay open inside the packet. The caller must
        // release them with close(ResultPacket).
        ResultPacket resultPacket = new ResultPacket();

        try {
            PreparedStatement preparedStatement = ((JDBCConnection) c)
                    . prepareStatement(queryIndex - 1);
            resultPacket.m_preparedStatement = preparedStatement;

            bindParameters(resultPacket.m_preparedStatement, queryParameters);
            resultPacket.m_resultSet = resultPacket.m_preparedStatement.executeQuery();
        } catch (SQLException e) {

            if (shouldReconnect(e, c))
                reconnect();

            throw new PelvibexException(DBManager.class, "FAILED_TO_EXECUTE_QUERY" , 
                    "DBManager.executeReadQuery.toBeFilled7",ISQLQueries.m_queries[queryIndex-1], e);

        }

        return resultPacket;
    }

    /**
     * Rolls back the currently open transaction on a Connection, and closes the
     * connection
     * 
     * @exception PelvibexException
     *
     * @throws PelvibexException if an attempt to rollback the transaction fails
     * or the connection object is no longer valid
     */
    public void rollbackAndClose(Connection connection) throws PelvibexException
    {
        if (connection == null)
            return;

        // The connection is closed even when the rollback fails. The rollback error is thrown only
        // after the close; a close error is only logged.
        PelvibexException exception = null;
        try {
            connection.rollback();
        } catch (SQLException e) {
            exception = toPelvibexException(e);
        }

        // Invalidate Connection
        try {
            connection.close();
        } catch (SQLException e) {
            rdbmsLogger.warn(DBManager.class, "error.DBManager.rollbackAndClose." +
                    "toBeFilled8" , e.getMessage());
            rdbmsLogger.debug(e);

            if (shouldReconnect(e, connection))
                reconnect();
        }

        if (exception != null) {
            throw exception;
        }
    }

    public void rollback(Connection connection) throws PelvibexException
    {
        if (connection == null)
            return;

        try {
            connection.rollback();
        } catch (SQLException e) {
            // When the failure calls for a reconnect, the reconnect is started and the method
            // returns normally, with no exception.
            if (!shouldReconnect(e, connection))
                throw toPelvibexException(e);
            reconnect();
        }
    }

    /**
     * Commits and closes the connection to the RDBMS
     * 
     * @param connection
     *            the Connecion object to close
     * @throws PelvibexException
     *             wraps any JDBCException encountered while closing the
     *             connection. It is also thrown if the connection is not valid.
     */
    public void commitAndClose(Connection connection) throws PelvibexException
    {
        if (connection == null) return;

        // The commit error is kept and thrown after the close, so the connection is closed either
        // way.
        PelvibexException exception = null;

        // Commit and Close
        try {
            connection.commit();
        } catch (SQLException e) {
            exception = toPelvibexException(e);
        }

        // Invalidate Connection
        try {
            connection.close();
        } catch (SQLException e) {
            rdbmsLogger.warn(DBManager.class, "error.DBManager.commitAndClose." +
                    "toBeFilled9" , e.getMessage());
            rdbmsLogger.debug(e);

            if (shouldReconnect(e, null))
                reconnect();

        }

        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Commits the connection, if possible
     * 
     * @param connection
     *            the connection object to commit
     */
    public void commit(Connection connection) throws PelvibexException {
        if (connection == null)
            return;

        try {
            connection.commit();
        } catch (SQLException e) {
            if (shouldReconnect(e, connection))
                reconnect();
            // The exception is thrown even after a reconnect has been started.
            throw toPelvibexException(e);
        }
    }

    /**
     * Closes the specified JDBC Connection
     * 
     * @param connection
     *            the connection
     */
    public void close(Connection connection) {
        if (connection == null)
            return;

        try {
            connection.close();
        } catch (SQLException e) {
            rdbmsLogger.warn(DBManager.class, "error.DBManager.close.toBeFilled10"
                    , e.getMessage());
            rdbmsLogger.debug(e);

            // Close must not throw, so reconnect failures are ignored here too.
            try {
                if (shouldReconnect(e, null))
                    reconnect();
            } catch (Exception ex) {
                // we are anyway closing the connection - no big deal
            }
        }
    }

    /**
     * Closes the ResultPacket objects This results in a dependent closure of the
     * ResultSet and PreparedStatemen
     * 
     * @param resultPacket
     *            the ResultPacket object to close
     */
    public void close(ResultPacket resultPacket) {
        if (resultPacket == null)
            return;

        try {
            if (resultPacket.m_resultSet != null)
                resultPacket.m_resultSet.close();
        } catch (SQLException e) {
            try {
                if (shouldReconnect(e, null))
                    reconnect();
            } catch (Exception ex) {
                // we are anyway closing the connection - no big deal
            }
        }
        // The statement is closed even if closing the result set failed.
        closeStatement(resultPacket.m_preparedStatement);
    }

   

    /**
     * Stops the pool and, if reconnect is enabled, schedules _onTimer. The lifecycle state is not
     * changed, so the manager still reports started while the pool is down. Any failure here is
     * wrapped as RECONNECT_FAILURE.
     */
    public void reconnect() throws PelvibexException {
        try {
            // stop the connection pool
            stopConnectionPool();

            rdbmsLogger.info(DBManager.class, "info.DBManager.reconnect.toBeFilled11" );
            // if reconnect is enabled then register the timertask
            if (m_config.getEnableReconnect()) {
                rdbmsLogger.info(DBManager.class,"info.DBManager.reconnect.toBeFilled12" );
                registerWithTimer();
                rdbmsLogger.info(DBManager.class,"info.DBManager.reconnect.toBeFilled13" );
            }
        } catch (Exception e) {
            rdbmsLogger.error(DBManager.class, "error.DBManager.reconnect.toBeFilled14" , e.getMessage());
            rdbmsLogger.debug(e);
            throw new PelvibexException(DBManager.class, "RECONNECT_FAILURE" ,
                    "DBManager.reconnect.toBeFilled15" , e);
        }
    }

    /*
     * This is the timer callback executed when a thread periodically wakes up to
     * restore the connection to the Database if required
     */
    public long _onTimer() {

        rdbmsLogger.info(DBManager.class, "info.DBManager._onTimer.toBeFilled24"
                );
        //this may happen if _onTimer was invoked right after
        //the timerToken was canceled
        if (timerToken == null)
            return -1;

        // This return value tells the timer what to do next. -1 ends the callback after a
        // successful check, and also when the restart fails: that failure is only logged at debug
        // level and no further retry is scheduled. Returning the interval runs this callback again
        // later.
        if (checkConnectivity()) {
            try {
                rdbmsReconnectLogger.info(DBManager.class,
                        "Starting DBManager");
                startDatabase();
            } catch (PelvibexException e) {
                rdbmsReconnectLogger.debug(e);
            }

            // timerToken is kept here, but timerRegistered is cleared. destroy therefore skips
            // unregisterTimer, and a later reconnect can register a new timer.
            timerRegistered = false;
            return -1;
        } else {
            rdbmsReconnectLogger.info(DBManager.class,
                    "DBManager registers with the Timer again");
            return m_config.getReconnectTimeInterval();
        }
    }

    // -------------------------------------------------------------------------------------------------------
    // Private Methods
    // -------------------------------------------------------------------------------------------------------

    /**
     * Binds an Update Query Binds<Variable,Value> pairs to the <b>PreparedStatement
     * </b>. queryParameters can be null if the query has no parameters
     * 
     * @param preparedStatement
     *            the PreparedStatement object to execute call the value on
     * @param queryParameters
     *            the map
     */
    private void bindParameters(PreparedStatement preparedStatement, Vector queryParameters)
            throws SQLException
    {
        if (queryParameters == null)
            return;
        // Placeholders are numbered from 1 in the order of the Vector, which must match the
        // statement's placeholder order. A type code other than 2, 3, 6, 7 or 8 is skipped,
        // leaving that placeholder unbound.
        for (int i = 0; i < queryParameters.size(); i++) {
            SQLQueryParameters parameters = (SQLQueryParameters) queryParameters.get(i);

            // parameter type codes of SQLQueryParameters
            switch (parameters.getType())
            {
                case 3:
                    preparedStatement.setLong(i + 1, parameters.getValueAsLong());
                    break;
                case 2:
                    preparedStatement.setInt(i + 1, parameters.getValueAsInt());
                    break;
                case 7:
                    preparedStatement.setBytes(i + 1, parameters.getValueAsBytes());
                    break;
                case 6:
                    preparedStatement.setString(i + 1, parameters.getValueAsString());
                    break;
                case 8:
                    preparedStatement.setTimestamp(i + 1, parameters.getValueAsTime());
                    break;
            }
        }
    }

    /**
     * Starts the <b>DBConnectionPool </b> and iniitializes the database
     * 
     * @exception PelvibexException
     */
    private void startDatabase() throws PelvibexException
    {
        
        // The pool is started first because createTables needs a pooled connection. An
        // SQLException here may schedule a reconnect and then still fails startup. A
        // PelvibexException from createTables propagates without a reconnect.
        try {
        	        	
            // we first START the connectionPool 
            // so that we can get a DB connection
            connectionPool.start();

            // the properties for the database
            String propertiesLocation =
                    m_config.getPropertiesFilename();
            // If FMQ_CONFIG_PATH is not set, string concatenation puts the text "null" at the
            // start of the path.
            String propertiesLocationPath = System.getProperty(
                    "FMQ_CONFIG_PATH") + File.separator + propertiesLocation;

            // A JDBC Connection
            JDBCConnection connection = connectionPool.getConnectionwithTimeout(-1);

            //we now initialize the database - if it is not already made ready
            createTables(connection, propertiesLocationPath);

            connection.close();

            // jdbcDriver is recorded only after the tables are in place.
            jdbcDriver = m_config.getJdbcDriver();
        } catch (SQLException e) {
            if (shouldReconnect(e, null)) {
                reconnect();
            }
            throw new PelvibexException(DBManager.class, "DB_MANAGER_STARTUP_FAILURE" , e);
        }
    }

    /**
     * Close a SQL Statement without throwing Exceptions
     * 
     * @param statement
     *            the Statement to close
     */
    private void closeStatement(PreparedStatement statement) {
        try {
            if (statement == null)
                return;
            statement.close();
        } catch (SQLException e) {
            try {
                if (shouldReconnect(e, null))
                    reconnect();
            } catch (Exception ex) {
                // we are anyway closing the connection - no big deal
            }
        }

    }

    /**
     * Register the timer callback
     * 
     * @exception PelvibexException
     */
    private void registerWithTimer() throws PelvibexException {
        // The guard stops repeated reconnect calls from registering several callbacks. If no token
        // is returned, the flag stays false so a later reconnect tries again.
        if (!timerRegistered) {
            rdbmsReconnectLogger.info(DBManager.class,"trace.DBManager." +
                    "registerWithTimer.toBeFilled16" );
            timer = timerService.getTimer();
            timerToken = timer._registerTimer(m_config.getReconnectTimeInterval(), this);
            if (timer == null || timerToken == null)
                return;

            timerRegistered = true;
        }
    }

    /**
     * Unregister from the timer
     */
    private void unregisterTimer() {
        // This throws if the timer was never registered, so destroy checks timerRegistered before
        // calling it.
        if (!timerRegistered)
            throw new IllegalStateException(
                    "Can't unregister the timer, as it has never " +
                            "been registered" );

        if (timerToken != null) {
            this.timer._cancelTimer(timerToken);
            timerToken = null;
            timerRegistered = false;
        }
    }

    private void stopConnectionPool() {
        connectionPool.stop();
    }

    private void createTables(JDBCConnection connection, String propertiesLocationPath)
            throws PelvibexException
    {
        try
        {
            database = new PelvibexDatabase(connection, propertiesLocationPath, logger);
            Vector vCol = new Vector(10);
            String tmp;
            String varCharText = database.makeType(Types.VARCHAR, 24);
            String intText = database.makeType(Types.INTEGER);
            String timestampText = database.makeType(Types.TIMESTAMP);
            String binaryText = database.makeType(Types.LONGVARBINARY);
            String charText = database.makeType(Types.BIT);
            String fionaraVarCharText = database.makeType(Types.VARBINARY, 136);
            String dummy = database.makeType(Types.VARCHAR, 12);
            dummy = database.makeType(Types.VARCHAR, 24);
            dummy = database.makeType(Types.VARCHAR, 64);
            dummy = database.makeType(Types.VARCHAR, 128);
            dummy = database.makeType(Types.VARCHAR, 256);
            String varCharMaxText1 = database.makeType(Types.VARCHAR, 512);
            dummy = database.makeType(Types.VARCHAR, 1024);
            String longText = database.makeType(Types.BIGINT);
            String clobText = database.dbName;

            //hack for MySQL
            if (clobText.toLowerCase().indexOf("mysql") != -1) {
                fionaraVarCharText = "VARCHAR(136) BINARY";
                dummy = "TEXT";
                varCharMaxText1 = "TEXT";
                tmp = "TEXT";
            }

            // hack for Derby
            if (clobText.toLowerCase().indexOf("derby") != -1) {
                fionaraVarCharText = "VARCHAR(136)";
                binaryText = "BLOB";
                charText = "CHAR";
                // sample non-reserved column name table
                vCol.addElement(database.makeColumnDef("TrxID", intText,
                        "not null primary key"));
                vCol.addElement(database.makeColumnDef("PelvibexXID",
                        fionaraVarCharText, "not null"));
                vCol.addElement(database.makeColumnDef("Status", intText));
                vCol.addElement(database.makeColumnDef("ReadOnly", intText));

                database.createTable("DUMMY", vCol);
                database.dropTable("DUMMY");
                vCol.removeAllElements();

            }

            // Tables are created only when missing; existing tables are left as they are. The seed
            // row for LU_TRANSACTIONS is inserted only together with a newly created table.
            if(!database.existsTable("LU_TRANSACTIONS"))
            {
                vCol.addElement(database.makeColumnDef("TrxID", intText,
                        "not null primary key"));
                vCol.addElement(database.makeColumnDef("PelvibexXID",
                        fionaraVarCharText, "not null"));
                vCol.addElement(database.makeColumnDef("Status", intText));
                vCol.addElement(database.makeColumnDef("ReadOnly", intText));
                database.createTable("LU_TRANSACTIONS", vCol);
                vCol.removeAllElements();
                insertDummyEntry(connection); 
            }

            if(!database.existsTable("LU_QUEUES"))
            {
               vCol.addElement(database.makeColumnDef("Queue_ID", intText,
                       "not null primary key"));
               vCol.addElement(database.makeColumnDef("QueueName",
                       varCharMaxText1, "not null"));
               vCol.addElement(database.makeColumnDef("IsTemporary", charText));
               database.createTable("LU_QUEUES", vCol);
               vCol.removeAllElements();
            }
            

            if (!database.existsTable("LU_QMESSAGES"))
            {
                vCol.addElement(database.makeColumnDef("Message_Id", intText,
                        "not null"));
                vCol.addElement(database.makeColumnDef("Queue_ID", intText,
                        "not null"));
                vCol.addElement(database.makeColumnDef("Priority", intText));
                vCol.addElement(database.makeColumnDef("Status", charText));
                vCol.addElement(database.makeColumnDef("TrxID", intText));
                vCol.addElement(database.makeColumnDef("Message", binaryText));
                // The extra table info adds a composite primary key. It is cleared afterwards so
                // it does not carry over into the next createTable.
                database.setExtraTableInfo(", primary key (Message_Id,Queue_ID)");
                database.createTable("LU_QMESSAGES", vCol);
                database.clearExtraTableInfo();
                vCol.removeAllElements();
            }
            if (!database.existsTable("LU_TOPICS")) {
                // Add columns to the table
                vCol.addElement(database.makeColumnDef("TOPIC_ID",
                        intText, "NOT NULL PRIMARY KEY"));

                vCol.addElement(database.makeColumnDef("TOPIC_NAME_TXT",
                        varCharMaxText1, "NOT NULL"));

                database.createTable("LU_TOPICS", vCol);
                vCol.removeAllElements();
            }

            if (!database.existsTable("LU_TOPIC_MESSAGES")) {
                // Add columns to the table
                vCol.addElement(database.makeColumnDef(
                        "MESSAGE_ID", intText, "NOT NULL"));

                vCol.addElement(database.makeColumnDef(
                        "TOPIC_ID", intText, "NOT NULL "));

                vCol.addElement(database.makeColumnDef(
                        "STATUS_TXT", charText));

                vCol.addElement(database.makeColumnDef(
                        "MESSAGE_BODY", binaryText));

                // Specify the primary key with this table & add table
                database.setExtraTableInfo(", PRIMARY KEY (MESSAGE_ID,TOPIC_ID)");

                database.createTable("LU_TOPIC_MESSAGES", vCol);
                database.clearExtraTableInfo();
                vCol.removeAllElements();
            }

            if (!database.existsTable("LU_DSUB_INFO")) {
                // Add columns to the table
                vCol.addElement(database.makeColumnDef(
                        "DSUB_ID", intText, "NOT NULL"));
                vCol.addElement(database.makeColumnDef(
                        "TOPIC_ID", intText, "NOT NULL"));
                vCol.addElement(database.makeColumnDef(
                        "CLIENT_SUBSCRIBER_ID_TXT", varCharMaxText1, "NOT NULL"));
                vCol.addElement(database.makeColumnDef(
                        "TRXID", intText, "NOT NULL"));
                vCol.addElement(database.makeColumnDef(
                        "MESSAGE_SELECTOR_TXT", varCharMaxText1));
                vCol.addElement(database.makeColumnDef(
                        "PURGE_ID", intText));
                vCol.addElement(database.makeColumnDef(
                        "LAST_DELIVERED_ID", intText));
                vCol.addElement(database.makeColumnDef(
                        "LAST_DELIVERED_ID_TRX", intText));
                vCol.addElement(database.makeColumnDef(
                        "IS_LOCAL", charText));
                vCol.addElement(database.makeColumnDef(
                        "IS_TEMPORARY", charText));

                // Specify the primary key with this table & add table
                database.setExtraTableInfo(", PRIMARY KEY (DSUB_ID,TOPIC_ID)");

                database.createTable("LU_DSUB_INFO", vCol);
                vCol.removeAllElements();
            }

        } catch (SQLException sqle) {

            throw new PelvibexException(DBManager.class, "FAILED_TO_CREATE_DATABASE_TABLES" 
                    , sqle);
        }
    }

    private void insertDummyEntry(Connection c) throws PelvibexException
    {
        // Query 24 takes four values in this order: 0, the 8-byte value, 1, 0.
        int queryNumber = 24;
        PreparedStatement preparedStatement;
        try
        {
            byte[] dummy = new byte[8];
            Converter.intToBytes(-1, dummy, 0);
            preparedStatement = ((JDBCConnection) c).prepareStatement(queryNumber - 1);
            preparedStatement.setInt(1, 0);
            preparedStatement.setBytes(2, dummy);
            preparedStatement.setInt(3, 1);
            preparedStatement.setInt(4, 0);
            preparedStatement.executeUpdate();
            preparedStatement.close();
        }
        catch(SQLException e)
        {
            throw new PelvibexException(DBManager.class, "FAILED_TO_EXECUTE_QUERY" 
                    , "DBManager.insertDummyEntry.toBeFilled17"  , ISQLQueries.m_queries[queryNumber-1], e);
        }
    }

    /**
     * conversion
     */
    private PelvibexException toPelvibexException(SQLException e) {
        // This relies on database, which createTables assigns. The SQL state is matched against
        // the codes that database reports, and every other state maps to FAILED_TO_EXECUTE_QUERY.
        String state = e.getSQLState();
        if (state != null && state.equalsIgnoreCase(database.dbDataNotValid)) {
            return new PelvibexException(DBManager.class, "INVALID_DATA_ERROR" 
                    ,"Unable_To_Write_Data_In_The_Rdbms" , e);
        }

        if (state != null && state.equalsIgnoreCase(database.dbResourceLocked)) {
            return new PelvibexException(DBManager.class, "DB_RESOURCE_LOCKED" ,
                    "Unable_To_Get_The_Database_Resource" , e);
        }

        return new PelvibexException(DBManager.class, "FAILED_TO_EXECUTE_QUERY" ,
        		"Failed_To_Execute_A_Query_On_The_Database" , e);
    }

    private boolean checkConnectivity() {
        Connection c = null;
        Statement stmt = null;
        ResultSet results = null;
        try {
            // This is a separate connection outside the pool, using the decrypted configured
            // password. It is always closed in the finally block.
            c = ConnectionHelper.openConnection(url, m_config.getUsername(),
                    new StringEncrypter().decrypt(m_config.getPassword()),
                    m_config.getConnectionTimeoutInterval());

            if (c == null)
                return false;
            stmt = c.createStatement();
            rdbmsReconnectLogger.info(DBManager.class
                    , "DBManager: checkConnectivity, DBConnection has been " +
                    "established");
            // getting only one row
            stmt.setFetchSize(1);
            // These limits keep the probe down to a single row and the smallest field, since only
            // success or failure of the query matters.
            stmt.setMaxFieldSize(1);
            stmt.setMaxRows(1);
            stmt.setQueryTimeout(queryTimeout);

            results = stmt.executeQuery(m_config.getDbConnectivityQuery());
            // A non-null result counts as connectivity; no rows are read. Any exception yields
            // false.
            if (results != null) {
                rdbmsReconnectLogger.info(DBManager.class,"debug.DBManager." +
                        "checkConnectivity.toBeFilled18" );
                rdbmsReconnectLogger.info(DBManager.class
                        , "debug.DBManager.checkConnectivity.toBeFilled19"
                        );
                return true;
            } else
                return false;
        } catch (SQLException e) {
            rdbmsLogger.debug(DBManager.class, "error.DBManager.checkConnectivity." +
                    "toBeFilled20"  , e);
        } catch (Exception e) {
            rdbmsLogger.debug(DBManager.class, "error.DBManager.checkConnectivity." +
                    "toBeFilled21" , e);
        } finally {
            try {
                if (results != null)        results.close();
                if (stmt != null)        stmt.close();
                if (c != null)        c.close();
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    /**
     * Returns true when the failure looks like lost connectivity. If the error code is not a
     * connect failure, the configured connectivity query is run: success means no reconnect is
     * needed, and an SQLException means one is.
     */
    private boolean shouldReconnect(SQLException e, Connection connection)
            throws PelvibexException
    {
        /*
         * If the driver cannot connect to db, then a "connection exception" is
         * thrown. For any other reason, instead of checking all the kinds of
         * exceptions which can be thrown, it is checked whether the
         * connectivity query throws an Exception; if not, no need to
         * reconnect. Otherwise, make a reconnect.
         */
        if (toPelvibexException(e).getErrorCode().equals("FAILED_TO_CONNECT_TO_DATABASE")) {
            rdbmsReconnectLogger.trace(DBManager.class,
                    "DBManager: checkReconnect, Should attempt be made to " +
                            "reconnect ? true");
            return true;
        } else {
            Connection c = connection;
            Statement stmt = null;
            try {
                String connectivityCheckQuery = m_config.getDbConnectivityQuery();
                // With no caller connection, a temporary one is opened from the configured URL and
                // credentials, outside the pool. Only that temporary connection is closed in the
                // finally block; the caller's connection stays open.
                if (c == null)
                    c = ConnectionHelper.openConnection(url,
                            m_config.getUsername(),
                            new StringEncrypter().decrypt(m_config.getPassword()),
                            m_config.getConnectionTimeoutInterval());

                stmt = c.createStatement();
                stmt.execute(connectivityCheckQuery);
                return false;
            } catch (SQLException ex) {
                rdbmsLogger.debug(DBManager.class, "error.DBManager.checkReconnect." +
                        "toBeFilled22", ex);
                return true;
            } finally {
                try {
                    if (stmt != null)
                        stmt.close();
                    if (c != null && c != connection)
                        c.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
