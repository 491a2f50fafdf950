package pelvibex.jms.realm.acl.ldap;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.acl.ldap.config.AclManagerConfig;
import pelvibex.jms.util.timer.ITimerCallback;
import pelvibex.jms.util.timer.ITimerService;
import pelvibex.jms.util.timer.JMSTimer;

import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

public class LDAPACLManager implements ITimerCallback, RealmErrorCodes
{

    private IPelvibexLoggerFactory loggerFactory = null;
    /**
     * Set by setLogger; create and every error path in this class log through it, so setLogger
     * must run before create.
     */
    private IPelvibexLogger logger = null;

    private AclManagerConfig config = null;

    /**
     * Handed to every AclImpl this class builds or reads back, and supplies the default ACL owner
     * used when inserting.
     */
    private AclManagerImpl aclManager = null;

    /**
     * Connection to the currently active server; CommunicationException handlers set it to null so
     * ensureConnected reopens it from environment on the next call.
     */
    private DirContext context = null;
    private SearchControls searchControls = null;
    private String providerUrl = null;
    private String providerDn = null;
    private String initialCtxFactory = null;
    private String securityAuthentication = null;
    private String principal = null;
    private String credentials = null;
    /**
     * Relative name of the container under which each ACL is bound as cn=<ACL name>.
     */
    private String aclContextCn = null;

    /**
     * When true, ACL names are quoted and comma-escaped by convertToProperForm before being used
     * as LDAP names.
     */
    private boolean isNamingLdap = false;

    /**
     * Set true by create and by successful recovery, false by any failed probe; _onTimer reads it
     * to log a recovery only once.
     */
    private boolean connected = false;

    /**
     * Read from config in create; zero or less disables the failover probe, and _onTimer hands it
     * back to the timer.
     */
    private long pollInterval;

    private JMSTimer timer;

    /**
     * JNDI settings of the active server; swapEnvironments exchanges it with backupEnvironment on
     * failover, so connect and the reconnect branch of _onTimer always target whichever server is
     * active.
     */
    private Hashtable environment;

    /**
     * Consecutive failed probes since the last success or server switch; _onTimer compares it with
     * reconnectAttempts.
     */
    private int failureCount = 0;

    private int reconnectAttempts;

    private String backupProviderUrl = null;
    private String backupProviderDn = null;
    private String backupInitialCtxFactory = null;
    private String backupPrincipal = null;
    private String backupCredentials = null;
    private String backupSecurityAuthentication = null;

    private Hashtable backupEnvironment;

    private boolean hasBackup = false;

    private DirContext backupContext = null;

    private ITimerService timerService = null;

    /**
     * Runs _getAclNames and, if it fails, runs it exactly once more; a second failure propagates.
     * The retry can succeed after a CommunicationException because _getAclNames then clears
     * context and ensureConnected reconnects.
     */
    public Enumeration getAclNames() throws PelvibexException
    {
        try
        {
            return _getAclNames();
        }
        catch (PelvibexException e)
        {
            return _getAclNames();
        }
    }

    /**
     * Builds the primary server's JNDI settings from the fields filled in by create, so it gives
     * usable values only after create has read the config. Principal and credentials come from the
     * arguments rather than the fields. A slash is inserted between URL and DN only when the URL
     * does not already end in one.
     */
    public Hashtable getEnvironment(String principal, String credentials)
    {
        Hashtable environment = new Hashtable();

        environment.put(Context.INITIAL_CONTEXT_FACTORY, initialCtxFactory);
        if (providerUrl.endsWith("/"))
            environment.put(Context.PROVIDER_URL, providerUrl + providerDn);
        else
            environment.put(Context.PROVIDER_URL, providerUrl + "/" + providerDn);
        environment.put(Context.SECURITY_AUTHENTICATION, securityAuthentication);
        environment.put(Context.SECURITY_PRINCIPAL, principal);
        environment.put(Context.SECURITY_CREDENTIALS, credentials);

        return environment;
    }

