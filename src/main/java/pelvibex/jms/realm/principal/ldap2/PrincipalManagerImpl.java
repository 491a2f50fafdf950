package pelvibex.jms.realm.principal.ldap2;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.principal.PrincipalManager;
import pelvibex.jms.realm.principal.ldap2.config.PrincipalManagerConfig;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Principal manager backed by LDAPRealmManager. It adds a fixed "admin" user and an in-memory
 * "everyone" group that holds every principal.
 */
public class PrincipalManagerImpl implements PrincipalManager, Lifecycle, LifeCycleConstants, Serializable, LifeCycleErrorCodes, RealmErrorCodes
{
    protected IPelvibexLoggerFactory logger;

    IPelvibexLogger loggerRealm;

    transient LDAPRealmManager m_ldapManager;

    private PrincipalManagerConfig config;

    private Everyone everyone;
    private Principal admin;

    /** The lifecycle state of this service.*/
    private int state   =   -1;

    /*-------------------- constructor ---------------------*/
    public PrincipalManagerImpl()
    {   // create the RealmManager which actually does all the necessary work
        // The backend exists from construction, so the MBean can hand it a timer service before
        // create runs.
        m_ldapManager   =   new LDAPRealmManager();
    }

    /*------------ implementation of pelvibex.jms.realm.principal.PrincipalManager ----------*/

    /**
     * Returns the name of the realm
     * @return String name of the realm
     */
    public String getRealmName()
    {
        return "LDAPRealm";
    }

    /**
     * Searches the realm for a User with the given name and returns it
     * @param name name of the User to find
     * @return User Principal with the given name
     * @throws PelvibexException if the User is not found
     */
    public Principal getUser(String name) throws PelvibexException
    {
        if(name == null)
            throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS" );
        // Names are normalised to trimmed uppercase before every check and lookup.
        name    =   name.trim().toUpperCase();

        // The "everyone" and "admin" answers come from fields filled in by create. Before create
        // they are null.
        if(isEveryone(name))
        {
            //Return everyone group
           return getEveryoneGroup(name);
        }
        else if(isAdmin(name))
        {
            return getAdminPrincipal(name);
        }
        // Falls back to a group lookup when no user has this name.
        return lookupPrincipal(name);
    }

    /**
     * Searches the realm for a Group with the given name and returns it
     * @param name name of the Group to find
     * @return Group object with the given name
     * @throws PelvibexException if the Group is not found
     */
    public Group getGroup(String name) throws PelvibexException
    {
        if(name == null)
            throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS" );
        name    =   name.trim().toUpperCase();

        if(isEveryone(name))
        {
           //Return everyone group
           return getEveryoneGroup(name);
        }
        return lookupGroup(name);
    }

    /**
     * Returns an enumeration of all names of users in this realm
     * @return Enumeration of User names
     */
    public Enumeration getUserNames() throws PelvibexException
    {
        return  m_ldapManager.getUserNames();
    }

    /**
     * Returns an enumeration of all names of groups in this realm
     * @return Enumeration of group names
     */
    public Enumeration getGroupNames() throws PelvibexException
    {
        // Copies the backend names and appends "everyone", which exists only in memory.
        Vector v    =   m_ldapManager.getGroupNames();
        Vector vect =   new Vector();

        int sze     =   v.size();

        for(int i   =   0; i < sze; i++)
        {
            vect.add(v.elementAt(i));
        }

        vect.add("everyone");
        return vect.elements();
    }

