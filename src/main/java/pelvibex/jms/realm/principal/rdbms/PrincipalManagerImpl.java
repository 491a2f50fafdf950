/*
 * Manages users and groups held by an `RDBMSRealmManager` store. Every name is trimmed and
 * upper-cased before it reaches the store. Lookups return freshly built `PrincipalImpl` or
 * `GroupImpl` objects, except the reserved names "admin" and "everyone", which return built-in
 * instances prepared during `create`. The required call order is `setLogger`, then `configure`
 * (which checks the logger), then `create` (which passes config and this manager to the store),
 * with `start`, `stop` and `destroy` moving the integer `state` field.
 */
package pelvibex.jms.realm.principal.rdbms;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.principal.PrincipalManager;
import pelvibex.jms.realm.principal.rdbms.config.PrincipalManagerConfig;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

public class PrincipalManagerImpl implements PrincipalManager, Lifecycle, LifeCycleConstants, LifeCycleErrorCodes
   , RealmErrorCodes
{

   public String getRealmName()
   {
      // Fixed name reported for this realm implementation.
      return "RDBMRealm";
   }

   public Principal getUser(String name) throws PelvibexException
   {
      if (name == null)
         throw new PelvibexException(PrincipalManagerImpl.class,
                                    "INVALID_ARGUMENTS");
      name = name.trim().toUpperCase();
      // Reserved names bypass the store; before `create` has run the built-in lookup yields null.
      if (isReserved(name)) {
         return getBuiltIn(name);
      }
      else {
         // `findUser` falls back to group names, so a group name given here returns a `GroupImpl`.
         return findUser(name);
      }
   }

   public Group getGroup(String name) throws PelvibexException
   {
      if (name == null)
         throw new PelvibexException(PrincipalManagerImpl.class,
                                    "INVALID_ARGUMENTS");

      name = name.trim().toUpperCase();
      // Reserved names come from the built-ins, so "everyone" gives the `Everyone` instance.
      if (isReserved(name)) {
         return (Group) getBuiltIn(name);
      }
      else {
         return findGroup(name);
      }
   }

   public Enumeration getUserNames() throws PelvibexException
   {
      return m_rdbmsManager.getUserNames();
   }

   public Enumeration getGroupNames() throws PelvibexException
   {
      return m_rdbmsManager.getGroupNames();
   }

   /**
    * The store returns group names for the user; each is resolved through `getGroup`, which
    * reloads that group's members. The `Everyone` group is then appended unless the principal is
    * "everyone" itself.
    */
   public Enumeration getGroupsForPrincipal(String principal) throws PelvibexException
   {
      String name = principal.trim().toUpperCase();
      Vector ptr = m_rdbmsManager.getGroupsForUser(name);
      Vector vec = new Vector();
      for (int i = 0; i < ptr.size(); i++) {
         vec.addElement(getGroup((String) ptr.elementAt(i)));
      }
      // everyone group includes all users
      if (!principal.equalsIgnoreCase("everyone"))
         vec.addElement(everyone);
      return vec.elements();
   }

   /**
    * Must run before `configure`, since `checkServiced` tests the factory set here. The same
    * factory is passed on to the store.
    */
   public void setLogger(IPelvibexLoggerFactory factory) throws PelvibexException
   {
      logger = factory;
      loggerRealm = logger.getLogger("Pelvibex.FMQ.Services.Realm");
      m_rdbmsManager.setLogger(logger);
   }

   /**
    * Any other config type is rejected, so the store later receives only a
    * `PrincipalManagerConfig`.
    */
   public void configure(IConfig config) throws PelvibexException
   {
      checkServiced();
      if (!(config instanceof PrincipalManagerConfig))
         throw new PelvibexException(PrincipalManagerImpl.class,
                                    "INVALID_CONFIG");
      this.config = (PrincipalManagerConfig) config;
   }

   // lifecycle states: -1 unconfigured, 6 created, 3 started, 0 stopped, 5 destroyed
   public synchronized void create() throws PelvibexException
   {
      // Calling create again when already created does nothing. Creation is allowed only from
      // unconfigured or destroyed, so a destroyed manager can be created again.
      if (state == 6) {
         return; //already created
      }
      if (!((state == -1) |
            (state == 5))) {
         throw new PelvibexException(PrincipalManagerImpl.class, "NOT_CREATABLE");
      }
      //pass the config to the manager and create it
      m_rdbmsManager.setConfig(config);
      // The store receives the back-reference before its own `create`.
      m_rdbmsManager.setPrincipalManager(this);
      m_rdbmsManager.create();
      // Built-ins are set up after the store is created because they are looked up in, or written
      // to, the store.
      initBuiltIns();
      // State is set last, so a failure earlier leaves the old state and `create` can be tried
      // again.
      state = 6;
   }

   public synchronized void start() throws PelvibexException
   {
      // Allowed from created or stopped; starting does no work beyond the state change.
      if (state == 3) {
         return; //already started
      }
      if (!((state == 6) |
            (state == 0))) {
         throw new PelvibexException(PrincipalManagerImpl.class, "NOT_STARTABLE");
      }
      //PrincipalManager doesnt do anything here.
      state = 3;
   }

   public synchronized void stop() throws PelvibexException
   {
      // Stopping twice does nothing. From any state other than started, `stop` throws.
      if (state == 0)
         return;
      if (!(state == 3)) {
         throw new PelvibexException(PrincipalManagerImpl.class, "NOT_STOPPABLE");
      }
      state = 0;
   }

   public synchronized void destroy()
   {
      // Destroy is accepted from any state except already destroyed, and always destroys the
      // store.
      if (state == 5) {
         return; //already destroyed
      }
      m_rdbmsManager.destroy();
      state = 5;
   }

   public void checkServiced() throws PelvibexException
   {
      // Only the logger factory is checked; config and state are not.
      if (logger == null)
         throw new PelvibexException(PrincipalManagerImpl.class, "NOT_SERVICED");
   }

   public synchronized void checkStarted() throws PelvibexException
   {
      // Throws unless the state is started (3).
      if (!(state == 3)) {
         throw new PelvibexException(PrincipalManagerImpl.class, "NOT_STARTED");
      }
   }

   public Group createGroup(String groupName) throws PelvibexException
   {
      if (groupName == null)
         throw new PelvibexException(PrincipalManagerImpl.class,
                                    "INVALID_ARGUMENTS");
      groupName = groupName.trim().toUpperCase();
      // Only names with a built-in instance are refused here. Duplicate stored names rely on the
      // store's `createGroup` returning false, which `newGroup` turns into an exception.
      if (getBuiltIn(groupName) != null)
         throw new PelvibexException(PrincipalManagerImpl.class,
                                    "ADMINISTERED_OBJECT_ALREADY_EXISTS");
      return newGroup(groupName);
   }

   public Principal createUser(String name, String pwd, boolean adaptive) throws PelvibexException
   {
      // Blank names are rejected as well as null ones, unlike `createGroup`.
      if (name == null || name.trim().equals(""))
         throw new PelvibexException(PrincipalManagerImpl.class,
                                    "INVALID_ARGUMENTS");
      name = name.trim().toUpperCase();
      if (getBuiltIn(name) != null)
         throw new PelvibexException(PrincipalManagerImpl.class, "ADMINISTERED_OBJECT_ALREADY_EXISTS");
      return newUser(name, pwd);
   }

   public boolean deleteUser(String user) throws PelvibexException
   {
      if (user == null)
         throw new PelvibexException(PrincipalManagerImpl.class,
                                    "INVALID_ARGUMENTS");
      user = user.trim().toUpperCase();
      // The reserved users and groups can never be deleted; the store's result is returned as is.
      if (isReserved(user))
         throw new PelvibexException(PrincipalManagerImpl.class,
                                    "DELETION_NOT_AUTHORIZED");
      return m_rdbmsManager.removeUser(user);
   }

   public boolean deleteGroup(String group) throws PelvibexException
   {
      if (group == null)
         throw new PelvibexException(PrincipalManagerImpl.class,
                                    "INVALID_ARGUMENTS");
      group = group.trim().toUpperCase();
      if (isReserved(group))
         throw new PelvibexException(PrincipalManagerImpl.class,
                                    "DELETION_NOT_AUTHORIZED");
      return m_rdbmsManager.removeGroup(group);
   }

   public boolean changePassword(String user, String password, boolean flag) throws PelvibexException
   {
      user = user.trim().toUpperCase();
      // A false result from the store becomes an exception, so this method only ever returns true.
      if (m_rdbmsManager.changePassword(user, password)) {
         return true;
      }
      else
         throw new PelvibexException(PrincipalManagerImpl.class, "NO_DATA_FOUND");
   }

   public boolean authenticateUser(String principal, String password) throws PelvibexException
   {
      // Only the name is normalized; the password is passed to the store exactly as given.
      principal = principal.trim().toUpperCase();
      return m_rdbmsManager.authenticate(principal, password);
   }

   /**
    * Turns an array into an enumeration of trimmed, upper-cased names.
    */
   Enumeration convert(String[] userList)
   {
      Vector vec = new Vector();
      for (int i = 0; i < userList.length; i++)
         vec.addElement(userList[i].trim().toUpperCase());
      return vec.elements();
   }

   /**
    * Case-insensitive check against the two built-in names.
    */
   private boolean isReserved(String name)
   {
      if (name.equalsIgnoreCase("admin"))
         return true;
      else if (name.equalsIgnoreCase("everyone"))
         return true;
      return false;
   }

   //-----------------------------------------------------------------------------------------------------------------

   // creation functions -----------------------------------------------------------------------------//
   private Group newGroup(String objName) throws PelvibexException
   {
      objName = objName.trim().toUpperCase();
      if (m_rdbmsManager.createGroup(objName)) {
         // The new group starts with an empty cache, since nothing has been added yet.
         return new GroupImpl(objName, m_rdbmsManager);
      }
      throw new PelvibexException(PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION",
                                 "PrincipalManagerImpl._createGroup.toBeFilled0");
   }

   private Principal newUser(String objName, String password) throws PelvibexException
   {
      String pass = null;
      if (password != null)
         pass = password;
      String name = objName.trim().toUpperCase();
      // The store decides whether creation succeeds; a false result becomes an exception carrying
      // the name as the caller gave it.
      if (m_rdbmsManager.createUser(name, pass)) {
         return new PrincipalImpl(name);
      }
      throw new PelvibexException(PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION",
                                 "PrincipalManagerImpl._createUser.toBeFilled1", objName);
   }

   // retrieval functions -----------------------------------------------------------------------------//
   private Principal findUser(String objName) throws PelvibexException
   {
      // Users are searched first. Any failure in the group fallback is reported as a single
      // generic error naming the original argument.
      Enumeration tempList;
      tempList = getUserNames();
      String name = objName.trim().toUpperCase();
      if (containsName(tempList, name))
         return new PrincipalImpl(name);
      try {
         return findGroup(name);
      }
      catch (Exception ex) {
         throw new PelvibexException(PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION",
                                    "PrincipalManagerImpl._getUser.toBeFilled2", objName);
      }
   }

   private Group findGroup(String objName) throws PelvibexException
   {
      Enumeration tempList;
      // The full list of group names is fetched and scanned linearly on each lookup.
      tempList = getGroupNames();
      String name = objName.trim().toUpperCase();
      if (containsName(tempList, name)) {
         // The group is rebuilt from the store on every call. Stored members are replayed through
         // `addMember`, whose store check finds the existing rows and only fills the cache. Each
         // member is a plain `PrincipalImpl`, so nested groups loaded here are not searched
         // recursively by `isMember`.
         Group group = new GroupImpl(name, m_rdbmsManager);
         Enumeration incGrp = m_rdbmsManager.getMembersForGroup(name);
         while (incGrp.hasMoreElements()) {
            String strUser = (String) incGrp.nextElement();
            strUser = strUser.trim().toUpperCase();
            group.addMember(new PrincipalImpl(strUser));
         }
         return group;
      }
      throw new PelvibexException(PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION",
                                 "PrincipalManagerImpl._getGroup.toBeFilled3", objName);
   }

   /**
    * Consumes the enumeration. Comparison is case-insensitive and ignores surrounding spaces on
    * the stored names.
    */
   private boolean containsName(Enumeration en, String name)
   {
      String temp;
      name = name.trim().toUpperCase();
      while (en.hasMoreElements()) {
         temp = (String) en.nextElement();
         if (name.equalsIgnoreCase(temp.trim()))
            return true;
      }
      return false;
   }

   /**
    * Ensures both reserved principals exist in the store, creating them when a lookup fails. The
    * admin user is created with a fixed default password. The everyone group's store row is only
    * guaranteed here; the in-memory built-in is always a new `Everyone` object.
    */
   private void initBuiltIns() throws PelvibexException
   {
      try {
         admin = this.findUser("admin");
      }
      catch (PelvibexException e) {
         admin = newUser("admin", "passwd");
      }
      try {
         this.findGroup("everyone");
      }
      catch (PelvibexException e) {
         newGroup("everyone");
      }
      everyone = new Everyone(this);
   }

   /**
    * Returns null for non-reserved names, and also for reserved ones until `initBuiltIns` has run.
    */
   private Principal getBuiltIn(String name)
   {
      if (name.equalsIgnoreCase("admin")) {
         return admin;
      }
      else if (name.equalsIgnoreCase("everyone")) {
         return everyone;
      }
      return null;
   }

   /**
    * Set by `setLogger`. `loggerRealm` is package-visible so `Everyone` can log through it.
    */
   protected IPelvibexLoggerFactory logger;
   IPelvibexLogger loggerRealm;

   /**
    * Package-visible so the service wrapper can hand the store a timer service.
    */
   RDBMSRealmManager m_rdbmsManager;
   private PrincipalManagerConfig config;
   private Everyone everyone;
   private Principal admin;
   /**
    * Starts unconfigured (-1); see the state list above `create`.
    */
   private int state = -1;

   public PrincipalManagerImpl()
   {
      // Only the store object is built here; it is wired up and created in `create`.
      m_rdbmsManager = new RDBMSRealmManager();
   }

}
