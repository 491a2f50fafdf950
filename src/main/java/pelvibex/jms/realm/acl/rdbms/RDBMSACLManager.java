/*
 * Keeps access control lists in a relational database through JDBC, one row per ACL name,
 * principal, permission value and positive or negative flag. setLogger and setConfig must be
 * called before create(). create() checks the connection settings and loads the SQL text from a
 * properties file. It then opens one shared auto-commit connection, optionally creates the table,
 * and prepares the shared read and delete statements, which sets started. Queries lock each shared
 * statement; inserts use a private connection with manual commit. A fatal SQL error with reconnect
 * enabled stops the manager and registers _onTimer, which pings the database on fresh connections
 * and restarts the manager once it answers.
 */
package pelvibex.jms.realm.acl.rdbms;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.common.ResourceExhaustedException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.acl.rdbms.config.AclManagerConfig;
import pelvibex.jms.util.ConnectionHelper;
import pelvibex.jms.util.timer.ITimerCallback;
import pelvibex.jms.util.timer.ITimerService;
import pelvibex.jms.util.timer.JMSTimer;
import pelvibex.jms.util.timer.TimerToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.acl.Acl;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements ITimerCallback so the timer from the injected ITimerService can call _onTimer while a
 * reconnect is pending.
 */
public class RDBMSACLManager implements ITimerCallback, RealmErrorCodes {
    /**
     * Name of the system property holding the configuration folder
     */
    public static final String FMQ_CONFIG_PATH = "FMQ_CONFIG_PATH";
    /**
     * File path of file containing sql Statements
     */
    private static final String DEFAULT_STATEMENT_FILE = "aclsqlstatements.properties";
    /**
     * Pelvibex logger
     */
    private IPelvibexLogger log;

    /** Configuration of the ACL Manager */
    private AclManagerConfig config;

    // Sql Statements Hashtable
    /**
     * Sql-statements loaded from the statement file in the FMQ_CONFIG_PATH folder
     */
    private Properties sqlStatements = new Properties();

    /**
     * Prepared once per connection by createPreparedStatements; each statement is also its own
     * lock, because its parameters and open result set belong to one caller at a time.
     */
    private PreparedStatement principalStatement;
    /**
     * Looks up the rows of one ACL by normalized name; shared by checkACL, getAclInfo and
     * deleteAclInfo, which all lock on it.
     */
    private PreparedStatement aclStatement;
    private PreparedStatement deleteStatement;
    private PreparedStatement aclNamesStatement;

    /**
     * Every ACL operation rejects calls with ACL_MANAGER_NOT_STARTED while this is false;
     * startManager sets it only after the statements are prepared, and stopManager clears it.
     */
    private boolean started = false;
    /**
     * Passed to ConnectionHelper each time a connection is opened or closed.
     */
    private int connectionTimeout;
    private String url = null;
    private String dbDriver = null;
    private String username = null;
    private String password = null;
    /**
     * Compared with SQLException.getSQLState(), not with the exception message, in
     * isConnectionLostState.
     */
    private String connectionLostErrorMessage;
    /**
     * Used both as the first delay given to _registerTimer and as the retry delay that _onTimer
     * returns after a failed attempt.
     */
    private long reconnectInterval;
    private boolean enableReconnect;
    /**
     * Blocks a second timer registration while one is pending; cleared by _onTimer after a
     * successful restart and by unRegisterWithTimer.
     */
    private boolean timerRegistered;
    private ITimerService timerService = null;

    /**
     * Keeps the factory and takes the realm logger from it; log is used on nearly every path,
     * create included, so this must run first.
     */
    public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException {
        this.logger = logger;
        this.log = this.logger.getLogger("Pelvibex.FMQ.Services.Realm");
    }

    public void setConfig(AclManagerConfig config) {
        this.config = config;
    }

    public void setTimerService(ITimerService timerService) {
        this.timerService = timerService;
    }

    /**
     * Runs the startup steps in a fixed order: statements must be loaded before the connection
     * work, because initializeDatabase and startManager take their SQL from sqlStatements and run
     * it on the shared connection.
     */
    public void create() throws PelvibexException {
        dbDriver = config.getDBDriver();
        url = config.getUrl();
        username = config.getUsername();
        password = config.getPassword();
        // All four settings are required; a single null fails with DB_CONNECTION_INFO_MISSING
        // before any file is read or driver loaded.
        if (dbDriver == null || url == null || username == null || password == null) {
            throw new PelvibexException(RDBMSACLManager.class, "DB_CONNECTION_INFO_MISSING", "RDBMSACLManager.create.toBeFilled0");
        }
        connectionTimeout = config.getConnectionTimeoutInterval();
        enableReconnect = config.getEnableReconnect();
        reconnectInterval = config.getReconnectTimeInterval();
        connectionLostErrorMessage = config.getConnectionLostErrorMessage();
        loadSqlStatements();
        // Passing false makes a connection failure raise RDBMS_ACL_MGR_INIT_ERR at once instead of
        // starting the reconnect timer.
        connection = createDBConnection(false);
        if (config.getInitializeDB())
            initializeDatabase();
        // Prepares the shared statements on the new connection and sets started.
        startManager();
    }