    /**
     * Returns an Enumeration of all Group objects to which the Principal with
     * the given name belongs
     * @param name Name of the Principal
     * @return Enumeration of groups to which the principal belongs
     * @throws PelvibexException if there is an error in performing the operation
     */
    public Enumeration getGroupsForPrincipal(String name) throws PelvibexException
    {
        String originalName =   name;
        name    =   name.trim().toUpperCase();
        // Unlike getUser, this has no null check, so a null name throws NullPointerException.
        Vector groups       =   m_ldapManager.getGroupsForUser(name);

        Vector vect         =   new Vector();

        int groups_size     =   groups.size();

        for(int i = 0; i < groups_size; i++)
        {
            // Each group is rebuilt through getGroup, which queries the backend again for its
            // members.
            vect.addElement(getGroup((String)groups.elementAt(i)));
        }

        // SPECIALCASE :
        // if the name is everyone then, don't add everyone to its group

        if(!originalName.equalsIgnoreCase("everyone"))
            vect.addElement(everyone);

        return vect.elements();
    }

    public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException {
        this.logger = logger;
        loggerRealm = this.logger.getLogger("Pelvibex.FMQ.Services.Realm");
    }

    /**
     * Initialises the component.
     * @param iConfig
     * @throws PelvibexException
     */
    public void configure(IConfig iConfig)  throws PelvibexException
    {
        // setLogger must be called before configure.
        checkServiced();
        if(!(iConfig instanceof PrincipalManagerConfig))
            throw new PelvibexException( PrincipalManagerImpl.class, "INVALID_CONFIG" );
        config  =   (PrincipalManagerConfig)iConfig ;
    }

    /**
     * Creates this Service.
     * @throws PelvibexException if the service was not in a creatable state.
     */
    public synchronized void create() throws PelvibexException
    {
        // States as used here: -1 new, 6 created, 3 started, 0 stopped, 5 destroyed. A repeated
        // call in the target state returns quietly.
        if(state == 6)
            return ;
        if(!(state == -1 | state == 5))
            throw new PelvibexException(PrincipalManagerImpl.class, "NOT_CREATABLE");
        // Config and logger must reach the backend before its create. initPrincipals needs the
        // created backend because it looks up or creates admin.
        m_ldapManager.setConfig(config);
        m_ldapManager.setLogger(logger);
        m_ldapManager.create();
        initPrincipals();
        state   =   6;
    }

    /**
     * Starts this Service.
     * @throws PelvibexException if the service was not in a startable state.
     */
    public synchronized void start() throws PelvibexException
    {
        if(state == 3)
            return ;
        // Start is allowed only from created or stopped.
        if(!(state == 6 | state == 0))
            throw new PelvibexException(PrincipalManagerImpl.class, "NOT_STARTABLE");
        state   =   3;

    }

    /**
     * Stops this Service.
     * @throws PelvibexException if the service was not in a stoppable state.
     */
    public synchronized void stop() throws PelvibexException
    {
        if(state == 0)
            return ;
        if(state != 3)
            throw new PelvibexException(PrincipalManagerImpl.class, "NOT_STOPPABLE");
        state   =   0;
    }

    /**
     * Destroys this Service.
     */
    public synchronized void destroy()
    {
        // Destroy is allowed from any state, and the backend is destroyed only once.
        if(state == 5)
            return ;
        m_ldapManager.destroy();
        state   =   5;
    }

    /**
     * Checks whether this service be serviced.
     * @throws PelvibexException if THIS INSTANCE has not yet been serviced.
     */
    public void checkServiced() throws PelvibexException
    {
        if(logger == null )
            throw new PelvibexException(PrincipalManagerImpl.class, "NOT_SERVICED");
    }

    /**
     * Checks whether this service is started.
     * @throws PelvibexException if THIS INSTANCE has not been started. Caller must
     * check if the service has yet been started
     */
    public synchronized void checkStarted() throws PelvibexException
    {
        if(state != 3)
            throw new PelvibexException(PrincipalManagerImpl.class, "NOT_STARTED");
    }

    // API for changes

