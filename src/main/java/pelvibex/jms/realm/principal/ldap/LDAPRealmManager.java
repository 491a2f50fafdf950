/*
 * Manages users and groups stored in an LDAP directory through JNDI. It lists user and group
 * names, resolves group membership, checks passwords by binding, and creates, removes or regroups
 * entries. Callers must call setLogger() and setConfig(), then create(), which reads every
 * setting, opens the shared DirContext and builds the shared SearchControls. The directory
 * operations come in pairs: a public wrapper that calls an underscore-prefixed worker and calls it
 * once more if the first attempt throws PelvibexException. Each worker starts with
 * ensureConnected(), and where a worker catches CommunicationException it clears dirContext so the
 * next attempt reconnects. Group membership is kept as full member DNs in groupUserNameAttribute,
 * and each membership edit rewrites that attribute whole.
 */
package pelvibex.jms.realm.principal.ldap;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.principal.ldap.config.PrincipalManagerConfig;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.Context;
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
 * Holds one shared admin DirContext and the settings copied from PrincipalManagerConfig. No method
 * is synchronized, so concurrent callers share the same context and the same SearchControls.
 */
class LDAPRealmManager implements RealmErrorCodes {
    //logger factory
    protected IPelvibexLoggerFactory logger;
    //logger
    private IPelvibexLogger log;

    /**
     * ldap realm manager config object
     */
    private PrincipalManagerConfig config;

    /**
     * Shared connection, bound as the configured principal. Names passed to it are resolved
     * relative to providerDn, because the provider URL ends in it. Null means not connected:
     * ensureConnected() reopens it, and workers set it back to null after a
     * CommunicationException.
     */
    private DirContext dirContext = null;

    //to be prepared after directory context is created
    private SearchControls searchControls = null;

    //configuration information of this realm--read from the config object in create()
    private String providerUrl = null;
    /**
     * Appended to providerUrl to form the context root. Member values and bind DNs add it as a
     * suffix, while search bases and new entry names are relative to it.
     */
    private String providerDn = null;
    private String initialCtxFactory = null;
    /**
     * principal and credentials bind the shared context in create() and initContext(), and the
     * separate context opened in _changePassword().
     */
    private String principal = null;
    private String credentials = null;
    private String securityAuthentication = null;
    /**
     * Four object classes given to every entry made by _createUser(). create() requires all four.
     */
    private String[] userClasses = new String[4];
    /**
     * create() fills indices 0 and 1, and getGroupObjectClasses() reads only those two.
     */
    private String[] groupClasses = new String[3];
    private String userNameAttribute = null;
    private String userPasswordAttribute = null;
    private String groupNameAttribute = null;
    /**
     * Multi-valued attribute on a group entry whose values are full member DNs, such as
     * userNameAttribute=name,userDn,providerDn. Each membership query filters on its presence.
     */
    private String groupUserNameAttribute = null;
    /**
     * userDn and groupDn are bases relative to providerDn under which user and group entries are
     * searched, created and removed.
     */
    private String userDn = null;
    private String groupDn = null;

    /**
     * this method retrieves an enumeration of all the User Names configured in the Directory Server
     *
     * @return		Enumeration of String objects containing the names of the user registered with the server
     */
   public Enumeration getUserNames() throws PelvibexException
{
    // on failure the lookup is retried once; a dropped connection is re-created by the retry
    try
    {
        return _getUserNames();
    }
    catch(PelvibexException fe)
    {
        // If the retry also fails, its PelvibexException reaches the caller and the first one is
        // dropped.
        return _getUserNames();
    }
}

    /**
     * this method retrieves an enumeration of names of all groups configured in the Directory Server
     *
     * @return		Enumeration matching all group names
     */
    public Enumeration getGroupNames() throws PelvibexException
{
    // Same single-retry pattern as getUserNames. Any PelvibexException, not only one caused by a
    // lost connection, leads to exactly one more attempt.
    try
    {
        return _getGroupNames();
    }
    catch(PelvibexException fe)
    {
        return _getGroupNames();
    }
}

    /**
     * Resolves the name through _getGroupsForUser with the same single retry. The result is a
     * Vector, not an Enumeration like the other listings.
     */
    public Vector getGroupsForUser(String userName)  throws PelvibexException
{
    try
    {
        return _getGroupsForUser(userName);
    }
    catch(PelvibexException fe)
    {
        return _getGroupsForUser(userName);
    }
}

    /**
     * Lists the first-RDN values of a group's members, retrying once on failure.
     */
    public Enumeration getMembersForGroup(String groupName) throws PelvibexException
{
    try
    {
        return _getMembersForGroup(groupName);
    }
    catch(PelvibexException fe)
    {
        return _getMembersForGroup(groupName);
    }
}

    /**
     * Tells whether username is a non-group member of groupname, retrying once on failure.
     */
    public boolean getUserInGrp(String groupname, String username) throws PelvibexException
{
    try
    {
        return _getUserInGrp(groupname,username);
    }
    catch(PelvibexException fe)
    {
        return _getUserInGrp(groupname,username);
    }
}

    /**
     * Builds the JNDI environment for one bind. It needs create() to have filled the fields first;
     * otherwise providerUrl is null and endsWith throws NullPointerException.
     */
    public Hashtable getEnvironment(String prncpl, String credntls)
{
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY,initialCtxFactory);
    // Puts exactly one slash between the URL and providerDn. With providerDn D, providerUrl U/ and
    // providerUrl U both give U/D.
    if(providerUrl.endsWith("/"))
        env.put(Context.PROVIDER_URL,providerUrl+providerDn);
    else
        env.put(Context.PROVIDER_URL,providerUrl+"/"+providerDn);
    env.put(Context.SECURITY_AUTHENTICATION,securityAuthentication);
    env.put(Context.SECURITY_PRINCIPAL,prncpl);
    env.put(Context.SECURITY_CREDENTIALS,credntls);

