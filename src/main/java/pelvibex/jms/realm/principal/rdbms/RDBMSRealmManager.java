package pelvibex.jms.realm.principal.rdbms;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.common.ResourceExhaustedException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.principal.rdbms.config.PrincipalManagerConfig;
import pelvibex.jms.util.ConnectionHelper;
import pelvibex.jms.util.timer.ITimerCallback;
import pelvibex.jms.util.timer.ITimerService;
import pelvibex.jms.util.timer.JMSTimer;
import pelvibex.jms.util.timer.TimerToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is used for storing the principals in a RDBMS based backing store.
 */
class RDBMSRealmManager implements ITimerCallback, RealmErrorCodes
{

    /**
     * system property which contains the path of the server config.
     */
    public final static String FMQ_CONFIG_PATH = "FMQ_CONFIG_PATH";

    /**
     * default timeout used when opening a connection with the database.
     */
    final static int DEFAULT_CONNECTION_TIMEOUT_INTERVAL = 10 * 1000;

    /**
     * Static, so every instance shares the value set by the most recent create(). isConnectionLost
     * compares it against the SQL state of failures.
     */
    private static String connectionLostErrorMessage;

    /**
     * logger.
     */
    protected IPelvibexLoggerFactory logger;

    /**
     * logger realm
     */
    protected IPelvibexLogger loggerRealm;

    /**
     * reference to read-write database connection .
     */
    protected Connection m_connection;

    /**
     * timer token assigned by timer.
     */
    TimerToken m_timerToken = null;

    /**
     * timer used for checking database is up or not.
     */
    JMSTimer m_timer = null;

    /**
     * sql query used to check database is up or not.
     */
    String m_databaseConnectivitySQL = "databaseConnectivityQuery";

    /**
     * object for synchronizing the access of dbconnection.
     */
    final Object m_syncObject = new Object();

    /**
     * database driver class name
     */
    private String dbDriver = null;

    /**
     * database url
     */
    private String url = null;

    /**
     * user name used for connection with database server.
     */
    private String username = null;

    /**
     * password used for connection with database server.
     */
    private String password = null;

    /**
     * whether to reconnect to the database when the connection is lost
     */
    private boolean enableReconnect;

    /**
     * this is the timer interval to be used to reconnect to the database.
     */
    private long reconnectTimeInterval;

    /**
     * principal manager impl instance.
     */
    private PrincipalManagerImpl principalManager;

    /**
     * principal manager configuration.
     */
    private PrincipalManagerConfig config;

    /**
     * properties file having sql statements.
     */
    private Properties statements = new Properties();

    /**
     * All twelve are prepared on m_connection by createPreparedStatements and each serves as its
     * own lock. They are tied to that connection, so they are replaced on every start() after
     * stop() has closed it.
     */
    private PreparedStatement authenticateStatement;
    private PreparedStatement userInGroupStatement;
    private PreparedStatement groupMembersStatement;
    private PreparedStatement getUsersStatement;
    private PreparedStatement getGroupsStatement;
    private PreparedStatement memberOfStatement;
    private PreparedStatement changePasswordStatement;
    private PreparedStatement newUserStatement;
    private PreparedStatement addGroupMemberStatement;
    private PreparedStatement removeGroupMemberStatement;
    private PreparedStatement checkUserStatement;
    private PreparedStatement checkGroupStatement;

    /**
     * timeout used when opening and closing connections with the database.
     */
    private int connectionTimeoutInterval;

    /**
     * when manager is started this is changed to true. when manager is stopped this is changed to false.
     */
    private boolean started;

    /**
     * whether reconnection request with timer is posted
     */
    private boolean timerRegistered;

    /**
     * reference to the instance of timer service
     */
    private ITimerService timerService;