    /**
     * Sets the logger which can be used by this class to log
     * messages
     */
    public void setLogger(IPelvibexLoggerFactory loggerFactory)
            throws PelvibexException
    {
        this.loggerFactory = loggerFactory;
        // The logger name is fixed, so every instance logs to the same category.
        this.logger = this.loggerFactory.getLogger("Pelvibex.FMQ.Services.Realm");
    }

    public void setAclManager(AclManagerImpl aclManager) {
        this.aclManager = aclManager;
    }
    /**
     * Sets the user store configuration for <code>AclManager</code>
     */
    public void setConfig(AclManagerConfig config)
    {
        this.config = config;
    }

    public void setTimerService(ITimerService timerService)
    {
        this.timerService = timerService;
    }

    /**
     * Creates a <code>LDAPACLManager</code>
     */
    public void create() throws PelvibexException
    {
        // The config must be set first. The primary context is opened before the backup is
        // considered, so an unreachable primary makes create fail even when a backup is
        // configured.
        providerUrl = config.getLdapProviderUrl();
        backupProviderUrl = config.getBackupLdapProviderUrl();

        // An absent or empty backup URL leaves hasBackup false, which disables switching in
        // _onTimer.
        if (backupProviderUrl != null && backupProviderUrl.length() != 0)
            hasBackup = true;

        providerDn = config.getLdapProviderDn();
        initialCtxFactory = config.getLdapInitialCtxFactory();
        securityAuthentication = config.getLdapSecurityAuthentication();
        principal = config.getPrincipal();
        credentials = config.getCredentials();
        aclContextCn = config.getLdapAclContextCn();

        reconnectAttempts = config.getLdapPrimaryServerReconnectAttempts();
        failureCount = 0;

        environment = new Hashtable();

        environment = getEnvironment(principal,credentials);

        try
        {
            // Failure here is fatal to create and is reported as LDAP_INIT_ERR.
            context = new InitialDirContext(environment);
        }
        catch (NamingException e)
        {
            logger.error("Exception Occured!! Message is --> "+e.getMessage());
            logger.debug(e);
            throw new PelvibexException(LDAPACLManager.class, "LDAP_INIT_ERR", e);
        }

        if (hasBackup)
        {
            backupProviderDn = config.getBackupLdapProviderDn();
            backupInitialCtxFactory = config.getBackupLdapInitialCtxFactory();
            backupPrincipal = config.getBackupPrincipal();
            backupCredentials = config.getBackupCredentials();
            backupSecurityAuthentication = config.getBackupLdapSecurityAuthentication();
            // Built once here; _onTimer uses it only when switching servers.
            backupEnvironment = buildBackupEnvironment(backupPrincipal, backupCredentials);
        }

        connected = true;

        pollInterval = config.getLdapPollInterval();
        // The probe in _onTimer needs the marker entry, so it is looked up and bound when missing
        // before the timer is registered.
        if (pollInterval > 0)
        {
            Object temp = null;
            try
            {
                // Any lookup failure, not only a missing entry, leaves temp null and leads to a
                // bind attempt.
                temp = context.lookup("cn=" + "LDAPFailoverObject");
            } catch (NamingException ex)
            {
            }
            if (temp == null)
            {
                try
                {
                    bindFailoverObject(context,providerDn);
                } catch (PelvibexException e)
                {
                    logger.error("Exception Occured !! Message is --> "+e.getMessage());
                    logger.debug(e);
                    throw new PelvibexException(LDAPACLManager.class, "ERROR_PERFORMING_OPERATION",
                            "LDAPACLManager.create.toBeFilled0",e.getMessage());                }
            }

            registerTimer(pollInterval);
        }
    }

    public void destroy()
    {
    }