    return env;
}

/**
 * Must be called before create() or any worker, since their error paths write to log.
 */
public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException
{
    this.logger = logger;
    log = this.logger.getLogger("Pelvibex.FMQ.Services.Realm");
}

/**
 * The config is read only when create() runs, so a config set afterwards has no effect until
 * create() runs again.
 */
public void setConfig(PrincipalManagerConfig config) {
    this.config = config;
}

/**
 * Copies every setting from config and stops with LDAP_CONFIG_INFO_MISSING at the first null, so
 * fields read before that point stay assigned. It then opens the shared context, which needs
 * setLogger() and setConfig() to have run.
 */
public void create() throws PelvibexException
{
    //read configuration information from the config object
    providerUrl = config.getLdapProviderUrl();
    if(providerUrl == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    providerDn = config.getLdapProviderDn();
    if(providerDn == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    initialCtxFactory = config.getLdapInitialCtxFactory();
    if(initialCtxFactory == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    principal = config.getPrincipal();
    if(principal == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    credentials = config.getCredentials();
    if(credentials == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    securityAuthentication = config.getLdapSecurityAuthentication();
    if(securityAuthentication == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    userClasses[0] = config.getLdapUserClassTop();
    if(userClasses[0] == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    userClasses[1] = config.getLdapUserClassPerson();
    if(userClasses[1] == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    userClasses[2] = config.getLdapUserClassOrganizationalPerson();
    if(userClasses[2] == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    userClasses[3] = config.getLdapUserClassInetorgPerson();
    if(userClasses[3] == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    groupClasses[0] = config.getLdapGroupClassTop();
    if(groupClasses[0] == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    groupClasses[1] = config.getLdapGroupClassUniqueNames();
    if(groupClasses[1] == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    userNameAttribute = config.getLdapUserNameAttribute();
    if(userNameAttribute == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    userPasswordAttribute = config.getLdapUserPasswordAttribute();
    if(userPasswordAttribute == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    groupNameAttribute = config.getLdapGroupNameAttribute();
    if(groupNameAttribute == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    groupUserNameAttribute = config.getLdapGroupUserNameAttribute();
    if(groupUserNameAttribute == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    userDn = config.getLdapUserDn();
    if(userDn == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");
    groupDn = config.getLdapGroupDn();
    if(groupDn == null) throw new PelvibexException(LDAPRealmManager.class, "LDAP_CONFIG_INFO_MISSING");

    //initialize ldap context with the configured parameters

    Hashtable env = new Hashtable();
    // The admin principal and credentials bind the shared context. Every worker except
    // _authenticate and _changePassword later runs its reads and writes through this context.
    env = getEnvironment(principal,credentials);
    try
    {
        dirContext = new InitialDirContext(env);
        // SearchControls is built only here, not in initContext(), so a reconnect reuses it.
        // create() must have succeeded before any name listing, or searchControls is null.
        searchControls = new SearchControls();
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
    }
    catch(javax.naming.CommunicationException ce)
    {
        // Clearing the context lets a later ensureConnected() try the connection again. Other
        // naming errors leave dirContext as it was.
        dirContext = null;
        log.error("Exception Occured!! Message is --> " + ce.getMessage());
        log.debug(ce);
        throw new PelvibexException(LDAPRealmManager.class, "LDAP_INIT_ERR", ce);
    }
    catch(NamingException ne)
    {
        log.error("Exception Occured!! Message is --> " + ne.getMessage());
        log.debug(ne);
        throw new PelvibexException(LDAPRealmManager.class, "LDAP_INIT_ERR", ne);
    }
}

    public void destroy() {
    }


    /**
     * Searches the subtree under userDn for entries that have userNameAttribute, and returns every
     * value of that attribute. A multi-valued name gives several results, and duplicates across
     * entries are kept. With uid as the attribute, the filter is uid=*.
     */
    public Enumeration _getUserNames() throws PelvibexException {
        try {
            ensureConnected();

            Vector userNames = new Vector();
            String[] userNameAttributeArr = {userNameAttribute};

            String userNameFilter = userNameAttribute + "=*";
            // Overwrites the returning attributes on the shared searchControls, which
            // _getGroupNames also changes. Each call therefore sets its own attributes right
            // before it searches.
            searchControls.setReturningAttributes(userNameAttributeArr);
            NamingEnumeration labeleduri = dirContext.search(userDn, userNameFilter, searchControls);
            // Only userNameAttribute is requested, so the middle loop normally sees that one
            // attribute and the inner loop walks its values.
            while (labeleduri.hasMore()) {
                SearchResult sr = (SearchResult) labeleduri.next();
                Attributes attrs = sr.getAttributes();
                NamingEnumeration objectEnum = attrs.getAll();

                while (objectEnum.hasMore()) {
                    Attribute objectClass = (Attribute) objectEnum.next();
                    NamingEnumeration objectClassEnum = objectClass.getAll();

                    while (objectClassEnum.hasMore()) {
                        String ocName = (String) objectClassEnum.next();
                        userNames.addElement(ocName);
                    }
                }
            }
            return userNames.elements();
        } catch (javax.naming.CommunicationException ce) {
            dirContext = null;
            log.error("Exception Occured!! Message is --> " + ce.getMessage());
            log.debug(ce);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_GET_USER_NAMES_ERR", ce);
        } catch (NamingException ne) {
            log.error("Exception Occured!! Message is --> " + ne.getMessage());
            log.debug(ne);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_GET_USER_NAMES_ERR", ne);
        }
    }

    /**
     * Same walk as _getUserNames, over entries below groupDn that carry groupNameAttribute,
     * returning every value found.
     */
    public Enumeration _getGroupNames() throws PelvibexException {
        try {
            ensureConnected();

            Vector groupNames = new Vector();
            String[] groupNameAttributeArr = {groupNameAttribute};
            String groupNameFilter = groupNameAttribute + "=*";

            searchControls.setReturningAttributes(groupNameAttributeArr);
            NamingEnumeration labeleduri = dirContext.search(groupDn, groupNameFilter, searchControls);

            while (labeleduri.hasMore()) {
                SearchResult sr = (SearchResult) labeleduri.next();
                Attributes attrs = sr.getAttributes();

                NamingEnumeration objectEnum = attrs.getAll();

                while (objectEnum.hasMore()) {
                    Attribute objectClass = (Attribute) objectEnum.next();
                    NamingEnumeration objectClassEnum = objectClass.getAll();
                    while (objectClassEnum.hasMore()) {
                        String ocName = (String) objectClassEnum.next();
                        groupNames.addElement(ocName);
                    }
                }
            }
            return groupNames.elements();
        } catch (javax.naming.CommunicationException ce) {
            dirContext = null;
            log.error("Exception Occured!! Message is --> " + ce.getMessage());
            log.debug(ce);
            throw new PelvibexException(LDAPRealmManager.class, "GET_GROUP_NAMES_PROBLEM", ce);
        } catch (NamingException ne) {
            log.error("Exception Occured!! Message is --> " + ne.getMessage());
            log.debug(ne);
            throw new PelvibexException(LDAPRealmManager.class, "GET_GROUP_NAMES_PROBLEM", ne);
        }
    }

    /**
     * isGroup() is checked first, so a name that is both a group and a user is resolved as a
     * group. A name that is neither gives an empty Vector. Both checks run full listings through
     * the retrying wrappers and count a failure as no match.
     */
    public Vector _getGroupsForUser(String userName) throws PelvibexException {
        ensureConnected();
        Vector groupNames = new Vector();
        if (isGroup(userName))
            groupNames = __getGroupsForGroup(userName);
        else if (isUser(userName))
            groupNames = __getGroupsForUser(userName);
        return groupNames;
    }

    /**
     * Scans every group under groupDn that has members. For each group listing a member DN of this
     * user, it collects the first value of groupNameAttribute. The name comparison ignores case,
     * but the attribute prefix check does not.
     */
    public Vector __getGroupsForUser(String userName) throws PelvibexException {
        try {
            ensureConnected();

            Vector groupNames = new Vector();
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // groupNameAttribute is fetched so the matching group's name can be read from the same
            // result. Its values also pass through the inner loop, where the prefix check filters
            // them out.
            sc.setReturningAttributes(new String[]{groupUserNameAttribute, groupNameAttribute});
            String filter = groupUserNameAttribute + "=*";

            NamingEnumeration labeleduri = dirContext.search(groupDn, filter, sc);
            while (labeleduri.hasMore()) {
                SearchResult sr = (SearchResult) labeleduri.next();
                Attributes attrs = sr.getAttributes();
                NamingEnumeration objectEnum = attrs.getAll();
                while (objectEnum.hasMore()) {
                    Attribute objectClass = (Attribute) objectEnum.next();
                    NamingEnumeration objectClassEnum = objectClass.getAll();
                    while (objectClassEnum.hasMore()) {
                        // Example with userNameAttribute uid and userName u1: the value
                        // uid=u1,ou=people,dc=x passes the four-character prefix check.
                        // indexOf('=') is 3 and indexOf(',') is 6, so substring(4, 6) gives u1. A
                        // value that passes the prefix check but has no comma makes substring
                        // throw StringIndexOutOfBoundsException, which is not caught here.
                        String ocName = (String) objectClassEnum.next();
                        // member entry of a user whose first RDN value matches the given name
                        if (ocName.regionMatches(0, userNameAttribute + "=", 0, userNameAttribute.length() + 1) &&
                                ocName.substring(ocName.indexOf('=') + 1, ocName.indexOf(',')).equalsIgnoreCase(userName))
                            groupNames.addElement(attrs.get(groupNameAttribute).get());
                    }
                }
            }
            return groupNames;
        } catch (javax.naming.CommunicationException ce) {
            dirContext = null;
            log.error("Exception Occured!! Message is --> " + ce.getMessage());
            log.debug(ce);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_GRP_FOR_USER_ERR", ce);
        } catch (NamingException ne) {
            log.error("Exception Occured!! Message is --> " + ne.getMessage());
            log.debug(ne);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_GRP_FOR_USER_ERR", ne);
        }
    }

    /**
     * Same scan as __getGroupsForUser, but it matches member DNs that begin with
     * groupNameAttribute=. It returns the groups that directly contain the named group, without
     * following nesting any further.
     */
    public Vector __getGroupsForGroup(String groupName) throws PelvibexException {
        try {
            ensureConnected();

            Vector groupNames = new Vector();
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            sc.setReturningAttributes(new String[]{groupUserNameAttribute, groupNameAttribute});
            String filter = groupUserNameAttribute + "=*";

            NamingEnumeration labeleduri = dirContext.search(groupDn, filter, sc);
            while (labeleduri.hasMore()) {
                SearchResult sr = (SearchResult) labeleduri.next();
                Attributes attrs = sr.getAttributes();
                NamingEnumeration objectEnum = attrs.getAll();
                while (objectEnum.hasMore()) {
                    Attribute objectClass = (Attribute) objectEnum.next();
                    NamingEnumeration objectClassEnum = objectClass.getAll();
                    while (objectClassEnum.hasMore()) {
                        // With groupNameAttribute cn, the value cn=g2,ou=groups,dc=x has '=' at 2
                        // and ',' at 5, so substring(3, 5) gives g2. The containing group's name
                        // is added when g2 equals groupName, ignoring case.
                        String ocName = (String) objectClassEnum.next();
                        // member entry of a group whose first RDN value matches the given name
                        if (ocName.regionMatches(0, groupNameAttribute + "=", 0, groupNameAttribute.length() + 1) &&
                                ocName.substring(ocName.indexOf('=') + 1, ocName.indexOf(',')).equalsIgnoreCase(groupName))
                            groupNames.addElement(attrs.get(groupNameAttribute).get());
                    }
                }
            }
            return groupNames;
        } catch (javax.naming.CommunicationException ce) {
            dirContext = null;
            log.error("Exception Occured!! Message is --> " + ce.getMessage());
            log.debug(ce);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_GRP_FOR_USER_ERR", ce);
        } catch (NamingException ne) {
            log.error("Exception Occured!! Message is --> " + ne.getMessage());
            log.debug(ne);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_GRP_FOR_USER_ERR", ne);
        }
    }

    /**
     * Searches from the group's own entry and returns the first RDN value of every member DN. User
     * members and group members are returned alike, so callers cannot tell them apart. A group
     * that does not exist surfaces as a NamingException and thus as LDAP_GET_MEMBER_FOR_GROUP_ERR.
     */
    public Enumeration _getMembersForGroup(String groupName) throws PelvibexException {
        try {
            ensureConnected();
            Vector membersVector = new Vector();
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            sc.setReturningAttributes(new String[]{groupUserNameAttribute});
            String filter = groupUserNameAttribute + "=*";
            // Rdn.escapeValue escapes characters such as commas, so a name a,b becomes a\,b and
            // stays one RDN instead of splitting the DN. Every name placed in a DN in this class
            // goes through it.
            NamingEnumeration labeleduri = dirContext.search(groupNameAttribute + "=" + Rdn.escapeValue(groupName) + "," + groupDn, filter, sc);
            while (labeleduri.hasMore()) {
                SearchResult sr = (SearchResult) labeleduri.next();
                Attributes attrs = sr.getAttributes();
                NamingEnumeration objectEnum = attrs.getAll();
                while (objectEnum.hasMore()) {
                    Attribute objectClass = (Attribute) objectEnum.next();
                    NamingEnumeration objectClassEnum = objectClass.getAll();
                    while (objectClassEnum.hasMore()) {
                        String ocName = (String) objectClassEnum.next();
                        // keep only the value of the member's first RDN
                        membersVector.addElement(ocName.substring(ocName.indexOf('=') + 1, ocName.indexOf(',')));
                    }
                }
            }
            return membersVector.elements();
        } catch (javax.naming.CommunicationException ce) {
            dirContext = null;
            log.error("Exception Occured!! Message is --> " + ce.getMessage());
            log.debug(ce);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_GET_MEMBER_FOR_GROUP_ERR", ce);
        } catch (NamingException ne) {
            log.error("Exception Occured!! Message is --> " + ne.getMessage());
            log.debug(ne);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_GET_MEMBER_FOR_GROUP_ERR", ne);
        }
    }

    /**
     * A failed bind returns false rather than throwing. The retry therefore runs only when
     * ensureConnected() could not open the shared context.
     */
    public boolean authenticate(String userName, String password) throws PelvibexException {
        try {
            return _authenticate(userName, password);
        } catch (PelvibexException fe) {
            return _authenticate(userName, password);
        }
    }

    /**
     * Checks a password by opening a throwaway context bound as the user's full DN,
     * userNameAttribute=escaped name,userDn,providerDn. Whether that bind succeeds is the whole
     * test.
     */
    public boolean _authenticate(String userName, String password) throws PelvibexException {

        boolean rslt = false;
        ensureConnected();
        // an empty password would make an unauthenticated bind succeed
        if (password == null || password.length() == 0)
            return false;
        Hashtable env = new Hashtable();
        env = getEnvironment(userNameAttribute + "=" + Rdn.escapeValue(userName) + "," + userDn + "," + providerDn, password);

        try {
            // Any bind error gives false, whether the password is wrong or the user is missing. A
            // CommunicationException also clears the shared context, although the failure came
            // from this separate bind.
            DirContext ctx = new InitialDirContext(env);
            rslt = true;
            // The test context is closed at once. If close() throws a NamingException, the catch
            // below sets the result back to false.
            ctx.close();
        } catch (javax.naming.CommunicationException ce) {
            dirContext = null;
            rslt = false;
        } catch (NamingException ne) {
            rslt = false;
        }
        return rslt;
    }

    /**
     * Reads the member DNs of one group. It returns true at the first non-group member whose first
     * RDN value equals username, ignoring case, and false when none matches. Unlike the other
     * workers, its errors are not logged.
     */
    public boolean _getUserInGrp(String groupname, String username) throws PelvibexException {
        try {
            ensureConnected();
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            sc.setReturningAttributes(new String[]{groupUserNameAttribute});
            String filter = groupUserNameAttribute + "=*";
            NamingEnumeration labeleduri = dirContext.search(groupNameAttribute + "=" + Rdn.escapeValue(groupname) + "," + groupDn, filter, sc);
            while (labeleduri.hasMore()) {
                SearchResult sr = (SearchResult) labeleduri.next();
                Attributes attrs = sr.getAttributes();
                NamingEnumeration objectEnum = attrs.getAll();
                while (objectEnum.hasMore()) {
                    Attribute objectClass = (Attribute) objectEnum.next();
                    NamingEnumeration objectClassEnum = objectClass.getAll();
                    while (objectClassEnum.hasMore()) {
                        String ocName = (String) objectClassEnum.next();
                        // skip group members, compare the first RDN value of the others
                        if (ocName.indexOf("," + groupDn + ",") < 0) {
                            // With groupDn ou=groups, the value cn=g2,ou=groups,dc=x contains
                            // ,ou=groups, and is skipped. The value uid=u1,ou=people,dc=x is
                            // compared by its value u1.
                            if (ocName.substring(ocName.indexOf('=') + 1, ocName.indexOf(',')).equalsIgnoreCase(username))
                                return true;
                        }
                    }
                }
            }
            return false;
        } catch (javax.naming.CommunicationException ce) {
            dirContext = null;
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_GRP_FOR_USER_ERR", ce);
        } catch (NamingException ne) {
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_GRP_FOR_USER_ERR", ne);
        }

    }

    /**
     * The retry repeats the whole read-modify-write when the first attempt throws.
     */
    public boolean addUserToGroup(String groupName, String userName) throws PelvibexException {
        try {
            return _addUserToGroup(groupName, userName);
        } catch (PelvibexException fe) {
            return _addUserToGroup(groupName, userName);
        }
    }

    /**
     * Reads the group's current member DNs and appends the full DN of userName as a user, as a
     * group, or both, depending on which listings contain the name. It then writes the whole list
     * back. It returns false when a matching DN is already present. It returns true even when
     * userName names neither, in which case the list is written back unchanged.
     */
    public boolean _addUserToGroup(String groupName, String userName) throws PelvibexException {
        try {
            ensureConnected();

            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            sc.setReturningAttributes(new String[]{groupUserNameAttribute});
            // From here on, groupName holds the group's relative DN.
            groupName = groupNameAttribute + "=" + Rdn.escapeValue(groupName) + "," + groupDn;
            String filter = groupUserNameAttribute + "=*";
            Vector membersVector = new Vector();
            NamingEnumeration labeleduri = dirContext.search(groupName, filter, sc);
            while (labeleduri.hasMore()) {
                SearchResult sr = (SearchResult) labeleduri.next();
                Attributes attrs = sr.getAttributes();
                NamingEnumeration objectEnum = attrs.getAll();
                while (objectEnum.hasMore()) {
                    Attribute objectClass = (Attribute) objectEnum.next();
                    NamingEnumeration objectClassEnum = objectClass.getAll();
                    while (objectClassEnum.hasMore()) {
                        String ocName = (String) objectClassEnum.next();
                        membersVector.addElement(ocName);
                    }
                }
            }
            //isGroup or isUser
            Enumeration enumr = getUserNames();
            // Names are compared ignoring case, but contains() compares the stored DN strings
            // exactly, including case and spacing. A name listed twice by getUserNames() makes the
            // second match find the DN just added, so the method returns false without writing.
            while (enumr.hasMoreElements()) {
                if (((String) enumr.nextElement()).equalsIgnoreCase(userName)) {
                    // Members are stored as full DNs that include providerDn, unlike the relative
                    // names used for searching and for creating entries.
                    String userName1 = userNameAttribute + "=" + Rdn.escapeValue(userName) + "," + userDn + "," + providerDn;
                    if (membersVector.contains(userName1))
                        return false;
                    else
                        membersVector.addElement(userName1);
                }
            }
            enumr = getGroupNames();
            while (enumr.hasMoreElements()) {
                if (((String) enumr.nextElement()).equalsIgnoreCase(userName)) {
                    String userName1 = groupNameAttribute + "=" + Rdn.escapeValue(userName) + "," + groupDn + "," + providerDn;
                    if (membersVector.contains(userName1))
                        return false;
                    else
                        membersVector.addElement(userName1);
                }
            }
            // The whole attribute set of the entry is read back, and its member attribute is
            // swapped for the rebuilt list. modifyAttributes then applies REPLACE_ATTRIBUTE to
            // every attribute in that set.
            Attributes attributes = dirContext.getAttributes(groupName);
            Attribute objectClasses = new BasicAttribute(groupUserNameAttribute);
            for (int i = 0; i < membersVector.size(); i++) {
                objectClasses.add(membersVector.elementAt(i));
            }
            attributes.put(objectClasses);
            ModificationItem[] mods = new ModificationItem[1];
            int mod_op = DirContext.REPLACE_ATTRIBUTE;
            mods[0] = new ModificationItem(mod_op, objectClasses);
            dirContext.modifyAttributes(groupName, mod_op, attributes);
            return true;
        } catch (javax.naming.CommunicationException ce) {
            dirContext = null;
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_ADD_USR_ERR", ce);
        } catch (NamingException ne) {
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_ADD_USR_ERR", ne);
        }
    }

    public boolean removeUserFromGroup(String groupName, String userName) throws PelvibexException {
        try {
            return _removeUserFromGroup(groupName, userName);
        } catch (PelvibexException fe) {
            return _removeUserFromGroup(groupName, userName);
        }
    }

    /**
     * Rebuilds the member list without the user's full DN and writes it back the same way as
     * _addUserToGroup. removeElement drops only the first exact match. When the DN is absent, the
     * list is rewritten unchanged and the result is still true. Removing the last member replaces
     * the attribute with no values, which under LDAP replace rules deletes it from the entry.
     */
    public boolean _removeUserFromGroup(String groupName, String userName) throws PelvibexException {
        try {
            ensureConnected();
            groupName = groupNameAttribute + "=" + Rdn.escapeValue(groupName) + "," + groupDn;
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            sc.setReturningAttributes(new String[]{groupUserNameAttribute});
            String filter = groupUserNameAttribute + "=*";
            Vector membersVector = new Vector();
            NamingEnumeration labeleduri = dirContext.search(groupName, filter, sc);
            while (labeleduri.hasMore()) {
                SearchResult sr = (SearchResult) labeleduri.next();
                Attributes attrs = sr.getAttributes();
                NamingEnumeration objectEnum = attrs.getAll();
                while (objectEnum.hasMore()) {
                    Attribute objectClass = (Attribute) objectEnum.next();
                    NamingEnumeration objectClassEnum = objectClass.getAll();
                    while (objectClassEnum.hasMore()) {
                        String ocName = (String) objectClassEnum.next();
                        membersVector.addElement(ocName);
                    }
                }
            }
            Attributes attributes = dirContext.getAttributes(groupName);
            // The DN removed is userNameAttribute=escaped name,userDn,providerDn, the same form
            // that _addUserToGroup stores.
            membersVector.removeElement(userNameAttribute + "=" + Rdn.escapeValue(userName) + "," + userDn + "," + providerDn);
            Attribute objectClasses = new BasicAttribute(groupUserNameAttribute);
            for (int i = 0; i < membersVector.size(); i++) {
                objectClasses.add(membersVector.elementAt(i));
            }
            attributes.put(objectClasses);
            ModificationItem[] mods = new ModificationItem[1];
            int mod_op = DirContext.REPLACE_ATTRIBUTE;
            mods[0] = new ModificationItem(mod_op, objectClasses);
            dirContext.modifyAttributes(groupName, mod_op, attributes);
            return true;
        } catch (javax.naming.CommunicationException ce) {
            dirContext = null;
            log.error("Exception Occured!! Message is --> " + ce.getMessage());
            log.debug(ce);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_REMOVE_USR_ERR", ce);
        } catch (NamingException ne) {
            log.error("Exception Occured!! Message is --> " + ne.getMessage());
            log.debug(ne);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_REMOVE_USR_ERR", ne);
        }
    }

    /**
     * The second argument is the subgroup's name and is passed on as subGroupName.
     */
    public boolean removeGroupFromGroup(String groupName, String userName) throws PelvibexException {
        try {
            return _removeGroupFromGroup(groupName, userName);
        } catch (PelvibexException fe) {
            return _removeGroupFromGroup(groupName, userName);
        }
    }

    /**
     * Same read-modify-write as _removeUserFromGroup, except that it removes the subgroup's DN,
     * groupNameAttribute=escaped name,groupDn,providerDn.
     */
    public boolean _removeGroupFromGroup(String groupName, String subGroupName) throws PelvibexException {
        try {
            ensureConnected();
            groupName = groupNameAttribute + "=" + Rdn.escapeValue(groupName) + "," + groupDn;
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            sc.setReturningAttributes(new String[]{groupUserNameAttribute});
            String filter = groupUserNameAttribute + "=*";
            Vector membersVector = new Vector();
            NamingEnumeration labeleduri = dirContext.search(groupName, filter, sc);
            while (labeleduri.hasMore()) {
                SearchResult sr = (SearchResult) labeleduri.next();
                Attributes attrs = sr.getAttributes();
                NamingEnumeration objectEnum = attrs.getAll();
                while (objectEnum.hasMore()) {
                    Attribute objectClass = (Attribute) objectEnum.next();
                    NamingEnumeration objectClassEnum = objectClass.getAll();
                    while (objectClassEnum.hasMore()) {
                        String ocName = (String) objectClassEnum.next();
                        membersVector.addElement(ocName);
                    }
                }
            }
            Attributes attributes = dirContext.getAttributes(groupName);
            membersVector.removeElement(groupNameAttribute + "=" + Rdn.escapeValue(subGroupName) + "," + groupDn + "," + providerDn);
            Attribute objectClasses = new BasicAttribute(groupUserNameAttribute);
            for (int i = 0; i < membersVector.size(); i++) {
                objectClasses.add(membersVector.elementAt(i));
            }
            attributes.put(objectClasses);
            ModificationItem[] mods = new ModificationItem[1];
            int mod_op = DirContext.REPLACE_ATTRIBUTE;
            mods[0] = new ModificationItem(mod_op, objectClasses);
            dirContext.modifyAttributes(groupName, mod_op, attributes);
            return true;
        } catch (javax.naming.CommunicationException ce) {
            dirContext = null;
            log.error("Exception Occured!! Message is --> " + ce.getMessage());
            log.debug(ce);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_REMOVE_USR_ERR", ce);
        } catch (NamingException ne) {
            log.error("Exception Occured!! Message is --> " + ne.getMessage());
            log.debug(ne);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_REMOVE_USR_ERR", ne);
        }
    }

    /**
     * Any PelvibexException from the first attempt, including one for an entry that already
     * exists, leads to one more identical attempt.
     */
    public boolean createUser(String userName, String password) throws PelvibexException {
        try {
            return _createUser(userName, password);
        } catch (PelvibexException fe) {
            return _createUser(userName, password);
        }
    }

    /**
     * Builds the new entry's attributes in a case-insensitive BasicAttributes, so attribute IDs
     * that differ only in case are treated as one. The entry is created at
     * userNameAttribute=escaped name,userDn. The mandatory and optional helpers run in that order,
     * and a later put with the same ID replaces the earlier value.
     */
    public boolean _createUser(String userName, String password) throws PelvibexException {
        try {
            ensureConnected();
            Vector objectClassVector = getUserObjectClasses();
            Attributes attributes = new BasicAttributes(true);
            Attribute objectClasses = new BasicAttribute("objectclass");
            for (int i = 0; i < objectClassVector.size(); i++)
                objectClasses.add(objectClassVector.elementAt(i));
            attributes.put(objectClasses);
            getUserMandatoryAttributeValues(attributes, userName, password);
            getUserOptionalAttributeValues(attributes, userName, password);
            dirContext.createSubcontext(userNameAttribute + "=" + Rdn.escapeValue(userName) + "," + userDn, attributes);
            return true;
        } catch (javax.naming.CommunicationException ce) {
            dirContext = null;
            log.error("Exception Occured!! Message is --> " + ce.getMessage());
            log.debug(ce);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CREATE_USR_ERR", ce);
        } catch (NamingException ne) {
            log.error("Exception Occured!! Message is --> " + ne.getMessage());
            log.debug(ne);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CREATE_USR_ERR", ne);
        }
        catch (IOException ioe) {
            log.error("Exception Occured!! Message is --> " + ioe.getMessage());
            log.debug(ioe);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_IO_ERR", ioe);
        }
    }

    public boolean removeUser(String userName) throws PelvibexException {
        try {
            return _removeUser(userName);
        } catch (PelvibexException fe) {
            return _removeUser(userName);
        }
    }

    /**
     * unbind removes the entry at userNameAttribute=escaped name,userDn. The user's DN is not
     * removed from any group's member list here.
     */
    public boolean _removeUser(String userName) throws PelvibexException {
        try {
            ensureConnected();

            dirContext.unbind(userNameAttribute + "=" + Rdn.escapeValue(userName) + "," + userDn);
            return true;
        } catch (javax.naming.CommunicationException ce) {
            dirContext = null;
            log.error("Exception Occured!! Message is --> " + ce.getMessage());
            log.debug(ce);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_REMOVE_USER_ERR", ce);
        } catch (NamingException ne) {
            log.error("Exception Occured!! Message is --> " + ne.getMessage());
            log.debug(ne);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_REMOVE_USER_ERR", ne);
        }
    }

    public boolean createGroup(String groupName) throws PelvibexException {
        try {
            return _createGroup(groupName);
        } catch (PelvibexException fe) {
            return _createGroup(groupName);
        }
    }

    /**
     * Creates groupNameAttribute=escaped name,groupDn with the two group object classes and the
     * unescaped name as its naming value. No member values are set.
     */
    public boolean _createGroup(String groupName) throws PelvibexException {
        try {
            ensureConnected();

            Vector objectClassVector = getGroupObjectClasses();
            Attributes attributes = new BasicAttributes(true);
            Attribute objectClasses = new BasicAttribute("objectclass");
            for (int i = 0; i < objectClassVector.size(); i++)
                objectClasses.add(objectClassVector.elementAt(i));
            attributes.put(objectClasses);
            Attribute mandatoryAttribute1 = new BasicAttribute(groupNameAttribute);
            mandatoryAttribute1.add(groupName);
            attributes.put(mandatoryAttribute1);
            dirContext.createSubcontext(groupNameAttribute + "=" + Rdn.escapeValue(groupName) + "," + groupDn, attributes);
            return true;
        } catch (javax.naming.CommunicationException ce) {
            dirContext = null;
            log.error("Exception Occured!! Message is --> " + ce.getMessage());
            log.debug(ce);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CREATE_GROUP_ERR", ce);
        } catch (NamingException ne) {
            log.error("Exception Occured!! Message is --> " + ne.getMessage());
            log.debug(ne);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CREATE_GROUP_ERR", ne);
        }
        catch (IOException ioe) {
            log.error("Exception Occured!! Message is --> " + ioe.getMessage());
            log.debug(ioe);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_CREATE_GROUP_ERR", ioe);
        }
    }

    public boolean removeGroup(String groupName) throws PelvibexException {
        try {
            return _removeGroup(groupName);
        } catch (PelvibexException fe) {
            return _removeGroup(groupName);
        }
    }

    /**
     * unbind removes the group entry. Its DN stays in the member lists of any other group that
     * contains it.
     */
    public boolean _removeGroup(String groupName) throws PelvibexException {
        try {
            ensureConnected();
            dirContext.unbind(groupNameAttribute + "=" + Rdn.escapeValue(groupName) + "," + groupDn);
            return true;
        } catch (javax.naming.CommunicationException ce) {
            dirContext = null;
            log.error("Exception Occured!! Message is --> " + ce.getMessage());
            log.debug(ce);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_REMOVE_GROUP_ERROR", ce);
        } catch (NamingException ne) {
            log.error("Exception Occured!! Message is --> " + ne.getMessage());
            log.debug(ne);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_REMOVE_GROUP_ERROR", ne);
        }
    }

    public boolean changePassword(String userName, String newPassword) throws PelvibexException {
        try {
            return _changePassword(userName, newPassword);
        } catch (PelvibexException fe) {
            return _changePassword(userName, newPassword);
        }
    }

    /**
     * Opens its own admin context instead of using dirContext and reads the user's attributes. It
     * replaces the password attribute in that set with newPassword as given, and writes every
     * attribute back with REPLACE_ATTRIBUTE. A CommunicationException is handled like any other
     * NamingException here, so dirContext is not cleared.
     */
    public boolean _changePassword(String userName, String newPassword) throws PelvibexException {
        DirContext ctx = null;
        try {
            ensureConnected();
            Hashtable env = new Hashtable();
            env = getEnvironment(principal, credentials);
            ctx = new InitialDirContext(env);
            Attributes attributes = ctx.getAttributes(userNameAttribute + "=" + Rdn.escapeValue(userName) + "," + userDn);

            Attribute objectClasses = new BasicAttribute(userPasswordAttribute);
            objectClasses.add(newPassword);
            attributes.put(objectClasses);
            ModificationItem[] mods = new ModificationItem[1];
            int mod_op = DirContext.REPLACE_ATTRIBUTE;
            mods[0] = new ModificationItem(mod_op, objectClasses);
            ctx.modifyAttributes(userNameAttribute + "=" + Rdn.escapeValue(userName) + "," + userDn, mod_op, attributes);
            return true;
        } catch (NamingException ne) {
            log.error("Exception Occured!! Message is --> " + ne.getMessage());
            log.debug(ne);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_PASSWORD_CHANGE_ERR", ne);
        } finally {
            // ctx is closed on every path once it exists. A failure to close is only logged at
            // debug level.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException ce) {
                    log.debug(ce);
                }
            }
        }
    }

    /**
     * Returns the four user object classes in config order. Nothing here raises the declared
     * IOException.
     */
    Vector getUserObjectClasses() throws IOException {
        Vector objectClassVector = new Vector();
        objectClassVector.addElement(userClasses[0]);
        objectClassVector.addElement(userClasses[1]);
        objectClassVector.addElement(userClasses[2]);
        objectClassVector.addElement(userClasses[3]);
        return objectClassVector;
    }

    /**
     * Returns the two group object classes read by create(), in config order.
     */
    Vector getGroupObjectClasses() throws IOException {
        Vector objectClassVector = new Vector();
        objectClassVector.addElement(groupClasses[0]);
        objectClassVector.addElement(groupClasses[1]);
        return objectClassVector;
    }

    /**
     * Adds sn and groupNameAttribute, both derived from userName. The password argument is not
     * used here.
     */
    void getUserMandatoryAttributeValues(Attributes attributes, String userName, String password) throws NamingException, IOException {
        Attribute mandatoryAttribute1 = new BasicAttribute("sn");
        String sn;
        // surname is the part after the first space, or the whole name
        if (userName.indexOf(" ") == -1)
            sn = userName;
        else {
            // Example: for ab cd, indexOf(" ") is 2, so sn is cd. For a b c, sn is b c.
            sn = userName.substring(userName.indexOf(" ") + 1);
        }
        mandatoryAttribute1.add(sn);
        attributes.put(mandatoryAttribute1);
        Attribute mandatoryAttribute2 = new BasicAttribute(groupNameAttribute);
        mandatoryAttribute2.add(userName);
        attributes.put(mandatoryAttribute2);
    }

    /**
     * Stores the password as given in userPasswordAttribute, or an empty value when it is null. It
     * also stores userName in userNameAttribute, matching the RDN of the new entry.
     */
    void getUserOptionalAttributeValues(Attributes attributes, String userName, String password) throws NamingException, IOException {
        Attribute atr1 = new BasicAttribute(userPasswordAttribute);
        if (password == null)
            password = "";
        atr1.add(password);
        attributes.put(atr1);
        Attribute atr2 = new BasicAttribute(userNameAttribute);
        atr2.add(userName);
        attributes.put(atr2);
    }

    /**
     * Case-insensitive test against the full user listing. A listing that still fails after its
     * retry counts as not a user.
     */
    boolean isUser(String userName) {
        try {
            Enumeration enumr = getUserNames();
            while (enumr.hasMoreElements()) {
                if (userName.equalsIgnoreCase((String) enumr.nextElement()))
                    return true;
            }
            return false;
        } catch (PelvibexException e) {
            return false;
        }
    }

    /**
     * Case-insensitive test against the full group listing. A listing that still fails after its
     * retry counts as not a group.
     */
    boolean isGroup(String groupName) {
        try {
            Enumeration enumr = getGroupNames();
            while (enumr.hasMoreElements()) {
                if (groupName.equalsIgnoreCase((String) enumr.nextElement()))
                    return true;
            }
            return false;
        } catch (PelvibexException e) {
            return false;
        }
    }

    /**
     * Rebinds the shared context with the admin principal. Unlike create(), it leaves
     * searchControls untouched and reports every naming error, including a lost connection, as
     * LDAP_UNABLE_TO_CREATE_INTIAL_CONTEXT.
     */
    private void initContext() throws PelvibexException {
        Hashtable env = new Hashtable();
        env = getEnvironment(principal, credentials);
        try {
            dirContext = new InitialDirContext(env);
        } catch (NamingException ne) {
            log.error("Exception Occured!! Message is --> " + ne.getMessage());
            log.debug(ne);
            throw new PelvibexException(LDAPRealmManager.class, "LDAP_UNABLE_TO_CREATE_INTIAL_CONTEXT", ne);
        }
    }

    /**
     * Reconnects only when dirContext is null. A context that is non-null but broken is noticed
     * only when an operation throws CommunicationException and clears it.
     */
    private void ensureConnected() throws PelvibexException {
        if (dirContext == null)
            initContext();
    }
}
