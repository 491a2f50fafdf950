/*
 * Resolves user and group names for a realm backed by an LDAPRealmManager, and keeps two built-in
 * principals beside it: an admin user that is found or created during create(), and an Everyone
 * group built locally. Every name is trimmed and upper-cased before it is looked up or stored, so
 * " Admin" and "ADMIN" name the same principal. The lifecycle runs setLogger, configure, create,
 * start, stop and destroy, and the int state field records where it is. Group lookups rebuild
 * GroupImpl objects from LDAP on each call; only admin and everyone are cached.
 */
package pelvibex.jms.realm.principal.ldap;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.principal.PrincipalManager;
import pelvibex.jms.realm.principal.ldap.config.PrincipalManagerConfig;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The LDAP manager field is transient, so a deserialized copy holds null there, and create()
 * builds a new one whenever it finds null.
 */
public class PrincipalManagerImpl implements PrincipalManager, Lifecycle, LifeCycleConstants, Serializable, LifeCycleErrorCodes, RealmErrorCodes
{

  /**
   * The manager is built eagerly here; create() reuses it, and only destroy() or deserialization
   * leaves the field null.
   */
  public PrincipalManagerImpl()
  {
      m_ldapManager = new LDAPRealmManager();
  }

  /**
   * Fixed name, whatever the configuration says.
   */
  public String getRealmName()
  {
    return "LDAPRealm";
  }

  /**
   * A null name raises INVALID_ARGUMENTS. "everyone" returns the shared Everyone group, since a
   * Group is also a Principal, and "admin" returns the cached admin; both are null before
   * create(). Any other name goes through findPrincipal, which tries users first and then groups.
   */
  public Principal getUser(String principalName) throws PelvibexException {
    if(principalName == null)
      throw new PelvibexException(PrincipalManagerImpl.class,"INVALID_ARGUMENTS");

    principalName = principalName.trim().toUpperCase();
    if (isEveryone(principalName))
        return getEveryone(principalName);

    if (isAdmin(principalName))
        return getAdmin(principalName);

    return findPrincipal(principalName);
  }

  /**
   * Unlike getUser, "admin" gets no special case here, so it resolves only if LDAP lists a group
   * with that name, and otherwise findGroup throws.
   */
  public Group getGroup(String groupName) throws PelvibexException {
    if(groupName == null)
      throw new PelvibexException(PrincipalManagerImpl.class,"INVALID_ARGUMENTS");

    groupName = groupName.trim().toUpperCase();
    if (isEveryone(groupName))
    {
        return getEveryone(groupName);
    }
    return findGroup(groupName);

  }

  /**
   * Passes the manager's enumeration through unchanged, so its entries may differ in case or
   * spacing; containsName copes with that by trimming and comparing case-insensitively.
   */
  public Enumeration getUserNames() throws PelvibexException {
    return m_ldapManager.getUserNames();
  }

  public Enumeration getGroupNames() throws PelvibexException {
    return m_ldapManager.getGroupNames();
  }

  /**
   * Each LDAP group name is resolved through getGroup, which refetches the group list and its
   * members, and Everyone is appended last. For example, "bob" in LDAP group DEV gives [DEV,
   * Everyone]. The name must be non-null because it is trimmed before any check.
   */
  public Enumeration getGroupsForPrincipal(String principalName)
    throws PelvibexException
  {
    String upperName = principalName.trim().toUpperCase();
    Vector gpNames = m_ldapManager.getGroupsForUser(upperName);
    Vector groups = new Vector();
    for(int i=0;i<gpNames.size();i++)
    {
        groups.addElement(getGroup((String)gpNames.elementAt(i)));
    }

    // The name "everyone" itself is not listed as a member of Everyone.
    if(principalName.equalsIgnoreCase("everyone") == false)
      groups.addElement(everyone);

    return groups.elements();
  }

  /**
   * Must be called before configure, because checkServiced only tests that this factory is set.
   */
  public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException
  {
    this.logger = logger;
    loggerRealm = this.logger.getLogger("Pelvibex.FMQ.Services.Realm");
  }

  /**
   * Rejects the call until setLogger has run, and rejects any config that is not a
   * PrincipalManagerConfig with INVALID_CONFIG. The config is only stored here; it reaches the
   * LDAP manager in create().
   */
  public void configure(IConfig config) throws PelvibexException
  {
    checkServiced();

    if (!(config instanceof PrincipalManagerConfig))
      throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_CONFIG");

    this.config = (PrincipalManagerConfig)config;
  }