    /**
     * stopManager closes the shared connection and clears started, so later calls are rejected;
     * the pending reconnect timer, if any, is then cancelled.
     */
    public void destroy() {
        stopManager();
        sqlStatements.clear();
        unRegisterWithTimer();
        log.info(RDBMSACLManager.class, "debug.RDBMSACLManager.destroy.toBeFilled0");
    }

    /**
     * Enlists all acl names maintained by the RDBMS ACL impl.
     *
     * @return Enumeration of names of the ACLs present.
     * @throws pelvibex.jms.common.PelvibexException if the operation fails
     */
    public Enumeration getAclNames() throws PelvibexException {
        // Same guard as the other operations; while a reconnect is pending started is false, so
        // callers get this error until _onTimer restarts the manager.
        if (!started) {
            throw new PelvibexException(RDBMSACLManager.class,
                    "ACL_MANAGER_NOT_STARTED",
                    "RDBMSACLManager.getAclNames.toBeFilled22");
        }
        ResultSet rs = null;
        Vector names = new Vector();
        try {
            // Locking the shared statement keeps two callers from running it at once and reading
            // each other's result set.
            synchronized (aclNamesStatement) {
                rs = aclNamesStatement.executeQuery();
                while (rs.next()) {
                    names.add(rs.getString(1));
                }
            }
            // The names are copied into the Vector before the result set is closed; an empty table
            // gives an empty enumeration.
            return names.elements();
        } catch (SQLException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            // A fatal error with reconnect enabled stops the manager and schedules the timer, but
            // the caller still gets SQL_PROBLEM; only the message key tells the two cases apart.
            if (isFatalError(e)) {
                if (enableReconnect) reconnect();
                throw new PelvibexException(RDBMSACLManager.class,
                        "SQL_PROBLEM",
                        "RDBMSACLManager.getAclNames.toBeFilled23", e);
            } else
                throw new PelvibexException(RDBMSACLManager.class,
                        "SQL_PROBLEM",
                        "RDBMSACLManager.getAclNames.toBeFilled24", e);
        } finally {
            // closeResultSet turns a close failure into a RuntimeException, which would replace
            // any exception already thrown from the try block.
            closeResultSet(rs);
        }
    }

    // Timer function
    public long _onTimer() {
        // Returns the delay before the next call: reconnectInterval to retry, or -1 once the
        // manager is running again.
        log.info(RDBMSACLManager.class, "debug.RDBMSACLManager._onTimer.toBeFilled19");
        // The ping opens and closes its own connection, because the shared one was closed by
        // stopManager when the reconnect began.
        final boolean isUp = pingDatabase();
        log.info(RDBMSACLManager.class, "info.RDBMSACLManager._onTimer.toBeFilled20", (isUp ? Boolean.TRUE : Boolean.FALSE));
        if (!isUp) return reconnectInterval;
        try {
            // Holding m_syncObject keeps isFatalError from testing the shared connection while it
            // is being replaced here.
            synchronized (m_syncObject) {
                // Passing false means a failure here throws instead of calling reconnect again
                // from inside the timer callback.
                connection = createDBConnection(false);
                log.info(RDBMSACLManager.class, "info.RDBMSACLManager._onTimer.toBeFilled21");
                // started is false after stopManager, so this prepares the four statements again
                // on the new connection and reopens the manager to callers.
                startManager();
                log.info(RDBMSACLManager.class, "info.RDBMSACLManager._onTimer.toBeFilled22");
            }
        } catch (PelvibexException e) {
            log.warn(RDBMSACLManager.class, "warn.RDBMSACLManager._onTimer.toBeFilled23", e.getMessage());
            log.debug(e);
            // The database answered the ping but the connection or statements could not be set up,
            // so the same registration tries again after the interval.
            return reconnectInterval;
        }
        // Clearing the flag and token after success lets a later reconnect register a fresh timer
        // instead of being skipped by registerWithTimer.
        timerRegistered = false;
        m_timerToken = null;
        return -1;
    }


    /****************************/
    /* CONSTRUCTOR              */
    /****************************/

    RDBMSACLManager() {
    }

    /**************************************/
    /* PUBLIC MEMBERS                     */
    /**************************************/