    /**
     * Binding names come back relative to the container, for example cn=QUEUE1, and everything up
     * to the first '=' is dropped, giving QUEUE1. An empty container yields an empty enumeration.
     */
    public Enumeration _getAclNames() throws PelvibexException
    {

        try
        {
            ensureConnected();

            NamingEnumeration naming = context.listBindings("cn=" + aclContextCn);
            Vector vector = new Vector(1);
            while (naming.hasMore())
            {
                Binding binding = (Binding) naming.next();
                String aclName = binding.getName();
                aclName = aclName.substring(aclName.indexOf("=") + 1);
                vector.add(aclName);
            }
            return vector.elements();
        }
        catch (CommunicationException e)
        {
            // CommunicationException is caught before its superclass NamingException so that only
            // connection loss discards the context for reconnection.
            context = null;
            logger.error("Exception Occured!! Message is --> "+e.getMessage());
            logger.debug(e);
            throw new PelvibexException(LDAPACLManager.class, "LDAP_PROBLEM", e);
        }
        catch (NamingException e)
        {
            logger.error("Exception Occured!! Message is --> "+e.getMessage());
            logger.debug(e);
            throw new PelvibexException(LDAPACLManager.class, "LDAP_PROBLEM", e);
        }
    }

    /**
     * Not wrapped in a retry. The name is queried as given, without upper-casing, and only
     * NameNotFoundException maps to false; other naming errors throw.
     */
    public boolean lookupAcl(String aclName) throws PelvibexException
    {
        // Built before the try so the catch blocks can report it; it is rebuilt when names need
        // escaping.
        String nameToQuery = "cn=" + aclName + ",cn=" + aclContextCn;
        try
        {
            ensureConnected();

            if (isNamingLdap)
            {
                String newAclName = convertToProperForm(aclName);
                nameToQuery = "cn=" + newAclName + ",cn=" + aclContextCn;
            }
            context.lookup(nameToQuery);

            return true;
        }
        catch (CommunicationException e)
        {
            context = null;
            logger.error("Exception Occured!! Message is --> "+e.getMessage());
            logger.debug(e);
            throw new PelvibexException(LDAPACLManager.class, "LDAP_PROBLEM", "LDAPACLManager.lookupAcl.toBeFilled2",nameToQuery, e);
        }
        catch (NameNotFoundException ne)
        {
            return false;
        }
        catch (NamingException e)
        {
            logger.error("Exception Occured!! Message is --> "+e.getMessage());
            logger.debug(e);
            throw new PelvibexException(LDAPACLManager.class, "LDAP_PROBLEM", "LDAPACLManager.lookupAcl.toBeFilled3",nameToQuery, e);
        }
    }

