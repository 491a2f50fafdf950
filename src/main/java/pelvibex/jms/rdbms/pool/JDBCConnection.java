package pelvibex.jms.rdbms.pool;

import pelvibex.jms.common.FMQI18Nutil;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.common.ResourceExhaustedException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.rdbms.ISQLQueries;
import pelvibex.jms.util.ConnectionHelper;
import pelvibex.jms.util.IntMap;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Every time a client queries for a Connection to a particular database a object "JDBCConnection"
 * will be returned. JDBCConnection is a wrapper for the actual JDBC Connection or real database connection.
 * Clients are in turn responsible for release each connection back to the owner DBConnectionPool.
 * Each JDBCConnection internally maintains of pool of PreparedStatements that had already been prepared.
 * When a client queries for a Statement (an operation where an abstract query gets bound to parameters)
 * the statement is picked up from the pool if a statement has been prepared already for that query
 */

public class JDBCConnection implements Connection {
    IPelvibexLoggerFactory logger=null;
    IPelvibexLogger jdbcConnectionPool;

    /**
     * This is the physical driver connection. It is closed only by _close, never by close().
     */
    private Connection connection = null;
    private int hint;

    private IntMap statementCache;
    private DBConnectionPool pool;

    private boolean open;


    /**
     * constructs a JDBC connection object. Should not be called by external entities
     * @param con the real Connection object
     * @param pool the pool to which this Connection is associated
     */
    JDBCConnection(DBConnectionPool pool, Connection con){
        connection = con;
        // The hint starts at 0 until the pool assigns one through setHint.
        hint = 0;
        this.pool = pool;
        // Keys are indexes into ISQLQueries.m_queries, and values are idle
        // PelvibexPreparedStatements waiting for reuse.
        statementCache = new IntMap(10,0.76F);
        open = true;
    }

    /**
     * Every Connection can be associated with a hint while borrowing it from DBConnectionPool.
     *
     * @return hint if any associated while borrowing from DBConnectionPool
     */
    public int getHint(){
        return hint;
    }

    /**
     * gets the auto commit mode of internal physical connection
     * @return true if auto commit is set to true
     * @throws SQLException propagated by actual JDBC driver
     */
    public boolean getAutoCommit() throws SQLException {
        //  checks first whether the connection is open or not
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        return connection.getAutoCommit();
    }

    /**
     * This reports the physical connection's state, not the open flag. A wrapper handed back
     * through close() still reports false here.
     */
    public boolean isClosed() throws SQLException {
        return connection.isClosed();
    }

    /**
     * @return a boolean whether this connection is open (true) or closed (false)
     **/
    public boolean getStatus(){
        // Only _close sets this to false. Returning the wrapper through close() leaves it true.
        return open;
    }

    /**
     * gets the MetData for the actual Database
     * @return MetaData of the database
     * @throws SQLException propagated by actual JDBC driver
     */
    public DatabaseMetaData getMetaData() throws SQLException{
        //  checks first whether the connection is open or not
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        return connection.getMetaData();
    }

    public boolean isReadOnly() throws SQLException {
        //  checks first whether the connection is open or not
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        return connection.isReadOnly();
    }

    public String getCatalog() throws SQLException {
        //  checks first whether the connection is open or not
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        return connection.getCatalog();
    }

