package pelvibex.jms.realm.acl.rdbms;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.acl.AclManager;
import pelvibex.jms.realm.acl.rdbms.config.AclManagerConfig;
import pelvibex.jms.realm.principal.PrincipalManager;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;

/**
 * <code>AclManagerImpl</code> is a acl manager implementation that is connected
 * to the table-based storage on RDBMS and provides logical support for Acls
 */

public class AclManagerImpl
    implements
        AclManager,
        Lifecycle,
        LifeCycleConstants,
        LifeCycleErrorCodes,
        RealmErrorCodes {
	IPelvibexLogger loggerRealm;

    /**
     * lifecycle state: -1 creatable, 6 created, 3 started, 0 stopped, 5 destroyed
     */
    private int state = -1;

    /**
     * logger factory to log the error messages
     */
    private IPelvibexLoggerFactory loggerFactory;

    /**
     * principal manager to retrive the principals or authorize the principal
     */
    private PrincipalManager principalManager;

    /**
     * Acl manager configuration
     */
    private AclManagerConfig aclManagerConfig;

    /**
     * RDBMS support for Acl persistence
     */
    private RDBMSACLManager rdbmsAclManager;

    /**
     * Max ACEs per acl
     */
    private int maxAcePerAcl;

    /**
     * Construct an AclManagerImpl to provide logical support
     * for Acl Manipulation
     */
    public AclManagerImpl() {
        // The RDBMS support is built with the manager, not in create(), so setLogger and the
        // MBean's timer wiring can reach it before the lifecycle starts.
        rdbmsAclManager = new RDBMSACLManager();
    }

    /**
     * Retrives the default owner of the acl
     * 
     * @returns Principal for the default owner
     */
    public Principal getDefaultAclOwner() throws PelvibexException {
        // Every ACL built or renamed here uses the user named "admin" as caller and owner, so
        // setPrincipalManager must have run first or this throws a NullPointerException.
        return principalManager.getUser("admin");
    }

    /**
     * Retrive Acl Object from the datastore given acl name
     * 
     * @param name Name of the ACL to be retrieved
     * @returns Acl object for the given name
     * @throws PelvibexException if the name is null
     */
    public Acl getAcl(String name) throws PelvibexException {
        if (name == null)
            throw new PelvibexException("INVALID_ARGUMENTS");

        // The name is upper-cased and trimmed before lookup, so "queue1 " and "QUEUE1" read the
        // same stored ACL.
        name = name.toUpperCase().trim();

        Principal principal = getDefaultAclOwner();

        //Create the acl owned by the default owner
        AclImpl defaultAcl = new AclImpl(principal, this);
        // The caller passed is the same principal the ACL was just built with, which is why the
        // NotOwnerException is swallowed.
        try {
            defaultAcl.setName(principal, name);
        }
        catch (NotOwnerException e) {
            //ignore, can not happen
        }

        //get All Permissions for the given acl and add them as entries.
        Enumeration emAcl = rdbmsAclManager.getAclInfo(name);
        // Each stored row holds a positive and a negative mask for one principal. Each non-zero
        // mask becomes its own entry, so one row gives zero, one or two entries.
        while (emAcl.hasMoreElements()) {
            AclEntrySet aclEntry = (AclEntrySet) emAcl.nextElement();
            // Add Positive Permissions
            if (aclEntry.getPositivePermissions() > 0) {
                AclEntry aclEntryImpl = createAclEntry();
                // An exception from looking up the stored principal name ends the whole read, not
                // just this entry.
                aclEntryImpl.setPrincipal(
                    principalManager.getUser(aclEntry.getPrincipalName()));
                // The whole mask goes into one PermissionImpl, e.g. 8 | 4 = 12 gives one
                // permission holding both bits, not two.
                aclEntryImpl.addPermission(
                    createPermission(aclEntry.getPositivePermissions()));
                try {
                    defaultAcl.addEntry(principal, aclEntryImpl);
                }
                catch (NotOwnerException ignore) {
                    // can not happen
                }
            }

            // Add negative permissions
            if (aclEntry.getNegativePermissions() > 0) {
                AclEntry aclEntryImpl = createAclEntry();
                aclEntryImpl.setPrincipal(
                    principalManager.getUser(aclEntry.getPrincipalName()));
                aclEntryImpl.addPermission(
                    createPermission(aclEntry.getNegativePermissions()));
                // The negative entry is built the same way as the positive one and is flagged only
                // after its permission is added.
                aclEntryImpl.setNegativePermissions();
                try {
                    defaultAcl.addEntry(principal, aclEntryImpl);
                }
                catch (NotOwnerException ignore) {
                    // can not happen
                }
            }
        }

        return defaultAcl;
    }

    /**
     * Create Permission support for the given bits
     * 
     * @param bit Permission bits
     * @returns Permission with bits set in it
     * @throws PelvibexException Unsupported permission
     */
    public Permission getPermission(int bit) throws PelvibexException {
        // Only 0 and single known bits map to a shared constant; a combined mask such as 12 gets
        // null and so this exception.
        Permission permission = PermissionImpl.getPermission(bit);
        if (permission == null)
            throw new PelvibexException(
                AclManagerImpl.class,
                "UNSUPPORTED_PERMISSION");
        return permission;
    }

    /**
     * Retrive the names of all acls in the datastore
     * 
     * @returns Enum of Name of the Acls in the datastore
     */
    public Enumeration getAclNames() throws PelvibexException {
        return rdbmsAclManager.getAclNames();
    }

    /**
     * Sets the acl into the acl in the data store.
     * 
     * @param aclName Name of ACL to be set
     * @param acl Acl object to be stored.
     */
    public boolean setACL(String aclName, Acl acl) throws PelvibexException {
        try {
        
            // The passed ACL is renamed to aclName before storing; a NotOwnerException from the
            // rename is dropped and storing goes on.
            acl.setName(getDefaultAclOwner(), aclName);
            
        }
        catch (NotOwnerException e) {
        }
        // Whether to update or insert depends only on whether a row for the ACL's name already
        // exists.
        if (rdbmsAclManager.checkACL(acl.getName())) {
            rdbmsAclManager.updateAclInfo(aclName, acl);
        }
        else {
            rdbmsAclManager.insertAclInfo(acl);
        }
       
        // Always true; failures reach the caller only as exceptions.
        return true;
    }

    /**
     * Sets the logger factory for this AclManager and hands it on to the
     * rdbms support.
     * 
     * @param loggerFactory
     * @throws PelvibexException
     */
    public void setLogger(IPelvibexLoggerFactory loggerFactory)
        throws PelvibexException {
        this.loggerFactory = loggerFactory;
        // A null factory throws a NullPointerException here, before the RDBMS support gets a
        // logger.
        loggerRealm= this.loggerFactory.getLogger("Pelvibex.FMQ.Services.Realm");
        rdbmsAclManager.setLogger(this.loggerFactory);
    }

    /**
     * set principal manager for principal verification
     * 
     * @param principalManager Principal manager for the realm
     */
    public void setPrincipalManager(PrincipalManager principalManager) {
        this.principalManager = principalManager;
    }

    /**
     * configures acl manages using the given configuration
     * 
     * @param config Acl Manager configuration
     */
    public void configure(IConfig config) throws PelvibexException {
        // This calls checkServiced(), which has an empty body, not __checkServiced().
        checkServiced();

        if (!(config instanceof AclManagerConfig))
            throw new PelvibexException(AclManagerImpl.class, "INVALID_CONFIG");

        aclManagerConfig = (AclManagerConfig) config;
        maxAcePerAcl = aclManagerConfig.getMaxAcePerAcl();
    }

    /**
     * creates acl support at rdbms
     */
    public synchronized void create() throws PelvibexException {
        // Calling create() again while created returns without touching the RDBMS support.
        if (state == 6) // created
            return;

        // Only the creatable (-1) and destroyed (5) states may create; started or stopped managers
        // throw.
        if (!(state == -1 | state == 5)) // creatable or destroyed
            throw new PelvibexException(AclManagerImpl.class, "NOT_CREATABLE");

        // create() hands over whatever configure() stored, so configure must run first.
        rdbmsAclManager.setConfig(aclManagerConfig);
        rdbmsAclManager.create();

        state = 6;
    }

    /**
     * starts acl support at rdbms
     */
    public synchronized void start() throws PelvibexException {
        if (state == 3) // started
            return;

        if (!(state == 6 | state == 0)) // created or stopped
            throw new PelvibexException(AclManagerImpl.class, "NOT_STARTABLE");

        // Starting only records the state; the RDBMS support is not called.
        state = 3;
    }

    /**
     * stops acl support at rdbms
     */
    public synchronized void stop() throws PelvibexException {
        if (state == 0) // stopped
            return;

        // Only a started manager may stop; created or destroyed managers throw.
        if (state != 3)
            throw new PelvibexException(AclManagerImpl.class, "NOT_STOPPABLE");

        state = 0;
    }

    /**
     * destroy the aclManagerImpl, destroy rdbms support and nullify all the
     * internal data structures.
     */
    public synchronized void destroy() {
        // destroy() never throws on state and runs from any state but destroyed.
        if (state == 5) // destroyed
            return;

        rdbmsAclManager.destroy();
        loggerFactory = null;
        // After this, getDefaultAclOwner fails until a principal manager is set again.
        principalManager = null;

        state = 5;
    }

    /**
     * checks whether components are serviced with subcomponents all ready to
     * use
     * 
     * @throws PelvibexException
     */
    public void __checkServiced() throws PelvibexException {
        // A manager counts as serviced only when both the logger factory and the principal manager
        // are set.
        if (loggerFactory == null || principalManager == null)
            throw new PelvibexException(AclManagerImpl.class, "NOT_SERVICED");
    }

    /**
     * check whether the acl manager has started
     * 
     * @throws PelvibexException
     */
    public synchronized void checkStarted() throws PelvibexException {
        // The service check runs first, so an unserviced manager reports NOT_SERVICED even when
        // started.
        __checkServiced();

        if (state != 3)
            throw new PelvibexException(AclManagerImpl.class, "NOT_STARTED");
    }

    /**
     * adds new acl with name and owner
     * 
     * @param name Name of Acl
     * @param owner Owner of the Acl
     * @returns Acl with given name and Owner
     */
    public Acl addAcl(String name, Principal owner) throws PelvibexException {
        // The new ACL is owned by the default owner, gets the given owner added, and is not
        // stored.
        Acl acl = new AclImpl(getDefaultAclOwner(), this);

        try {
            acl.setName(getDefaultAclOwner(), name);
            acl.addOwner(getDefaultAclOwner(), owner);
        }
        catch (NotOwnerException e) {
            //Do nothing the defult owner has access to setname and addOwner
        }
        return acl;
    }

    /**
     * creates a new aclEntry for the Acl
     * 
     * @returns aclEntry
     */
    public AclEntry createAclEntry() throws PelvibexException {
        return new AclEntryImpl(this);
    }

    /**
     * remove acl of given name
     * 
     * @param aclName Name of Acl
     * @returns true/false
     */
    public boolean removeACL(String aclName) throws PelvibexException {
        return rdbmsAclManager.deleteAclInfo(aclName);
    }
    
    /**
     * Fails if the principal still has an entry in any acl.
     */
    public void deletePrincipal(String principalName) throws PelvibexException {
	// Every ACL is read in full, one load per ACL plus a user lookup per entry.
	Enumeration  aclNames = getAclNames();
	while (aclNames.hasMoreElements()) {
	    Acl acl = getAcl((String)aclNames.nextElement());
	    Enumeration entries = acl.entries();
	    while(entries.hasMoreElements()) {
		AclEntry ace = (AclEntry) entries.nextElement();
		Principal pr = ace.getPrincipal();
		String prName = pr.getName();
		// Principal names are matched ignoring case.
		if (prName.equalsIgnoreCase(principalName)) {
		    // Stops at the first match and names the ACL that still holds the principal.
		    throw new PelvibexException(AclManagerImpl.class, "PRINCIPAL_BOUND", "AclManagerImpl.deletePrincipal.toBeFilled1", acl.getName());
		}
		
	    }
	}
    }

    public void removePrincipalFromAllACLs(String principalName) {
    }

    public void checkServiced() {
    }

    //Accessor methods
    /**
     * retrives rdbms support for acl management
     * 
     * @returns RDBMSSupport for ACl management
     */
    RDBMSACLManager getACLRDBMSManager() {
        return rdbmsAclManager;
    }

    /**
     * retrives principal manager
     * 
     * @returns principal manager
     */
    PrincipalManager getPrincipalManager() {
        return principalManager;
    }

    Permission createPermission(int bit) {
        return new PermissionImpl(bit);
    }
}