    /**
     * Called by the timer registered in create, which receives pollInterval back. A successful
     * probe only resets failure state when the previous state was disconnected, and a null context
     * is treated as a communication failure so it takes the same recovery path.
     */
    public long _onTimer()
    {
        try
        {
            if (context == null)
                throw new CommunicationException();
            context.lookup("cn=LDAPFailoverObject");

            if (!connected)
            {
                connected = true;
                failureCount = 0;
                logger.info(LDAPACLManager.class,"info.LDAPACLManager._onTimer.toBeFilled0");
            }
        }
        catch (NamingException e)
        {
            // With reconnectAttempts = 3 and a backup present, the first three consecutive
            // failures retry environment and the fourth switches to the backup, resetting
            // failureCount to 0; without a backup, environment is retried on every tick.
            connected = false;

            failureCount++;
            if (hasBackup && failureCount > reconnectAttempts)
            {
                failureCount=0;
                // Switch over to backup LDAP server configuration...
                try
                {
                    logger.info(LDAPACLManager.class,"info.LDAPACLManager._onTimer.toBeFilled3");
                    // The new context is opened and the marker bound before context is replaced,
                    // so a failed switch leaves context unchanged and only logs at debug level.
                    DirContext newContext = null;

                    newContext = new InitialDirContext(backupEnvironment);

                    Object temp = null;
                    try
                    {
                        temp = newContext.lookup("cn=" + "LDAPFailoverObject");
                    } catch (NamingException ex)
                    {
                    }
                    if (temp == null)
                    {
                        bindFailoverObject(newContext,backupProviderDn);
                    }

                    context = newContext;

                    connected = true;

                    // After the swap, environment describes the server just connected to and
                    // backupEnvironment the one abandoned, so a later failover switches back.
                    swapEnvironments();

                    logger.info(LDAPACLManager.class,"info.LDAPACLManager._onTimer.toBeFilled4");
                }
                catch (NamingException ne)
                {
                    logger.debug(LDAPACLManager.class,"info.LDAPACLManager._onTimer.toBeFilled5",ne);
                }
                catch (PelvibexException fe)
                {
                    logger.debug(LDAPACLManager.class,"info.LDAPACLManager._onTimer.toBeFilled6",fe);
                }
            }
            else
            {
                // try to reconnect to the primary LDAP server...
                try
                {
                    // The probe runs on the fresh context before it is installed, so context is
                    // only replaced by one that can reach the marker entry. On failure,
                    // failureCount keeps its increment, so later ticks move toward the backup
                    // switch.
                    DirContext temp = new InitialDirContext(environment);

                    temp.lookup("cn=LDAPFailoverObject");

                    context = temp;
                    connected = true;
                    failureCount=0;
                    logger.info(LDAPACLManager.class,"info.LDAPACLManager._onTimer.toBeFilled1");
                }
                catch (NamingException ne)
                {
                    logger.debug(LDAPACLManager.class,"info.LDAPACLManager._onTimer.toBeFilled2",ne);
                }
            }
        }
        return pollInterval;
    }

    /**
     * Controls whether names pass through convertToProperForm before every lookup, bind and
     * unbind.
     */
    protected void setIsNamingLDAP(boolean namingLDAP)
    {
        this.isNamingLdap = namingLDAP;
    }

    /**
     * Same single-retry wrapper as getAclNames, around _getAclInfo.
     */
    Enumeration getAclInfo(String aclName) throws PelvibexException
    {
        try
        {
            return _getAclInfo(aclName);
        }
        catch (PelvibexException e)
        {
            return _getAclInfo(aclName);
        }
    }

    boolean checkPrincipal(String principal) throws PelvibexException
    {

        // TODO: This is not implemented.
        return false;
    }

    boolean checkACL(String aclName) throws PelvibexException
    {
        try
        {
            return _checkACL(aclName);
        }
        catch (PelvibexException e)
        {
            return _checkACL(aclName);
        }
    }

    /**
     * Any NamingException other than CommunicationException, including a missing entry, yields
     * false. The name is escaped first and then upper-cased; upper-casing leaves the added quotes
     * and backslashes unchanged.
     */
    boolean _checkACL(String aclName) throws PelvibexException
    {
        try
        {
            if (isNamingLdap)
                aclName = convertToProperForm(aclName);

            ensureConnected();

            context.lookup("cn=" + aclName.toUpperCase() + ",cn=" + aclContextCn);
            return true;
        }
        catch (CommunicationException e)
        {
            context = null;
            logger.error("Exception occured!! Message is --> "+e.getMessage());
            logger.debug(e);
            // Thrown so that the retry in checkACL runs against a reconnected context.
            throw new PelvibexException(LDAPACLManager.class, "LDAP_INIT_ERR", e);
        }
        catch (NamingException e)
        {
            return false;
        }
    }

    boolean insertAclInfo(Acl acl) throws PelvibexException
    {
        try
        {
            return _insertAclInfo(acl);
        }
        catch (PelvibexException e)
        {
            return _insertAclInfo(acl);
        }
    }

