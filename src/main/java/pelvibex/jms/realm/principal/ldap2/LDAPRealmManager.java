/*
 * Keeps users, groups and group membership in an LDAP directory through JNDI, and watches the
 * connection so it can reconnect or fail over to a backup server. After setLogger, setConfig and
 * setTimerService, create() reads and checks the settings and opens the shared DirContext ctx.
 * When a poll interval is set, it also makes sure a marker entry exists and registers this object
 * with a timer, and _onTimer looks that marker up on each poll. The directory operations call
 * checkInitialContext first, which rebuilds ctx when it is null and refuses work while the poller
 * has marked the server disconnected. Most of them null ctx on a CommunicationException so the
 * next call reopens it. Group members are stored as full DN strings in one attribute, and each
 * membership change reads that list, edits it in memory and writes the attribute back with a
 * replace.
 */
package pelvibex.jms.realm.principal.ldap2;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.principal.ldap2.config.PrincipalManagerConfig;
import pelvibex.jms.util.timer.ITimerCallback;
import pelvibex.jms.util.timer.ITimerService;
import pelvibex.jms.util.timer.JMSTimer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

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
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

/**
 * Serves as its own timer callback: registerTimer hands this instance to the timer, and _onTimer
 * does the polling and failover.
 */
class LDAPRealmManager implements RealmErrorCodes, ITimerCallback, LifeCycleErrorCodes {

    /**
     * Factory handed in by setLogger; kept so the named logger below can be obtained from it.
     */
    protected IPelvibexLoggerFactory logger;

    /**
     * Used by the error paths and info messages; it is null until setLogger runs, so setLogger
     * must come before any call that can log.
     */
    private           IPelvibexLogger         log;
    private           PrincipalManagerConfig config;
    /**
     * Shared directory connection used by most queries and updates. It is null before create(), is
     * set to null after a CommunicationException so checkInitialContext reopens it, and is
     * replaced by _onTimer when it reconnects or fails over.
     */
    private           DirContext             ctx                       = null;
    /**
     * Subtree-scope controls made in create() and reused by getUserNames and getGroupNames, which
     * overwrite its returning attributes on each call; those two methods therefore need create()
     * to have run.
     */
    private           SearchControls         searchControls            = null;
    private           String                 providerUrl               = null;
    private           String                 providerDn                = null;
    private           String                 initialCtxFactory         = null;
    private           String                 principal                 = null;
    private           String                 credentials               = null;
    private           String                 securityAuthentication    = null;
    /**
     * The four configured object classes for new user entries, all required by create() and copied
     * in order by userObjectClasses.
     */
    private           String[]               userClasses               = new String[4];
    /**
     * Object classes for new group entries; create() fills, and groupObjectClasses reads, only the
     * first two of the three slots.
     */
    private           String[]               groupClasses              = new String[3];
    /**
     * Configured value seeded as the initial uniquemember of each group made by createGroup.
     */
    private           String                 groupUniqueMember         = null;
    /**
     * Attribute names and base DNs that shape the DNs built here: a user is
     * userNameAttribute=name,userDn and a group is groupNameAttribute=name,groupDn. The context is
     * rooted at the provider DN, so these names are relative to it; member values append
     * providerDn to make them absolute.
     */
    private           String                 userNameAttribute         = null;
    private           String                 userPasswordAttribute     = null;
    private           String                 groupNameAttribute        = null;
    /**
     * Attribute on a group entry that holds its member DNs; the membership methods search for it
     * with a presence filter, read it and rewrite it.
     */
    private           String                 groupUserNameAttribute    = null;
    private           String                 userDn                    = null;
    private           String                 groupDn                   = null;
    /**
     * True once create() has opened the context, and false from the first failed poll until a poll
     * succeeds. While it is false and ctx is non-null, checkInitialContext throws NOT_STARTED.
     */
    private           boolean                connected                 = false;
    /**
     * Set in create() only when a non-empty backup URL is configured; it gates the failover branch
     * in _onTimer.
     */
    private           boolean                hasBackup                 = false;
    /**
     * Delay given to the timer and returned from each _onTimer call; a value of zero or less in
     * create() means no marker entry and no polling.
     */
    private           long                   pollInterval;
    private           JMSTimer               timer;
    private           Hashtable<String,Object> primaryEnv;
    /**
     * Failed polls since the last success or backup attempt; _onTimer compares it with
     * reconnectAttempts.
     */
    private           int                    failureCount              = 0;
    private           int                    reconnectAttempts         = 0;
    /**
     * Backup server settings, loaded only when hasBackup is set and exchanged with the matching
     * primary fields by swapToBackup.
     */
    private           String                 backupProviderUrl         = null;
    private           String                 backupProviderDn          = null;
    private           String                 backupInitialCtxFactory   = null;
    private           String                 backupPrincipal           = null;
    private           String                 backupCredentials         = null;
    private           String                 backupSecurityAuthentication = null;
    /**
     * Environment for the backup server, built once in create(); after a failover it holds the
     * former primary's environment.
     */
    private           Hashtable<String,Object> backupEnv;
    private           DirContext             newContext                = null;
    /**
     * Supplies the timer in registerTimer; it must be set before create() when pollInterval is
     * positive.
     */
    private           ITimerService          timerService              = null;