    /**
     * Returns the entries of the named ACL as an Enumeration of AclEntrySet, one per principal.
     *
     * @param id The name of the ACL whose entries are read
     * @return Acl Entries if the ACL is present
     * @throws pelvibex.jms.common.PelvibexException if the operation fails for some InvalidArgument or missing ACL
     */
    Enumeration getAclInfo(String id)
            throws PelvibexException {
        // Returns one AclEntrySet per principal, built by merging that principal's positive and
        // negative rows.
        if (id == null) {
            throw new PelvibexException(RDBMSACLManager.class, "INVALID_ARGUMENTS");
        }
        if (!started) {
            throw new PelvibexException(RDBMSACLManager.class,
                    "ACL_MANAGER_NOT_STARTED",
                    "RDBMSACLManager.getAclInfo.toBeFilled13",
                    id);
        }
        // checkACL runs aclStatement once already; an ACL with no rows raises NO_DATA_FOUND here
        // rather than returning an empty enumeration.
        if (!checkACL(id)) {
            throw new PelvibexException(RDBMSACLManager.class,
                    "NO_DATA_FOUND",
                    "RDBMSACLManager.getAclInfo.toBeFilled14",
                    id);
        }
        Hashtable aceHash = new Hashtable();
        ResultSet rs = null;
        try {
            synchronized (aclStatement) {
                // Names are trimmed and upper-cased to match how insertAclInfo stores them, so "
                // sales " and "SALES" find the same rows.
                aclStatement.setString(1, id.trim().toUpperCase());
                rs = aclStatement.executeQuery();
                while (rs.next()) {
                    // Column 2 is the principal, 3 the permission value and 4 the flag text;
                    // column 1, the ACL name, is not read here.
                    String ace = rs.getString(2);
                    int perm = rs.getInt(3);
                    String isPos = rs.getString(4);
                    // Merge example: rows (BOB, 3, "true") and (BOB, 4, "false") give one set for
                    // BOB with positive 3 and negative 4.
                    AclEntrySet aceSet = (AclEntrySet) aceHash.get(ace);
                    if (aceSet == null) {
                        aceSet = new AclEntrySet();
                    }
                    aceSet.setPrincipalName(ace);
                    // Flags other than "true" or "false" set neither value, but the principal is
                    // still added with whatever values its set already holds.
                    if (isPos.trim().equalsIgnoreCase("true")) {
                        aceSet.setPositivePermissions(perm);
                    }
                    if (isPos.trim().equalsIgnoreCase("false")) {
                        aceSet.setNegativePermissions(perm);
                    }
                    aceHash.put(ace, aceSet);
                }
            }
            return (aceHash.elements());
        } catch (SQLException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            if (isFatalError(e)) {
                if (enableReconnect) reconnect();
                throw new PelvibexException(RDBMSACLManager.class,
                        "SQL_PROBLEM",
                        "RDBMSACLManager.getAclInfo.toBeFilled15",
                        id,
                        e);
            } else
                throw new PelvibexException(RDBMSACLManager.class,
                        "SQL_PROBLEM",
                        "RDBMSACLManager.getAclInfo.toBeFilled16",
                        id,
                        e);
        } finally {
            closeResultSet(rs);
        }
    }

    /**
     * Checks if the name is a principal in the ACL Manager.
     *
     * @param name The target name for which the ACL is searched for.
     * @return true if present and false otherwise
     * @throws pelvibex.jms.common.PelvibexException if the operation fails
     */
    boolean checkPrincipal(String name)
            throws PelvibexException {
        // The query checks existence only: the principal counts as present if the statement
        // returns at least one row.
        if (!started) {
            throw new PelvibexException(RDBMSACLManager.class,
                    "ACL_MANAGER_NOT_STARTED",
                    "RDBMSACLManager.checkPrincipal.toBeFilled1",
                    name);
        }
        ResultSet rs = null;
        try {
            synchronized (principalStatement) {
                // Normalized the same way as ACL names; a null name fails with
                // NullPointerException before the statement runs.
                principalStatement.setString(1, name.trim().toUpperCase());
                rs = principalStatement.executeQuery();
                if (rs.next()) {
                    return (true);
                } else {
                    return false;
                }
            }
        } catch (SQLException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            if (isFatalError(e)) {
                if (enableReconnect) reconnect();
                throw new PelvibexException(RDBMSACLManager.class,
                        "SQL_PROBLEM",
                        "RDBMSACLManager.checkPrincipal.toBeFilled2",
                        name,
                        e);
            } else
                throw new PelvibexException(RDBMSACLManager.class,
                        "SQL_PROBLEM",
                        "RDBMSACLManager.checkPrincipal.toBeFilled3",
                        name,
                        e);
        } finally {
            closeResultSet(rs);
        }
    }

    /**
     * Checks if there is an ACL for the <b>name</b>.
     */
    boolean checkACL(String name)
            throws PelvibexException {
        // Shares aclStatement and its lock with getAclInfo and deleteAclInfo; true means at least
        // one entry row exists under the normalized name.
        if (!started) {
            throw new PelvibexException(RDBMSACLManager.class,
                    "ACL_MANAGER_NOT_STARTED",
                    "RDBMSACLManager.checkACL.toBeFilled4",
                    name);
        }
        ResultSet rs = null;
        try {
            synchronized (aclStatement) {
                aclStatement.setString(1, name.trim().toUpperCase());
                rs = aclStatement.executeQuery();
                if (rs.next()) {
                    return (true);
                } else {
                    return false;
                }
            }
        } catch (SQLException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            if (isFatalError(e)) {
                if (enableReconnect) reconnect();
                throw new PelvibexException(RDBMSACLManager.class,
                        "SQL_PROBLEM",
                        "RDBMSACLManager.checkACL.toBeFilled5",
                        name,
                        e);
            } else
                throw new PelvibexException(RDBMSACLManager.class,
                        "SQL_PROBLEM",
                        "RDBMSACLManager.checkACL.toBeFilled6",
                        name,
                        e);
        } finally {
            closeResultSet(rs);
        }
    }