    /**
     * Copies the given ACL into a new AclImpl owned by the manager's default owner, with its name
     * upper-cased, ignoring NotOwnerException during the copy. The copy, not the argument, is
     * bound under cn=<NAME>,cn=<aclContextCn>. Binding a name that already exists fails with a
     * NamingException, which surfaces as LDAP_PROBLEM.
     */
    boolean _insertAclInfo(Acl acl) throws PelvibexException
    {
        try
        {
            // The connection is ensured before the arguments are checked, so a null ACL still
            // causes a reconnect attempt when context is null.
            ensureConnected();

            if (acl == null || acl.getName() == null)
            {
                throw new PelvibexException(LDAPACLManager.class, "INVALID_ARGUMENTS");
            }

            Enumeration entries = acl.entries();

            AclImpl aclImpl = new AclImpl(aclManager.getDefaultAclOwner(), aclManager);
            try
            {
                aclImpl.setName(aclManager.getDefaultAclOwner(), acl.getName().toUpperCase());
            }
            catch (NotOwnerException e)
            {
                ;/*Swallow the Exception */
            }

            while (entries.hasMoreElements())
            {
                try
                {
                    aclImpl.addEntry(aclManager.getDefaultAclOwner(), (AclEntry) entries.nextElement());
                }
                catch (NotOwnerException ne)
                {
                    ;
                }
            }

            // The cn attribute holds the plain upper-cased name, while the bind name uses the
            // escaped form when isNamingLdap is set.
            String aclName = aclImpl.getName().toUpperCase().trim();
            Attributes attributes = new BasicAttributes(true);
            Attribute cn = new BasicAttribute("cn", aclName.toUpperCase());

            Attribute objclass = new BasicAttribute("objectclass");
            objclass.add("top");
            objclass.add("javaContainer");
            objclass.add("javaObject");
            attributes.put(objclass);
            attributes.put(cn);
            if (isNamingLdap)
                aclName = convertToProperForm(aclName);
            context.bind("cn=" + aclName.toUpperCase() + ",cn=" + aclContextCn, aclImpl, attributes);
            return true;
        }

        catch (CommunicationException e)
        {
            context = null;
            logger.error("Exception Occured!! Message is --> "+e.getMessage());
            logger.debug(e);
            throw new PelvibexException(LDAPACLManager.class, "LDAP_PROBLEM", e);
        }
        catch (NamingException e)
        {
            logger.error("Exception Occured!! Message is --> "+e.getMessage());
            logger.debug(e);
            throw new PelvibexException(LDAPACLManager.class, "LDAP_PROBLEM", e);
        }
    }