    /**
     * Creates the group with the given name and inserts it into this realm
     * @param name name of the group to create
     * @throws PelvibexException if there is an error in creating the new group
     */
    public Group createGroup(String name) throws PelvibexException
    {
        if(name == null)
            throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS" );
        name    =   name.trim().toUpperCase();

        // Only "everyone" is refused here. Any other duplicate is left to the backend, and a
        // refusal there surfaces as ERROR_PERFORMING_OPERATION.
        if(getEveryoneGroup(name) != null)
            throw new PelvibexException(PrincipalManagerImpl.class, "ADMINISTERED_OBJECT_ALREADY_EXISTS" );
        return newGroup(name);
    }

    /**
     * Creates the user with the given name and inserts it into the realm
     * @param name name of the user to create
     * @param password password of the user to create
     * @param encryptPassword if true, the password is to be stored in encrypted form
     * @return the created Principal
     * @throws PelvibexException if the operation cannot be performed
     */
    public Principal createUser(String name, String password, boolean encryptPassword) throws PelvibexException
    {
        if((name == null) || (name.trim().equals("")))
            throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS" );
        name    =   name.trim().toUpperCase();

        // Only "admin" is refused here. Other duplicates are left to the backend's createUser.
        if((getAdminPrincipal(name)) != null)
            throw new PelvibexException(PrincipalManagerImpl.class, "ADMINISTERED_OBJECT_ALREADY_EXISTS");
        return createUserInternal(name, password);
    }

    /**
     * Removes the user with the given name from the realm
     * @param name Name of the user to be removed
     * @throws PelvibexException if there is an error in removing the User with the given name
     */
    public boolean deleteUser(String name) throws PelvibexException
    {
        if(name == null)
            throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS" );
        String originalName =   name;
        name    =   name.trim().toUpperCase();

        // The admin user cannot be deleted.
        if(isAdmin(name))
            throw new PelvibexException(PrincipalManagerImpl.class, "DELETION_NOT_AUTHORIZED");

        // The lookup uses the name as passed, while the removal uses the normalised name.
        if (m_ldapManager.lookupUser(originalName) == false)
            return false;
        return m_ldapManager.removeUser(name);
    }

    /**
     * Removes the group with the given name from the realm
     * @param name Name of the group to ba removed
     * @throws PelvibexException if there is an error in removing the group with the given name
     */
    public boolean deleteGroup(String name) throws PelvibexException
    {
        if(name == null)
            throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS" );
        String originalName =   name;
        name    =   name.trim().toUpperCase();

        // The name "admin" is refused here as well.
        if(isAdmin(name))
            throw new PelvibexException(PrincipalManagerImpl.class, "DELETION_NOT_AUTHORIZED");

        if (m_ldapManager.lookupGroup(originalName) == false)
            return false;
        return m_ldapManager.removeGroup(name);
    }

    /**
     * Change the password for the specified user
     * @param name Name of the user
     * @param password new Password of the user
     * @param encryptPassword if true, the passwd is stored in an encrypted form
     * @throws PelvibexException if the operation is not supported in this realm
     */
    public boolean changePassword(String name, String password, boolean encryptPassword) throws PelvibexException
    {
        // There is no null check, so a null name throws NullPointerException.
        name    =   name.trim().toUpperCase();
        return m_ldapManager.changePassword(name, password);
    }

    /**
     * @param user username of the User to be authenticated
     * @param password password of the User to be authenticated
     * @throws PelvibexException if No such user exists
     */
    public boolean authenticateUser(String user, String password) throws PelvibexException
    {
        // There is no null check, so a null user throws NullPointerException.
        user    =   user.trim().toUpperCase();

        return m_ldapManager.authenticate(user, password);
    }

    /*--------------------------------auxiliary methods -----------------------*/

    Enumeration convert(String []s) {
        Vector v=new Vector();
        for(int i=0;i<s.length;i++)
            v.addElement(s[i].trim().toUpperCase());
        return v.elements();
    }

    private boolean isAdmin(String name)
    {
        if(name.equalsIgnoreCase("admin"))
            return true;
        else
            return false;
    }

    private boolean isEveryone(String name)
    {
        if(name.equalsIgnoreCase("everyone"))
            return true;// Return everyone group
        else
            return false;
    }