    /**
     * Inserts an AclInfo into the ACL Manager. Stores the AceEntries in the row.
     *
     * @param ace The Acl to be added to the ACL Manager.
     * @return true if the insertion succeeded.
     * @throws pelvibex.jms.common.PelvibexException if the operation fails.
     */
    boolean insertAclInfo(Acl ace)
            throws PelvibexException {
        // The Acl must be an AclImpl; any other implementation fails the cast below with
        // ClassCastException.
        if ((ace == null) || (ace.getName() == null)) {
            throw new PelvibexException(RDBMSACLManager.class, "INVALID_ARGUMENTS");
        }
        if (!started) {
            throw new PelvibexException(RDBMSACLManager.class,
                    "ACL_MANAGER_NOT_STARTED",
                    "RDBMSACLManager.insertAclInfo.toBeFilled7",
                    ace);
        }
        AclImpl aclImpl = (AclImpl) ace;
        String aclName = aclImpl.getName();
        aclName = aclName.toUpperCase();
        aclName = aclName.trim();
        Hashtable aceHash = aclImpl.getACEHash();
        // An ACL without an entry table counts as stored, and nothing is written.
        if (aceHash == null) {
            return (true);
        }
        Enumeration e = aceHash.keys();
        PreparedStatement insertACL = null;
        Connection conn;
        try {
            // Inserts use a private connection opened with reconnecting set to true, so a fatal
            // failure to open it can start the reconnect timer.
            conn = createDBConnection(true);
            // With auto-commit off, the positive and negative rows of one principal become visible
            // together at the commit below.
            conn.setAutoCommit(false);
            insertACL = prepareStatement("insertACL", conn);
        } catch (SQLException e1) {
            log.error("Exception Occured!! Message is --> " + e1.getMessage());
            log.debug(e1);
            if (isFatalError(e1)) {
                if (enableReconnect) reconnect();
                throw new PelvibexException(RDBMSACLManager.class,
                        "SQL_PROBLEM",
                        "RDBMSACLManager.insertAclInfo.toBeFilled8",
                        e1);
            } else
                throw new PelvibexException(RDBMSACLManager.class,
                        "SQL_PROBLEM",
                        "RDBMSACLManager.insertAclInfo.toBeFilled9",
                        e1);
        } catch (PelvibexException ex) {
            log.error("Exception Occured!! Message is --> " + ex.getMessage());
            log.debug(ex);
            throw new PelvibexException(RDBMSACLManager.class,
                    "SQL_PROBLEM",
                    "RDBMSACLManager.insertAclInfo.toBeFilled10",
                    ex);
        }
        try {
            while (e.hasMoreElements()) {
                String id = (String) e.nextElement();
                AclEntrySet aceSet = (AclEntrySet) aceHash.get(id);
                int posPerm = aceSet.getPositivePermissions();
                int negPerm = aceSet.getNegativePermissions();
                try {
                    // Only values above zero produce a row; for example positive 3 and negative 0
                    // gives the single row (ACL, principal, 3, "TRUE").
                    if (posPerm > 0) {
                        insertACL.setString(1, aclName.trim().toUpperCase());
                        insertACL.setString(2, id.trim().toUpperCase());
                        insertACL.setInt(3, posPerm);
                        insertACL.setString(4, "TRUE");
                        insertACL.executeUpdate();
                    }
                    if (negPerm > 0) {
                        insertACL.setString(1, aclName.trim().toUpperCase());
                        insertACL.setString(2, id.trim().toUpperCase());
                        insertACL.setInt(3, negPerm);
                        insertACL.setString(4, "FALSE");
                        insertACL.executeUpdate();
                    }
                    // Commits once per principal, so an error partway through leaves the
                    // principals written before it already stored.
                    conn.commit();
                } catch (SQLException ex2) {
                    log.error("Exception Occured!! Message is --> " + ex2.getMessage());
                    log.debug(ex2);
                    if (isFatalError(ex2)) {
                        if (enableReconnect) reconnect();
                        throw new PelvibexException(RDBMSACLManager.class,
                                "SQL_PROBLEM",
                                "RDBMSACLManager.insertAclInfo.toBeFilled11",
                                ex2);
                    } else
                        throw new PelvibexException(RDBMSACLManager.class,
                                "SQL_PROBLEM",
                                "RDBMSACLManager.insertAclInfo.toBeFilled12",
                                ex2);
                }
            }
        } finally {
            // The private statement and connection are closed on every path, including the
            // exceptions thrown from the loop.
            closeStatement(insertACL);
            closeConnection(conn);
        }
        return (true);
    }//insertAclInfo