    /**
     * Returns one AclEntrySet per principal, keyed by the upper-cased principal name, holding the
     * OR of that principal's permission bits as positive or negative according to each entry.
     */
    Enumeration _getAclInfo(String aclName) throws PelvibexException
    {
        ensureConnected();

        if (aclName == null)
        {
            throw new PelvibexException(LDAPACLManager.class, "INVALID_ARGUMENTS");
        }
        // Existence is checked through checkACL, which has its own retry, so a missing ACL is
        // reported as NO_DATA_FOUND rather than as an LDAP error.
        if (!checkACL(aclName.toUpperCase()))
        {
            throw new PelvibexException(LDAPACLManager.class, "NO_DATA_FOUND", "No_Data_For_AclName_", aclName);
        }

        Hashtable entriesTable = new Hashtable();
        try
        {
            if (isNamingLdap)
                aclName = convertToProperForm(aclName);

            AclImpl acl = (AclImpl) context.lookup("cn=" + aclName.toUpperCase() + ",cn=" + aclContextCn);
            // The object read from the directory is given the current ACL manager before its
            // entries are read.
            acl.setAclManager(aclManager);

            Enumeration entries = acl.entries();

            while (entries.hasMoreElements())
            {
                AclEntry entry = (AclEntry) entries.nextElement();
                AclEntrySet entrySet = (AclEntrySet) entriesTable.get(entry.getPrincipal().getName().toUpperCase());
                // The first entry seen for a principal sets the display name; later entries for
                // the same principal, compared case-insensitively, reuse that set.
                if (entrySet == null)
                {
                    entrySet = new AclEntrySet();
                    entrySet.setPrincipalName(entry.getPrincipal().getName());
                }
                //Get all permissions
                Enumeration prinEnumTeration = entry.permissions();
                int nPermissions = 0;
                while (prinEnumTeration.hasMoreElements())
                {
                    PermissionImpl permission = (PermissionImpl) PermissionImpl.getPermission(((Permission) prinEnumTeration.nextElement()).toString());
                    // The bits of all permissions in one entry are ORed, so permissions with
                    // values 1 and 4 give 5. A second entry of the same sign for the same
                    // principal replaces the earlier value instead of merging with it.
                    nPermissions = nPermissions | permission.getPermission();
                }
                if (entry.isNegative())
                    entrySet.setNegativePermissions(nPermissions);
                else
                    entrySet.setPositivePermissions(nPermissions);

                entriesTable.put(entry.getPrincipal().getName().toUpperCase(), entrySet);
            }
            return entriesTable.elements();
        }

        catch (CommunicationException e)
        {
            context = null;
            logger.error("Exception Occured!! Message is --> "+e.getMessage());
            logger.debug(e);
            throw new PelvibexException(LDAPACLManager.class, "LDAP_PROBLEM", e);
        }
        catch (NamingException e)
        {
            logger.error("Exception Occured!! Message is --> "+e.getMessage());
            logger.debug(e);
            throw new PelvibexException(LDAPACLManager.class, "LDAP_PROBLEM", e);
        }
    }

    /**
     * Same single-retry wrapper as getAclNames, around _deleteAclInfo.
     */
    boolean deleteAclInfo(String aclName) throws PelvibexException
    {
        try
        {
            return _deleteAclInfo(aclName);
        }
        catch (PelvibexException e)
        {
            return _deleteAclInfo(aclName);
        }
    }

    /**
     * Returns false without changing the directory when lookupAcl finds no entry. Existence is
     * checked with the name as passed, while the unbind uses the upper-cased, possibly escaped
     * form.
     */
    boolean _deleteAclInfo(String aclName) throws PelvibexException
    {
        try
        {
            if (!lookupAcl(aclName))
                return false;

            ensureConnected();

            if (isNamingLdap)
                aclName = convertToProperForm(aclName);

            context.unbind("cn=" + aclName.toUpperCase() + ",cn=" + aclContextCn);
            return true;
        }

        catch (CommunicationException e)
        {
            context = null;
            logger.error("Exception Occured!! Message is --> "+e.getMessage());
            logger.debug(e);
            throw new PelvibexException(LDAPACLManager.class, "LDAP_PROBLEM", e);
        }
        catch (NamingException e)
        {
            logger.error("Exception Occured!! Message is --> "+e.getMessage());
            logger.debug(e);
            throw new PelvibexException(LDAPACLManager.class, "LDAP_PROBLEM", e);
        }
    }

    boolean updateAclInfo(String aclName, Acl aclInfo) throws PelvibexException
    {
        try
        {
            return _updateAclInfo(aclName, aclInfo);
        }
        catch (PelvibexException e)
        {

            return _updateAclInfo(aclName, aclInfo);
        }
    }

