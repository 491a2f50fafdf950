/*
 * Turns compact integer rows kept in an AclInfoTable into java.security.acl Acl objects, and
 * writes such objects back. A PrincipalTable maps principal IDs to names, and the PrincipalManager
 * turns those names into Principal objects. The two tables share the cache handed to create.
 * Callers must set the logger factory, principal manager and cache, then call configure, create
 * and start; every ACL operation first calls checkStarted. deletePrincipal and
 * removePrincipalFromAllACLs rebuild every stored ACL through getAcl to find entries for one
 * principal.
 */
package pelvibex.jms.realm.acl.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.Configurable;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.db.ICache;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.acl.AclManager;
import pelvibex.jms.realm.acl.def.config.AclManagerConfig;
import pelvibex.jms.realm.principal.PrincipalManager;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;

/**
 * Manages ACLs.
 */

public class AclManagerImpl implements RealmErrorCodes,AclManager,Configurable,Lifecycle,LifeCycleConstants,LifeCycleErrorCodes
 {

    static final int SIZE_OF_INT = 4;
    AclManagerConfig m_config;
    private IPelvibexLoggerFactory loggerFactory = null;
    private IPelvibexLogger logger = null;
    // lifecycle state: -1 not configured, 6 created, 3 started, 0 stopped, 5 destroyed
    private int state = -1;
    private ICache cache;

    private AclInfoTable aclInfoTable;
    /**
     * Built when the field is set, so the constructor can hand this same instance to the
     * AclInfoTable.
     */
    private PrincipalTable principalTable = new PrincipalTable();
    private PrincipalManager principalManager;




    // ///////////////////////////////////////////////////////////////////////////////////////////
    public AclManagerImpl() throws PelvibexException {
        aclInfoTable = new AclInfoTable(principalTable);
    }


    /**
     * Requires the started state, because checkStarted runs first; the owner is whatever user the
     * PrincipalManager returns for the name admin.
     */
    public Principal getDefaultAclOwner() throws PelvibexException

    {
        checkStarted();
        return principalManager.getUser("admin");

    }


    /**
     * Loads the ACL with the given name.<BR>
     *
     * @param name The ACL to be loaded from db.
     * @return the ACL; NO_DATA_FOUND is thrown if it does not exist.
     * @exception PelvibexException If the name given is null.
     */

    public Acl getAcl(String name)
     throws PelvibexException
     {

        checkStarted();

        if (name == null)
            throw new PelvibexException(AclManagerImpl.class,"INVALID_ARGUMENTS");

        // Names are stored upper-cased and trimmed, so " payroll" and "PAYROLL" both look up
        // "PAYROLL"; an ID of zero or below means the ACL is not in the table.
        String aclName = name.toUpperCase().trim();
        if (aclInfoTable.getAclID(aclName) <= 0)
            throw new PelvibexException(AclManagerImpl.class,"NO_DATA_FOUND", "AclManagerImpl.getAcl.toBeFilled5", aclName);

        int[] aclInfo = aclInfoTable.getAclInfo(aclName);

        Acl acl = null;

        Principal admin;
        admin = getDefaultAclOwner();

        // Every ACL built here is owned by the admin user, and that same principal is passed as
        // the caller in the setName and addEntry calls below.
        acl = new AclImpl(admin, this);
        ((AclImpl) acl).setLogger(loggerFactory);

        try {
        // A NotOwnerException from setName is ignored and the build carries on.
        acl.setName(admin, aclName);
        } catch(NotOwnerException noe) {
        }

        AclEntry ae = null;

        if (aclInfo != null) {
            // The row is read as triples of principal ID, positive permission ID and negative
            // permission ID; the two i++ inside the body plus the loop's own i++ step i by three
            // per pass. For example {7, 2, 0} yields one positive entry with permission 2 for
            // principal 7 and no negative entry. A length that is not a multiple of three makes a
            // later read throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < aclInfo.length; i++) {
                String principalName = this.principalTable.getPrincipalName(aclInfo[i]);
                Principal principal =  principalManager.getUser(principalName);

                i++;
                // A zero permission ID in either slot means no entry of that kind for this
                // principal.
                if (aclInfo[i] != 0) {
                    ae = createAclEntry();

                    ae.setPrincipal(principal);
                    ae.addPermission(createPermission(aclInfo[i]));
                    try {
                        acl.addEntry(admin, ae);
                    } catch (NotOwnerException noe) {

                    }
                }

                i++;
                if (aclInfo[i] != 0) {
                    ae = createAclEntry();
                    // Marks the entry as negative, so it denies the permission rather than
                    // granting it.
                    ae.setNegativePermissions();
                    ae.setPrincipal(principal);
                    ae.addPermission(createPermission(aclInfo[i]));
                    try {
                        acl.addEntry(admin, ae);
                    } catch (NotOwnerException noe) {
                    }
                }
            }
        }
        return acl;
    }

    public Permission getPermission(int permissionID)
            throws PelvibexException {
        checkStarted();
        // Looks up a known permission; an ID with no match gives null and is reported as
        // UNSUPPORTED_PERMISSION.
        Permission p = PermissionImpl.getPermission(permissionID);
        if (p == null) {
			throw new PelvibexException(AclManagerImpl.class,"UNSUPPORTED_PERMISSION","UNSUPPORTED_PERMISSION");
        }
        return p;

    }

    public Enumeration getAclNames() throws PelvibexException {
        checkStarted();
        return aclInfoTable.getAclNames();
    }


    /** inserts or replaces a new acl */
    public boolean setACL(String name, Acl aclList)
            throws PelvibexException {
        checkStarted();

        try {
        aclList.setName(getDefaultAclOwner(), name);
        } catch (NotOwnerException noe) {
        }

        // An ID above zero means a row already exists and is replaced; otherwise a new row is
        // inserted. The result is always true, and failures surface only as exceptions.
        int aclID = aclInfoTable.getAclID(name);
        if (aclID > 0)
            aclInfoTable.updateAclInfo(name, aclList);
        else
            aclInfoTable.insertAclInfo(aclList);
        return true;
    }


    public void setPrincipalManager(PrincipalManager principalManager) {
        this.principalManager = principalManager;
    }
    // ///////////////////////////////////////////////////////////////////////////////////////////

	public void setLogger(IPelvibexLoggerFactory factory) throws PelvibexException
	{
		this.loggerFactory=factory;
		this.logger=loggerFactory.getLogger("Pelvibex.FMQ.Services.Realm");

		// The tables are null only after destroy, so this rebuilds both, linked together, and
		// setLogger must run again before create.
		if(principalTable==null)
		{
			principalTable=new PrincipalTable();
			aclInfoTable=new AclInfoTable(principalTable);
		}
	  	principalTable.setLogger(loggerFactory);
		aclInfoTable.setLogger(loggerFactory);
    }

	public void setCache(ICache cache)
	{
		this.cache=cache;
	}

    public void configure(IConfig config) throws PelvibexException
	{
		// This call does nothing, so configure only rejects a null config or one that is not an
		// AclManagerConfig.
		checkServiced();

		if(config==null || !(config instanceof AclManagerConfig))
			throw new PelvibexException(AclManagerImpl.class,"INVALID_CONFIG","AclManagerImpl.configure.toBeFilled0",config);

		this.m_config=(AclManagerConfig)config;
		aclInfoTable.configure(m_config);
		principalTable.configure(m_config);
    }

    public synchronized void create() throws PelvibexException
	{
		if(state==6) //Create is an idempotent method
			return;

		// Creation is allowed only from the unconfigured state (-1) or after destroy (5).
		if(state!=-1 && state!=5)
			throw new PelvibexException(AclManagerImpl.class,"NOT_CREATABLE");


		principalTable.create(cache);
        aclInfoTable.create(cache);

  		state=6;
	}

    public synchronized void start() throws PelvibexException
	{
		if(state==3) //start is an idempotent method
			return;

		// The tables are started and the default principals are added before the state is checked.
		principalTable.start();
        aclInfoTable.start();

        initPrincipals(principalTable);

		if(state!=6 && state!=0)
			throw new PelvibexException(AclManagerImpl.class,"NOT_STARTABLE");

  		state=3;
	}

    public synchronized void stop() throws PelvibexException
	{
		if(state==0)  //stop is an idempotent method
			return;

        principalTable.stop();
        aclInfoTable.stop();

		// Only a started manager (3) may stop; from any other state except 0 this throws, though
		// the tables have already been told to stop.
		if(state!=3)
			throw new PelvibexException(AclManagerImpl.class,"NOT_STOPPABLE");

  		state=0;
	}

    /**
     * Runs from any state and clears both tables and the principal manager, so setLogger and
     * setPrincipalManager must be called again before reuse.
     */
    public synchronized void destroy()
	{
		if(state==5)  //destroy is an idempotent method
			return;

		aclInfoTable.destroy();
        aclInfoTable=null;

        principalTable.destroy();
        principalTable=null;
        principalManager=null;

		state=5;
	}

	public void __checkServiced() throws PelvibexException
	{
		// checkStarted relies on this check: a missing logger factory, principal manager or cache
		// gives NOT_SERVICED even when the state is 3.
		if( loggerFactory==null || principalManager==null || cache==null)
				throw new PelvibexException(AclManagerImpl.class, "NOT_SERVICED","AclManagerImpl.checkServiced.toBeFilled3");
	}

	//Placeholder - to bypass checkServiced
	public void checkServiced()
	{
	}

    public void checkStarted() throws PelvibexException
	{
  		__checkServiced();

 		if(state !=3)
			throw new PelvibexException(AclManagerImpl.class,"NOT_STARTED","AclManagerImpl.checkStarted.toBeFilled4");
	}

    public Acl addAcl(String name, Principal aPrincipal)
            throws PelvibexException
	{
        checkStarted();

        // The new ACL exists only in memory, owned by admin with aPrincipal added as a second
        // owner; it is stored only once passed to setACL.
        Acl acl = new AclImpl(getDefaultAclOwner(), this);
        try {
		    acl.setName(getDefaultAclOwner(), name);
            acl.addOwner(getDefaultAclOwner(), aPrincipal);
		    ((AclImpl) acl).setLogger(loggerFactory);
        } catch(NotOwnerException noe) {
        }

		return acl;
    }

    /**
     * Each call returns a fresh entry tied to this manager and its logger.
     */
    public AclEntry createAclEntry() throws PelvibexException
	{
 		checkStarted();
		return new AclEntryImpl(this,logger);
    }

    public boolean removeACL(String name)
            throws PelvibexException
    {
        checkStarted();
        return aclInfoTable.deleteAclInfo(name);
    }

    public void deletePrincipal(String principalName) throws PelvibexException {
            checkStarted();
		    // refuse deletion while the principal is still referenced by any acl
			Enumeration allAcls = getAclNames();
		    while(allAcls.hasMoreElements()) {
			    String aclName = (String) allAcls.nextElement();
				Acl acl = getAcl(aclName);
				Enumeration e = acl.entries();
				while(e.hasMoreElements()) {
				    AclEntry ace = (AclEntry) e.nextElement();
				    Principal p = ace.getPrincipal();
				    // Names are compared ignoring case; the first ACL that still holds an entry
				    // for the principal is named in the PRINCIPAL_BOUND error, and nothing is
				    // deleted.
				    if (p.getName().equalsIgnoreCase(principalName))
					    throw new PelvibexException(AclManagerImpl.class,"PRINCIPAL_BOUND","AclManagerImpl.deletePrincipal.toBeFilled1",acl.getName());
                }
            }
        // Reached only when no ACL refers to the principal.
        principalTable.deletePrincipal(principalName);
    }

    public void removePrincipalFromAllACLs(String principalName) throws PelvibexException {
        try {
            Principal owner = getDefaultAclOwner();
            Enumeration allAcls = getAclNames();
            // Every ACL is written back through setACL, whether or not an entry was removed from
            // it.
            while(allAcls.hasMoreElements()) {
                String aclName = (String) allAcls.nextElement();
                Acl acl = getAcl(aclName);
                Enumeration e = acl.entries();
                while(e.hasMoreElements()) {
                    AclEntry ace = (AclEntry) e.nextElement();
                    Principal p = ace.getPrincipal();
                    if (p.getName().equalsIgnoreCase(principalName))
                    acl.removeEntry(owner, ace);
                }
                setACL(aclName, acl);
            }
            principalTable.deletePrincipal(principalName);
        } catch (NotOwnerException e) {}
    }

    /**
     * These package-private getters skip checkStarted and return null after destroy.
     */
    AclInfoTable getAclInfoTable() {
        return aclInfoTable;
    }

    PrincipalTable getPrincipalTable() {
        return principalTable;
    }

    PrincipalManager getPrincipalManager() {
        return principalManager;
    }

    /**
     * Unlike getPermission, this does no started check or lookup; it builds a new permission
     * object for any ID.
     */
    Permission createPermission(int id) {
        return new PermissionImpl(id);
    }

    /**
     * Adds each fixed default principal only when its ID is zero or below, so repeated starts do
     * not add duplicates.
     */
    private void initPrincipals(PrincipalTable pt) throws PelvibexException {
        String principalName;

        principalName = "admin";
        if (principalTable.getPrincipalID(principalName) <= 0)
            principalTable.addPrincipal(principalName);

        principalName = "anonymous";
        if (principalTable.getPrincipalID(principalName) <= 0)
            principalTable.addPrincipal(principalName);

        principalName = "ayrton";
        if (principalTable.getPrincipalID(principalName) <= 0)
            principalTable.addPrincipal(principalName);

        principalName = "everyone";
        if (principalTable.getPrincipalID(principalName) <= 0)
            principalTable.addPrincipal(principalName);
    }


}
