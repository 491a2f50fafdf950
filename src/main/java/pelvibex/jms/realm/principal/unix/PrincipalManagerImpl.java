package pelvibex.jms.realm.principal.unix;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.principal.PrincipalManager;
import pelvibex.jms.realm.principal.unix.config.PrincipalManagerConfig;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Realm backed by operating system users and groups through PelvibexUnixManager. The names admin
 * and everyone are handled here rather than by the system lookup. Lifecycle state codes: -1 none,
 * 6 created, 3 started, 0 stopped, 5 destroyed.
 */
public class PrincipalManagerImpl implements PrincipalManager,
        Lifecycle,
        LifeCycleConstants,
        LifeCycleErrorCodes,
        RealmErrorCodes
{
    protected IPelvibexLoggerFactory logger;

    IPelvibexLogger loggerRealm;

    /**
     * config instance of the principal manager.
     */
    private PrincipalManagerConfig config;

    /**
     * performs the user and group operations with the os.
     */
    private PelvibexUnixManager unixManager;

    /**
     * constant instance of the everyone group.
     */
    private Everyone everyone;

    /**
     * Set in create(); until then, getUser("admin") returns null.
     */
    private Principal adminPrincipal;

    /**
     * Internal accounting of the state:
     * -1 none, 6 created, 3 started, 0 stopped, 5 destroyed.
     */
    private int state = -1;

    /**
     * Default Constructor
     */

    public PrincipalManagerImpl()
    {
        // Built here so that setLogger can hand the logger on before create(). destroy() clears
        // it, and create() then builds a new one.
        unixManager = new PelvibexUnixManager();
    }

    /**
     * get the name of this realm.
     */
    public String getRealmName()
    {
        return "WinntRealm";
    }

    /**
     * return the principal
     *
     * @param name name of the user
     * @see java.security.Principal
     * @see PrincipalManager
     */

    public Principal getUser(String name)
            throws PelvibexException
    {
        if (name == null)
            throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS");
        // Names are trimmed and lowercased before the admin check, matching the form PrincipalImpl
        // stores.
        name = name.trim().toLowerCase();
        // admin returns the principal cached by create(), not a fresh lookup.
        if (isAdmin(name))
            return getAdminUser(name);
        else
            return getUserInternal(name);
    }

    /**
     * return the group
     *
     * @param name The name of the group.
     * @see java.security.acl.Group
     * @see pelvibex.jms.realm.principal.PrincipalManager
     */
    public Group getGroup(String name)
            throws PelvibexException
    {
        if (name == null)
            throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS");
        name = name.trim().toLowerCase();
        if (isEveryone(name))
            return getEveryoneGroup(name);
        else
            return getGroupInternal(name);
    }

    /**
     * return this enumeration of all the user names in the system
     *
     * @return Enumeration an enumeration of all the user names in the system. The members of
     *         this enumeration are of type String
     * @see Enumeration
     */
    public Enumeration getUserNames()
            throws PelvibexException
    {
        String str[] = unixManager.getUserNames();
        Vector v = new Vector(10, 5);
        // Relies on the trailing null slot in the unix manager's array to end the loop.
        for (int i = 0; str[i] != null; i++)
            v.addElement(str[i]);
        return v.elements();
    }

    /**
     * return the group names defined in the system
     *
     * @return Enumeration of group names
     * @see java.util.Enumeration
     */
    public Enumeration getGroupNames()
            throws PelvibexException
    {
        String str[] = unixManager.getGroupNames();
        Vector v = new Vector(10, 5);
        for (int i = 0; str[i] != null; i++)
            v.addElement(str[i]);
        return v.elements();
    }


    /**
     * gets the list of groups that a principal belongs to.
     *
     * @param name name of the principal.
     * @return Enumeration of groups that principal belongs to.
     */
    public Enumeration getGroupsForPrincipal(String name)
            throws PelvibexException
    {
        // name must be non-null. The lookup runs check_user once for the group list and once per
        // group.
        String principalName = name.trim().toLowerCase();
        String str[] = unixManager.getGroupsForUser(principalName);
        Vector v = new Vector();

        if (str != null)
        {
            // Each name goes through getGroup, which runs check_user again for the group list and
            // the member list. Cost therefore grows with the number of matching groups.
            for (int i = 0; i < str.length; i++)
                v.addElement(getGroup(str[i].trim().toLowerCase()));
        }

        // every principal other than everyone itself belongs to the everyone group
        if (!name.equalsIgnoreCase("everyone"))
            v.addElement(everyone);
        // everyone is always the last group in the result.
        return v.elements();
    }

    public void setLogger(IPelvibexLoggerFactory logger)
            throws PelvibexException
    {
        this.logger = logger;
        loggerRealm = this.logger.getLogger("Pelvibex.FMQ.Services.Realm");
        // The unix manager logs through the same factory, so it must get the logger before
        // create().
        unixManager.setLogger(logger);
    }

    /**
     * This function is to provide configuration to the Principal manager.
     *
     * @param config IConfig instance
     * @throws PelvibexException in case
     *                          <ul>
     *                          <li>config passed is not of type pelvibex.jms.realm.principal.unix.config.PrincipalManagerConfig
     *                          <li>the logger has not been set
     *                          </ul>
     * @see pelvibex.jms.realm.principal.unix.config.PrincipalManagerConfig
     */
    public void configure(IConfig config)
            throws PelvibexException
    {
        // setLogger must be called before configure, or this throws NOT_SERVICED.
        checkServiced();
        if (config instanceof PrincipalManagerConfig)
            this.config = (PrincipalManagerConfig) config;
        else
            throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_CONFIG");
    }

    /**
     * This function is to Create the realm and its admin and everyone principals.
     * Does nothing if already created.
     *
     * @throws PelvibexException if the state is neither NONE nor DESTROYED.
     * @see Lifecycle
     */
    public synchronized void create()
            throws PelvibexException
    {
        // Calling create() a second time does nothing.
        if (state == 6) return;
        if (state == -1 | state == 5)
        {
            // After destroy() the unix manager is null, so a new one is built with the stored
            // logger.
            if (unixManager == null)
            {
                unixManager = new PelvibexUnixManager();
                unixManager.setLogger(logger);
            }
            // configure() must have run first, because the unix manager's create() reads the path
            // from this config.
            unixManager.setConfig(config);
            unixManager.create();

            initAdminAndEveryone(); // works only if UnixManager is initialised.

            // The state changes only after admin and everyone are set up. If that fails, the old
            // state is kept and create() can be retried.
            state = 6;
        }
        else
            throw new PelvibexException(PrincipalManagerImpl.class, "NOT_CREATABLE");
    }

    /**
     * This function is to start the realm. Does nothing if already started.
     *
     * @throws PelvibexException if the realm is neither created nor stopped.
     * @see Lifecycle
     */
    public synchronized void start()
            throws PelvibexException
    {
        if (state == 3) return;
        // Allowed from created or stopped.
        if (state == 6 | state == 0)
        {
            state = 3;
        }
        else
            throw new PelvibexException(PrincipalManagerImpl.class, "NOT_STARTABLE");
    }


    /**
     * This function is to stop the realm. Does nothing if already stopped.
     *
     * @throws PelvibexException if the realm is not started.
     * @see Lifecycle#stop()
     */
    public synchronized void stop()
            throws PelvibexException
    {
        if (state == 0) return;
        if (state == 3)
        {
            state = 0;
        }
        else
            throw new PelvibexException(PrincipalManagerImpl.class, "NOT_STOPPABLE");
    }

    /**
     * This function is to remove realm from the system. Operations cannot be
     * performed on the realm after this call since object is invalid.
     *
     * @see Lifecycle#destroy()
     */
    public synchronized void destroy()
    {
        if (state == 5) return;
        // Allowed from any state, including started. A later create() builds a new unix manager.
        unixManager = null;
        state = 5;
    }

    /**
     * Tells whether this service is serviced or not.
     *
     * @throws PelvibexException If the logger is not set.
     * @see Lifecycle#checkServiced()
     */
    public void checkServiced() throws PelvibexException
    {
        if (logger == null)
            throw new PelvibexException(PrincipalManagerImpl.class, "NOT_SERVICED");
    }

    /**
     * Tells whether this service is started or not.
     *
     * @throws PelvibexException If not started...
     * @see Lifecycle#checkStarted()
     */
    public synchronized void checkStarted() throws PelvibexException
    {
        // Created and stopped both fail this check; only started passes.
        if (state != 3)
            throw new PelvibexException(PrincipalManagerImpl.class, "NOT_STARTED");
    }

    /**
     * This operation is to create a group and add it to the system.
     *
     * @param groupName - name of the group to be created
     * @throws PelvibexException if
     *                          <ul>
     *                          <li> the name is null
     *                          <li> the name is that of the admin user
     *                          <li> the group could not be created
     *                          </ul>
     * @see pelvibex.jms.realm.principal.PrincipalManager
     */

    public Group createGroup(String groupName)
            throws PelvibexException
    {
        if (groupName == null)
            throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS");
        groupName = groupName.trim().toLowerCase();
        // Only the name admin is refused here. With this unix manager, every other name ends in
        // UNIX_UNSUPPORTED_METHOD.
        if (getAdminUser(groupName) != null)
            throw new PelvibexException(PrincipalManagerImpl.class, "ADMINISTERED_OBJECT_ALREADY_EXISTS");
        else
            return createGroupInternal(groupName);
    }

    /**
     * This function is to create users in the system.
     *
     * @param username      the name of the user/group.
     * @param pass          password
     * @param isUserDefined indicatest whether the caller is external application or internal
     *                      pelvibex component.
     * @return Principal object representing the user/group that
     *         is newly created.
     * @throws PelvibexException if the name is empty, is that of the admin user,
     *                          or the user could not be created
     */
    public Principal createUser(String username, String pass, boolean isUserDefined)
            throws PelvibexException
    {
        // Unlike createGroup, blank names are rejected as well as null ones.
        if (username == null || username.trim().equals(""))
            throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS");
        username = username.trim().toLowerCase();
        if (getAdminUser(username) != null)
            throw new PelvibexException(PrincipalManagerImpl.class, "ADMINISTERED_OBJECT_ALREADY_EXISTS");
        else
            return createUserInternal(username, pass);
    }

    /**
     * This operation is to delete a user from the system.
     *
     * @param userName The user name of the user to be deleted.
     * @return boolean value According to this
     *         <p> true : user deleted
     *         <p> false : user was not removed from the service
     * @throws PelvibexException in the case
     *                          <ul>
     *                          <li> the name is null
     *                          <li> the user is "admin"
     *                          <li> the user could not be removed
     *                          </ul>
     */
    public boolean deleteUser(String userName)
            throws PelvibexException
    {
        if (userName == null)
            throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS");
        userName = userName.trim().toLowerCase();
        // The unix manager's removeUser always throws, so for any name other than admin this ends
        // in UNIX_UNSUPPORTED_METHOD.
        if (isAdmin(userName))
            throw new PelvibexException(PrincipalManagerImpl.class, "DELETION_NOT_AUTHORIZED");
        else
            return unixManager.removeUser(userName);
    }

    /**
     * This operation is to delete a group in the system. <br/><i>Note :</i> This operation
     * is not allowed if the name is "admin".
     *
     * @param groupName group name to be deleted
     * @return boolean value according to this
     *         <p> true : group deleted
     *         <p> false :  group was not removed from the system
     * @throws PelvibexException if
     *                   <ul>
     *                   <li> the name is null
     *                   <li> the group deleted is "admin"
     *                   <li> the group could not be removed
     *                   </ul>
     */
    public boolean deleteGroup(String groupName)
            throws PelvibexException
    {
        if (groupName == null)
            throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS");
        groupName = groupName.trim().toLowerCase();
        // As with users, removeGroup always throws, so no group is ever removed.
        if (isAdmin(groupName))
            throw new PelvibexException(PrincipalManagerImpl.class, "DELETION_NOT_AUTHORIZED");
        else
            return unixManager.removeGroup(groupName);
    }

    /**
     * Changing passwords is not supported by this realm.
     *
     * @param u_name         name of the user whose password is tried to reset.
     * @param newpass        new password
     * @param usingrecovPass whether the recovery password is used
     * @throws PelvibexException always
     */
    public boolean changePassword(String u_name, String newpass, boolean usingrecovPass)
            throws PelvibexException
    {
        throw new PelvibexException(PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION", "PrincipalManagerImpl.changePassword.toBeFilled4");
    }

    /**
     * This function is to authenticate the username and password with the system.
     *
     * @param username principal profile to be validated
     * @param passwd   passwd to be tried
     * @return boolean value according to this
     *         <p> true : if success to authenticate.
     *         <p>false :  if failed to authenticate.
     * @throws PelvibexException if the authentication process failed
     */
    public boolean authenticateUser(String username, String passwd)
            throws PelvibexException
    {
        // username must be non-null. The password is passed on as given, without trimming or
        // lowercasing.
        username = username.trim().toLowerCase();
        return unixManager.authenticate(username, passwd);
    }

    /**
     * Every element must be non-null, so an array carrying the trailing null end marker cannot be
     * passed here.
     */
    Enumeration convert(String[] arr)
    {
        Vector v = new Vector();
        for (int i = 0; i < arr.length; i++)
            v.addElement(arr[i].trim().toLowerCase());
        return v.elements();
    }

    /**
     * is admin
     *
     * @param name name of the principal.
     */

    private boolean isAdmin(String name)
    {
        if (name.equalsIgnoreCase("admin"))
            return true;
        else
            return false;
    }

    /**
     * is everyone
     *
     * @param name name of the principal.
     */

    private boolean isEveryone(String name)
    {
        if (name.equalsIgnoreCase("everyone"))
            return true;
        else
            return false;
    }

    /**
     * creates a new group
     *
     * @param name name of the group.
     */
    private Group createGroupInternal(String name)
            throws PelvibexException
    {
        name = name.trim().toLowerCase();
        if (unixManager.createGroup(name) == true)
            return new GroupImpl(name, unixManager);
        else
            throw new PelvibexException(PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION", "PrincipalManagerImpl._createGroup.toBeFilled0");
    }

    /**
     * create a new user.
     *
     * @param name        name of the user
     * @param newPassword passwd to be set.
     */
    private Principal createUserInternal(String name, String newPassword)
            throws PelvibexException
    {
        // A null password is passed on as null; any other value is passed unchanged.
        String pwd = null;
        if (newPassword != null)
            pwd = newPassword;
        name = name.trim().toLowerCase();

        if (unixManager.createUser(name, pwd) == true)
            return new PrincipalImpl(name);
        else
            throw new PelvibexException(PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION", "PrincipalManagerImpl._createUser.toBeFilled1", name);
    }

    /**
     * returns the user with the given name, or else the group with that name.
     *
     * @param name name of the user.
     */
    private Principal getUserInternal(String name)
            throws PelvibexException
    {
        // Each lookup runs check_user to list every user.
        Enumeration users = getUserNames();
        name = name.trim().toLowerCase();
        // When the name is not a user, the group with that name is returned instead. Any failure
        // of that lookup becomes one ERROR_PERFORMING_OPERATION that carries the name.
        if (containsName(users, name))
            return new PrincipalImpl(name);
        else
        {
            try
            {
                // For the name everyone this returns the shared everyone group.
                return getGroup(name);
            }
            catch (Exception e)
            {
                throw new PelvibexException(PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION", "PrincipalManagerImpl._getUser.toBeFilled2", name);
            }
        }
    }

    private Group getGroupInternal(String name)
            throws PelvibexException
    {
        Enumeration groups = getGroupNames();
        String[] members;
        name = name.trim().toLowerCase();
        if (containsName(groups, name))
        {
            // A new GroupImpl is built on every call. Changes made to it are not kept; each later
            // call reloads the members from check_user.
            Group group = new GroupImpl(name, unixManager);
            members = unixManager.getMembersForGroup(name);
            // Relies on the trailing null from getMembersForGroup to end the loop.
            for (int i = 0; members[i] != null; i++)
            {
                ((GroupImpl) group)._addMember(new PrincipalImpl(members[i].trim().toLowerCase()));
            }

            return group;
        }
        else
            throw new PelvibexException(PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION", "PrincipalManagerImpl._getGroup.toBeFilled3", name);
    }

    private boolean containsName(Enumeration enm, String name)
    {
        name = name.trim().toLowerCase();
        // Consumes the enumeration, trims each entry and compares ignoring case.
        while (enm.hasMoreElements())
            if (name.equalsIgnoreCase(((String) enm.nextElement()).trim()))
                return true;
        return false;
    }

    /**
     * inits the admin user, creating it if missing, and the everyone group.
     */
    private void initAdminAndEveryone()
            throws PelvibexException
    {
        try
        {
            // Throws when admin is neither a user nor a group. The fallback then calls the unix
            // manager's createUser, which always throws, so create() fails unless the system
            // already has an admin.
            adminPrincipal = getUserInternal("admin");
        }
        catch (PelvibexException e)
        {
            adminPrincipal = createUserInternal("admin", "passwd");
        }

        // everyone looks up its members through this manager, so it is built after the unix
        // manager is ready.
        everyone = new Everyone(this);
    }

    /**
     * returns the admin instance
     *
     * @param name name of the user
     */
    private Principal getAdminUser(String name)
    {
        // Returns null before create() has set adminPrincipal, and for every name other than
        // admin.
        if (name.equalsIgnoreCase("admin"))
        {
            return adminPrincipal;
        }
        else
            return null;
    }

    /**
     * return the everyone group
     *
     * @param name name of the group to be used.
     */
    private Group getEveryoneGroup(String name)
    {
        if (name.equalsIgnoreCase("everyone"))
        {
            return everyone;
        }
        else
            return null;
    }
}