    private Group newGroup(String name) throws PelvibexException
    {
        name    =   name.trim().toUpperCase();
        int error   =   0;

        if (m_ldapManager.createGroup(name))
        {
           return new GroupImpl(name, m_ldapManager);
        }
        else
            throw new PelvibexException( PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION", "Error_Occured_While_Creating_Group", name);
    }

    private Principal createUserInternal(String name, String password) throws PelvibexException
    {
        String passwd   =   null;
        if(password != null)
            passwd          =   password;

        name    =   name.trim().toUpperCase();
        boolean result  =   m_ldapManager.createUser(name, passwd);

        if (result == true)
            return new PrincipalImpl( name );
        else
            throw new PelvibexException( PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION", "Error_Occured_While_Creating_Group"+name );
    }

    /**
     * Tries a user first, then a group. Any failure in the group lookup is reported as the same
     * not-found error.
     */
    private Principal lookupPrincipal(String name) throws PelvibexException
    {
        name    =   name.trim().toUpperCase();
        boolean result  =   m_ldapManager.lookupUser(name);

        if (result == true)
            return new PrincipalImpl( name );
        Group group     =   null;
        try {
            group   =   lookupGroup(name);
        } catch(Exception exception) {
            throw new PelvibexException( PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION", "Unable_To_Get_The_Specified_Principal", name);
        }
        return group;
    }

    /**
     * Builds a new GroupImpl on each call and fills it from the backend's member names. Nested
     * groups are added as empty GroupImpl objects, so membership checks on the result reach only
     * one level.
     */
    private Group lookupGroup(String name) throws PelvibexException
    {   name    =   name.trim().toUpperCase();
        boolean result  =   m_ldapManager.lookupGroup(name);
        if (result == true) {
            // we need to lookup the members of this connected group
            Group group = new GroupImpl(name, m_ldapManager);
            Enumeration e = m_ldapManager.getMembersForGroup(name);
            Object potentialGroup = null;
            while (e.hasMoreElements()) {
                String currentMember        =   (String)e.nextElement();
                currentMember               =   currentMember.trim().toUpperCase();
                if (m_ldapManager.isGroup(currentMember)) {
                    potentialGroup = new GroupImpl(currentMember, m_ldapManager);
                    if (potentialGroup != null) {
                        // addMember calls the backend's addUserToGroup again for an existing
                        // member. The local list is filled whether or not the backend reports a
                        // change.
                        group.addMember((PrincipalImpl) potentialGroup);
                    }
                } else
                    group.addMember(new PrincipalImpl( currentMember ));
            }
            return group;
        }
        else
            throw new PelvibexException( PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION", "Unable_To_Get_The_Specified_Principal", name);
    }

    private boolean containsName(Enumeration enumera, String name)
    {
        name    =   name.trim().toUpperCase();
        while(enumera.hasMoreElements()) {
            String currentStr = (String)enumera.nextElement();
            if(name.equalsIgnoreCase(currentStr.trim()))
                return true;
        }
        return false;
    }

    /**
     * If admin is found neither as a user nor as a group, it is created with a fixed initial
     * password.
     */
    private void initPrincipals() throws PelvibexException
    {
        try {
           admin    =   lookupPrincipal("admin");
        } catch(PelvibexException exception) {
            admin   =   createUserInternal("admin", "passwd");
        }
        // Everyone is built after admin, so both are ready before the state becomes created.
        everyone        =   new Everyone(this);
    }

    private Principal getAdminPrincipal(String name)
    {
        if(name.equalsIgnoreCase("admin"))
            return admin;
        else
            return null;
    }

    /**
     * Returns null for any other name, which createGroup relies on to allow creation.
     */
    private Group getEveryoneGroup(String name)
    {
        if(name.equalsIgnoreCase("everyone"))
            return everyone;// Return everyone group
        else
            return null;
    }
}
