/*
 * Manages users and groups kept in an XMLRealmManager store, plus two reserved principals, admin
 * and everyone, that are held in memory. Once created, the public create and delete methods refuse
 * those reserved names. The lifecycle runs setLogger, then configure, then create. create passes
 * the config to the store, creates the store and makes sure the admin user and everyone group
 * exist; start and stop only change the state code. Lookups trim and upper-case names, answer
 * reserved names from the in-memory objects, and otherwise build new PrincipalImpl or GroupImpl
 * objects from the store's name lists on each call.
 */
package pelvibex.jms.realm.principal.xml;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.principal.PrincipalManager;
import pelvibex.jms.realm.principal.xml.config.PrincipalManagerConfig;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

public class PrincipalManagerImpl
		implements PrincipalManager,
		Lifecycle,
		LifeCycleConstants,
		RealmErrorCodes
{

    //-- service vars
    //-- logger
    protected IPelvibexLoggerFactory logger;
    private IPelvibexLogger log;
    //-- Realm's properties
    private PrincipalManagerConfig managerConfig;
    private XMLRealmManager realmManager;
	/**
	 * The one Everyone object that getUser, getGroup and getGroupsForPrincipal return for the
	 * reserved name; it is set in initDefaults.
	 */
	private Everyone everyone;
	/**
	 * Found or created in initDefaults and returned for the name admin without a store lookup.
	 */
	private Principal admin;
	private static final String ADMIN = "admin";
	private static final String EVERYONE = "everyone";
	//-- current state of PrincipalManager:
	//-- -1 not created, 6 created, 3 started, 0 stopped, 5 destroyed
	private int state = -1;

    public PrincipalManagerImpl() {
        this.realmManager = new XMLRealmManager();
    }

    /**
     * Returns a fixed name whatever the configuration.
     */
    public String getRealmName() {
        return "RDBMRealm";
    }

    /**
     *@return Principal for the user 'name' if registered;
     *     indicates user is valid
     */
    public Principal getUser(String name)
            throws pelvibex.jms.common.PelvibexException
    {
    if( name == null ) {
        throw new PelvibexException( PrincipalManagerImpl.class,
            "INVALID_ARGUMENTS" );
    }
    // Trimming and upper-casing make " bob " and "BOB" the same key. Reserved names return the
    // in-memory objects, which stay null until create has run.
    String key = name.trim().toUpperCase();
    if( isSpecialName( key ) )
        return getSpecialPrincipal( key );
    else
        return findUser( key );
    }

    /**
     *@return Group for the group 'name' if registered;
     *      indicates the group is a registered group
     */
    public Group getGroup(String name)
            throws pelvibex.jms.common.PelvibexException
    {
    if( name == null ) {
        throw new PelvibexException( PrincipalManagerImpl.class,
            "INVALID_ARGUMENTS" );
    }
    String key = name.trim().toUpperCase();
    if( isSpecialName( key ) )
        return (Group)getSpecialPrincipal( key );
    else
        return findGroup( key );
    }

	/**
     *@return Enumeration of registered user names
     */
	public Enumeration getUserNames()
	 throws pelvibex.jms.common.PelvibexException
	{
            return realmManager.getUserNames();
	} // getUserNames()

	/**
	 *@return Enumeration of registered group names
     */
	public Enumeration getGroupNames()
	 throws pelvibex.jms.common.PelvibexException
	{
            return realmManager.getGroupNames();
	}

	/**
	 *@return Enumeration of group objects.
	 * Returns the groups to which principalName belongs;
	 * @exception PelvibexException if principalName is invalid
	 */

	public Enumeration getGroupsForPrincipal(String principalName)
	 throws pelvibex.jms.common.PelvibexException
	{
		String key = principalName.trim().toUpperCase();
		Vector vResult;
		vResult = realmManager.getGroupsForUser(key);
		Vector vRealResult = new Vector();
		for(int i=0;i<vResult.size();i++)
		{
			// Each stored group name goes through getGroup, so each entry is a newly built
			// GroupImpl with its members loaded.
			vRealResult.addElement(getGroup((String)vResult.elementAt(i)));
		}

		// Every principal except everyone itself is also reported in the everyone group. Example:
		// for "bob", the stored groups are followed by the Everyone object.
		if(!principalName.equalsIgnoreCase("everyone"))
			vRealResult.addElement(everyone);
		return vRealResult.elements();
	}

    /**
     * Must run before configure, which checks that a logger factory is set; the same factory is
     * passed on to the store.
     */
    public void setLogger(IPelvibexLoggerFactory logger) throws pelvibex.jms.common.PelvibexException {
        this.logger = logger;
        this.log = logger.getLogger("Pelvibex.FMQ.Services.Realm");
        realmManager.setLogger(this.logger);
    }

    public void configure(IConfig config) throws pelvibex.jms.common.PelvibexException {
        checkServiced();
        // Only the xml PrincipalManagerConfig type is accepted; any other config is rejected
        // before it is stored.
        if (!(config instanceof PrincipalManagerConfig))
            throw new PelvibexException(PrincipalManagerImpl.class,
                    "INVALID_CONFIG");
        managerConfig = (PrincipalManagerConfig) config;
    }

    public synchronized void create() throws pelvibex.jms.common.PelvibexException {
        // A second create while already created does nothing. Create is allowed only from
        // not-created (-1) or destroyed (5), so a destroyed manager can be created again.
        if (state == 6) {
            return;
        }
        if (!((state == -1) | (state == 5))) {
            throw new PelvibexException(PrincipalManagerImpl.class, "NOT_CREATABLE");
        }
            // The store needs the config and this back-reference before its own create, and
            // initDefaults then needs the ready store to look up admin and everyone.
            realmManager.setConfig(managerConfig);
            realmManager.setPrincipalManager(this);
            realmManager.create();

        initDefaults();
        // The state changes only after the store and defaults succeed; if either throws, the state
        // stays as it was and create can be tried again.
        state = 6;
    }

    public synchronized void start() throws pelvibex.jms.common.PelvibexException {
        if (state == 3) {
            return;
        }
        // Start is allowed from created (6) or stopped (0) and touches nothing but the state.
        if (!((state == 6) | (state == 0))) {
            throw new PelvibexException(PrincipalManagerImpl.class, "NOT_STARTABLE");
        }
        state = 3;
    }

    public synchronized void stop() throws pelvibex.jms.common.PelvibexException {
        if (state == 0) {
            return;
        }
        // Stop is allowed only from started (3); a second stop is ignored by the check above.
        if (!(state == 3)) {
            throw new PelvibexException(PrincipalManagerImpl.class, "NOT_STOPPABLE");
        }
        state = 0;
    }

    public synchronized void destroy() {
        if (state == 5) {
            return;
        }
        // Runs from any state other than destroyed, including never created, and always calls the
        // store's destroy.
        realmManager.destroy();
        state = 5;
    }

    public void checkServiced() throws pelvibex.jms.common.PelvibexException {
        if (logger == null) {
            throw new PelvibexException(PrincipalManagerImpl.class, "NOT_SERVICED");
        }
    }

    public synchronized void checkStarted() throws pelvibex.jms.common.PelvibexException {
        if (state != 3) {
            throw new PelvibexException(PrincipalManagerImpl.class, "NOT_STARTED");
        }
    }

	 /**
    *  creates a group
    */
    public Group createGroup(String groupName) throws pelvibex.jms.common.PelvibexException {
        if(groupName == null)
            throw new PelvibexException(PrincipalManagerImpl.class,"INVALID_ARGUMENTS");

			groupName = groupName.trim().toUpperCase();
            // Reserved names are refused only after initDefaults has set admin and everyone. For
            // other names, a false result from the store's createGroup becomes an
            // ERROR_PERFORMING_OPERATION exception.
            if( getSpecialPrincipal(groupName) != null)
                throw new PelvibexException(PrincipalManagerImpl.class, "ADMINISTERED_OBJECT_ALREADY_EXISTS" );

            return createGroupImpl(groupName);
    }


   /**
    *  creates a user
    */
    public Principal createUser(String userName, String password, boolean isAdmin) throws pelvibex.jms.common.PelvibexException {
        // Blank names are rejected here, whereas createGroup checks only for null.
        if(userName == null || userName.trim().equals(""))
            throw new PelvibexException(PrincipalManagerImpl.class,"INVALID_ARGUMENTS");

		 userName = userName.trim().toUpperCase();
        if( getSpecialPrincipal( userName ) != null )
            throw new PelvibexException(PrincipalManagerImpl.class, "ADMINISTERED_OBJECT_ALREADY_EXISTS" );

            // A null password is passed to the store unchanged.
            return createUserImpl(userName, password);
    }



    /**
    *  deletes this user
	@return true if deleted.
    */
    public boolean deleteUser(String userName) throws pelvibex.jms.common.PelvibexException {
        if( userName == null )
            throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS" );
		  userName = userName.trim().toUpperCase();
		// The reserved users and groups cannot be deleted through this method or deleteGroup.
		if(isSpecialName(userName))
            throw new PelvibexException(PrincipalManagerImpl.class, "DELETION_NOT_AUTHORIZED" );
        // Returns the store's own result for the normalized name.
        return realmManager.removeUser( userName );
    }

    /**
    *  deletes this group
	@return true if deleted.
    */
    public boolean deleteGroup(String groupName) throws pelvibex.jms.common.PelvibexException {
        if( groupName == null )
            throw new PelvibexException(PrincipalManagerImpl.class, "INVALID_ARGUMENTS" );
		  groupName = groupName.trim().toUpperCase();
		if(isSpecialName(groupName))
            throw new PelvibexException(PrincipalManagerImpl.class, "DELETION_NOT_AUTHORIZED" );

        return realmManager.removeGroup( groupName );
    }

	/** changes the password for a principal
	@return true if successful
	*/
	public boolean changePassword(String userName, String password, boolean encrypted)
		throws PelvibexException
	{
		// The name is normalized as at creation so that the store finds the same entry.
		userName = userName.trim().toUpperCase();

        return realmManager.changePassword(userName,password);
	}


	/** authenticates a user=password
		@return true if successful
	*/
	public boolean authenticateUser(String name, String password)
		throws PelvibexException
	{
		name = name.trim().toUpperCase();

        return realmManager.authenticate(name,password);
	}

	// ======================================================================
    //       PRIVATE METHODS
    // ======================================================================

	Enumeration convert(String[] users) {
		Vector result = new Vector();
		for( int i=0; i<users.length; i++ )
			result.addElement( users[i].trim().toUpperCase() );

		return result.elements();
	}

    /**
	* checks the name against the reserved names, i.e. admin and everyone.
	*/
   private boolean isSpecialName(String name) {
        // The checks ignore case, so both raw and upper-cased keys match.
        if(name.equalsIgnoreCase(ADMIN)) return true;
        if(name.equalsIgnoreCase(EVERYONE)) return true;
        return false;
    }

    /**
     *@return a newly created Group object with name groupName;
     * throws if the group could not be created
     */
    private Group createGroupImpl( String groupName ) throws pelvibex.jms.common.PelvibexException {
        groupName = groupName.trim().toUpperCase();
        if (realmManager.createGroup(groupName)) {
            GroupImpl groupImpl = new GroupImpl(groupName, realmManager);
            groupImpl.setLogger(logger);
            return groupImpl;
        } else {
            throw new pelvibex.jms.common.PelvibexException(PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION", "PrincipalManagerImpl._createGroup.toBeFilled0");
        }
    }



    //----------------------------------------------------------------------------------
    private Principal createUserImpl(String userName, String password) throws pelvibex.jms.common.PelvibexException {
        String pwd = null;
        if (password != null)
            pwd = password;
        String key = userName.trim().toUpperCase();
        // The store's boolean result decides success; false becomes an exception that carries the
        // name as the caller gave it.
        if (realmManager.createUser(key, pwd)) {
            return new PrincipalImpl(key);
        } else {
            throw new pelvibex.jms.common.PelvibexException(PrincipalManagerImpl.class, "ERROR_PERFORMING_OPERATION", "PrincipalManagerImpl._createUser.toBeFilled1", userName);
        }
    }


    /**
     *@return a Principal object with name userName if registered as a user or group;
     * else throws
     */
    private Principal findUser( String userName ) throws PelvibexException {
        // A name missing from the user list falls back to the group list, so getUser for a group
        // name returns a GroupImpl. Any failure in that fallback becomes one exception naming the
        // requested user.
        Enumeration users = getUserNames();
        String key = userName.trim().toUpperCase();
	  if( containsName(users, key) )
            return new PrincipalImpl( key );
        else {
            //-- groups are also defined to be principals
            try {
                return findGroup(key);
            } catch( Exception e ) {
                throw new PelvibexException( PrincipalManagerImpl.class,
                    "ERROR_PERFORMING_OPERATION", "PrincipalManagerImpl._getUser.toBeFilled2",
                     userName );
            }
        }

    }

    /**
     *@return a Group object with name groupName if registered;
     * else throws
     */
    private Group findGroup( String groupName ) throws PelvibexException {

        Enumeration groups = getGroupNames();
        String key = groupName.trim().toUpperCase();
	  if( containsName(groups,key) ) {

            // Each call builds a new GroupImpl and fills it by calling addMember for each stored
            // member name, so changes to one returned group object do not show in another.
            Group grp = new GroupImpl(key, realmManager);
            Enumeration membersList = realmManager.getMembersForGroup(key);
            while(membersList.hasMoreElements())
                grp.addMember( new PrincipalImpl(((String)membersList.nextElement()).trim().toUpperCase()));
            return grp;
        }    else {
            throw new PelvibexException( PrincipalManagerImpl.class,
                "ERROR_PERFORMING_OPERATION", "PrincipalManagerImpl._getGroup.toBeFilled3",
                 groupName );
        }

    }

    /**
     *@return true if thisName is contained in elements
     */
    private boolean containsName( Enumeration elements, String thisName ) {
        // Reads the enumeration only up to the first match. The comparison ignores case, so the
        // upper-casing does not change the result.
        thisName = thisName.trim();
	  thisName = thisName.toUpperCase();
        while( elements.hasMoreElements() ) {
            if( thisName.equalsIgnoreCase ( ((String)elements.nextElement()).trim() ) )
                return true;
        }

        return false;
    }

    /**
     * Ensures the reserved principals exist in the store. admin is looked up and created with a
     * fixed default password only when the lookup throws, and the everyone group is created the
     * same way. The Everyone object is built in either case.
     */
    private void initDefaults() throws pelvibex.jms.common.PelvibexException {
        try {
            admin = findUser(ADMIN);
        } catch(PelvibexException fe){
            admin = createUserImpl(ADMIN,"passwd");
        }
        try {
            Group grp = findGroup(EVERYONE);
        } catch( PelvibexException ex ) {
            // The returned group object is discarded; only the store entry matters, because
            // lookups of everyone are answered from the Everyone object.
            createGroupImpl(EVERYONE);
        }

        everyone = new Everyone(this);
		everyone.setLogger(logger);
    } // initDefaults()

	/**
	 * Returns admin or everyone for the reserved names, and null for any other name. Callers read
	 * null as "not reserved", and the reserved fields are themselves null before initDefaults.
	 */
	private Principal getSpecialPrincipal(String groupName) {
		if( groupName.equalsIgnoreCase("admin") )
			return admin;
		else if(groupName.equalsIgnoreCase("everyone"))
			return everyone;
		return null;
	}

}
