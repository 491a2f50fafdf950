package pelvibex.jms.rdbms.schema;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;

/**
 * <code>PelvibexDatabase</code> creates and drops the tables of the RDBMS store on one
 * connection. Column types come from a properties file that maps each
 * <code>java.sql.Types</code> field name to the database's type (<code>{0}</code> stands
 * for the size), else from the driver's type information.
 */
public class PelvibexDatabase
{
    /** name of the database product */
    public String dbName;

    /** SQL state of an invalid data error */
    public String dbDataNotValid;

    /** SQL state of a locked resource error */
    public String dbResourceLocked;

    private Connection m_connection;
    private Properties m_types = new Properties();
    private String m_extraTableInfo = "";
    private IPelvibexLogger m_logger;

    public PelvibexDatabase(Connection connection, String cfgPath, IPelvibexLoggerFactory loggerFactory)
        throws SQLException
    {
        m_connection = connection;
        // The file is read only when the path names an existing regular file. Otherwise every type
        // comes from the driver and the defaults below apply.
        if (cfgPath != null && new File(cfgPath).isFile())
        {
            try
            {
                InputStream in = new FileInputStream(cfgPath);
                try
                {
                    m_types.load(in);
                }
                finally
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                // A read failure surfaces as an SQLException with the cause kept, so callers
                // handle one exception type.
                throw new SQLException("Unable to read " + cfgPath + ": " + e.getMessage(), e);
            }
        }
        // The file can override the product name the driver reports.
        dbName = m_types.getProperty("dbName", connection.getMetaData().getDatabaseProductName());
        // Defaults apply when the file lacks the key or no file was read.
        dbDataNotValid = m_types.getProperty("dbDataNotValid", "22003");
        dbResourceLocked = m_types.getProperty("dbResourceLocked", "40001");
        try
        {
            // With no factory, or when the lookup fails, m_logger stays null and execute logs
            // nothing.
            if (loggerFactory != null)
                m_logger = loggerFactory.getLogger("Pelvibex.FMQ.Services.Rdbms");
        }
        catch (PelvibexException e)
        {
            m_logger = null;
        }
    }

    public String makeType(int type) throws SQLException
    {
        // A size of 0 never appends a size.
        return makeType(type, 0);
    }

    /**
     * @return the database's name of the JDBC type, with the size where it takes one
     */
    public String makeType(int type, int size) throws SQLException
    {
        // Lookup is by the Types field name. For Types.VARCHAR the key is "VARCHAR", and a mapped
        // "VARCHAR({0})" with size 64 gives "VARCHAR(64)".
        String name = typeName(type);
        String mapped = name != null ? m_types.getProperty(name) : null;
        if (mapped != null)
            return mapped.replace("{0}", String.valueOf(size));

        // Fallback: the first driver type with this DATA_TYPE wins. The size is appended only when
        // it is above 0 and the driver lists CREATE_PARAMS, e.g. "VARCHAR(64)".
        ResultSet rs = m_connection.getMetaData().getTypeInfo();
        try
        {
            while (rs.next())
            {
                if (rs.getInt("DATA_TYPE") != type)
                    continue;
                String params = rs.getString("CREATE_PARAMS");
                String typeName = rs.getString("TYPE_NAME");
                return size > 0 && params != null && params.length() > 0 ? typeName + "(" + size + ")" : typeName;
            }
        }
        finally
        {
            rs.close();
        }
        // Without a mapping or a driver type, the message names the Types field, or the number
        // when no field has that value.
        throw new SQLException("No database type for JDBC type " + (name != null ? name : String.valueOf(type)));
    }

    public String makeColumnDef(String name, String type)
    {
        return name + " " + type;
    }

    public String makeColumnDef(String name, String type, String extra)
    {
        return name + " " + type + " " + extra;
    }

    /**
     * Creates a table of the given column definitions, followed by the extra table info.
     */
    public void createTable(String name, Vector columns) throws SQLException
    {
        // The columns are finished definitions joined with ", ". The extra info follows the last
        // column with no separator, so it must bring its own ", ". For example, ["ID INT", "N
        // VARCHAR(10)"] with ", PRIMARY KEY (ID)" gives "CREATE TABLE T (ID INT, N VARCHAR(10),
        // PRIMARY KEY (ID))".
        StringBuffer sql = new StringBuffer("CREATE TABLE ").append(name).append(" (");
        for (int i = 0; i < columns.size(); i++)
        {
            if (i > 0)
                sql.append(", ");
            sql.append(columns.get(i));
        }
        execute(sql.append(m_extraTableInfo).append(")").toString());
    }

    public void dropTable(String name) throws SQLException
    {
        execute("DROP TABLE " + name);
    }

    /**
     * @return true if the table exists, its name in any case
     */
    public boolean existsTable(String name) throws SQLException
    {
        DatabaseMetaData meta = m_connection.getMetaData();
        // Tries the name as given, then in upper case, then in lower case, because databases store
        // unquoted names in different cases. Only type TABLE matches, so views do not count.
        String[] names = {name, name.toUpperCase(), name.toLowerCase()};
        for (int i = 0; i < names.length; i++)
        {
            ResultSet rs = meta.getTables(null, null, names[i], new String[] {"TABLE"});
            try
            {
                if (rs.next())
                    return true;
            }
            finally
            {
                rs.close();
            }
        }
        return false;
    }

    /**
     * Sets text added after the columns of the next created tables, e.g. a primary key.
     */
    public void setExtraTableInfo(String info)
    {
        // Null becomes empty. The text stays in force for every later createTable until cleared.
        m_extraTableInfo = info != null ? info : "";
    }

    public void clearExtraTableInfo()
    {
        m_extraTableInfo = "";
    }

    private void execute(String sql) throws SQLException
    {
        // Every statement is logged at debug level before it runs.
        if (m_logger != null)
            m_logger.debug((Object) sql);
        Statement st = m_connection.createStatement();
        try
        {
            st.executeUpdate(sql);
        }
        finally
        {
            st.close();
        }
    }

    /**
     * Reverse lookup of a Types constant name by its value. Returns null when no int field has the
     * value.
     */
    private static String typeName(int type)
    {
        Field[] fields = Types.class.getFields();
        for (int i = 0; i < fields.length; i++)
        {
            try
            {
                if (fields[i].getType() == int.class && fields[i].getInt(null) == type)
                    return fields[i].getName();
            }
            catch (IllegalAccessException e)
            {
            }
        }
        return null;
    }
}