    /**
     * getUserNames
     * returns an Enumeration of all the users stored in the database
     *
     * @return The Enumeration containing the list
     * @throws PelvibexException if the manager is not started or a SQL problem occurs
     */
    public Enumeration getUserNames() throws PelvibexException
    {
        if (!started)
            throw new PelvibexException(RDBMSRealmManager.class, "REALM_MANAGER_NOT_STARTED", "RDBMSRealmManager.getUserNames.toBeFilled0");

        ResultSet rs = null;

        Vector userNames = new Vector(1);

        try
        {
            // The statement is shared by all callers, and re-executing it closes its current
            // result set, so rows are read while the lock is held.
            synchronized (getUsersStatement)
            {
                rs = getUsersStatement.executeQuery();

                while (rs.next())
                    userNames.addElement(rs.getString(1).trim().toUpperCase());
            }

            // The Vector is filled before returning, so the Enumeration does not depend on the
            // result set closed in finally.
            return userNames.elements();
        }
        catch (SQLException ex)
        {

            loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());
            loggerRealm.debug(ex);
            // Every operation follows this pattern. The caller always gets an exception, and
            // reconnect() runs only when the connection is judged lost and reconnecting is
            // enabled. reconnect() stops the manager, so later calls fail with
            // REALM_MANAGER_NOT_STARTED until the timer restores the connection.
            if (shouldReconnect(ex))
            {
                if(enableReconnect)
                    reconnect();
                throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.getUserNames.toBeFilled1", ex);
            }

            throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.getUserNames.toBeFilled2");
        }
        finally
        {
            closeResultSet(rs);
        }
    }

    /**
     * getGroupNames
     * Returns an Enumeration of all the groups stored in the database
     *
     * @return The Enumeration containing the list
     * @throws PelvibexException if the manager is not started or a SQL problem occurs
     */
    public Enumeration getGroupNames() throws PelvibexException
    {
        if (!started)
            throw new PelvibexException(RDBMSRealmManager.class, "REALM_MANAGER_NOT_STARTED", "RDBMSRealmManager.getGroupNames.toBeFilled3");

        ResultSet resultSet = null;

        Vector groupNames = new Vector(1);

        try
        {
            synchronized (getGroupsStatement)
            {
                resultSet = getGroupsStatement.executeQuery();

                while (resultSet.next())
                    groupNames.addElement(resultSet.getString(1).trim().toUpperCase());
            }

            // "everyone" is appended on every call after the stored groups, in lower case unlike
            // the loop's names. The list is therefore never empty, even with no rows.
            groupNames.addElement("everyone");

            return groupNames.elements();
        }
        catch (SQLException ex)
        {

            loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());
            loggerRealm.debug(ex);
            if (shouldReconnect(ex))
            {
                if(enableReconnect)
                    reconnect();
                throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.getGroupNames.toBeFilled4", ex);
            }

            throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.getGroupNames.toBeFilled5", ex);
        }
        finally
        {
            closeResultSet(resultSet);
        }
    }

    /**
     * getGroupsForUser
     * Returns all the groups stored in the database that the user <code>username</code> belongs to
     *
     * @param username The name of the user
     * @return The Vector containing the list
     * @throws PelvibexException if the manager is not started or a SQL problem occurs
     */
    public Vector getGroupsForUser(String username) throws PelvibexException
    {
        if (!started)
            throw new PelvibexException(RDBMSRealmManager.class, "REALM_MANAGER_NOT_STARTED", "RDBMSRealmManager.getGroupsForUser.toBeFilled6", username);

        ResultSet resultSet = null;

        Vector groupNames = new Vector(1);

        try
        {
            synchronized (memberOfStatement)
            {
                memberOfStatement.setString(1, username);
                resultSet = memberOfStatement.executeQuery();

                while (resultSet.next())
                    if (!username.equalsIgnoreCase(resultSet.getString(1)))
                        groupNames.addElement(resultSet.getString(1).trim().toUpperCase());

                return groupNames;
            }
        }
        catch (SQLException ex)
        {

            loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());
            loggerRealm.debug(ex);
            if (shouldReconnect(ex))
            {
                if(enableReconnect)
                    reconnect();
                throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.getGroupsForUser.toBeFilled7", username, ex);
            }

            throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.getGroupsForUser.toBeFilled8", username, ex);
        }
        finally
        {
            closeResultSet(resultSet);
        }
    }

    /**
     * getMembersForGroup
     * Returns an Enumeration of all the users stored in the database belonging to the <code>groupName</code>
     *
     * @param groupName The name of the group
     * @return The Enumeration containing the list
     * @throws PelvibexException if the manager is not started or a SQL problem occurs
     */
    public Enumeration getMembersForGroup(String groupName) throws PelvibexException
    {
        if (!started)
            throw new PelvibexException(RDBMSRealmManager.class, "REALM_MANAGER_NOT_STARTED", "RDBMSRealmManager.getMembersForGroup.toBeFilled9", groupName);

        Vector userNames = new Vector(1);

        ResultSet resultSet = null;

        try
        {
            synchronized (groupMembersStatement)
            {
                groupMembersStatement.setString(1, groupName);
                resultSet = groupMembersStatement.executeQuery();

                while (resultSet.next())
                    if (!resultSet.getString(1).equals(resultSet.getString(2)))
                        userNames.addElement(resultSet.getString(1).trim().toUpperCase());
            }

            return userNames.elements();
        }
        catch (SQLException ex)
        {

            loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());
            loggerRealm.debug(ex);
            if (shouldReconnect(ex))
            {
                if(enableReconnect)
                    reconnect();
                throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.getMembersForGroup.toBeFilled10", groupName, ex);
            }

            throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.getMembersForGroup.toBeFilled11", groupName, ex);
        }
        finally
        {
            closeResultSet(resultSet);
        }
    }

    /**
     * getUserInGrp
     * Checks if the user named <code>username</code> belongs to the group named <code>groupName</code>
     *
     * @param username  The user name
     * @param groupName The group name
     * @return True if user is a member of group, else false
     * @throws PelvibexException if the manager is not started or a SQL problem occurs
     */
    public boolean getUserInGrp(String username, String groupName) throws PelvibexException
    {
        if (!started)
            throw new PelvibexException(RDBMSRealmManager.class, "REALM_MANAGER_NOT_STARTED",
                    "RDBMSRealmManager.getUserInGrp.toBeFilled15", groupName, username);

        boolean isUserInGroup = false;

        ResultSet resultSet = null;

        try
        {
            synchronized (userInGroupStatement)
            {
                userInGroupStatement.setString(1, username);
                userInGroupStatement.setString(2, groupName);

                resultSet = userInGroupStatement.executeQuery();

                // Any returned row counts as membership.
                if (resultSet.next())
                    isUserInGroup = true;
            }

            return isUserInGroup;
        }
        catch (SQLException ex)
        {

            loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());
            loggerRealm.debug(ex);
            if (shouldReconnect(ex))
            {
                if(enableReconnect)
                    reconnect();
                throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.getUserInGrp.toBeFilled16", groupName, username, ex);
            }

            throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.getUserInGrp.toBeFilled17", groupName, username, ex);
        }
        finally
        {
            closeResultSet(resultSet);
        }
    }

    /**
     * set the configuration
     */
    public void setConfig(PrincipalManagerConfig config)
    {
        this.config = config;
    }

    /**
     * set the logger factory instance and get the logger instance with identity Realm.
     *
     * @param logger
     */
    public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException
    {
        this.logger = logger;
        this.loggerRealm = this.logger.getLogger("Pelvibex.FMQ.Services.Realm");
    }

    /**
     * set the principal manager instance
     */
    public void setPrincipalManager(PrincipalManagerImpl principalManager)
    {
        this.principalManager = principalManager;
    }

    /**
     * gets the principal manager instance
     */
    public PrincipalManagerImpl getPrincipalManager()
    {
        return principalManager;
    }

    /**
     * set the timer service instance which is used for scheduling reconnection.
     */
    public void setTimerService(ITimerService timerService)
    {
        this.timerService = timerService;
    }

    public void create() throws PelvibexException
    {
        // All four values must be non-null before any connection is tried.
        dbDriver = config.getDBDriver();

        url = config.getUrl();

        username = config.getUsername();

        password = config.getPassword();

        if (dbDriver == null || url == null || username == null || password == null)
            throw new PelvibexException(RDBMSRealmManager.class, "DB_CONNECTION_INFO_MISSING");

        connectionTimeoutInterval = config.getConnectionTimeoutInterval();

        // Zero or negative falls back to 10 * 1000 = 10000.
        if (connectionTimeoutInterval <= 0)
            connectionTimeoutInterval = DEFAULT_CONNECTION_TIMEOUT_INTERVAL;

        enableReconnect = config.getEnableReconnect();

        reconnectTimeInterval = config.getReconnectTimeInterval();

        connectionLostErrorMessage = config.getConnectionLostErrorMessage();

        // Statements are loaded first because initializeDatabase() and start() look up SQL by key.
        loadSqlStatements();

        // m_connection must exist before initializeDatabase(), since tableExists queries through
        // it.
        m_connection = createDBConnection(false);

        // Tables are created before start() so the twelve statements are prepared against tables
        // that exist.
        if (config.getInitializeDB())
            initializeDatabase();

        start();
    }

    public void destroy()
    {
        stop();

        statements.clear();

        // Cancelling the pending reconnect keeps _onTimer from reopening the connection after
        // destroy.
        unRegisterWithTimer();

        loggerRealm.info(RDBMSRealmManager.class, "debug.RDBMSRealmManager.destroy.toBeFilled0");
    }

    /**
     * authenticate
     * Authenticates the user against a RDBMS
     *
     * @param username The user name
     * @param password The users password
     * @throws PelvibexException if the manager is not started or a SQL problem occurs
     * @returns Whether the user has been authenticated successfully
     */
    public boolean authenticate(String username, String password) throws PelvibexException
    {
        // check if manager is started
        if (!started)
            throw new PelvibexException(RDBMSRealmManager.class, "REALM_MANAGER_NOT_STARTED", "RDBMSRealmManager.authenticate.toBeFilled12", username);

        boolean isAuthenticated = false;

        ResultSet resultSet = null;

        try
        {
            synchronized (authenticateStatement)
            {
                // Binding and executing under the statement's lock keeps another thread from
                // overwriting these parameters in between. Any returned row means success, and the
                // password is bound exactly as given.
                authenticateStatement.setString(1, username);
                authenticateStatement.setString(2, password);

                resultSet = authenticateStatement.executeQuery();

                if (resultSet.next())
                    isAuthenticated = true;
            }

            return isAuthenticated;
        }
        catch (SQLException ex)
        {

            loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());
            loggerRealm.debug(ex);
            if (shouldReconnect(ex))
            {
                if(enableReconnect)
                    reconnect();
                throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.authenticate.toBeFilled13", ex);
            }

            throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.authenticate.toBeFilled14", ex);
        }
        finally
        {
            closeResultSet(resultSet);
        }

    }

    /**
     * addUserToGroup
     * Adds user to a group
     *
     * @param username  User name
     * @param groupName Group name
     * @throws PelvibexException if the manager is not started or a SQL problem occurs
     * @returns Whether the operation was a success
     */
    public boolean addUserToGroup(String username, String groupName) throws PelvibexException
    {
        if (!started)
            throw new PelvibexException(RDBMSRealmManager.class, "REALM_MANAGER_NOT_STARTED", "RDBMSRealmManager.addUserToGroup.toBeFilled18", groupName, username);

        try
        {
            int numberOfInsertedRows;

            synchronized (addGroupMemberStatement)
            {
                addGroupMemberStatement.setString(1, username);
                addGroupMemberStatement.setString(2, groupName);
                numberOfInsertedRows = addGroupMemberStatement.executeUpdate();
            }

            // Never returns false: an insert count other than 1 throws instead.
            if (numberOfInsertedRows != 1)
                throw new PelvibexException(RDBMSRealmManager.class, "Insert_Updated_Rows_Should_Be_1", new Integer(numberOfInsertedRows));

            return true;
        }
        catch (SQLException ex)
        {

            loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());
            loggerRealm.debug(ex);
            if (shouldReconnect(ex))
            {
                if(enableReconnect)
                    reconnect();
                throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.addUserToGroup.toBeFilled19", groupName, username, ex);
            }

            throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.addUserToGroup.toBeFilled20", groupName, username, ex);
        }
    }

    /**
     * removeUserFromGroup
     * removes user from a group
     *
     * @param username  User name
     * @param groupName Group name
     * @throws PelvibexException if the manager is not started or a SQL problem occurs
     * @returns Whether the operation was a success
     */
    public boolean removeUserFromGroup(String username, String groupName) throws PelvibexException
    {
        if (!started)
            throw new PelvibexException(RDBMSRealmManager.class, "REALM_MANAGER_NOT_STARTED", "RDBMSRealmManager.removeUserFromGroup.toBeFilled21",
                    groupName, username);

        try
        {
            int numberOfDeletedRows;

            synchronized (removeGroupMemberStatement)
            {
                removeGroupMemberStatement.setString(1, username);
                removeGroupMemberStatement.setString(2, groupName);
                numberOfDeletedRows = removeGroupMemberStatement.executeUpdate();
            }

            // Removing a pair that is not present deletes 0 rows and throws rather than returning
            // false.
            if (numberOfDeletedRows != 1)
                throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.removeUserFromGroup.toBeFilled22", new Integer(numberOfDeletedRows));

            return true;
        }
        catch (SQLException ex)
        {

            loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());
            loggerRealm.debug(ex);
            if (shouldReconnect(ex))
            {
                if(enableReconnect)
                    reconnect();
                throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.removeUserFromGroup.toBeFilled23", groupName, username, ex);
            }

            throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.removeUserFromGroup.toBeFilled24", groupName, username, ex);
        }
    }

    /**
     * createUser
     * creates a user with a given password
     *
     * @param username The user name
     * @param password User password
     * @throws PelvibexException if the manager is not started or a SQL problem occurs
     * @returns Whether the operation was a success
     */
    public boolean createUser(String username, String password) throws PelvibexException
    {
        if (!started)
            throw new PelvibexException(RDBMSRealmManager.class, "REALM_MANAGER_NOT_STARTED", "RDBMSRealmManager.createUser.toBeFilled25", username);

        try
        {
            // Users and groups share one name space. A name already used by a group or by a user
            // is refused with false, not an exception.
            synchronized (checkGroupStatement)
            {
                checkGroupStatement.setString(1, username);
                checkGroupStatement.setString(2, username);

                ResultSet rs = checkGroupStatement.executeQuery();

                if (rs.next())
                    return false;
            }

            synchronized (checkUserStatement)
            {
                checkUserStatement.setString(1, username);

                ResultSet rs = checkUserStatement.executeQuery();

                if (rs.next())
                    return false;
            }

            int numberOfInsertedRows;

            synchronized (newUserStatement)
            {
                newUserStatement.setString(1, username);

                newUserStatement.setString(2, password);

                numberOfInsertedRows = newUserStatement.executeUpdate();
            }

            // An insert count other than 1 throws, so true means exactly one row was added.
            if (numberOfInsertedRows != 1)
                throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.createUser.toBeFilled26", new Integer(numberOfInsertedRows));

            return true;
        }
        catch (SQLException ex)
        {

            loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());
            loggerRealm.debug(ex);
            if (shouldReconnect(ex))
            {
                if(enableReconnect)
                    reconnect();
                throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.createUser.toBeFilled27", username, ex);
            }

            throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.createUser.toBeFilled28", username, ex);
        }
    }

    /**
     * removeUser
     * removes a user
     *
     * @param username The user name
     * @throws PelvibexException if the manager is not started or a SQL problem occurs
     * @returns Whether the operation was a success
     */
    public boolean removeUser(String username) throws PelvibexException
    {
        // check if manager is started
        if (!started)
            throw new PelvibexException(RDBMSRealmManager.class, "REALM_MANAGER_NOT_STARTED", "RDBMSRealmManager.removeUser.toBeFilled29", username);

        ResultSet rs = null;
        Connection connection = null;
        PreparedStatement deleteUserFromUsers = null;
        PreparedStatement deleteUserFromGroupMembers = null;

        try
        {
            synchronized (checkUserStatement)
            {
                checkUserStatement.setString(1, username);
                rs = checkUserStatement.executeQuery();

                // A missing user returns false without opening a connection.
                if (!rs.next())
                    return false;
            }

            // The deletes run on a private connection with auto-commit off, so both tables change
            // in one commit. The shared statements stay in auto-commit mode.
            connection = createDBConnection(true);
            connection.setAutoCommit(false);
            deleteUserFromUsers = prepare("deleteUserFromUserTable", connection);
            deleteUserFromGroupMembers = prepare("deleteUserFromGroupMembersTable", connection);
            deleteUserFromUsers.setString(1, username);
            deleteUserFromGroupMembers.setString(1, username);
            deleteUserFromUsers.executeUpdate();
            deleteUserFromGroupMembers.executeUpdate();
            connection.commit();
            return true;
        }
        catch (SQLException ex)
        {

            loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());
            loggerRealm.debug(ex);
            if (shouldReconnect(ex))
            {
                if(enableReconnect)
                    reconnect();
                throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.removeUser.toBeFilled30", username, ex);
            }

            throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.removeUser.toBeFilled31", username, ex);
        }
        finally
        {
            closeResultSet(rs);
            closeStatement(deleteUserFromUsers);
            closeStatement(deleteUserFromGroupMembers);
            closeConnection(connection);
        }
    }

    /**
     * createGroup
     * creates a group
     *
     * @param groupName The group name
     * @throws PelvibexException if the manager is not started or a SQL problem occurs
     * @returns Whether the operation was a success
     */
    public boolean createGroup(String groupName) throws PelvibexException
    {
        // check if manager is started
        if (!started)
            throw new PelvibexException(RDBMSRealmManager.class, "REALM_MANAGER_NOT_STARTED", "RDBMSRealmManager.createGroup.toBeFilled32", groupName);

        ResultSet rs1 = null, rs2 = null;

        try
        {

            // User names are checked first, then groups, so a name used by either kind is refused.
            synchronized (checkUserStatement)
            {
                checkUserStatement.setString(1, groupName);
                rs2 = checkUserStatement.executeQuery();
                if (rs2.next())
                    return false;
            }

            synchronized (checkGroupStatement)
            {
                checkGroupStatement.setString(1, groupName);
                checkGroupStatement.setString(2, groupName);
                rs1 = checkGroupStatement.executeQuery();
                if (rs1.next())
                    return false;
            }

            int numberOfInsertedRows;

            synchronized (addGroupMemberStatement)
            {
                // A group exists only as a membership row with the group name in both parameters.
                // The self-row filters in getMembersForGroup and getGroupsForUser hide it from
                // listings.
                addGroupMemberStatement.setString(1, groupName);
                addGroupMemberStatement.setString(2, groupName);
                numberOfInsertedRows = addGroupMemberStatement.executeUpdate();
            }

            if (numberOfInsertedRows != 1)
                throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.createGroup.toBeFilled33", new Integer(numberOfInsertedRows));

            return true;
        }
        catch (SQLException ex)
        {

            loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());
            loggerRealm.debug(ex);
            if (shouldReconnect(ex))
            {
                if(enableReconnect)
                    reconnect();
                throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.createGroup.toBeFilled34", groupName, ex);
            }

            throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.createGroup.toBeFilled35", groupName, ex);
        }
        finally
        {
            closeResultSet(rs2);
            closeResultSet(rs1);
        }
    }

    /**
     * removeGroup
     * removes a group
     *
     * @param groupName The name of the group
     * @throws PelvibexException if the manager is not started or a SQL problem occurs
     * @returns Whether the operation was a success
     */
    public boolean removeGroup(String groupName) throws PelvibexException
    {
        if (!started)
            throw new PelvibexException(RDBMSRealmManager.class, "REALM_MANAGER_NOT_STARTED", "RDBMSRealmManager.removeGroup.toBeFilled36", groupName);

        ResultSet rs = null;

        Connection connection = null;

        PreparedStatement deleteGroup = null;

        PreparedStatement deleteFromGroupMembers = null;

        try
        {
            synchronized (checkGroupStatement)
            {
                checkGroupStatement.setString(1, groupName);
                checkGroupStatement.setString(2, groupName);

                rs = checkGroupStatement.executeQuery();

                // A missing group returns false without opening a connection.
                if (!rs.next())
                    return false;
            }

            // Both deletes share one private connection and one commit.
            connection = createDBConnection(true);

            connection.setAutoCommit(false);

            deleteGroup = prepare("deleteGroup", connection);

            deleteGroup.setString(1, groupName);

            deleteGroup.executeUpdate();

            // This is the same statement removeUser binds a user name to, here bound to the group
            // name.
            deleteFromGroupMembers = prepare("deleteUserFromGroupMembersTable", connection);

            deleteFromGroupMembers.setString(1, groupName);

            deleteFromGroupMembers.executeUpdate();

            connection.commit();

            return true;
        }
        catch (SQLException ex)
        {

            loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());
            loggerRealm.debug(ex);
            if (shouldReconnect(ex))
            {
                if(enableReconnect)
                    reconnect();
                throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.removeGroup.toBeFilled37", groupName, ex);
            }

            throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.removeGroup.toBeFilled38", groupName, ex);
        }
        finally
        {
            closeResultSet(rs);

            closeStatement(deleteFromGroupMembers);

            closeStatement(deleteGroup);

            closeConnection(connection);
        }
    }

    /**
     * changePassword
     * changes the password of the specified user
     *
     * @param username    The user name
     * @param newpassword The new password
     * @throws PelvibexException if the manager is not started or a SQL problem occurs
     * @returns Whether the operation was a success
     */
    public boolean changePassword(String username, String newpassword) throws PelvibexException
    {
        if (!started)
            throw new PelvibexException(RDBMSRealmManager.class, "REALM_MANAGER_NOT_STARTED", "RDBMSRealmManager.changePassword.toBeFilled39", username);

        try
        {
            synchronized (changePasswordStatement)
            {
                changePasswordStatement.setString(1, newpassword);
                changePasswordStatement.setString(2, username);

                // Returns false when no row matched, for example an unknown user, and also when
                // more than one row matched.
                if (changePasswordStatement.executeUpdate() == 1)
                    return true;
            }

            return false;
        }
        catch (SQLException ex)
        {

            loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());
            loggerRealm.debug(ex);
            if (shouldReconnect(ex))
            {
                if(enableReconnect)
                    reconnect();
                throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.changePassword.toBeFilled40", ex);
            }

            throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM", "RDBMSRealmManager.changePassword.toBeFilled41", ex);
        }
    }

    /**
     * this method is invoked by the timer. and checks whether database is up or not.
     * if yes re-establishes the connection with the database.
     */
    public long _onTimer()
    {
        loggerRealm.info(RDBMSRealmManager.class, "debug.RDBMSRealmManager._onTimer.toBeFilled18");

        // check whether the database is up or not.
        boolean isDbConnectionEstablished = isDatabaseUp();

        loggerRealm.info(RDBMSRealmManager.class, "info.RDBMSRealmManager._onTimer.toBeFilled19", isDbConnectionEstablished);

        // if not, return the timer interval for re registration.
        if (!isDbConnectionEstablished)
        {
            return reconnectTimeInterval;
        }

        try
        {
            // else check the sync object and establish the database connection
            // with the
            // database and then return negative value.
            synchronized (m_syncObject)
            {
                // The shared connection is replaced before start() because
                // createPreparedStatements prepares on m_connection. start() does real work here
                // because reconnect() had cleared started.
                m_connection = createDBConnection(false);

                loggerRealm.info(RDBMSRealmManager.class, "info.RDBMSRealmManager._onTimer.toBeFilled20");

                start();
            }
        }
        catch (PelvibexException ex)
        {

            loggerRealm.fatal(RDBMSRealmManager.class, "fatal.RDBMSRealmManager._onTimer.toBeFilled21", ex.getMessage());

            loggerRealm.debug(ex);

            // The probe passed but reopening failed, so the schedule continues and the next tick
            // tries again.
            return reconnectTimeInterval;
        }

        loggerRealm.trace(RDBMSRealmManager.class, "trace.RDBMSRealmManager._onTimer.toBeFilled22");

        // The flags are cleared only on success, so the next lost connection can register a fresh
        // timer. The negative return ends this schedule.
        timerRegistered = false;
        m_timerToken = null;

        return -1;
    }

    /**
     * checks whether database is up or not. this method is invoked by the reconnect timer.
     *
     * @return true if the connection was successful else false
     */
    private boolean isDatabaseUp()
    {
        // conection used for checking whether the database is up or not
        Connection reconnectionConnection = null;

        PreparedStatement statement = null;

        // m_databaseConnectivitySQL holds a key into the statements file, not SQL text.
        String sqlStatement = (String) this.statements.get(m_databaseConnectivitySQL);

        // The probe uses its own short-lived connection, so m_connection stays untouched until the
        // database has answered.
        try
        {
            // create the database connection
            reconnectionConnection = ConnectionHelper.openConnection(url, username, password, this.connectionTimeoutInterval);

            // prepare the statement
            statement = reconnectionConnection.prepareStatement(sqlStatement);

            // execute the query
            statement.executeQuery();

            loggerRealm.info(RDBMSRealmManager.class, "debug.RDBMSRealmManager.isDatabaseUp.toBeFilled7");

            return true;
        }
        catch (SQLException ex)
        {
            loggerRealm.error(RDBMSRealmManager.class, "error.RDBMSRealmManager.isDatabaseUp.toBeFilled8", sqlStatement, ex.getMessage());
            loggerRealm.debug(ex);
            return false;
        }
        catch (ResourceExhaustedException e)
        {
            loggerRealm.error(RDBMSRealmManager.class, "error.RDBMSRealmManager.isDatabaseUp.toBeFilled8", sqlStatement, e.getMessage());
            loggerRealm.debug(e);
            return false;
        }
        finally
        {
            // closing the connection
            closeStatement(statement);

            try
            {
                // Close errors are swallowed here because an exception leaving a finally block
                // would replace the probe's return value.
                ConnectionHelper.closeConnection(reconnectionConnection, connectionTimeoutInterval);
            }
            catch (SQLException e)
            {
            }
            catch (ResourceExhaustedException e)
            {
            }
        }
    }

    private Connection createDBConnection(boolean newConnection) throws PelvibexException
    {
        if (dbDriver == null)
            throw new PelvibexException(RDBMSRealmManager.class, "RDBMS_PRINCIPAL_MGR_INIT_ERR",

                    "RDBMSRealmManager.createDBConnection.toBeFilled42");
        if (url == null)
            throw new PelvibexException(RDBMSRealmManager.class, "RDBMS_PRINCIPAL_MGR_INIT_ERR",

                    "RDBMSRealmManager.createDBConnection.toBeFilled43");
        try
        {
            // Loading the driver class registers it with DriverManager before the connection is
            // opened.
            Class.forName(dbDriver).newInstance();
        }
        catch (Exception e)
        {

            loggerRealm.fatal("Exception Occured!! Message is --> " + e.getMessage());
            loggerRealm.debug(e);

            throw new PelvibexException(RDBMSRealmManager.class, "RDBMS_PRINCIPAL_MGR_INIT_ERR",

                    "RDBMSRealmManager.createDBConnection.toBeFilled44", e);
        }
        try
        {
            Connection connection = ConnectionHelper.openConnection(url, username, password, connectionTimeoutInterval);

            // A null connection from the helper is treated as a failed open, not returned.
            if (connection == null)
            {
                loggerRealm.fatal(RDBMSRealmManager.class, "fatal.RDBMSRealmManager.createDBConnection.toBeFilled1", url);

                throw new PelvibexException(RDBMSRealmManager.class, "RDBMS_PRINCIPAL_MGR_INIT_ERR",
                        "RDBMSRealmManager.createDBConnection.toBeFilled45");
            }
            // Auto-commit is forced on so each update through the shared statements commits by
            // itself. removeUser and removeGroup turn it off on their private connections.
            connection.setAutoCommit(true);
            return connection;
        }
        catch (SQLException ex)
        {

            loggerRealm.fatal("Exception Occured!! Message is --> " + ex.getMessage());
            loggerRealm.debug(ex);

            // The shared connection (false) reports an init error and never triggers reconnect,
            // which also keeps _onTimer from re-registering from inside its own callback. Only the
            // private connections of removeUser and removeGroup (true) may start the reconnect
            // timer.
            if (!newConnection)
            {
                throw new PelvibexException(RDBMSRealmManager.class, "RDBMS_PRINCIPAL_MGR_INIT_ERR",
                        "RDBMSRealmManager.createDBConnection.toBeFilled46");
            }

            if (shouldReconnect(ex) && enableReconnect)
                reconnect();

            throw new PelvibexException(RDBMSRealmManager.class, "SQL_PROBLEM",
                    "RDBMSRealmManager.createDBConnection.toBeFilled47", ex);
        }
    }

    private void loadSqlStatements() throws PelvibexException
    {
        String fmqConfigurationPath = System.getProperty(FMQ_CONFIG_PATH);

        // The statement file is resolved under the directory named by the FMQ_CONFIG_PATH system
        // property.
        String sqlFileName = fmqConfigurationPath + File.separator + config.getStatementFile();

        try
        {
            File af = new File(sqlFileName);

            FileInputStream statementFileStream = new FileInputStream(af);

            statements.load(statementFileStream);

            statementFileStream.close();
        }
        catch (IOException ex)
        {
            loggerRealm.fatal("Exception Occured!! Message is --> " + ex.getMessage());
            loggerRealm.debug(ex);

            throw new PelvibexException(RDBMSRealmManager.class, "SQL_FILE_MISSING", "RDBMSRealmManager.loadSqlStatements.toBeFilled48", sqlFileName, ex);
        }
    }

    private void initializeDatabase() throws PelvibexException
    {
        String userTable = (String) this.statements.get("dropUserTable");
        String groupMembersTable = (String) this.statements.get("dropGroupMembersTable");

        // Table names come from the drop statements. removePrefix cuts the first 11 characters, so
        // "drop table USERS" gives "USERS".
        userTable = removePrefix(userTable);
        groupMembersTable = removePrefix(groupMembersTable);

        // Only missing tables are created. Existing tables and their rows are left alone, and
        // nothing is dropped.
        if (!tableExists(userTable))
        {
            PreparedStatement createTable = null;
            try
            {
                createTable = prepare("createUserTable");
                createTable.executeUpdate();
            }
            catch (SQLException ex)
            {
                loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());
                loggerRealm.debug(ex);
                throw new PelvibexException(RDBMSRealmManager.class, "RDBMS_PRINCIPAL_MGR_INIT_ERR", "RDBMSRealmManager.initializeDatabase.toBeFilled49", ex);
            }
            finally
            {
                closeStatement(createTable);
            }
        }

        if (!tableExists(groupMembersTable))
        {
            PreparedStatement createTable = null;
            try
            {
                createTable = prepare("createGroupMembersTable");

                createTable.executeUpdate();
            }
            catch (SQLException ex)
            {
                loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());
                loggerRealm.debug(ex);
                throw new PelvibexException(RDBMSRealmManager.class, "RDBMS_PRINCIPAL_MGR_INIT_ERR", "RDBMSRealmManager.initializeDatabase.toBeFilled50", ex);
            }
            finally
            {
                closeStatement(createTable);
            }
        }
    }

    private void createPreparedStatements() throws PelvibexException
    {
        try
        {
            // Statements are assigned in order. If one fails, the ones before it stay assigned and
            // start() leaves started false.
            authenticateStatement = prepare("getUser");

            userInGroupStatement = prepare("getUserInGrp");

            groupMembersStatement = prepare("getGroupMembers");

            getUsersStatement = prepare("getUsers");

            getGroupsStatement = prepare("getGroups");

            memberOfStatement = prepare("getMemberOf");

            changePasswordStatement = prepare("changepasswd");

            newUserStatement = prepare("newUser");

            addGroupMemberStatement = prepare("addGroupMember");

            removeGroupMemberStatement = prepare("removeGroupMember");

            checkUserStatement = prepare("checkUser");

            checkGroupStatement = prepare("checkGroup");
        }
        catch (PelvibexException ex)
        {
            loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());

            loggerRealm.debug(ex);

            throw new PelvibexException(RDBMSRealmManager.class, "RDBMS_PRINCIPAL_MGR_INIT_ERR", "RDBMSRealmManager.createPreparedStatements.toBeFilled51", ex);
        }

    }

    private boolean tableExists(String tableName)
    {
        try
        {
            // Runs on m_connection, so create() must have opened it before initializeDatabase()
            // runs.
            PreparedStatement psQuery = m_connection.prepareStatement("select * from " + tableName);
            psQuery.executeQuery();
            psQuery.close();
            return true;
        }
        catch (SQLException ex)
        {
            // a failing query is taken to mean that the table does not exist
            return false;
        }
    }

    private String removePrefix(String sql) throws PelvibexException
    {
        try
        {
            // Only the length of "drop table " is used, not its text. A statement of exactly 11
            // characters yields an empty name, and a shorter one throws.
            sql = sql.substring("drop table ".length());
            return sql;
        }
        catch (StringIndexOutOfBoundsException sioobe)
        {
            //this happens if the sql is shorter than the "drop table " prefix.
            throw new PelvibexException(sioobe);
        }
    }

    private void closeStatement(PreparedStatement statement)
    {
        try
        {
            if (statement == null) return;
            statement.close();
        }
        catch (SQLException ex)
        {
        }
    }

    private void closeResultSet(ResultSet resultSet)
    {
        try
        {
            if (resultSet == null) return;
            resultSet.close();
        }
        catch (SQLException ex)
        {
        }

    }

    private void closeConnection(Connection connection)
    {
        loggerRealm.trace(RDBMSRealmManager.class, "trace.RDBMSRealmManager.closeConnection.toBeFilled4");

        if (connection == null) return;

        try
        {
            ConnectionHelper.closeConnection(connection, connectionTimeoutInterval);
            loggerRealm.trace(RDBMSRealmManager.class, "trace.RDBMSRealmManager.closeConnection.toBeFilled5");

        }
        catch (Exception ex)
        {
            // Close errors are logged and swallowed so cleanup in finally blocks cannot replace
            // the operation's own result or exception.
            loggerRealm.error(RDBMSRealmManager.class, "error.RDBMSRealmManager.closeConnection.toBeFilled6", ex.getMessage());
            loggerRealm.debug(ex);
        }
    }

    /**
     * start the manager.
     */
    private void start() throws PelvibexException
    {
        // check if the manager is already started
        if (started) return;

        // prepare the sql statements.
        createPreparedStatements();

        // set the started flag to true.
        started = true;
    }


    /**
     * stop the manager.
     */
    private void stop()
    {
        // check if the manager is not already started
        if (!started) return;

        // set the stated flag to false
        started = false;

        // close the connection.
        closeConnection(m_connection);
    }

    private PreparedStatement prepare(String statement) throws PelvibexException
    {
        String sql = (String) statements.get(statement);

        if (sql == null)

            throw new PelvibexException(RDBMSRealmManager.class, "INVALID_ARGUMENTS",

                    "RDBMSRealmManager.prepare.toBeFilled52", statement);

        // Only one semicolon is stripped, and only when it is the very last character. A statement
        // ending "; " with a trailing space keeps it.
        if (sql.endsWith(";"))

            sql = sql.substring(0, sql.length() - 1);

        try
        {
            return m_connection.prepareStatement(sql);
        }
        catch (SQLException ex)
        {
            throw new PelvibexException(RDBMSRealmManager.class, "ERR_PREPARING_SQL_STATEMENT",

                    "RDBMSRealmManager.prepare.toBeFilled53", sql, ex);
        }
    }

    /**
     * Unlike the one-argument form, SQL errors propagate unwrapped so the caller's catch can pass
     * them to shouldReconnect.
     */
    private PreparedStatement prepare(String statement, Connection connection) throws PelvibexException, SQLException
    {
        String sql = (String) this.statements.get(statement);

        if (sql == null)
            throw new PelvibexException(RDBMSRealmManager.class, "INVALID_ARGUMENTS", "RDBMSRealmManager.prepare.toBeFilled54", statement);

        if (sql.endsWith(";"))
            sql = sql.substring(0, sql.length() - 1);

        return connection.prepareStatement(sql);
    }

    private boolean isConnectionLost(SQLException e)
    {
        String code = e.getSQLState();
        // A null SQL state counts as a lost connection only when no connection-lost code is
        // configured. Otherwise the state must equal the configured code, ignoring case. With code
        // "X1" configured, a state of "x1" matches and a null state does not.
        if (code == null) return (connectionLostErrorMessage == null);
        else return code.equalsIgnoreCase(connectionLostErrorMessage);
    }

    /**
     * used for checking whether the database connection is disconnected or not.
     *
     * @return true if the connectivity query succeeds on the connection.
     */
    private boolean isConnectionAlive(Connection connection)
    {
        // A null connection counts as dead without a query. Otherwise the connectivity query from
        // the statements file decides.
        if (connection == null) return false;

        PreparedStatement ps = null;

        String sql = (String) this.statements.get(m_databaseConnectivitySQL);

        try
        {
            ps = connection.prepareStatement(sql);

            ps.executeQuery();

            return true;
        }
        catch (SQLException ex)
        {
            loggerRealm.error("Exception Occured!! Message is --> " + ex.getMessage());
            loggerRealm.debug(ex);
            return false;
        }
        finally
        {
            closeStatement(ps);
        }
    }

    /**
     * check if connection to database is alive or not
     *
     * @param ex
     * @return true if connection is lost, else false
     */
    private boolean shouldReconnect(SQLException ex)
    {
        // A matching SQL state is accepted without probing. Any other error probes the shared
        // connection, so an error on a healthy connection returns false and any error on a dead
        // one returns true.
        if (isConnectionLost(ex))
        {
            loggerRealm.info(RDBMSRealmManager.class, "debug.RDBMSRealmManager.checkDBConnection.toBeFilled10");

            return true;
        }
        else
        {
            // Locked on m_syncObject so the probe never runs while _onTimer is swapping in a new
            // shared connection.
            synchronized (m_syncObject)
            {
                boolean isAlive = isConnectionAlive(m_connection);

                if (isAlive)
                {

                    loggerRealm.info(RDBMSRealmManager.class, "debug.RDBMSRealmManager.checkDBConnection.toBeFilled11");

                    return false;
                }

                loggerRealm.fatal(RDBMSRealmManager.class, "fatal.RDBMSRealmManager.checkDBConnection.toBeFilled12");

                return true;
            }
        }
    }

    /**
     * this method stops the manager and registers a timer for reconnecting.
     */
    private void reconnect()
    {
        loggerRealm.info(RDBMSRealmManager.class, "info.RDBMSRealmManager.reconnect.toBeFilled13");

        // stop the principal manager
        stop();

        // register with timer
        registerWithTimer();
    }

    /**
     * this method makes a timer request to reconnect to the database.
     */
    private synchronized void registerWithTimer()
    {
        // check if the timer has already been registered
        if (timerRegistered)
        {
            // The method is synchronized with this flag, so several operations failing at once
            // schedule only one reconnect.
            loggerRealm.info(RDBMSRealmManager.class, "info.RDBMSRealmManager.registerWithTimer.toBeFilled14");

            return;
        }

        // get the timer
        m_timer = timerService.getTimer();

        // register with timer
        try
        {
            // timerRegistered is set only after registration succeeds, so a failed registration
            // lets the next lost connection try again.
            m_timerToken = m_timer._registerTimer(reconnectTimeInterval, this);

            timerRegistered = true;

            loggerRealm.info(RDBMSRealmManager.class, "info.RDBMSRealmManager.registerWithTimer.toBeFilled15",

                    new Long(reconnectTimeInterval));
        }
        catch (PelvibexException ex)
        {
            // log the exception
            loggerRealm.fatal(RDBMSRealmManager.class, "fatal.RDBMSRealmManager.registerWithTimer.toBeFilled16", new Long(reconnectTimeInterval),
                    ex.getMessage());

            loggerRealm.debug(ex);
        }
    }

    /**
     * this method unregisters the timer.
     */
    private synchronized void unRegisterWithTimer()
    {
        // The timer is cancelled only when no registrations remain on it, since it is obtained
        // from the shared timer service.
        if (m_timer == null) return;

        // unregister the timer token
        if (m_timerToken != null)
        {
            m_timer._cancelTimer(m_timerToken);
            m_timerToken = null;
            timerRegistered = false;
        }

        // check if the timer can be cancelled.
        if (m_timer.allTimersUnregistered())
            m_timer.cancel();

        // nullify the timer.
        m_timer = null;

        loggerRealm.info(RDBMSRealmManager.class, "info.RDBMSRealmManager.unRegisterWithTimer.toBeFilled17");
    }
}
