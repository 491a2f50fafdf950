/*
 * Wraps a driver PreparedStatement so that a JDBCConnection can pool and reuse it. Many JDBC calls
 * pass straight to the wrapped statement, many others throw SQLException, and several older
 * setters change how values and nulls are bound. Pool state (in-use flag, no-reuse flag, slot
 * index and SQL text) is kept in fields that package-level methods read and set. close() only
 * resets the wrapper and hands it back through connection.closePreparedStatement, while _close()
 * closes the driver statement itself. setLogger must run before _close can report a failure,
 * because rdbmsLogger starts out null.
 */
package pelvibex.jms.rdbms.pool;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.io.InputStream;
import java.io.Reader;

/**
 * @exclude
 * This is a wrapper on PreparedStatement. This class is package protected.
 */
class PelvibexPreparedStatement implements PreparedStatement
{
	/**
	 * Factory kept from setLogger; it stays null until setLogger is called.
	 */
	IPelvibexLoggerFactory logger = null;
    /**
     * Null until setLogger runs; the catch block in _close calls it, so a failing _close before
     * setLogger raises NullPointerException there.
     */
    IPelvibexLogger rdbmsLogger;

    /**
     * Owning pooled connection; getConnection returns it and close hands this wrapper back to it.
     */
    private JDBCConnection connection;
	/**
	 * Driver statement that every pass-through method delegates to; isClosed reports closed only
	 * when this reference is null.
	 */
	private PreparedStatement statement;
    /**
     * Text recorded through setSQL for getSQL and toString; it is never sent to the driver by this
     * class.
     */
    private String sql;
	/**
	 * True while a caller holds the wrapper; set through setInUse and cleared by close and _close.
	 */
	private boolean inUse;
    /**
     * One-way flag for the pool: setNoReuse sets it and nothing in this class clears it again.
     */
    private boolean noReuse;
	/**
	 * Slot number chosen by the connection and returned unchanged by getIndex.
	 */
	private int index;

	/**
	 * Constructs the PelvibexPreparedStatement with the passed PreparedStatement
	 * @param connection Database Connection
	 * @param statement Statement object
	 * @param index Index of the statement being stored
	 */
	PelvibexPreparedStatement(JDBCConnection connection, PreparedStatement statement, int index)
	{
		// A new wrapper starts free and reusable, and sql stays null until setSQL is called.
		this.inUse = false;
		this.connection = connection;
		this.statement = statement;
		this.noReuse = false;
		this.index = index;
	}

	public Connection getConnection() throws SQLException
	{
		// Returns the pooling JDBCConnection rather than the driver's connection, so code that
		// reaches the connection from a statement stays inside the pool.
		return connection;
	}//end of getConnection()