    /**
     * Returns every value of userNameAttribute found on entries under userDn, searched with a
     * presence filter; with userNameAttribute "cn" the filter is "cn=*". Only that attribute is
     * requested, so the inner loops visit just its values, and a multi-valued attribute adds one
     * name per value.
     */
    public Enumeration getUserNames() throws PelvibexException {
        try {
            checkInitialContext();
            Vector<String> v = new Vector<>();
            NamingEnumeration<SearchResult> result;
            String retAttribute[] = {userNameAttribute};
            String filter = userNameAttribute + "=*";

            // Changes the shared controls, so this returning-attribute set stays in place until
            // the next caller overwrites it.
            searchControls.setReturningAttributes(retAttribute);
            result = ctx.search(userDn, filter, searchControls);
            while (result.hasMore()) {
                SearchResult rec = result.next();
                Attributes attrs = rec.getAttributes();
                NamingEnumeration<? extends Attribute> values = attrs.getAll();
                while (values.hasMore()) {
                    Attribute attr = values.next();
                    NamingEnumeration<?> vals = attr.getAll();
                    while (vals.hasMore()) {
                        String val = (String) vals.next();
                        v.addElement(val);
                    }
                }
            }
            return v.elements();
        } catch (CommunicationException e) {
            // Dropping the context makes the next checkInitialContext build a fresh one from the
            // current primary settings.
            ctx = null;
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);

            throw new PelvibexException (LDAPRealmManager.class, "LDAP_GET_USER_NAMES_ERR", e);
        } catch (NamingException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException (LDAPRealmManager.class, "LDAP_GET_USER_NAMES_ERR", e);
        }
    }

    /**
     * Lists group names by matching the fixed javaClassName marker that createGroup writes, so
     * groups lacking that marker are not returned. The Vector itself is returned rather than an
     * enumeration.
     */
    public Vector getGroupNames() throws PelvibexException {
        try {
            checkInitialContext();
            Vector<String> v = new Vector<>();
            NamingEnumeration<SearchResult> result;
            String retAttribute[] = {groupNameAttribute};
            String filter = "javaClassName=java.security.acl.Group";

            searchControls.setReturningAttributes(retAttribute);
            result = ctx.search(groupDn, filter, searchControls);
            while (result.hasMore()) {
                SearchResult rec = result.next();
                Attributes attrs = rec.getAttributes();
                NamingEnumeration<? extends Attribute> values = attrs.getAll();
                while (values.hasMore()) {
                    Attribute attr = values.next();
                    NamingEnumeration<?> vals = attr.getAll();
                    while (vals.hasMore()) {
                        String val = (String) vals.next();
                        v.addElement(val);
                    }
                }
            }
            return v;
        } catch (CommunicationException e) {
            ctx = null;
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException (LDAPRealmManager.class, "GET_GROUP_NAMES_PROBLEM", e);
        } catch (NamingException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException (LDAPRealmManager.class, "GET_GROUP_NAMES_PROBLEM", e);
        }
    }

    /**
     * A name bound as both a group and a user is treated as a group only. Lookup errors inside
     * isGroup and isUser count as not found, so such a failure gives an empty Vector rather than
     * an exception.
     */
    public Vector getGroupsForUser(String name) throws PelvibexException {
        checkInitialContext();
        Vector<String> groups = new Vector<>();

        // For now we check if the given name is a group.
        // If not we try to see if it is a user and take it accordingly
        if (isGroup(name)) {
            // Only groups that list this group directly are returned; nesting is not followed
            // upward.
            groups = findGroupsForGroup(name);
        } else if (isUser(name)) {
            // Direct memberships only; a group the user reaches through a nested group is not
            // included.
            groups = findGroupsForUser(name);
        }
        return groups;
    }

    /**
     * Returns the member names of the given group.
     **/
    public Enumeration getMembersForGroup(String group) throws PelvibexException {
        // Searches the subtree rooted at the group's own DN and collects the member values it
        // holds, users and nested groups alike.
        try {
            checkInitialContext();
            Vector<String> v = new Vector<>();
            NamingEnumeration<SearchResult> result;
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String[] retAttribute = {groupUserNameAttribute};
            controls.setReturningAttributes(retAttribute);
            String filter = groupUserNameAttribute + "=*";
            // The group name is placed into the DN unescaped, so callers must pass a value that is
            // valid as an RDN value.
            result = ctx.search(groupNameAttribute + "=" + group + "," + groupDn, filter, controls);
            while (result.hasMore()) {
                SearchResult rec = result.next();
                Attributes attrs = rec.getAttributes();
                NamingEnumeration<? extends Attribute> values = attrs.getAll();
                while (values.hasMore()) {
                    Attribute attr = (Attribute) values.next();
                    NamingEnumeration<?> vals = attr.getAll();
                    while (vals.hasMore()) {
                        String val = (String) vals.next();
                        // Keeps the value of the member DN's first RDN: "uid=bob,ou=people,dc=x"
                        // becomes "bob". Each value needs a ',' after its first '='; without one,
                        // indexOf(',') is -1 and substring throws.
                        val = val.substring(val.indexOf('=') + 1, val.indexOf(','));
                        v.addElement(val);

                    }
                }
            }
            return v.elements();
        } catch (CommunicationException e) {
            ctx = null;
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);

            throw new PelvibexException (LDAPRealmManager.class, "LDAP_GET_MEMBER_FOR_GROUP_ERR", e);
        } catch (NamingException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);

            throw new PelvibexException (LDAPRealmManager.class, "LDAP_GET_MEMBER_FOR_GROUP_ERR", e);
        }
    }

    /**
     * Reports whether user is a direct member of group, comparing first-RDN values without regard
     * to case. Naming errors, including a missing group, give false instead of an exception, so
     * false does not by itself mean the user is absent.
     */
    public boolean getUserInGrp(String group, String user) throws PelvibexException {
        try {
            checkInitialContext();
            NamingEnumeration<SearchResult> result;
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String[] retAttribute = {groupUserNameAttribute};
            controls.setReturningAttributes(retAttribute);
            String filter = groupUserNameAttribute + "=*";
            result = ctx.search(groupNameAttribute + "=" + group + "," + groupDn, filter, controls);
            while (result.hasMore()) {
                SearchResult rec = result.next();
                Attributes attrs = rec.getAttributes();
                NamingEnumeration<? extends Attribute> values = attrs.getAll();
                while (values.hasMore()) {
                    Attribute attr = (Attribute) values.next();
                    NamingEnumeration<?> vals = attr.getAll();
                    while (vals.hasMore()) {
                        String val = (String) vals.next();
                        // Skips members whose text contains groupNameAttribute anywhere, which
                        // leaves nested groups out: with groupNameAttribute "cn",
                        // "cn=admins,ou=groups" is skipped and "uid=bob,ou=people" is compared.
                        // The test is a plain substring check over the whole DN.
                        if (val.indexOf(groupNameAttribute) < 0) {
                            val = val.substring(val.indexOf('=') + 1, val.indexOf(','));
                            if (val.equalsIgnoreCase(user)) {
                                return true;
                            }
                        }

                    }
                }
            }
            return false;
        } catch (CommunicationException e) {
            ctx = null;
            return false;
        } catch (NamingException e) {
            return false;
        }
    }

    /**
     * Takes the logger under one fixed name; the factory must be non-null.
     */
    public void setLogger(IPelvibexLoggerFactory loggerFactory) throws PelvibexException {
        this.logger = loggerFactory;
        log = logger.getLogger("Pelvibex.FMQ.Services.Realm");
    }

    /**
     * Stores the settings that create() reads; nothing is read from them until then.
     */
    public void setConfig(PrincipalManagerConfig managerConfig) {
        this.config = managerConfig;
    }

    public void setTimerService(ITimerService timerService) {
        this.timerService = timerService;
    }

    /**
     * Loads and checks the settings, opens the primary context, prepares the backup environment
     * and, if polling is on, ensures the marker entry exists and starts the timer. A missing
     * required setting stops with LDAP_CONFIG_INFO_MISSING before any connection is tried, and a
     * failed connection throws before connected is set.
     */
    public void create() throws PelvibexException {
        // load the configuration details

        providerUrl = config.getLdapProviderUrl();
        // Each required setting is checked only for null; an empty string passes this check.
        if (providerUrl == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");


        // The backup URL is optional: null or empty leaves hasBackup false and skips all backup
        // loading below.
        backupProviderUrl = config.getBackupLdapProviderUrl();
        if (backupProviderUrl != null && !backupProviderUrl.isEmpty())
            hasBackup = true;
        providerDn = config.getLdapProviderDn();
        if (providerDn == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        initialCtxFactory = config.getLdapInitialCtxFactory();
        if (initialCtxFactory == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        principal = config.getPrincipal();
        if (principal == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        credentials = config.getCredentials();
        if (credentials == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        securityAuthentication = config.getLdapSecurityAuthentication();
        if (securityAuthentication == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        userClasses[0] = config.getLdapUserClassTop();
        if (userClasses[0] == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        userClasses[1] = config.getLdapUserClassPerson();
        if (userClasses[1] == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        userClasses[2] = config.getLdapUserClassOrganizationalPerson();
        if (userClasses[2] == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        userClasses[3] = config.getLdapUserClassInetorgPerson();
        if (userClasses[3] == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        groupClasses[0] = config.getLdapGroupClassTop();
        if (groupClasses[0] == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        groupClasses[1] = config.getLdapGroupClassUniqueNames();
        if (groupClasses[1] == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        groupUniqueMember = config.getLdapGroupClassUniqueMember();
        if (groupUniqueMember == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        userNameAttribute = config.getLdapUserNameAttribute();
        if (userNameAttribute == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        userPasswordAttribute = config.getLdapUserPasswordAttribute();
        if (userPasswordAttribute == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        groupNameAttribute = config.getLdapGroupNameAttribute();
        if (groupNameAttribute == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        groupUserNameAttribute = config.getLdapGroupUserNameAttribute();
        if (groupUserNameAttribute == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        userDn = config.getLdapUserDn();
        if (userDn == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        groupDn = config.getLdapGroupDn();
        if (groupDn == null)
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

        // Number of failed polls tolerated before _onTimer tries the backup; it is not
        // range-checked here.
        reconnectAttempts = config.getLdapPrimaryServerReconnectAttempts();

        primaryEnv = new Hashtable<>();
        primaryEnv = this.buildEnv(principal, credentials);

        // create initial context
        try {
            // Opening the context binds with the configured principal; searchControls is made only
            // after that succeeds.
            ctx = new InitialDirContext(primaryEnv);
            searchControls = new SearchControls();
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        } catch (CommunicationException e) {
            ctx = null;
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_INIT_ERR", e);
        } catch (NamingException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_INIT_ERR", e);
        }

        // load backup server info if available
        if (hasBackup == true) {
            // The backup settings are taken as configured without null checks; backupEnvironment
            // reads backupProviderUrl, which hasBackup already guarantees is non-empty.
            backupProviderDn = config.getBackupLdapProviderDn();

            backupInitialCtxFactory = config.getBackupLdapInitialCtxFactory();

            backupPrincipal = config.getBackupPrincipal();

            backupCredentials = config.getBackupCredentials();

            backupSecurityAuthentication = config.getBackupLdapSecurityAuthentication();
            backupEnv = backupEnvironment(backupPrincipal, backupCredentials);

        }

        // Now the ctx is active so register timer to poll the server
        connected = true;
        // connected was set just above, before the marker step, so a marker failure below throws
        // with ctx open and connected already true.
        pollInterval = config.getLdapPollInterval();
        if (pollInterval > 0) {
            // check whether the LDAPFailoverObject is already there, if not bind it
            Object obj = null;
            try {
                // The name is relative to the provider DN in the context URL. Any lookup error,
                // not just a missing entry, is taken as absent and leads to a bind attempt.
                obj = ctx.lookup("cn=LDAPFailoverObject");
            } catch (NamingException e) {
            }
            if (obj == null) {
                try {
                    // If the bind fails, create() throws and no timer is registered.
                    bindFailoverObject(ctx, providerDn);
                } catch (PelvibexException e) {
                    log.error("Exception Occured!! Message is --> " + e.getMessage());
                    log.debug(e);
                    throw new PelvibexException(LDAPRealmManager.class, "ERROR_PERFORMING_OPERATION",
                            "LDAPRealmManager.create.toBeFilled0", e.getMessage());
                }
            }
            // registerTimer logs a failure instead of throwing, so create() can succeed without
            // polling.
            registerTimer(pollInterval);
        }

    }

    /**
     * Releases nothing: ctx stays open and any registered timer stays registered.
     */
    public void destroy() {
        // do nothing
    }

    /**
     * Builds the user's DN relative to the provider DN: userNameAttribute "uid", user "bob" and
     * userDn "ou=people" give "uid=bob,ou=people". Only NameNotFoundException maps to false; other
     * directory errors throw.
     */
    public boolean lookupUser(String user) throws PelvibexException {
        if (lookupEntry(userNameAttribute + "=" + user + "," + userDn) == null)
            return false;
        else
            return true;
    }

    /**
     * Same existence test, for a group DN under groupDn.
     */
    public boolean lookupGroup(String group) throws PelvibexException {
        if (lookupEntry(groupNameAttribute + "=" + group + "," + groupDn) == null)
            return false;
        else
            return true;
    }

    /**
     * Checks the password by binding to the directory as the given user.
     **/
    public boolean authenticate(String user, String password) throws PelvibexException {
        // This call only passes the connected check and may reopen ctx; the credential test itself
        // runs on a separate context.
        checkInitialContext();

        // an empty password would result in an unauthenticated bind
        if (password == null || password.isEmpty())
            return false;

        // Here the DN is absolute, with providerDn appended, because it is sent as the bind
        // principal rather than resolved inside the provider URL. Rdn.escapeValue escapes special
        // characters, so "a,b" is sent as "a\,b".
        Hashtable<String,Object> userEnv = new Hashtable<>();
        userEnv = this.buildEnv(userNameAttribute + "=" + Rdn.escapeValue(user) + "," + userDn + "," + providerDn, password);
        try {
            // Creating the context performs the bind; if it returns, the password was accepted,
            // and the context is closed at once.
            DirContext userContext = new InitialDirContext(userEnv);
            userContext.close();
            userEnv = null;
        } catch (CommunicationException e) {
            // A communication failure also drops the shared context and reports not authenticated.
            // A wrong password or unknown user arrives as another NamingException and gives false
            // as well.
            ctx = null;
            return false;
        } catch (NamingException e) {
            return false;
        }
        return true;
    }

    /**
     * Adds user as a direct member of group, returning false if its DN is already listed or on a
     * directory error. The name is tried as a user and as a group, and each form that exists is
     * added, so a name bound as both adds two DNs. A name that is neither leaves the list as it
     * was, still rewrites it and returns true.
     */
    public boolean addUserToGroup(String group, String user) throws PelvibexException {
        try {
            checkInitialContext();

            // first fetch the existing uniqueMember attribute value
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String[] retAttribute = {groupUserNameAttribute};
            controls.setReturningAttributes(retAttribute);
            String gDn = groupNameAttribute + "=" + group + "," + groupDn;
            String filter = groupUserNameAttribute + "=*";
            Vector<String> v = new Vector<>();
            NamingEnumeration<SearchResult> result;
            // Collects the member DNs exactly as stored. The comparisons below are exact string
            // matches, so a DN differing only in case or spacing counts as new.
            result = ctx.search(gDn, filter, controls);
            while (result.hasMore()) {
                SearchResult rec = result.next();
                Attributes attrs = rec.getAttributes();
                NamingEnumeration<? extends Attribute> values = attrs.getAll();
                while (values.hasMore()) {
                    Attribute attr = values.next();
                    NamingEnumeration<?> vals = attr.getAll();
                    while (vals.hasMore()) {
                        String val = (String) vals.next();
                        v.addElement(val);
                    }
                }
            }
            // add the new member if not present already
            if (lookupUser(user)) {
                // Member values are absolute DNs with providerDn appended, unlike the relative DNs
                // used for lookups.
                String userName = userNameAttribute + "=" + user + "," + userDn + "," + providerDn;
                if (v.contains(userName))
                    return false;
                else
                    v.addElement(userName);
            }
            if (lookupGroup(user)) {
                String userName = groupNameAttribute + "=" + user + "," + groupDn + "," + providerDn;
                if (v.contains(userName))
                    return false;
                else
                    v.addElement(userName);
            }

            // update to the new member
            Attributes matchAttrs = ctx.getAttributes(gDn);
            // The whole entry was read above. The new member attribute is swapped in, and every
            // attribute is written back with a replace, so the other attributes are rewritten with
            // the values just read.
            Attribute attr = new BasicAttribute(groupUserNameAttribute);
            for (int i = 0; i < v.size(); i++)
                attr.add(v.elementAt(i));
            matchAttrs.put(attr);
            new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
            ctx.modifyAttributes(gDn, DirContext.REPLACE_ATTRIBUTE, matchAttrs);
            return true;
        } catch (CommunicationException e) {
            // Errors here give false rather than an exception, while the removal methods throw.
            ctx = null;
            return false;
        } catch (NamingException e) {
            return false;
        }
    }

    /**
     * Removes the user-form DN of user from group's member list. Removing a name that is not
     * listed still rewrites the attribute and returns true; a nested group of the same name is
     * untouched, and removeGroupFromGroup handles that form.
     */
    public boolean removeUserFromGroup(String group, String user) throws PelvibexException {
        try {
            checkInitialContext();

            // first fetch the existing uniqueMember attribute value
            String gDn = groupNameAttribute + "=" + group + "," + groupDn;
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String[] retAttribute = {groupUserNameAttribute};
            controls.setReturningAttributes(retAttribute);
            String filter = groupUserNameAttribute + "=*";
            Vector<String> v = new Vector<>();
            NamingEnumeration<SearchResult> result;
            result = ctx.search(gDn, filter, controls);
            while (result.hasMore()) {
                SearchResult rec = result.next();
                Attributes attrs = rec.getAttributes();
                NamingEnumeration<? extends Attribute> values = attrs.getAll();
                while (values.hasMore()) {
                    Attribute attr = values.next();
                    NamingEnumeration<?> vals = attr.getAll();
                    while (vals.hasMore()) {
                        String val = (String) vals.next();
                        v.addElement(val);
                    }
                }
            }

            // update with the remove member
            Attributes matchAttrs = ctx.getAttributes(gDn);
            // Vector.removeElement drops only the first exact match, so a DN listed twice leaves
            // one copy behind.
            v.removeElement(userNameAttribute + "=" + user + "," + userDn + "," + providerDn);
            Attribute attr = new BasicAttribute(groupUserNameAttribute);
            for (int i = 0; i < v.size(); i++) {
                attr.add(v.elementAt(i));
            }
            matchAttrs.put(attr);
            new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
            ctx.modifyAttributes(gDn, DirContext.REPLACE_ATTRIBUTE, matchAttrs);
            return true;
        } catch (CommunicationException e) {
            ctx = null;

            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_REMOVE_USR_ERR", e);
        } catch (NamingException e) {

            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_REMOVE_USR_ERR", e);
        }
    }

    /**
     * Counterpart of removeUserFromGroup for a nested group: it removes
     * groupNameAttribute=child,groupDn,providerDn from parentGroup's member list, with the same
     * read, edit and replace steps and the same error code.
     */
    public boolean removeGroupFromGroup(String parentGroup, String child) throws PelvibexException {
        try {
            checkInitialContext();

            // first fetch the existing uniqueMember attribute value
            String gDn = groupNameAttribute + "=" + parentGroup + "," + groupDn;
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String[] retAttribute = {groupUserNameAttribute};
            controls.setReturningAttributes(retAttribute);
            String filter = groupUserNameAttribute + "=*";
            Vector<String> v = new Vector<>();
            NamingEnumeration<SearchResult> result;
            result = ctx.search(gDn, filter, controls);
            while (result.hasMore()) {
                SearchResult rec = result.next();
                Attributes attrs = rec.getAttributes();
                NamingEnumeration<? extends Attribute> values = attrs.getAll();
                while (values.hasMore()) {
                    Attribute attr = values.next();
                    NamingEnumeration<?> vals = attr.getAll();
                    while (vals.hasMore()) {
                        String val = (String) vals.next();
                        v.addElement(val);
                    }
                }
            }

            // update with the remove member
            Attributes matchAttrs = ctx.getAttributes(gDn);
            v.removeElement(groupNameAttribute + "=" + child + "," + groupDn + "," + providerDn);
            Attribute attr = new BasicAttribute(groupUserNameAttribute);
            for (int i = 0; i < v.size(); i++) {
                attr.add(v.elementAt(i));
            }
            matchAttrs.put(attr);
            new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
            ctx.modifyAttributes(gDn, DirContext.REPLACE_ATTRIBUTE, matchAttrs);
            return true;
        } catch (CommunicationException e) {
            ctx = null;

            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_REMOVE_USR_ERR", e);
        } catch (NamingException e) {

            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_REMOVE_USR_ERR", e);
        }
    }

    /**
     * Creates a user entry under userDn with the configured object classes and the attributes set
     * by the two helpers below. It returns false when a group of that name exists. An existing
     * user of that name makes createSubcontext fail, which is thrown as LDAP_CREATE_USR_ERR.
     */
    public boolean createUser(String user, String password) throws PelvibexException {
        try {
            checkInitialContext();

            // a group with this name must not exist
            if (lookupGroup(user))
                return false;

            Vector<String> v = userObjectClasses();

            // build the attributes
            Attributes entry = new BasicAttributes(true); // case-ignore
            // object classes
            Attribute objClasses = new BasicAttribute("objectclass");
            for (int i = 0; i < v.size(); i++) {
                objClasses.add(v.elementAt(i));
            }
            entry.put(objClasses);

            // The entry ignores case in attribute IDs and put replaces by ID, so when
            // groupNameAttribute and userNameAttribute name the same ID, the value put by
            // addUserAttributes replaces the one from addSnAttributes. Both hold the same name.
            addSnAttributes(entry, user, password);
            addUserAttributes(entry, user, password);

            // create the user entry
            ctx.createSubcontext(userNameAttribute + "=" + user + "," + userDn, entry);
            return true;
        } catch (CommunicationException e) {
            ctx = null;
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CREATE_USR_ERR", e);
        } catch (NamingException e) {

            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CREATE_USR_ERR", e);
        } catch (java.io.IOException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_IO_ERR", e);
        }
    }

    /**
     * Unbinds the user's entry. Group member lists that name the user are left as they are, and
     * removeUserFromGroup clears them one group at a time.
     */
    public boolean removeUser(String user) throws PelvibexException {

        try {
            checkInitialContext();
            ctx.unbind(userNameAttribute + "=" + user + "," + userDn);
            return true;
        } catch (CommunicationException e) {
            ctx = null;
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);

            throw new PelvibexException(LDAPRealmManager.class, "LDAP_REMOVE_USER_ERR", e);
        } catch (NamingException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_REMOVE_USER_ERR", e);
        }
    }

    /**
     * Creates a group entry under groupDn. It returns false when a user of that name exists. An
     * existing group makes createSubcontext fail and throw LDAP_CREATE_GROUP_ERR.
     */
    public boolean createGroup(String group) throws PelvibexException {
        try {
            checkInitialContext();

            // a user with this name must not exist
            if (lookupUser(group))
                return false;
            Vector<String> v = groupObjectClasses();

            // build the attributes
            Attributes entry = new BasicAttributes(true); // case-ignore
            // object classes
            Attribute objClasses = new BasicAttribute("objectclass");
            for (int i = 0; i < v.size(); i++) {
                objClasses.add(v.elementAt(i));
            }
            // extensibleObject is added on top of the configured classes so the entry may also
            // carry attributes outside them, such as javaClassName below.
            objClasses.add("extensibleObject");
            entry.put(objClasses);

            // Written under the fixed ID "uniquemember", while the membership methods read
            // groupUserNameAttribute; the seed member is seen there only when the two name the
            // same attribute.
            Attribute uniqueMember = new BasicAttribute("uniquemember");
            uniqueMember.add(groupUniqueMember);
            entry.put(uniqueMember);

            Attribute cn = new BasicAttribute(groupNameAttribute);
            cn.add(group);
            entry.put(cn);

            // This marker is the filter getGroupNames uses, so groups created here are the ones it
            // lists.
            Attribute objClasseName = new BasicAttribute("javaClassName");
            objClasseName.add("java.security.acl.Group");

            entry.put(objClasseName);

            // create the group entry
            ctx.createSubcontext(groupNameAttribute + "=" + group + "," + groupDn, entry);
            return true;
        } catch (CommunicationException e) {
            ctx = null;
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);

            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CREATE_GROUP_ERR", e);
        } catch (NamingException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CREATE_GROUP_ERR", e);
        } catch (java.io.IOException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CREATE_GROUP_ERR", e);
        }
    }

    /**
     * Unbinds the group entry; other groups that list it as a member keep its DN.
     */
    public boolean removeGroup(String group) throws PelvibexException {
        try {
            checkInitialContext();
            ctx.unbind(groupNameAttribute + "=" + group + "," + groupDn);
            return true;
        } catch (CommunicationException e) {
            ctx = null;
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_REMOVE_GROUP_ERROR", e);
        } catch (NamingException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_REMOVE_GROUP_ERROR", e);
        }
    }

    /**
     * Replaces the user's password attribute through a short-lived context bound as the configured
     * administrator, closed in finally whether or not the update works. A CommunicationException
     * is handled like any NamingException, so ctx is not cleared. The method returns true or
     * throws.
     */
    public boolean changePassword(String user, String password) throws PelvibexException {
        DirContext userContext = null;
        try {
            checkInitialContext();
            // use the root credentials for ensuring ample privileges
            Hashtable<String,Object> userEnv = new Hashtable<>();
            // buildEnv reads the current primary fields, so after a failover this binds to the
            // server that took over.
            userEnv = this.buildEnv(principal, credentials);

            // get a DirContext
            userContext = new InitialDirContext(userEnv);

            // read out the attributes for the given user
            Attributes matchAttrs = userContext.getAttributes(userNameAttribute + "=" + user
                    + "," + userDn);
            // The value is stored exactly as passed, and the other attributes read above are
            // written back with the replace.
            Attribute attr = new BasicAttribute(userPasswordAttribute);

            // change the password and update
            attr.add(password);
            matchAttrs.put(attr);
            new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
            userContext.modifyAttributes(userNameAttribute + "=" + user + "," + userDn,
                    DirContext.REPLACE_ATTRIBUTE, matchAttrs);
        } catch (NamingException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_PASSWORD_CHANGE_ERR", e);
        } finally {
            if (userContext != null) {
                try {
                    userContext.close();
                } catch (NamingException ce) {
                    log.debug(ce);
                }
            }
        }
        return true;
    }

    /**
     * Polls by looking up the marker entry through ctx and returns pollInterval each time. Success
     * restores connected. Failure clears it and then either retries the primary or, with a backup
     * configured and more than reconnectAttempts failures in a row, tries the backup. With
     * reconnectAttempts 2, polls one and two retry the primary; poll three sees failureCount 3 >
     * 2, resets it and tries the backup.
     */
    public long _onTimer() {
        try {
            // A missing context is treated as a communication failure so it takes the reconnect
            // path below.
            if (ctx == null)
                throw new CommunicationException("LDAP context not available");
            ctx.lookup("cn=LDAPFailoverObject");
            // The info message and counter reset happen only on the transition back to connected.
            if (connected == false) {
                connected = true;
                failureCount = 0;
                logInfo("Connected to LDAP server.");

            }

        } catch (NamingException e) {
            // From here on checkInitialContext refuses calls that find a non-null ctx until a poll
            // reconnects.
            connected = false;
            failureCount++;
            if (hasBackup == true && failureCount > reconnectAttempts) {
                // Reset before the attempt, so a failed backup connection waits another
                // reconnectAttempts plus one polls before the next backup try, with primary
                // retries in between.
                failureCount = 0;
                try {
                    logInfo("LDAP Server is down. Trying to connect backup server...");
                    // backupEnv describes the server not currently in use, since swapToBackup
                    // exchanges it with primaryEnv.
                    DirContext backupCtx = new InitialDirContext(backupEnv);
                    Object obj = null;
                    try {
                        obj = backupCtx.lookup("cn=LDAPFailoverObject");
                    } catch (NamingException ex) {
                    }
                    // The marker is created on the backup if absent, so later polls there find it.
                    // bindFailoverObject restores ctx on return, which is why ctx is switched only
                    // on the next line.
                    if (obj == null)
                        bindFailoverObject(backupCtx, backupProviderDn);
                    // The backup becomes the working context. swapToBackup then makes its settings
                    // the primary ones, so buildEnv, initContext and later failovers treat it as
                    // primary and the old primary as backup.
                    ctx = backupCtx;
                    connected = true;
                    swapToBackup();
                    logInfo("Connected to backup LDAP server.");
                } catch (NamingException ex) {
                    // On failure ctx is not replaced and connected stays false; the next backup
                    // try waits for failureCount to pass reconnectAttempts again.
                    logInfo("Backup LDAP Server is down. Unable to connect backup server...");
                } catch (PelvibexException ex) {
                    logInfo("LDAP Server is down. Unable to connect backup server...");
                }

            } else {
                try {
                    // Reconnects with a fresh context and accepts it only if the marker lookup
                    // works; otherwise ctx keeps its old value, which may be null.
                    DirContext primCtx = new InitialDirContext(primaryEnv);
                    primCtx.lookup("cn=LDAPFailoverObject");
                    ctx = primCtx;
                    connected = true;
                    failureCount = 0;
                    logInfo("Connected to LDAP server.");

                } catch (NamingException ex) {
                    logInfo("LDAP Server is down. Trying to reconnect...");
                }
            }
        }
        return pollInterval;
    }

    /**
     * Turns any lookup error into false, so callers cannot tell a missing user from a failed
     * lookup.
     */
    boolean isUser(String name) {
        boolean isUser = false;
        try {
            isUser = lookupUser(name);
        } catch (PelvibexException e) {
            isUser = false;
        }
        return isUser;
    }

    /**
     * Same as isUser, for group names.
     */
    boolean isGroup(String name) {
        boolean isGroup = false;
        try {
            isGroup = lookupGroup(name);
        } catch (PelvibexException e) {
            isGroup = false;
        }
        return isGroup;
    }

    /**
     * Returns the object classes to be used for user objects.
     *
     * @return the object classes for user objects
     */
    private Vector<String> userObjectClasses() throws java.io.IOException {
        // A fresh Vector on each call, so callers may add to it without changing userClasses.
        Vector<String> s = new Vector<>();
        s.addElement(userClasses[0]);
        s.addElement(userClasses[1]);
        s.addElement(userClasses[2]);
        s.addElement(userClasses[3]);
        return s;
    }

    /**
     * Returns the object classes to be used for group objects.
     *
     * @return the object classes for group objects
     */
    private Vector<String> groupObjectClasses() throws java.io.IOException {
        // Returns only the first two group classes, the only slots create() fills.
        Vector<String> s = new Vector<>();
        s.addElement(groupClasses[0]);
        s.addElement(groupClasses[1]);
        return s;

    }

    private void addSnAttributes(Attributes entry, String dirUserName, String dirPass)
            throws NamingException, java.io.IOException {

        String val = null;

        // set the sn: the part after the first space, or the whole name
        Attribute attr = new BasicAttribute("sn");
        val = null;
        // sn is the text after the first space, or the whole name when there is none: "alpha beta"
        // gives "beta", "alpha beta gamma" gives "beta gamma", and "alpha" gives "alpha".
        if (dirUserName.indexOf(" ") == -1) {
            val = dirUserName;
        } else {
            int spaceIndex = dirUserName.indexOf(" ");
            val = dirUserName.substring(spaceIndex + 1);
        }
        attr.add(val);
        entry.put(attr);

        // The full name is also stored under groupNameAttribute on the user entry.
        Attribute grpcn = new BasicAttribute(groupNameAttribute);
        grpcn.add(dirUserName);

        entry.put(grpcn);
    }

    private void addUserAttributes(Attributes entry, String dirUserName, String dirPass)
            throws NamingException, java.io.IOException {
        //      user password
        Attribute attr = new BasicAttribute(userPasswordAttribute);
        // A null password is stored as an empty value. authenticate rejects empty passwords, so
        // such a user cannot log in until changePassword sets one.
        if (dirPass == null)
            dirPass = "";
        attr.add(dirPass);
        entry.put(attr);

        //      common name
        Attribute commonName = new BasicAttribute(userNameAttribute);
        commonName.add(dirUserName);
        entry.put(commonName);
    }

    /**
     * Builds a JNDI environment for the current primary server with the given principal and
     * credentials. The provider URL joins providerUrl and providerDn with one slash: "U" with
     * "dc=ex" and "U/" with "dc=ex" both give "U/dc=ex". Because it reads the fields on each call,
     * its results follow swapToBackup.
     */
    private Hashtable<String,Object> buildEnv(String prinp, String cred) {
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, initialCtxFactory);
        if (providerUrl.endsWith("/")) {
            env.put(Context.PROVIDER_URL, providerUrl + providerDn);
        } else {
            env.put(Context.PROVIDER_URL, providerUrl + "/" + providerDn);

        }
        env.put(Context.SECURITY_AUTHENTICATION, securityAuthentication);
        env.put(Context.SECURITY_PRINCIPAL, prinp);
        env.put(Context.SECURITY_CREDENTIALS, cred);
        return env;
    }

    /**
     * Same layout as buildEnv, built from the backup fields. The parameters hide the fields of the
     * same names, and create() passes the backup principal and credentials in.
     */
    private Hashtable<String,Object> backupEnvironment(String principal, String credentials) {
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, backupInitialCtxFactory);
        if (backupProviderUrl.endsWith("/")) {
            env.put(Context.PROVIDER_URL, backupProviderUrl + backupProviderDn);
        } else {
            env.put(Context.PROVIDER_URL, backupProviderUrl + "/" + backupProviderDn);

        }
        env.put(Context.SECURITY_AUTHENTICATION, backupSecurityAuthentication);
        env.put(Context.SECURITY_PRINCIPAL, principal);
        env.put(Context.SECURITY_CREDENTIALS, credentials);
        return env;
    }

    /**
     * Opens ctx from the current primary settings, leaving connected and searchControls as they
     * are. It needs create() to have loaded the settings, because buildEnv dereferences
     * providerUrl.
     */
    private void initContext() throws PelvibexException {
        Hashtable<String,Object> env = new Hashtable<>();
        env = this.buildEnv(principal, credentials);
        try {
            ctx = new InitialDirContext(env);
        } catch (NamingException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_UNABLE_TO_CREATE_INTIAL_CONTEXT", e);
        }
    }

    /**
     * A null ctx is rebuilt even while connected is false, so a call can reopen the primary by
     * itself after a CommunicationException. Later calls are still refused until a poll marks the
     * server connected. A non-null ctx with connected false means the poller saw a failure.
     */
    private void checkInitialContext() throws PelvibexException {
        // check the initial context, if null create one
        if (ctx == null)
            initContext();
        else if (connected == false) {
            throw new PelvibexException(LDAPRealmManager.class, "NOT_STARTED", "LDAPRealmManager.checkInitialContext.toBeFilled1");
        }
    }

    /**
     * Returns the bound object, or null only when the name does not exist. The catch order is
     * required: both specific exceptions are subclasses of NamingException, so listing them after
     * it would not compile.
     */
    private Object lookupEntry(String name) throws PelvibexException {
        try {
            checkInitialContext();
            return ctx.lookup(name);
        } catch (CommunicationException e) {
            ctx = null;
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "ERROR_PERFORMING_OPERATION",
                    "LDAPRealmManager.lookup.toBeFilled2", name, e);
        } catch (NameNotFoundException e) {
            return null;
        } catch (NamingException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "ERROR_PERFORMING_OPERATION",
                    "LDAPRealmManager.lookup.toBeFilled3", name, e);
        }
    }

    /**
     * Searches every group under groupDn that has members and returns the first name value of each
     * group listing the user directly. A group that lists the user twice is returned twice.
     */
    private Vector findGroupsForUser(String user) throws PelvibexException {
        try {
            checkInitialContext();

            // fetch all stored groups
            Vector groups = new Vector<>();
            NamingEnumeration<SearchResult> result;
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // The group's name attribute is requested too, so it can be read from the same record
            // below. Its values also pass through the loop but fail the user prefix test.
            String[] retAttribute = {groupUserNameAttribute, groupNameAttribute};
            controls.setReturningAttributes(retAttribute);
            String filter = groupUserNameAttribute + "=*";
            result = ctx.search(groupDn, filter, controls);

            // check the matching of the given user in all the groups
            while (result.hasMore()) {
                SearchResult rec = result.next();
                Attributes attrs = rec.getAttributes();
                NamingEnumeration<? extends Attribute> values = attrs.getAll();
                while (values.hasMore()) {
                    Attribute attr = (Attribute) values.next();
                    NamingEnumeration<?> vals = attr.getAll();
                    while (vals.hasMore()) {
                        String val = (String) vals.next();
                        // Keeps only values beginning with userNameAttribute followed by '='.
                        // Including the '=' stops "uid" from matching "uidx=". This prefix test is
                        // case-sensitive, while the name comparison below is not.
                        if (val.regionMatches(0, userNameAttribute + "=", 0, userNameAttribute.length() + 1)) {
                            // process user members only
                            val = val.substring(val.indexOf('=') + 1, val.indexOf(','));
                            if (val.equalsIgnoreCase(user)) {
                                // add the corresponding group
                                Object nval = attrs.get(groupNameAttribute).get();
                                groups.addElement(nval);
                            }
                        }
                    }
                }
            }
            return groups;
        } catch (CommunicationException e) {
            ctx = null;
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_GRP_FOR_USER_ERR", e);
        } catch (NamingException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_GRP_FOR_USER_ERR", e);
        }
    }

    /**
     * Same scan as findGroupsForUser, but it matches member DNs that start with groupNameAttribute
     * and '=' against the given group name. It finds direct parents only and reports failures with
     * the same error code.
     */
    private Vector findGroupsForGroup(String group) throws PelvibexException {
        try {
            checkInitialContext();

            // fetch all stored groups
            Vector groups = new Vector<>();
            NamingEnumeration<SearchResult> result;
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String[] retAttribute = {groupUserNameAttribute, groupNameAttribute};
            controls.setReturningAttributes(retAttribute);
            String filter = groupUserNameAttribute + "=*";
            result = ctx.search(groupDn, filter, controls);

            // check the matching of the given group in all the groups
            while (result.hasMore()) {
                SearchResult rec = result.next();
                Attributes attrs = rec.getAttributes();
                NamingEnumeration<? extends Attribute> values = attrs.getAll();
                while (values.hasMore()) {
                    Attribute attr = (Attribute) values.next();
                    NamingEnumeration<?> vals = attr.getAll();
                    while (vals.hasMore()) {
                        String val = (String) vals.next();
                        if (val.regionMatches(0, groupNameAttribute + "=", 0, groupNameAttribute.length() + 1)) {
                            // process group members only
                            val = val.substring(val.indexOf('=') + 1, val.indexOf(','));
                            if (val.equalsIgnoreCase(group)) {
                                // add the corresponding group
                                Object nval = attrs.get(groupNameAttribute).get();
                                groups.addElement(nval);
                            }
                        }
                    }
                }
            }
            return groups;
        } catch (CommunicationException e) {
            ctx = null;
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_GRP_FOR_USER_ERR", e);
        } catch (NamingException e) {
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_GRP_FOR_USER_ERR", e);
        }
    }

    /**
     * Registers this object for callbacks with the given delay. A failure is logged as fatal and
     * swallowed, leaving the manager running without polling or failover.
     */
    private void registerTimer(long time) throws PelvibexException {
        try {
            timer = timerService.getTimer();
            timer._registerTimer(time, this);
        } catch (PelvibexException e) {
            log.fatal("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
        }
    }

    /**
     * Binds the marker entry cn=LDAPFailoverObject through the given context, naming it absolutely
     * with the DN passed in. ctx points at that context for the bind and is restored in finally,
     * so ctx is unchanged on return whether or not the bind worked. When create() passes ctx
     * itself, the swap changes nothing.
     */
    private void bindFailoverObject(DirContext backupCtx, String backupDn) throws PelvibexException {
        DirContext dummy = ctx;
        ctx = backupCtx;
        String failoverObject = "cn=LDAPFailoverObject," + backupDn;
        try {
            Attributes entry = new BasicAttributes(true);
            Attribute attr = new BasicAttribute("objectclass");
            attr.add("top");
            attr.add("extensibleObject");
            attr.add("javaContainer");
            entry.put(attr);

            attr = new BasicAttribute("cn");
            // Takes the text between the first '=' and the first ',' of the marker DN, which is
            // its own cn value.
            String nickName = failoverObject.substring(failoverObject.indexOf("=") + 1,
                    failoverObject.indexOf(","));
            attr.add(nickName);
            entry.put(attr);

            attr = new BasicAttribute("name");
            attr.add("cn=LDAPFailoverObject" + "," + backupDn);
            entry.put(attr);

            attr = new BasicAttribute("javaClassName");
            attr.add("java.lang.String");
            entry.put(attr);

            // The bound object is the marker's DN string. The relative name matches the one that
            // create() and _onTimer look up.
            ctx.bind("cn=LDAPFailoverObject", failoverObject, entry);
            log.trace(LDAPRealmManager.class, "debug.LDAPRealmManager._bindTopic.toBeFilled0", failoverObject);

        } catch (Exception e) {
            // Any exception, runtime ones included, is reported as ERROR_PERFORMING_OPERATION.
            log.error("Exception Occured!! Message is --> " + e.getMessage());
            log.debug(e);
            throw new PelvibexException(LDAPRealmManager.class, "ERROR_PERFORMING_OPERATION",
                    "LDAPRealmManager._bindTopic.toBeFilled4", failoverObject, e.getMessage());
        } finally {
            ctx = dummy;
        }
    }

    /**
     * Sends free text through one fixed message key, passing the text as its parameter.
     */
    private void logInfo(String infoMsg) {
        log.info(LDAPRealmManager.class, "info.LDAPRealmManager.printInfo.toBeFilled1", infoMsg);
    }

    // swap the primary and backup server settings

    private void swapToBackup() {
        // Exchanges every primary and backup connection setting so failover can later run in the
        // other direction. userDn, groupDn, attribute names and object classes are not exchanged,
        // so both servers need the same tree layout under their provider DNs.
        Hashtable<String,Object> temp = backupEnv;
        backupEnv = primaryEnv;
        primaryEnv = temp;

        String temp1 = backupProviderDn;
        backupProviderDn = providerDn;
        providerDn = temp1;

        temp1 = backupProviderUrl;
        backupProviderUrl = providerUrl;
        providerUrl = temp1;

        temp1 = backupInitialCtxFactory;
        backupInitialCtxFactory = initialCtxFactory;
        initialCtxFactory = temp1;

        temp1 = backupSecurityAuthentication;
        backupSecurityAuthentication = securityAuthentication;
        securityAuthentication = temp1;

        temp1 = backupPrincipal;
        backupPrincipal = principal;
        principal = temp1;

        temp1 = backupCredentials;
        backupCredentials = credentials;
        credentials = temp1;
    }

}