    /**
     * Replaces an ACL by deleting and re-inserting it. The stored ACL is read first so it can be
     * rebound if inserting aclInfo fails, after which the insert error is rethrown. The new entry
     * is bound under aclInfo's own name, which may differ from aclName. Returns false only when
     * the delete reports nothing to remove.
     */
    boolean _updateAclInfo(String aclName, Acl aclInfo) throws PelvibexException
    {
        if (aclName == null || aclInfo == null)
        {
            throw new PelvibexException(LDAPACLManager.class, "INVALID_ARGUMENTS");
        }

        ensureConnected();

        // The name is upper-cased and trimmed once here, so every later lookup uses the same form.
        aclName = aclName.toUpperCase().trim();
        if (!checkACL(aclName.toUpperCase()))
        {
            throw new PelvibexException(LDAPACLManager.class, "NO_DATA_FOUND", "LDAPACLManager._updateAclInfo.toBeFilled1",aclName);
        }

        Acl oldAcl = null;
        try
        {
            String oldName = isNamingLdap ? convertToProperForm(aclName) : aclName;
            oldAcl = (Acl) context.lookup("cn=" + oldName + ",cn=" + aclContextCn);
            if (oldAcl instanceof AclImpl)
                ((AclImpl) oldAcl).setAclManager(aclManager);
        }
        catch (NamingException e)
        {
            logger.error("Exception Occured!! Message is --> "+e.getMessage());
            logger.debug(e);
            throw new PelvibexException(LDAPACLManager.class, "LDAP_PROBLEM", e);
        }

        if (deleteAclInfo(aclName.toUpperCase()))
        {
            try
            {
                insertAclInfo(aclInfo);
            }
            catch (PelvibexException e)
            {
                // If this re-insert also fails, its exception propagates in place of e.
                insertAclInfo(oldAcl);
                throw e;
            }
            return true;
        }
        return false;
    }

    /**
     * Same layout as getEnvironment but built from the backup fields, which create assigns just
     * before calling it.
     */
    private Hashtable buildBackupEnvironment(String backupPrincipal, String backupCredentials)
    {
        Hashtable backupEnvironment = new Hashtable();

        backupEnvironment.put(Context.INITIAL_CONTEXT_FACTORY, backupInitialCtxFactory);

        if (backupProviderUrl.endsWith("/"))
            backupEnvironment.put(Context.PROVIDER_URL, backupProviderUrl + backupProviderDn);
        else
            backupEnvironment.put(Context.PROVIDER_URL, backupProviderUrl + "/" + backupProviderDn);

        backupEnvironment.put(Context.SECURITY_AUTHENTICATION, backupSecurityAuthentication);
        backupEnvironment.put(Context.SECURITY_PRINCIPAL, backupPrincipal);
        backupEnvironment.put(Context.SECURITY_CREDENTIALS, backupCredentials);

        return backupEnvironment;
    }

    /**
     * Always uses environment, the active server's settings, so after a failover reconnects go to
     * the server that was switched to.
     */
    private void connect() throws PelvibexException
    {
        Hashtable env = new Hashtable();
        env = environment;
        try
        {
            context = new InitialDirContext(env);
        }

        catch (CommunicationException e)
        {
            context = null;
            logger.error("Exception Occured!! Message is --> "+e.getMessage());
            logger.debug(e);
            throw new PelvibexException("LDAP_UNABLE_TO_CREATE_INTIAL_CONTEXT", e);
        }
        catch (NamingException e)
        {
            logger.error("Exception Occured!! Message is --> "+e.getMessage());
            logger.debug(e);
            throw new PelvibexException("LDAP_UNABLE_TO_CREATE_INTIAL_CONTEXT", e);
        }
    }

    /**
     * This function will ensure that context is ok
     */
    private void ensureConnected() throws PelvibexException
    {
        // Only a null context triggers a reconnect; a non-null context that has gone stale is used
        // as is until an operation fails with CommunicationException.
        if (context == null)
            connect();
    }