  /**
   * Repeating the call once created does nothing. It is allowed only from -1 or 5, and any other
   * state raises NOT_CREATABLE. If a step throws, state is left unchanged, so the call can be
   * retried.
   */
  public synchronized void create() throws PelvibexException
  {
    if (state == 6)
      return;

    if (state != -1 & state != 5)
      throw new PelvibexException(PrincipalManagerImpl.class, "NOT_CREATABLE");

    if (m_ldapManager == null)
      m_ldapManager = new LDAPRealmManager();
    //pass the config to LDAPRealmManager
    m_ldapManager.setConfig(config);  
    // The config and logger must be on the manager before its create() runs.
    m_ldapManager.setLogger(logger);
    m_ldapManager.create();
    // Must run after the manager is created, since looking up admin queries LDAP.
    initDefaultPrincipals();
    state = 6;
  }

  /**
   * Allowed from created or stopped, and a repeated start does nothing. Only the state field
   * changes.
   */
  public synchronized void start() throws PelvibexException
  {
    if (state == 3)
      return;

    if (state != 6 & state != 0) 
      throw new PelvibexException(PrincipalManagerImpl.class, "NOT_STARTABLE");
    state = 3;
  }

  /**
   * Allowed only from started, and a repeated stop does nothing.
   */
  public synchronized void stop() throws PelvibexException
  {
    if(state == 0)
      return;

    if (state != 3) 
      throw new PelvibexException(PrincipalManagerImpl.class, "NOT_STOPPABLE");
    state = 0;
  }

  /**
   * Accepted from any state other than terminated. The manager is nulled so that a later create()
   * builds a fresh one.
   */
  public synchronized void destroy()
  {
    if(state == 5)
      return;

    m_ldapManager.destroy();
    m_ldapManager = null;

    state = 5;
  }

  /**
   * Here "serviced" only means that a logger factory has been supplied.
   */
  public void checkServiced() throws PelvibexException
  {
    if (logger == null) {
      throw new PelvibexException(PrincipalManagerImpl.class, "NOT_SERVICED");
    }
  }

  /**
   * Synchronized so that it reads state under the same lock the lifecycle methods write it with.
   */
  public synchronized void checkStarted() throws PelvibexException
  {
    if (state != 3) {
      throw new PelvibexException(PrincipalManagerImpl.class, "NOT_STARTED");
    }
  }

  /**
   * Only the name "admin" is refused, and only once admin has been cached by create(). Before
   * that, getAdmin returns null and the group is created.
   */
  public Group createGroup(String groupName) throws PelvibexException
  {
    if (groupName == null)
      throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS");
    groupName = groupName.trim().toUpperCase();
    if(getAdmin(groupName) != null)
      throw new PelvibexException(PrincipalManagerImpl.class,"ADMINISTERED_OBJECT_ALREADY_EXISTS");

    else
      return createNewGroup(groupName);
  }

  /**
   * A null or blank name raises INVALID_ARGUMENTS. The override flag is not read, and a null
   * password is passed on as null.
   */
  public Principal createUser(String principalName, String password, boolean override)
    throws PelvibexException
  {
    if (principalName == null || principalName.trim().equals(""))
      throw new PelvibexException(PrincipalManagerImpl.class,"INVALID_ARGUMENTS");

    principalName = principalName.trim().toUpperCase();

    if(getAdmin(principalName) != null)
    {
        throw new PelvibexException(PrincipalManagerImpl.class,"ADMINISTERED_OBJECT_ALREADY_EXISTS");
    }

    else
        return createNewUser(principalName,password);
  }

  /**
   * Admin cannot be deleted. The boolean result is whatever the manager's removeUser reports.
   */
  public boolean deleteUser(String principalName) throws PelvibexException
  {

    if (principalName == null)
      throw new PelvibexException(PrincipalManagerImpl.class,"INVALID_ARGUMENTS");

    principalName = principalName.trim().toUpperCase();

    if(isAdmin(principalName))
    {
        throw new PelvibexException(PrincipalManagerImpl.class,"DELETION_NOT_AUTHORIZED");
    }
    return m_ldapManager.removeUser(principalName);
  }

  /**
   * Applies the same admin guard as deleteUser, but to group names.
   */
  public boolean deleteGroup(String groupName) throws PelvibexException
  {
    if (groupName == null)
      throw new PelvibexException(PrincipalManagerImpl.class,"INVALID_ARGUMENTS");

    groupName = groupName.trim().toUpperCase();

    if(isAdmin(groupName))
    {
        throw new PelvibexException(PrincipalManagerImpl.class,"DELETION_NOT_AUTHORIZED");
    }
    return m_ldapManager.removeGroup(groupName);
  }

  /**
   * The override flag is not read. The name must be non-null, and only the name is normalized; the
   * password is passed through as given.
   */
  public boolean changePassword(String principalName, String newPassword, boolean override)
    throws PelvibexException
  {
    principalName = principalName.trim().toUpperCase();
    return m_ldapManager.changePassword(principalName, newPassword);
  }

  /**
   * The name is normalized to match how users are stored; the password is passed through as given.
   */
  public boolean authenticateUser(String principalName, String password) throws PelvibexException 
  {
    principalName = principalName.trim().toUpperCase();
    return m_ldapManager.authenticate(principalName,password);
  }

