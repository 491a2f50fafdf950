/*
 * Serves user and group principals for a Windows NT realm by turning lookups and edits into calls
 * on PelvibexNTManager and wrapping the results in PrincipalImpl and GroupImpl objects. Calls must
 * follow the lifecycle create, start, stop, destroy, tracked in m_state. create links and creates
 * the NT manager and then builds the defaults, the "admin" user and the "everyone" group. Names
 * are trimmed and matched against NT name lists ignoring case. The two defaults come from fields
 * cached by create, so before create they resolve to null.
 */
package pelvibex.jms.realm.principal.nt;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.principal.PrincipalManager;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implementation of the Pelvibex Win-NT Realm. This talks to the NT layer
 * through the NTManager.
 *
 */
public class PrincipalManagerImpl
        implements
        PrincipalManager,
        Lifecycle,
        LifeCycleConstants,
        RealmErrorCodes,
        LifeCycleErrorCodes
{
    protected IPelvibexLoggerFactory logger;

    IPelvibexLogger loggerRealm;
    private PelvibexNTManager m_ntManager;
    /** Just one group comprising of everybody in the NT Realm * */
    private Everyone everyone;
    /**
     * Cached by createDefaults and returned for any name equal to "admin" ignoring case.
     */
    private Principal admin;

    // Lifecycle state: -1 initial, 6 created, 3 started, 0 stopped, 5 destroyed
    private int m_state = -1;

    public PrincipalManagerImpl()
    {
        // Built here and again in create if destroy has cleared it.
        m_ntManager = new PelvibexNTManager();
    }

    public String getRealmName()
    {
        return "WinntRealm";
    }

    public Principal getUser(String principalName) throws PelvibexException
    {
        if (principalName == null)
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "INVALID_ARGUMENTS");

        String pName = principalName.trim();

        // "Admin" or " admin " both trim to a match and return the cached principal without an NT
        // lookup.
        if (isDefaultPrincipal(pName))
        {
            return returnDefaultPrincipal(pName);
        }

        return _getUser(pName);
    }

    public Group getGroup(String groupName) throws PelvibexException
    {
        if (groupName == null)
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "INVALID_ARGUMENTS");

        String gName = groupName.trim();

        if (isDefaultGroup(gName))
            return (Group) returnDefaultGroup(gName);

        return _getGroup(gName);
    }

    public Enumeration getUserNames() throws PelvibexException
    {
        return convert(m_ntManager.getUserNames());
    }

    public Enumeration getGroupNames() throws PelvibexException
    {
        return convert(m_ntManager.getGroupNames());
    }

    public Enumeration getGroupsForPrincipal(String principalName)
            throws PelvibexException
    {
        String pName = principalName.trim();
        // Each NT group name is resolved through getGroup, so every group costs another NT name
        // list and member query.
        String[] groups = m_ntManager.getGroupsForUser(pName);
        Vector vec = new Vector();
        if (groups != null)
        {
            for (int i = 0; i < groups.length; i++)
            {
                Group g = getGroup(groups[i].trim());
                vec.addElement(g);
            }
        }
        // Everyone is appended for every principal except "everyone" itself, so a user in two NT
        // groups gets three entries.
        if (!principalName.equalsIgnoreCase("everyone"))
            vec.addElement(everyone);

        return vec.elements();
    }

    public void setLogger(IPelvibexLoggerFactory lf) throws PelvibexException
    {
        logger = lf;
        // A logger is required here, and checkServiced tests for it.
        loggerRealm = logger.getLogger("Pelvibex.FMQ.Services.Realm");
    }

    public synchronized void create() throws PelvibexException
    {
        if (m_state == 6)
            return;

        // A manager can be created from its initial state or after destroy, and repeating create
        // once created is a no-op.
        if (!(m_state == -1 | m_state == 5))
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "NOT_CREATABLE");

        if (m_ntManager == null)
            m_ntManager = new PelvibexNTManager();
        m_ntManager.setPrincipalManager(this);
        m_ntManager.create();
        // Runs after the NT manager is created because building the defaults queries and may
        // create NT users.
        createDefaults();

        m_state = 6;
    }

    public synchronized void start() throws PelvibexException
    {
        if (m_state == 3)
            return;

        // Start is allowed right after create or after stop, and stop only from the started state.
        if (!(m_state == 6 | m_state == 0))
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "NOT_STARTABLE");

        m_state = 3;
    }

    public synchronized void stop() throws PelvibexException
    {
        if (m_state == 0)
            return;

        if (m_state != 3)
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "NOT_STOPPABLE");

        m_state = 0;
    }

    public synchronized void destroy()
    {
        if (m_state == 5)
            return;

        // The NT manager is dropped, so calls made after destroy and before another create have no
        // manager to use.
        m_ntManager = null;
        m_state = 5;
    }

    public void checkServiced() throws PelvibexException
    {
        if (logger == null)
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "NOT_SERVICED");
    }

    public synchronized void checkStarted() throws PelvibexException
    {
        if (m_state != 3)
            throw new PelvibexException(PrincipalManagerImpl.class, "NOT_STARTED");
    }

    public Group createGroup(String s) throws PelvibexException
    {
        if (s == null)
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "INVALID_ARGUMENTS");

        s = s.trim();
        // Refuses the admin name once create has cached the admin principal.
        if (returnDefaultPrincipal(s) != null)
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "ADMINISTERED_OBJECT_ALREADY_EXISTS");

        return _createGroup(s);
    }

    public Principal createUser(String s, String s1, boolean flag)
            throws PelvibexException
    {
        if ((s == null) || s.trim().equals(""))
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "INVALID_ARGUMENTS");

        s = s.trim();
        if (returnDefaultPrincipal(s) != null)
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "ADMINISTERED_OBJECT_ALREADY_EXISTS");

        return _createUser(s, s1);
    }

    public boolean deleteUser(String s) throws PelvibexException
    {
        if (s == null)
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "INVALID_ARGUMENTS");

        s = s.trim();
        // The admin name is refused, and any other name goes straight to the NT manager, whose
        // boolean is returned.
        if (isDefaultPrincipal(s))
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "DELETION_NOT_AUTHORIZED");

        return m_ntManager.removeUser(s);
    }

    public boolean deleteGroup(String s) throws PelvibexException
    {
        if (s == null)
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "INVALID_ARGUMENTS");

        s = s.trim();
        if (isDefaultPrincipal(s))
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "DELETION_NOT_AUTHORIZED");

        return m_ntManager.removeGroup(s);
    }

    public boolean changePassword(String s, String s1, boolean flag)
            throws PelvibexException
    {
        throw new PelvibexException(PrincipalManagerImpl.class,
                "ERROR_PERFORMING_OPERATION",
                "PrincipalManagerImpl.changePassword.toBeFilled4");
    }

    public boolean authenticateUser(String s, String s1)
            throws PelvibexException
    {
        s = s.trim();
        try
        {
            return m_ntManager.authenticate(s, s1);
        }
        catch (PelvibexException fe)
        {
            // The NT logon failure message is mapped to false, so a wrong password gives false
            // instead of an exception, while any other NT error is rethrown.
            if (fe.getErrorCode().trim().equals(
                    "Logon failure: unknown user name or bad password."))
                return false;
            else
                throw fe;
        }
    }

    // Helper Functions

    Enumeration convert(String names[])
    {
        // Each name is trimmed so hasElement and callers see "bob" rather than "bob ".
        Vector vh = new Vector();
        for (int i = 0; i < names.length; i++)
            vh.addElement(names[i].trim());
        return vh.elements();
    }

    private boolean isDefaultPrincipal(String principalName)
    {
        if (principalName.equalsIgnoreCase("admin"))
            return true;
        return false;
    }

    private boolean isDefaultGroup(String groupName)
    {
        if (groupName.equalsIgnoreCase("everyone"))
            return true;
        return false;
    }

    private Group _createGroup(String s) throws PelvibexException
    {
        s = s.trim();
        if (m_ntManager.createGroup(s))
        {
            // A new group starts with an empty local member list, matching a newly created NT
            // group.
            return new GroupImpl(s, m_ntManager);
        }
        else
        {
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "ERROR_PERFORMING_OPERATION",
                    "PrincipalManagerImpl._createGroup.toBeFilled0");
        }
    }

    private Principal _createUser(String s, String s1) throws PelvibexException
    {
        if (s1 == null)
            s1 = null;
        else
            s1 = s1;

        s = s.trim();
        if (m_ntManager.createUser(s, s1))
            return new PrincipalImpl(s);
        else
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "ERROR_PERFORMING_OPERATION",
                    "PrincipalManagerImpl._createUser.toBeFilled1", s);
    }

    /**
     * No Such Method as getUser in the PelvibexNTManager. Hence implementing it
     * as the best possible approximation
     */
    private Principal _getUser(String principalName) throws PelvibexException
    {
        Enumeration e = getUserNames();
        principalName = principalName.trim();
        // If the name is not an NT user, it is tried as a group, so getUser on a group name
        // returns a GroupImpl. Any failure in that fallback becomes one ERROR_PERFORMING_OPERATION
        // error carrying the name.
        if (hasElement(e, principalName))
            return new PrincipalImpl(principalName);
        else
        {
            try
            {
                return getGroup(principalName);
            }
            catch (Exception igrg)
            {
                throw new PelvibexException(PrincipalManagerImpl.class,
                        "ERROR_PERFORMING_OPERATION",
                        "PrincipalManagerImpl._getUser.toBeFilled2",
                        principalName);
            }
        }
    }

    private Group _getGroup(String s) throws PelvibexException
    {
        Enumeration e = getGroupNames();
        s = s.trim();
        if (!hasElement(e, s))
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "ERROR_PERFORMING_OPERATION",
                    "PrincipalManagerImpl._getGroup.toBeFilled3", s);

        // A fresh GroupImpl is built on every call. Its members are loaded as plain PrincipalImpl
        // objects, so nested NT groups never appear as GroupImpl and isMember does not recurse
        // into them.
        GroupImpl r = new GroupImpl(s, m_ntManager);
        String member[] = m_ntManager.getMembersForGroup(s);
        for (int i = 0; i < member.length; i++)
            r._addMember(new PrincipalImpl(member[i].trim()));

        return r;
    }

    private boolean hasElement(Enumeration e, String str)
    {
        str = str.trim();
        // This loop consumes the enumeration, so each check needs a fresh name list.
        while (e.hasMoreElements())
            if (str.equalsIgnoreCase(((String) e.nextElement()).trim()))
                return true;
        return false;
    }

    private void createDefaults() throws PelvibexException
    {
        try
        {
            // An existing NT user or group named admin is reused. Only when that lookup fails is
            // the admin user created with a fixed password.
            admin = _getUser("admin");
        }
        catch (PelvibexException giae)
        {
            admin = _createUser("admin", "passwd");
        }
        // The everyone group is built after admin is settled, and only this cached instance is
        // handed out for that name.
        everyone = new Everyone(this);
    }

    private Principal returnDefaultPrincipal(String s)
    {
        if (s.equalsIgnoreCase("admin"))
            return admin;

        return null;
    }

    private Principal returnDefaultGroup(String s)
    {
        if (s.equalsIgnoreCase("everyone"))
            return everyone;
        return null;
    }
}