    public int getTransactionIsolation() throws SQLException {
        //  checks first whether the connection is open or not
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        return connection.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException {
        //  checks first whether the connection is open or not
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        return connection.getWarnings();
    }
public java.util.Map getTypeMap() throws java.sql.SQLException
{
   // This always throws; the wrapper exposes no type map.
   throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
}

public int getHoldability()
    throws SQLException
{
   throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
}


    public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException{
        this.logger=logger;

        // A logger must be set before prepareStatement or _close runs, because both log through
        // this field.
        jdbcConnectionPool=this.logger.getLogger("Pelvibex.FMQ.Services.JdbcCconnectionPool");
    }
    /**
     * used internally by the DBConnectionPool to set the hint of this Connection
     *
     * @param hint is the hint needed
     */
    public void setHint(int hint){
        this.hint = hint;
    }


    /**
     * set the autocommit in the actual JDBC Connection
     * @param autoCommit value of the autocommit
     * @throws SQLException propagated by actual JDBC driver
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException{
        //checks first whether the connection is open or not
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        connection.setAutoCommit(autoCommit);
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        //checks first whether the connection is open or not
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        connection.setReadOnly(readOnly);
    }

    public void setCatalog(String catalog) throws SQLException {
        //checks first whether the connection is open or not
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        connection.setCatalog(catalog);
    }

    public void setTransactionIsolation(int level) throws SQLException {
        //checks first whether the connection is open or not
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        connection.setTransactionIsolation(level);
    }

/**
 * This always throws; a type map cannot be set through the wrapper.
 */
public void setTypeMap(java.util.Map map) throws java.sql.SQLException
{
   throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
}

/**
 * Savepoints are not available through this wrapper, so all savepoint methods throw.
 */
public java.sql.Savepoint setSavepoint() throws java.sql.SQLException
{
   throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
}

public java.sql.Savepoint setSavepoint(java.lang.String p0) throws java.sql.SQLException
{
   throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
}

public void setHoldability(int holdability)
    throws SQLException
{
   throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
}


    /**
     * releases the current connection back to the owner pool
     * @throws SQLException propagated by actual JDBC driver
     */
    public void close() throws SQLException{
        // This returns the wrapper to its pool and leaves the physical connection open. After
        // _close, pool is null and this call does nothing.
        if(pool!=null){
            pool.putConnection(this);
        }
    }

    /**
     * creates a Statement SQL operation. This method is supported by JDBCConnection
     * @return a statement object to perform DML operation bound to specific queries
     * @throws SQLException propagated by actual JDBC driver
     */
    public Statement createStatement() throws SQLException{
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        // Plain statements are not cached; the caller closes them directly on the driver.
        return connection.createStatement();
    }

    /**
     * not supported by this wrapper
     * @throws SQLException always
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException
{
   // This always throws; callers must use prepareStatement(int) with a predefined query index.
   throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
}
    /**
     * returns a prepared statement for the predefined query at the given index,
     * reusing a cached one if available
     */
    public PreparedStatement prepareStatement(int queryIndex) throws SQLException, PelvibexException{
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        //check if any statement that has been already prepared
        PelvibexPreparedStatement pst = (PelvibexPreparedStatement)statementCache.remove(queryIndex);
        if(pst==null){
            jdbcConnectionPool.trace(JDBCConnection.class,"trace.JDBCConnection.prepareStatement.toBeFilled2",new Integer(queryIndex));
            //if no such statement found, create one
            PreparedStatement npst = connection.prepareStatement(ISQLQueries.m_queries[queryIndex]);
            // The row limit from the pool configuration is applied once, when the driver statement
            // is created. Cached statements keep it when they are reused.
            npst.setMaxRows(pool.m_config.getMaxNoOfRowsFetch());
            pst = new PelvibexPreparedStatement(this,npst,queryIndex);
            // Each prepared statement receives the same logger factory as this connection.
            pst.setLogger(logger);
        }else
            jdbcConnectionPool.trace(JDBCConnection.class,"trace.JDBCConnection.prepareStatement.toBeFilled3",new Integer(queryIndex));

        // Parameters are cleared on every hand-out so values bound by the previous user of a
        // cached statement never reach the next execution.
        pst.clearParameters();
        if(pst.inUse())

            jdbcConnectionPool.info(JDBCConnection.class,"trace.JDBCConnection.prepareStatement.toBeFilled4");

        // The flag is set after the check above, so the check sees the state the statement had
        // when it was taken from the cache.
        pst.setInUse(true);
        return pst;
    }

    /**
     * prepare a CallableStatement and return the statement ready to be bound to specific stored procs/queries
     * @return prepared statement to perform SQL ops
     * @throws SQLException propagated by actual JDBC driver
     */
    public CallableStatement prepareCall(String sql) throws SQLException{
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        // Callable statements go straight to the driver and are not cached the way
        // prepareStatement(int) results are.
        return connection.prepareCall(sql);
    }

    /**
     * gets the native SQL for this specific database driver
     * @return native SQL
     * @throws SQLException propagated by actual JDBC driver
     */
    public String nativeSQL(String sql) throws SQLException{
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        return connection.nativeSQL(sql);
    }

    /**
     * calls commit onthe actual JDBC Connection
     * @throws SQLException propagated by actual JDBC driver
     */
    public void commit() throws SQLException{
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        connection.commit();
    }

    /**
     * calls rollback on the actual JDBC Connection
     * @throws SQLException propagated by actual JDBC driver
     */
    public void rollback() throws SQLException{
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        connection.rollback();
    }

    /**
     * clears warnings on the actual JDBC Connection
     * @throws SQLException propagated by actual JDBC driver
     */
    public void clearWarnings() throws SQLException{
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        connection.clearWarnings();
    }

    /**
     * creates a plain statement; the result set type and concurrency are ignored
     * @throws SQLException propagated by actual JDBC driver
     */
    public Statement createStatement(int resultSetType,int resultSetConcurrency) throws SQLException{
        // resultSetType and resultSetConcurrency are not passed on; the driver's default statement
        // is returned.
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        return connection.createStatement();
    }

    /**
     * not supported by this wrapper
     * @throws SQLException always
     */
    public PreparedStatement prepareStatement(String sql,int resultSetType,int resultSetConcurrency) throws SQLException
{
   // This always throws, regardless of the result set arguments.
   throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
}
    /**
     * resultSetType and resultSetConcurrency are not passed on; the call is prepared with the
     * driver defaults.
     */
    public CallableStatement prepareCall(String sql,int resultSetType,int resultSetConcurrency) throws SQLException{
        if(!open)
            throw new SQLException(FMQI18Nutil.getL10NMsg(JDBCConnection.class,"SQLException"), FMQI18Nutil.getL10NMsg(JDBCConnection.class, "DB_DISCONNECTED"));
        return connection.prepareCall(sql);
    }


public String toString()
{
   // The identity string of the wrapper is used, not that of the physical connection.
   return super.toString();
}

public java.sql.PreparedStatement prepareStatement(String s, String[] str) throws SQLException
{
    throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
}

public java.sql.PreparedStatement prepareStatement(String s, int[] i) throws SQLException
{
    throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
}

public java.sql.PreparedStatement prepareStatement(String s, int i) throws SQLException
{
    throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
}

/**
 * This always throws; holdability cannot be requested.
 */
public java.sql.CallableStatement prepareCall(String s,int i,int i2,int i3) throws SQLException
{
   throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
}

public java.sql.PreparedStatement prepareStatement(String s,int i,int i2,int i3) throws SQLException
{
           throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
}

/**
 * This always throws; only the two createStatement overloads above are supported.
 */
public java.sql.Statement createStatement(int i,int i1,int i2) throws SQLException
{
         throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
}

public void releaseSavepoint(java.sql.Savepoint savepoint) throws java.sql.SQLException
{
   throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
}

public void rollback(java.sql.Savepoint savepoint) throws java.sql.SQLException
{
   throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
}




    /**
     * used by the DBConnectionPool for shutting down the pool, do nto call this directly
     */
    void _close(){
        // This makes _close idempotent. Without the early return, a second call would dereference
        // pool, which is null after the first call.
        if(!open) //if the connection is not already closed then close this
            return;
        try{
            // The physical connection is closed with the pool's connection timeout. A false result
            // is only logged, and shutdown continues.
            if(!ConnectionHelper.closeConnection(connection,pool.m_config.getConnectionTimeoutInterval())){
                jdbcConnectionPool.error(JDBCConnection.class, "error.JDBCConnection._close.toBeFilled0");
            }
        }catch (SQLException e){
            jdbcConnectionPool.error(JDBCConnection.class, "error.JDBCConnection._close.toBeFilled1", e.getMessage());
            jdbcConnectionPool.debug(e);
        }catch (ResourceExhaustedException e){
            jdbcConnectionPool.error(JDBCConnection.class, "error.JDBCConnection._close.toBeFilled1", e.getMessage());
            jdbcConnectionPool.debug(e);
        }
        // Cached statements are closed after the physical connection. An exception from one
        // statement is ignored so the remaining statements are still closed and the cache is still
        // cleared.
        synchronized(statementCache){
            for(Enumeration e = statementCache.elements();e.hasMoreElements();){
                try{
                    ((PelvibexPreparedStatement)e.nextElement())._close();
                }catch(Exception ex){};
            }
            statementCache.clear();

        }
        // Once open is false, every method that checks it throws the DB_DISCONNECTED SQLException.
        open = false;
        // With pool cleared, a later close() no longer returns this wrapper to the pool.
        pool = null;
    }
    // caches the statement for reuse unless one is already cached for the same query, in which case it is closed
    void closePreparedStatement(PelvibexPreparedStatement pst){
        int queryIndex = pst.getIndex();
        synchronized(statementCache){
            // At most one idle statement is cached per query index. A second statement returned
            // for the same index is closed instead of replacing the cached one.
            if(statementCache.get(queryIndex)==null){
                statementCache.put(queryIndex,pst);
                return;
            }
        }
        // The driver close runs outside the cache lock, so a slow close does not block other
        // threads returning or draining statements.
        pst._close();
    }

    /**
     * From here down, calls delegate straight to the physical connection without checking open.
     */
    public void abort(Executor executor) throws SQLException {
        connection.abort(executor);
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return connection.createArrayOf(typeName, elements);
    }

    public java.sql.Blob createBlob() throws SQLException {
        return connection.createBlob();
    }

    public java.sql.Clob createClob() throws SQLException {
        return connection.createClob();
    }

    public java.sql.NClob createNClob() throws SQLException {
        return connection.createNClob();
    }

    public java.sql.SQLXML createSQLXML() throws SQLException {
        return connection.createSQLXML();
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return connection.createStruct(typeName, attributes);
    }

    public Properties getClientInfo() throws SQLException {
        return connection.getClientInfo();
    }

    public String getClientInfo(String name) throws SQLException {
        return connection.getClientInfo(name);
    }

    public void setClientInfo(Properties properties) throws java.sql.SQLClientInfoException {
        connection.setClientInfo(properties);
    }

    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
        connection.setClientInfo(name, value);
    }

    public int getNetworkTimeout() throws SQLException {
        return connection.getNetworkTimeout();
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        connection.setNetworkTimeout(executor, milliseconds);
    }

    public String getSchema() throws SQLException {
        return connection.getSchema();
    }

    public void setSchema(String schema) throws SQLException {
        connection.setSchema(schema);
    }

    public boolean isValid(int timeout) throws SQLException {
        return connection.isValid(timeout);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // If the requested interface is implemented by this wrapper, the wrapper itself is
        // returned; otherwise the driver connection resolves the request.
        return iface.isInstance(this) ? iface.cast(this) : connection.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // This mirrors unwrap: true if the wrapper or the driver connection can supply the
        // interface.
        return iface.isInstance(this) || connection.isWrapperFor(iface);
    }

}