    /**
     * Returns the name wrapped in double quotes with a backslash before commas. For example, QA,B1
     * becomes "QA\,B1" including the quotes. After an insertion the search resumes two characters
     * on, past the new backslash and the comma. Null is returned as null, and any exception is
     * reported as INVALID_ARGUMENTS.
     */
    private String convertToProperForm(String aclName) throws PelvibexException
    {
        /*
        This Method is used to have escape sequence for a
        comma , so that it is not considered as a seperator by LDAP.
        */

        if (aclName == null)
            return aclName;
        StringBuffer temp = new StringBuffer();
        temp.append("\"");
        int aPoint = aclName.indexOf(",");
        //Inserting a central backslash
        try
        {
            while (aPoint != -1)
            {
                if (aclName.indexOf("\\") != (aPoint - 2))
                {
                    aclName = aclName.substring(0, aPoint).concat("\\" + aclName.substring(aPoint, aclName.length()));
                    aPoint = aclName.indexOf(",", aPoint + 2);
                }
                else
                {
                    aPoint = aclName.indexOf(",", aPoint + 1);
                }
            }
        }
        catch (Exception e)
        {
            throw new PelvibexException(LDAPACLManager.class, "INVALID_ARGUMENTS", "LDAPACLManager.convertToProperForm.toBeFilled4", e);
        }
        temp.append(aclName);
        temp.append("\"");
        return temp.toString();
    }

    /**
     * Needs the timer service to be set before create. A PelvibexException from obtaining or
     * registering the timer is logged and swallowed, so create still succeeds but no polling
     * happens.
     */
    private void registerTimer(long pollInterval) throws PelvibexException
    {
        try
        {
            timer = timerService.getTimer();
            timer._registerTimer(pollInterval, this);
        }
        catch (PelvibexException fe)
        {
            logger.error("Exception Occured!! Message is --> "+fe.getMessage());
            logger.debug(fe);
        }
    }

    /**
     * Binds the string cn=LDAPFailoverObject,<providerDn> as a Java object named
     * cn=LDAPFailoverObject in the given context, with objectclass, cn, name and javaClassName
     * attributes. Any exception becomes ERROR_PERFORMING_OPERATION.
     */
    private void bindFailoverObject(DirContext context,String ldapProviderDn) throws PelvibexException
    {
        // this.context is pointed at the given context and restored in finally, so the field keeps
        // its value whether the bind succeeds or fails.
        DirContext oldcontext=this.context;
        this.context=context;
        String cn_name="cn=LDAPFailoverObject,"+ldapProviderDn;
        try{
            Attributes tempattributes = new BasicAttributes(true);
            Attribute attr = new BasicAttribute("objectclass");
            attr.add("top");
            attr.add("extensibleObject");
            attr.add("javaContainer");
            tempattributes.put(attr);
            attr = new BasicAttribute("cn");
            // Cuts the text between the first '=' and the first ',' of cn_name, giving
            // LDAPFailoverObject.
            attr.add(cn_name.substring(cn_name.indexOf("=") + 1, cn_name.indexOf(",")));
            tempattributes.put(attr);
            attr = new BasicAttribute("name");
            attr.add("cn=LDAPFailoverObject,"+ldapProviderDn);
            tempattributes.put(attr);
            attr = new BasicAttribute("javaClassName");
            attr.add("java.lang.String");
            tempattributes.put(attr);
            context.bind("cn=LDAPFailoverObject", cn_name, tempattributes);
            logger.trace(LDAPACLManager.class,"debug.LDAPACLManager._bindTopic.toBeFilled0",cn_name);
        }catch(Exception e){
            logger.error("Exception Occured!! Message is --> "+e.getMessage());
            logger.debug(e);
            throw new PelvibexException(LDAPACLManager.class,"ERROR_PERFORMING_OPERATION",
                    "LDAPACLManager._bindTopic.toBeFilled4",cn_name,e.getMessage());
        } finally{
            this.context=oldcontext;
        }
    }

    /**
     * Exchanges only the JNDI environments and the provider DNs; the URL, factory, principal,
     * credential and authentication fields keep their values from create.
     */
    private void swapEnvironments()
    {
        Hashtable temp = backupEnvironment;
        backupEnvironment = environment;
        environment = temp;

        String string = backupProviderDn;
        backupProviderDn = providerDn;
        providerDn = string;
    }
}