    /**
     * Deletes an Acl with a specific name.
     *
     * @param aclName The name of the Acl to be deleted.
     * @return true if the deletions succeeds, false otherwise.
     * @throws pelvibex.jms.common.PelvibexException if the operation fails.
     */
    boolean deleteAclInfo(String aclName)
            throws PelvibexException {
        // Returns false when no rows exist for the name; otherwise deletes them and returns true.
        if (!started) {
            throw new PelvibexException(RDBMSACLManager.class,
                    "ACL_MANAGER_NOT_STARTED",
                    "RDBMSACLManager.deleteAclInfo.toBeFilled17",
                    aclName);
        }
        try {
            // The existence check and the delete take separate locks, so they are two separate
            // steps.
            synchronized (aclStatement) {
                aclStatement.setString(1, aclName.trim().toUpperCase());
                // Any row at all is enough; this result set is not passed to closeResultSet.
                ResultSet rs = aclStatement.executeQuery();
                if (!rs.next()) {
                    return (false);
                }
            }
            synchronized (deleteStatement) {
                // The shared connection is in auto-commit mode, so the delete is committed as soon
                // as it runs.
                deleteStatement.setString(1, aclName.trim().toUpperCase());
                deleteStatement.executeUpdate();
            }
            return (true);
        } catch (SQLException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            if (isFatalError(e)) {
                if (enableReconnect) reconnect();
                throw new PelvibexException(RDBMSACLManager.class,
                        "SQL_PROBLEM",
                        "RDBMSACLManager.deleteAclInfo.toBeFilled18",
                        aclName,
                        e);
            } else
                throw new PelvibexException(RDBMSACLManager.class,
                        "SQL_PROBLEM",
                        "RDBMSACLManager.deleteAclInfo.toBeFilled19",
                        aclName,
                        e);
        }
    }  //deleteAclInfo

    /**
     * Updates an Acl with a specific name.
     *
     * @param aclName The name of the Acl to be updated.
     * @param newAcl  New Acl to replace the old Acl Entries.
     * @return true if the updation succeeds, false otherwise.
     * @throws pelvibex.jms.common.PelvibexException if the operation fails.
     */
    boolean updateAclInfo(String aclName,
                          Acl newAcl)
            throws PelvibexException {
        if ((aclName == null) || (newAcl == null)) {
            throw new PelvibexException(RDBMSACLManager.class, "INVALID_ARGUMENTS");
        }
        if (!started) {
            throw new PelvibexException(RDBMSACLManager.class,
                    "ACL_MANAGER_NOT_STARTED",
                    "RDBMSACLManager.updateAclInfo.toBeFilled20",
                    aclName);
        }
        // Normalized here as well; checkACL and deleteAclInfo normalize again, which leaves the
        // name unchanged.
        aclName = aclName.toUpperCase();
        aclName = aclName.trim();
        if (!checkACL(aclName)) {
            throw new PelvibexException(RDBMSACLManager.class,
                    "NO_DATA_FOUND",
                    "RDBMSACLManager.updateAclInfo.toBeFilled21",
                    aclName);
        }
        // Delete and insert run in separate transactions: if the insert throws, the old entries
        // are already gone and the exception reaches the caller.
        if (deleteAclInfo(aclName)) {
            // Rows are written under newAcl's own name, not under aclName.
            insertAclInfo(newAcl);
            return (true);
        } else {
            return (false);
        }
    } //updateAclInfo

    /**************************************/

    /**************************************/
    /* MEMBERS                            */
    /**************************************/
    protected IPelvibexLoggerFactory logger;
    /**
     * Shared auto-commit connection that the four prepared statements are bound to; _onTimer
     * replaces it after a reconnect, under m_syncObject.
     */
    protected Connection connection;
    /**
     * Set by registerWithTimer and used by unRegisterWithTimer to cancel the pending callback.
     */
    TimerToken m_timerToken = null;
    JMSTimer m_timer = null;


    /**
     * A key into sqlStatements, not SQL itself; the query it names must run on any live
     * connection.
     */
    String m_databaseConnectivitySQL = "databaseConnectivityQuery";

    //method to ping database on a fresh connection, used by the reconnect timer
    private boolean pingDatabase() {
        // Tests reachability on a fresh connection; only whether the query runs matters, and its
        // result is never read.
        Connection conn = null;
        PreparedStatement ping = null;
        final String sql = (String) sqlStatements.get(m_databaseConnectivitySQL);
        try {
            conn = ConnectionHelper.openConnection(url, username, password, connectionTimeout);
            ping = conn.prepareStatement(sql);
            ping.executeQuery();
            log.info(RDBMSACLManager.class, "debug.RDBMSACLManager.isDatabaseUp.toBeFilled9");
            return true;
        } catch (SQLException e) {
            log.warn(RDBMSACLManager.class, "warn.RDBMSACLManager.isDatabaseUp.toBeFilled10", sql, e.getMessage());
            log.debug(e);
            return false;
        } catch (ResourceExhaustedException e) {
            log.warn(RDBMSACLManager.class, "warn.RDBMSACLManager.isDatabaseUp.toBeFilled10", sql, e.getMessage());
            log.debug(e);
            return false;
        } finally {
            // The ping connection is always closed, and errors while closing are dropped so they
            // cannot change the answer.
            closeStatement(ping);
            try {
                ConnectionHelper.closeConnection(conn, connectionTimeout);
            } catch (SQLException e) {
            } catch (ResourceExhaustedException e) {
            }
        }
    }