	public ResultSetMetaData getMetaData() throws SQLException
	{
		// Calls of this kind are refused with an SQLException instead of being passed to the
		// driver; callers must not rely on them.
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of getMetaData()

	public int getMaxFieldSize() throws SQLException
	{
		return statement.getMaxFieldSize();
	}//end of getMaxFieldSize()

	public int getMaxRows() throws SQLException
	{
		return statement.getMaxRows();
	}//end of getMaxRows()

	public int getQueryTimeout() throws SQLException
	{
		return statement.getQueryTimeout();
	}//end of getQueryTimeout()

	public SQLWarning getWarnings() throws SQLException
	{
		return statement.getWarnings();
	}//end of getWarnings()

	public ResultSet getResultSet() throws SQLException
	{
		return statement.getResultSet();
	}//end of getResultSet()

	public int getUpdateCount() throws SQLException
	{
		return statement.getUpdateCount();
	}//end of getUpdateCount()

	public boolean getMoreResults() throws SQLException
	{
		return statement.getMoreResults();
	}//end of getMoreResults()

	public int getFetchDirection() throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of getFetchDirection()

	public int getFetchSize() throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of getFetchSize()

	public int getResultSetConcurrency() throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of getResultSetConcurrency()

	public int getResultSetType() throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of getResultSetType()

	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of getParameterMetaData

	public int getResultSetHoldability() throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of getResultSetHoldability()

	public ResultSet getGeneratedKeys() throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of getGeneratedKeys()

	public boolean getMoreResults(int current) throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of getMoreResults(int)

	public void setLogger(IPelvibexLoggerFactory factory) throws PelvibexException
	{
		logger = factory;
		// The factory must be non-null or this line throws NullPointerException; every wrapper
		// logs under this one fixed logger name.
		rdbmsLogger = logger.getLogger("Pelvibex.FMQ.Services.Rdbms");
	}//end of setLogger()

	public void setNull(int index, int sqlType) throws SQLException
	{
		statement.setNull(index, sqlType);
	}//end of setNull()

	public void setBoolean(int index, boolean source) throws SQLException
	{
		// Booleans are bound as a one-character string rather than a SQL boolean, so the column
		// must accept text: setBoolean(1, true) binds "Y" and setBoolean(1, false) binds "N".
		String value = "N";
		if(source == true)
			value = "Y";
		statement.setString(index, value);
	}//end of setBoolean

	public void setByte(int index, byte source) throws SQLException
	{
		statement.setByte(index, source);
	}//end of setByte()

	public void setShort(int index, short source) throws SQLException
	{
		statement.setShort(index, source);
	}//end of setShort()

	public void setInt(int index, int source) throws SQLException
	{
		statement.setInt(index, source);
	}//end of setInt()

	public void setLong(int index, long source) throws SQLException
	{
		statement.setLong(index, source);
	}//end of setLong()

	public void setFloat(int index, float source) throws SQLException
	{
		statement.setFloat(index, source);
	}//end of setFloat()

	public void setDouble(int index, double source) throws SQLException
	{
		statement.setDouble(index, source);
	}//end of setDouble()

	public void setBigDecimal(int index, BigDecimal source) throws SQLException
	{
		statement.setBigDecimal(index, source);
	}//end of setBigDecimal()

	public void setString(int index, String source) throws SQLException
	{
		// A null string is bound as a typed SQL NULL of VARCHAR rather than being passed to the
		// driver's setString.
		if(source != null)
			statement.setString(index, source);
		else
			statement.setNull(index, java.sql.Types.VARCHAR);
	}//end of setString()

	public void setBytes(int index, byte[] source) throws SQLException
	{
		// A null byte array becomes a NULL of type VARBINARY.
		if(source!=null)
			statement.setBytes(index, source);
		else
			statement.setNull(index, java.sql.Types.VARBINARY);
	}//end of setBytes()

	public void setDate(int index, java.sql.Date source) throws SQLException
	{
		// A java.sql.Date is bound as a TIMESTAMP built from its milliseconds, so any time-of-day
		// held in those milliseconds is kept; for example a Date with getTime() of 0 is bound as
		// new Timestamp(0). Null binds a TIMESTAMP NULL.
		if(source!=null)
			statement.setTimestamp(index, new Timestamp(source.getTime()));
		else
			statement.setNull(index, java.sql.Types.TIMESTAMP);
	}//end of setDate()

	public void setTime(int index, Time source) throws SQLException
	{
		// Null binds a NULL of type TIME.
		if(source!=null)
			statement.setTime(index, source);
		else
			statement.setNull(index, java.sql.Types.TIME);
	}//end of setTime()

	public void setTimestamp(int index, Timestamp source) throws SQLException
	{
		if(source!=null)
			statement.setTimestamp(index, source);
		else
			statement.setNull(index, java.sql.Types.TIMESTAMP);
	}//end of setTimestamp()

	public void setAsciiStream(int index, java.io.InputStream source, int length) throws SQLException
	{
		// A null ASCII stream is bound as a VARBINARY NULL, the same type the unicode and binary
		// stream setters below use.
		if(source!=null)
			statement.setAsciiStream(index, source, length);
		else
			statement.setNull(index, java.sql.Types.VARBINARY);
	}//end of setAsciiStream()

	public void setUnicodeStream(int index, java.io.InputStream source,int length) throws SQLException
	{
		if(source!=null)
			statement.setUnicodeStream(index, source, length);
		else
			statement.setNull(index, java.sql.Types.VARBINARY);
	}//end of setUnicodeStream()

	public void setBinaryStream(int index, java.io.InputStream source,int length) throws SQLException
	{
		if(source!=null)
			statement.setBinaryStream(index, source, length);
		else
			statement.setNull(index, java.sql.Types.VARBINARY);
	}//end of setBinaryStream()

	public void setObject(int index, Object source, int targetSqlType, int scale) throws SQLException
	{
		// With an explicit target type, a null value becomes a NULL of that same type.
		if(source!=null)
			statement.setObject(index, source, targetSqlType, scale);
		else
			statement.setNull(index, targetSqlType);
	}//end of setObject()

	public void setObject(int index, Object source, int targetSqlType) throws SQLException
	{
		if(source!=null)
			statement.setObject(index, source, targetSqlType);
		else
			statement.setNull(index, targetSqlType);
	}//end of setObject()

	public void setObject(int index, Object source) throws SQLException
	{
		// With no type given, a null object is bound as a BINARY NULL.
		if(source!=null)
			statement.setObject(index, source);
		else
			statement.setNull(index, java.sql.Types.BINARY);
	}//end of setObject()

	public void setCharacterStream(int index, java.io.Reader source, int length) throws SQLException
	{
		// Only this int-length form is refused; the long-length and no-length character stream
		// overloads further down delegate to the driver.
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of setCharacterStream()

	public void setRef(int index, Ref source) throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of setRef()

	public void setBlob(int index, Blob source) throws SQLException
	{
		// setBlob with a Blob is refused, but the InputStream overloads further down delegate.
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of setBlob()

	public void setClob(int index, Clob source) throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of setClob()

	public void setArray(int index, Array source) throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of setArray()

	public void setDate(int index, java.sql.Date source, Calendar cal) throws SQLException
	{
		// Calendar-based date, time and timestamp binding is refused; the plain overloads above
		// must be used instead.
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of setDate()

	public void setTime(int index, Time source, Calendar cal) throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of setTime()

	public void setTimestamp(int index, Timestamp source, Calendar cal) throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of setTimestamp()

	public void setNull(int index, int sqlType, String typeName) throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of setNull()

	public void setMaxFieldSize(int max) throws SQLException
	{
		statement.setMaxFieldSize(max);
	}//end of setMaxFieldSize()

	public void setMaxRows(int max) throws SQLException
	{
		statement.setMaxRows(max);
	}//end of setMaxRows()

	public void setEscapeProcessing(boolean enable) throws SQLException
	{
		statement.setEscapeProcessing(enable);
	}//end of setEscapeProcessing()

	public void setQueryTimeout(int seconds) throws SQLException
	{
		statement.setQueryTimeout(seconds);
	}//end of setQueryTimeout()

	public void setCursorName(String name) throws SQLException
	{
		statement.setCursorName(name);
	}//end of setCursorName()

	public void setFetchDirection(int direction) throws SQLException
	{
		// Fetch direction and fetch size are neither read nor set through this wrapper.
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of setFetchDirection()

	public void setFetchSize(int rows) throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of setFetchSize()

	public void setURL(int index, URL source) throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of setURL();

	public void close() throws SQLException
	{
		// Parameters are cleared first so the next borrower starts with no bound values; if
		// clearing throws, inUse stays true and the wrapper is not handed back. The driver
		// statement remains open for reuse.
		statement.clearParameters();
		inUse = false;
		connection.closePreparedStatement(this);
	}//end of close()

	public ResultSet executeQuery() throws SQLException
	{
		return statement.executeQuery();
	}//end of ResultSet executeQuery()

	public ResultSet executeQuery(String sql) throws SQLException
	{
		// Runs the given text directly on the driver statement, not the prepared SQL.
		return statement.executeQuery(sql);
	}//end of executeQuery(String)

	public int executeUpdate() throws SQLException
	{
		return statement.executeUpdate();
	}

	public void clearParameters() throws SQLException
	{
		statement.clearParameters();
	}//end of clearParameters()

	public boolean execute() throws SQLException
	{
		return statement.execute();
	}//end of execute()

	public void addBatch() throws SQLException
	{
		// Batching is refused in every form: addBatch, clearBatch and executeBatch.
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of addBatch()

	public int executeUpdate(String sql) throws SQLException
	{
		// Like executeQuery(String), this runs the given text on the driver statement, bypassing
		// the prepared SQL.
		return statement.executeUpdate(sql);
	}//end of executeUpdate(String)

	public void cancel() throws SQLException
	{
		statement.cancel();
	}//end of cancel()

	public void clearWarnings() throws SQLException
	{
		statement.clearWarnings();
	}//end of clearWarnings()

	public boolean execute(String sql) throws SQLException
	{
		return statement.execute(sql);
	}//end of execute(String)

	public void addBatch(String sql) throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of addBatch(String)

	public void clearBatch() throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of clearBatch()

	public int[] executeBatch() throws SQLException
	{
		throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
	}//end of executeBatch()

    @Override
    public String toString()
    {
		// Output is the default object text, then the recorded SQL ("null" before setSQL), ending
		// with a trailing " , ".
		StringBuffer temp = new StringBuffer();
		temp.append(super.toString());
		temp.append(" , ");
        
        temp.append("sql = ");
		temp.append(sql);
		temp.append(" , ");

		return temp.toString();
    }//end of toString()

    public boolean execute(String sql, String[] columnNames) throws SQLException
    {
	    throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
    }//end of execute(String, String[])

    public boolean execute(String sql, int[] columnIndexes) throws SQLException
    {
	    throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
    }//end of execute(String, int[])

    public boolean execute(String sql, int autoGeneratedKeys)
            throws SQLException
    {
	    throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
    }//end of execute(String, int)

    public int executeUpdate(String sql, String[] columnNames) throws SQLException
    {
	    throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
    }//end of executeUpdate(String, String[]) 

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
	    throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
    }//end of executeUpdate(String, int[])

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
	    throw new SQLException("NOT SUPPORTED BY PELVIBEX WRAPPER");
    }//end of executeUpdate(String, int)

    //Package Protected Methods
    boolean getNoReuse()
    {
        // Read by the pool to decide whether this wrapper may be handed out again.
        return noReuse;
    }//end of getNoReuse()

	int getIndex()
	{
		return index;
	}//end of getIndex()

	public boolean isClosed()
	{
		// Depends only on whether the driver statement reference is null; the inUse and noReuse
		// flags play no part.
		return statement == null;
	}//end of isClosed()

    String getSQL()
    {
        return sql;
    }//end of getSQL()

    void setNoReuse()
    {
        //Set this to true to indicate that no-reuse is enabled.
        noReuse = true;
    }//end of setNoReuse()

	void setInUse(boolean inUse)
	{
		// Set by the pool when the wrapper is lent out or returned; close and _close also reset it
		// to false.
		this.inUse = inUse;
	}//end of setInUse()

	void setSQL(String sql)
	{
		// Only records the text for getSQL and toString; the driver statement was prepared before
		// this wrapper was built.
		this.sql = sql;
	}//end of setSQL()

	boolean inUse()
	{
		return inUse;
	}//end of inUse()
	
	void _close()
	{
		// Unlike close, this closes the driver statement. Parameters are cleared before closing,
		// and inUse is reset only when both calls succeed.
		try
		{
			statement.clearParameters();
			statement.close();
			inUse = false;
		}
		catch (Exception e)
		{
            // Failures are logged rather than rethrown, so the caller cannot tell whether the
            // statement really closed; rdbmsLogger must have been set through setLogger.
            rdbmsLogger.warn(PelvibexPreparedStatement.class, "error.PelvibexPreparedStatement._close.toBeFilled0", e.getMessage());
			rdbmsLogger.debug(e);
		}
	}//end of _close()
	public void closeOnCompletion() throws SQLException
	{
		// The pooling, close-on-completion and Java 6 setter methods from here on delegate
		// unchanged, with no null handling.
		statement.closeOnCompletion();
	}

	public boolean isCloseOnCompletion() throws SQLException
	{
		return statement.isCloseOnCompletion();
	}

	public boolean isPoolable() throws SQLException
	{
		return statement.isPoolable();
	}

	public void setPoolable(boolean poolable) throws SQLException
	{
		statement.setPoolable(poolable);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// Returns this wrapper when it already implements iface, otherwise asks the driver, so
		// callers can reach the raw driver statement.
		return iface.isInstance(this) ? iface.cast(this) : statement.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		// Matches unwrap: true when this wrapper implements iface or the driver reports it wraps
		// one.
		return iface.isInstance(this) || statement.isWrapperFor(iface);
	}

	public void setRowId(int index, java.sql.RowId x) throws SQLException
	{
		// Unlike the older setters, null values here reach the driver as-is instead of being
		// turned into setNull with a chosen type.
		statement.setRowId(index, x);
	}

	public void setNString(int index, String value) throws SQLException
	{
		// A null value goes straight to the driver's setNString, unlike setString, which maps null
		// to a VARCHAR NULL.
		statement.setNString(index, value);
	}

	public void setNCharacterStream(int index, Reader value, long length) throws SQLException
	{
		statement.setNCharacterStream(index, value, length);
	}

	public void setNCharacterStream(int index, Reader value) throws SQLException
	{
		statement.setNCharacterStream(index, value);
	}

	public void setNClob(int index, java.sql.NClob value) throws SQLException
	{
		statement.setNClob(index, value);
	}

	public void setNClob(int index, Reader reader, long length) throws SQLException
	{
		statement.setNClob(index, reader, length);
	}

	public void setNClob(int index, Reader reader) throws SQLException
	{
		statement.setNClob(index, reader);
	}

	public void setClob(int index, Reader reader, long length) throws SQLException
	{
		statement.setClob(index, reader, length);
	}

	public void setClob(int index, Reader reader) throws SQLException
	{
		statement.setClob(index, reader);
	}

	/**
	 * The InputStream forms of setBlob delegate, while setBlob with a Blob object is refused
	 * above.
	 */
	public void setBlob(int index, InputStream inputStream, long length) throws SQLException
	{
		statement.setBlob(index, inputStream, length);
	}

	public void setBlob(int index, InputStream inputStream) throws SQLException
	{
		statement.setBlob(index, inputStream);
	}

	public void setSQLXML(int index, java.sql.SQLXML xmlObject) throws SQLException
	{
		statement.setSQLXML(index, xmlObject);
	}

	public void setAsciiStream(int index, InputStream x, long length) throws SQLException
	{
		// The long-length and no-length stream overloads pass a null stream to the driver, whereas
		// the int-length forms bind a VARBINARY NULL.
		statement.setAsciiStream(index, x, length);
	}

	public void setAsciiStream(int index, InputStream x) throws SQLException
	{
		statement.setAsciiStream(index, x);
	}

	public void setBinaryStream(int index, InputStream x, long length) throws SQLException
	{
		statement.setBinaryStream(index, x, length);
	}

	public void setBinaryStream(int index, InputStream x) throws SQLException
	{
		statement.setBinaryStream(index, x);
	}

	public void setCharacterStream(int index, Reader reader, long length) throws SQLException
	{
		// Character streams are accepted here, though the int-length overload above throws.
		statement.setCharacterStream(index, reader, length);
	}

	public void setCharacterStream(int index, Reader reader) throws SQLException
	{
		statement.setCharacterStream(index, reader);
	}
}//end of class PelvibexPreparedStatement