  /**
   * Returns normalized copies. For example, {" a ", "b"} gives "A", "B". Every element must be
   * non-null.
   */
  Enumeration convert(String[] strArray)
  {
    Vector v = new Vector();
    for(int i=0;i<strArray.length;i++)
    {
      v.addElement(strArray[i].trim().toUpperCase());
    }
    return v.elements();
  }

  private boolean isAdmin(String name)
  {
    if (name.equalsIgnoreCase("admin")) {
      return true;
    }
    return false;
  }

  private boolean isEveryone(String name)
  {
    if (name.equalsIgnoreCase("everyone"))
      return true;
    return false;
  }

  /**
   * Re-normalizing changes nothing for callers that already upper-cased the name. If the manager
   * reports false, ERROR_PERFORMING_OPERATION is raised.
   */
  private Group createNewGroup(String groupName) throws PelvibexException {
    String name = groupName.trim().toUpperCase();
    int errCode = 0;
    if (m_ldapManager.createGroup(name)) {
      return new GroupImpl(name, m_ldapManager);
    }
    throw new PelvibexException(PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION", "Error_Occured_While_Creating_User", groupName);
  }

  private Principal createNewUser(String principalName, String password) throws PelvibexException {
    String passwd = null;
    if (password != null)
      passwd = password;

    String name = principalName.trim().toUpperCase();
    if (m_ldapManager.createUser(name, passwd)) {
      return new PrincipalImpl(name);
    }
    throw new PelvibexException(PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION", "Error_Occured_While_Creating_User", principalName);
  }

  /**
   * User names are checked first, so a name that is both a user and a group resolves to the user.
   * Any exception from the group fallback becomes a single PelvibexException.
   */
  private Principal findPrincipal(String principalName) throws PelvibexException {
    Enumeration enm = getUserNames();
    String name = principalName.trim().toUpperCase();
    if (containsName(enm, name)) {
      return new PrincipalImpl(name);
    }

    try {
      return findGroup(name);
    }
    catch (Exception e) {
    throw new PelvibexException(PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION", "Unable_To_Get_The_Specified_Principal", principalName);
    }
  }

  /**
   * Each member name is classified with isGroup. Nested groups are wrapped in a GroupImpl with the
   * manager rather than expanded here. An unknown group raises ERROR_PERFORMING_OPERATION.
   */
  private Group findGroup(String groupName) throws PelvibexException {
    Enumeration enm = getGroupNames();
    String upperName = groupName.trim().toUpperCase();
    if (containsName(enm,upperName))
    {
      Group  grp = new GroupImpl(upperName, m_ldapManager);

      Enumeration mem = m_ldapManager.getMembersForGroup(upperName);
      Principal principal = null;
      while (mem.hasMoreElements()) {

        String name = ((String)mem.nextElement()).trim().toUpperCase();
        if (m_ldapManager.isGroup(name))
          grp.addMember(new GroupImpl(name, m_ldapManager));
        else
          grp.addMember(new PrincipalImpl(name));
      }
      return grp;
    }
    throw new PelvibexException(PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION", "Unable_To_Get_The_Specified_Principal", groupName);
  }

  /**
   * This is a linear scan that consumes the enumeration up to the first match, so callers pass a
   * fresh one each time.
   */
  private boolean containsName(Enumeration pNames, String name) {
    String principalName = name.trim().toUpperCase();

    while (pNames.hasMoreElements()) {
      String name1 = ((String)pNames.nextElement()).trim();

      if (principalName.equalsIgnoreCase(name1)) {
        return true;
      }
    }

    return false;
  }
  /**
   * If admin is neither a user nor a group, the lookup throws and admin is created with a built-in
   * default password. If a group named ADMIN exists, that group is cached as admin instead.
   */
  private void initDefaultPrincipals() throws PelvibexException
  {
    try {
      admin = findPrincipal("admin");
    }
    catch (PelvibexException fe) {
      admin = createNewUser("admin", "passwd");
    }

    everyone = new Everyone(this);
  }

  /**
   * Returns null for any other name, and also before create() has set admin.
   */
  private Principal getAdmin(String principalName)
  {
    if(principalName.equalsIgnoreCase("admin"))
      return admin;
    return null;
  }

  /**
   * Returns null for any other name, and also before create() has run.
   */
  private Group getEveryone(String groupName)
  {
    if(groupName.equalsIgnoreCase("everyone"))
      return everyone;
    return null;
  }

  protected IPelvibexLoggerFactory logger;
  IPelvibexLogger loggerRealm;
  transient LDAPRealmManager m_ldapManager;
  private PrincipalManagerConfig config;
  /**
   * Built in initDefaultPrincipals and shared by every lookup of "everyone".
   */
  private Everyone everyone;
  private Principal admin;
  // lifecycle state: -1 inactive, 6 created, 3 started, 0 stopped, 5 terminated
  private int state = -1;
}