    /**
     * Lock shared by _onTimer and isFatalError around every use or replacement of the shared
     * connection.
     */
    final Object m_syncObject = new Object();

    /**************************************/

    /**************************************/
    /* PRIVATE MEMBERS                    */
    /**************************************/
    private void closeResultSet(ResultSet rs) {
        // A null result set is ignored, so callers can pass one that was never opened.
        if (rs == null) return;
        try {
            rs.close();
        } catch (SQLException e) {
            log.error(RDBMSACLManager.class, "EXCEPTION WHILE CLOSING RESULT SET, MESSAGE IS --> " + e.getMessage());
            log.debug(e);
            // Close failures are rethrown unchecked with the SQLException as cause, so the
            // caller's throws clause stays unchanged.
            RuntimeException e1 = new RuntimeException("Error while closing the result set");
            e1.initCause(e);
            throw e1;

        }
    }

    private void loadSqlStatements()
            throws PelvibexException {
        // Path example: property "/opt/fmq/config" and no configured file give
        // "/opt/fmq/config/aclsqlstatements.properties"; an unset property makes the path start
        // with "null".
        String config_path = System.getProperty(RDBMSACLManager.FMQ_CONFIG_PATH);
        String statementsFile = config.getStatementFile();
        if (statementsFile == null) statementsFile = DEFAULT_STATEMENT_FILE;
        statementsFile = config_path + File.separator + statementsFile;
        try {
            File file = new File(statementsFile);
            FileInputStream inputStream = new FileInputStream(file);
            // Keys read later are getACL, getPrincipal, deleteACL, getACLNames, insertACL,
            // createAclentriesTable, dropAclentriesTable and the connectivity query key.
            sqlStatements.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            log.fatal("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(RDBMSACLManager.class, "SQL_FILE_MISSING", "RDBMSACLManager.loadSqlStatements.toBeFilled25", statementsFile, e);
        }
    }

    /**
     * reconnecting selects the SQL failure path: false raises RDBMS_ACL_MGR_INIT_ERR at once; true
     * may first start the reconnect timer and then raises SQL_PROBLEM.
     */
    private Connection createDBConnection(boolean reconnecting)
            throws PelvibexException {
        if (dbDriver == null) {
            throw new PelvibexException(RDBMSACLManager.class, "RDBMS_ACL_MGR_INIT_ERR", "RDBMSACLManager.createDBConnection.toBeFilled26");
        }
        if (url == null) {
            throw new PelvibexException(RDBMSACLManager.class, "RDBMS_ACL_MGR_INIT_ERR", "RDBMSACLManager.createDBConnection.toBeFilled27");
        }
        try {
            // Loading the driver class lets it register with DriverManager, as the JDBC driver
            // contract provides, before a connection is opened.
            Class.forName(dbDriver).newInstance();
        } catch (Exception e) {
            log.fatal("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(RDBMSACLManager.class,
                    "RDBMSACLManager.createDBConnection.toBeFilled1",
                    "RDBMSACLManager.createDBConnection.toBeFilled28",
                    e);
        }
        try {
            Connection conn = ConnectionHelper.openConnection(url, username, password, connectionTimeout);
            if (conn == null) {
                log.fatal(RDBMSACLManager.class, "Unable_To_Open_The_Connection_With_Database_Database_URL_", url);
                throw new PelvibexException(RDBMSACLManager.class, "RDBMS_ACL_MGR_INIT_ERR", "RDBMSACLManager.createDBConnection.toBeFilled29");
            }
            // New connections always start in auto-commit mode; insertAclInfo turns it off on its
            // own private connection.
            conn.setAutoCommit(true);
            return (conn);
        } catch (SQLException e) {
            log.fatal("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            if (!reconnecting)
                throw new PelvibexException(RDBMSACLManager.class, "RDBMS_ACL_MGR_INIT_ERR", "RDBMSACLManager.createDBConnection.toBeFilled30", e);
            if (isFatalError(e) && enableReconnect) {
                reconnect();
            }
            throw new PelvibexException(RDBMSACLManager.class, "SQL_PROBLEM", "RDBMSACLManager.createDBConnection.toBeFilled31", e);
        }
    }

    private void initializeDatabase()
            throws PelvibexException {

        // The table name comes from the drop statement, and the table is created only if a select
        // on it fails.
        if (tableExists(extractTableName((String) sqlStatements.get("dropAclentriesTable"))))
            return;
        PreparedStatement createAclTable = null;
        try {
            // The create statement runs on the shared connection, which create() has already
            // opened.
            createAclTable = prepareStatement("createAclentriesTable");
            createAclTable.executeUpdate();
        } catch (SQLException e) {
            throw new PelvibexException(RDBMSACLManager.class, "RDBMS_ACL_MGR_INIT_ERR", "RDBMSACLManager.initializeDatabase.toBeFilled32", e);
        } finally {
            closeStatement(createAclTable);
        }
    }

    /**
     * Set up the interface to the ACL_ENTRIES table.
     * Must be called from a single thread once all database connections are configured.
     */
    private void createPreparedStatements()
            throws PelvibexException {
        // All four are bound to the current shared connection; a missing key leaves its field
        // null, since prepareStatement returns null then.
        try {
            aclStatement = prepareStatement("getACL");
            principalStatement = prepareStatement("getPrincipal");
            deleteStatement = prepareStatement("deleteACL");
            aclNamesStatement = prepareStatement("getACLNames");
        } catch (SQLException e) {
            log.fatal("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(RDBMSACLManager.class, "RDBMS_ACL_MGR_INIT_ERR", "RDBMSACLManager.createPreparedStatements.toBeFilled33", e);
        }
    }//createPreparedStatements

    /**
     * Cleanly close a statement, ignores errors.
     */
    private void closeStatement(PreparedStatement stmt) {
        // A null statement is accepted, and close errors are ignored so this can run in finally
        // blocks.
        try {
            if (stmt == null) return;
            stmt.close();
        } catch (SQLException e) {
        }
    }


    /**
     * Every exception is logged and swallowed, so closing never hides the exception or result of
     * the calling method.
     */
    private void closeConnection(Connection c) {
        log.info(RDBMSACLManager.class, "trace.RDBMSACLManager.closeConnection.toBeFilled4");
        if (c == null) return;
        try {
            ConnectionHelper.closeConnection(c, connectionTimeout);
            log.info(RDBMSACLManager.class, "trace.RDBMSACLManager.closeConnection.toBeFilled5");
        } catch (Exception e) {
            log.error(RDBMSACLManager.class, "error.RDBMSACLManager.closeConnection.toBeFilled6", e.getMessage());
            log.debug(e);
        }
    }

    private void startManager()
            throws PelvibexException {
        // Does nothing when already started; started is set only after preparation succeeds, so a
        // failure leaves the manager stopped.
        if (started) return;
        createPreparedStatements();
        started = true;
    }

    private void stopManager() {
        // started is cleared before the connection closes, so new calls are rejected before the
        // shared statements lose their connection.
        if (!started) return;
        started = false;
        closeConnection(connection);
    }

    /**
     * Any SQLException, whatever its cause, is read as the table being absent.
     */
    private boolean tableExists(String tableName) {
        ResultSet rs = null;
        try {
            PreparedStatement stmt = connection.prepareStatement("select * from " + tableName);
            rs = stmt.executeQuery();
            return true;
        } catch (SQLException ex) {
            return false;
        } finally {
            closeResultSet(rs);
        }
    }

    private String extractTableName(String sql)
            throws PelvibexException {
        try {
            // Example: "drop table ACL_ENTRIES" gives "ACL_ENTRIES"; text shorter than eleven
            // characters becomes a PelvibexException.
            return sql.substring(11); //"drop table ".length()
        } catch (StringIndexOutOfBoundsException ex) {
            throw new PelvibexException(ex);
        }
    }

    /**
     * Prepares the named statement.
     * The statement must reside in the sql-statements property.
     * If not, the statement could not be executed and a null value will be returned.
     */
    private PreparedStatement prepareStatement(String statementName)
            throws SQLException {
        // Works on the shared connection; the two-argument overload does the same on a given one.
        String statement = (String) sqlStatements.get(statementName);
        if (statement == null) {
            log.error(RDBMSACLManager.class, "error.RDBMSACLManager.prepare.toBeFilled7", statementName);
            return null;
        }
        // Only one trailing semicolon is removed: "SELECT 1;" becomes "SELECT 1", while "x;;"
        // keeps one semicolon.
        if (statement.endsWith(";")) statement = statement.substring(0, statement.length() - 1);
        return connection.prepareStatement(statement);
    }

    /**
     * Prepares the named statement.
     * The statement must reside in the sql-statements property.
     * If not, the statement could not be executed and a null value will be returned.
     * If the statement ends with a ';' then this character will be stripped off.
     */
    private PreparedStatement prepareStatement(String statementName, Connection con)
            throws SQLException {
        String statement = (String) sqlStatements.get(statementName);
        if (statement == null) {
            log.error(RDBMSACLManager.class, "error.RDBMSACLManager.prepare.toBeFilled8", statementName);
            return null;
        }
        if (statement.endsWith(";")) statement = statement.substring(0, statement.length() - 1);
        return con.prepareStatement(statement);
    }

    /**
     * Check if the state of an SQLException matches the connection lost state.
     * The behaviour depends on the specific JDBC driver.
     * Since there is no guarantee that all JDBC drivers set a state, an exception
     * that has no state set is treated as a lost connection when no connection lost
     * state is configured.
     */
    private boolean isConnectionLostState(SQLException e) {
        // Example: configured "08S01" with state "08s01" gives true; a null state counts as lost
        // only when no lost state is configured.
        String currentState = e.getSQLState();
        if (currentState == null)
            return (connectionLostErrorMessage == null);

        // When no state is configured and the exception has a state, equalsIgnoreCase(null)
        // returns false.
        return currentState.equalsIgnoreCase(connectionLostErrorMessage);
    }

    /**
     * Check, if the database connection is still up.
     * The method sends the configured connectivity query to the database.
     *
     * @return true, if the query can be executed, or false if the Connection is null or the query fails
     */
    private boolean isDatabaseUp(Connection con) {
        // Runs the connectivity query on the given connection itself, unlike pingDatabase, which
        // opens a new one.
        if (con == null) return false;

        PreparedStatement stmt = null;
        String statement = (String) sqlStatements.get(m_databaseConnectivitySQL);
        try {
            stmt = con.prepareStatement(statement);
            stmt.executeQuery();
            return true;
        } catch (SQLException e) {
            log.warn("Exception Occured Message is --> " + e.getMessage());
            log.debug(e);
            return false;
        } finally {
            closeStatement(stmt);
        }
    }

    /**
     * Check, if the exception indicates a fatal error.
     * If the connection to the database is broken, we assume a fatal error situation.
     * For exception states Ex, defined in the property <code>connectionLostErrorMessage</code> we check, if our connection to the database is still up.
     * If it is we are able to continue operations so no fatal error has occurred.
     * So we return true if the exception states indicates a fatal error or false if our database connection is still up.
     */
    private boolean isFatalError(SQLException e) {
        // A state that matches the configured lost-connection state is fatal right away; any other
        // state triggers a live test of the shared connection.
        if (isConnectionLostState(e)) {
            //connection is definitely lost
            log.info(RDBMSACLManager.class, "debug.RDBMSACLManager.checkDBConnection.toBeFilled11");
            return true;
        }
        //we have an exception in our state here
        //since we cannot ensure if this is a fatal
        //error based on the state, we have to check
        //if our connection is broken or still up
        synchronized (m_syncObject) {
            // Locked so _onTimer cannot replace the connection while it is being tested.
            if (isDatabaseUp(connection)) {
                //connection is ok
                log.info(RDBMSACLManager.class, "info.RDBMSACLManager.checkDBConnection.toBeFilled12");
                return false;
            } else {
                //fatal error occurred, connection is broken
                //since connection state is unknown
                //something has to be done
                log.fatal(RDBMSACLManager.class, "fatal.RDBMSACLManager.checkDBConnection.toBeFilled13");
                return true;
            }
        }
    }

    /**
     * After stopManager every operation fails as not started until _onTimer succeeds; the timer
     * registration keeps this from being scheduled twice.
     */
    private void reconnect() {
        log.info(RDBMSACLManager.class, "info.RDBMSACLManager.reconnect.toBeFilled14");
        stopManager();
        registerWithTimer();
    }

    /**
     * Synchronized on the manager so concurrent failures register at most one callback; if
     * registration fails the flag stays false and the next reconnect tries again.
     */
    private synchronized void registerWithTimer() {
        if (timerRegistered) {
            log.info(RDBMSACLManager.class, "debug.RDBMSACLManager.registerWithTimer.toBeFilled15");
            return;
        }
        m_timer = timerService.getTimer();
        try {
            m_timerToken = m_timer._registerTimer(reconnectInterval, this);
        } catch (PelvibexException e) {
            log.warn(RDBMSACLManager.class, "warn.RDBMSACLManager.registerWithTimer.toBeFilled17", new Long(reconnectInterval), e.getMessage());
            log.debug(e);
            return;
        }
        timerRegistered = true;
        log.info(RDBMSACLManager.class, "info.RDBMSACLManager.registerWithTimer.toBeFilled16", new Long(reconnectInterval));
    }

    /**
     * Cancels this manager's callback, and stops the shared timer only when no other registrations
     * remain on it.
     */
    private synchronized void unRegisterWithTimer() {
        if (m_timer == null) return;
        if (m_timerToken != null) {
            m_timer._cancelTimer(m_timerToken);
            m_timerToken = null;
            timerRegistered = false;
        }
        if (m_timer.allTimersUnregistered())
            m_timer.cancel();
        m_timer = null;
        log.info(RDBMSACLManager.class, "info.RDBMSACLManager.unRegisterWithTimer.toBeFilled18");
    }

    /**************************************/
    /* END OF PRIVATE MEMBERS             */
    /**************************************/

}//RDBMSACLManager
