package pelvibex.jms.realm.acl.ldap;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.acl.AclManager;
import pelvibex.jms.realm.acl.ldap.config.AclManagerConfig;
import pelvibex.jms.realm.principal.PrincipalManager;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;

/**
 * This is an LDAP backed implementation of the <code>AclManager</code> interface.
 */

public class AclManagerImpl implements RealmErrorCodes,
        AclManager, Lifecycle, LifeCycleConstants, LifeCycleErrorCodes
{
    /**
     * The LDAP ACL manager exists from construction, so setTimerService can reach it before
     * create().
     */
    public AclManagerImpl()
    {
        this.aclLdapManager = new LDAPACLManager();
    }

    public Principal getDefaultAclOwner() throws PelvibexException
    {
        // ACLs built here are owned by the user named "admin". The principal manager must be set,
        // or this throws.
        return this.principalManager.getUser("admin");
    }

    /**
     * Returns the Acl with the specified <code>name</code>.
     *
     * @param name the name of the Acl.
     * @exception PelvibexException if the name is null or the Acl could not
     *   be read.
     * @return Acl the Acl with the name
     */

    public Acl getAcl(String name) throws PelvibexException
    {
        if(name == null)
            throw new PelvibexException(AclManagerImpl.class, "INVALID_ARGUMENTS");

        // Upper-cased and trimmed, so lookups ignore case and surrounding spaces.
        name = name.toUpperCase().trim();

        Principal principal = getDefaultAclOwner();
        // A new AclImpl is built from the store on every call. Changes to it persist only through
        // setACL.
        Acl aclInst = new AclImpl(principal, this);

        try
        {
            aclInst.setName(principal, name);
        }
        catch(NotOwnerException e)
        {

            // this cant happen as defaultAdmin itself is the owner
        }

        AclEntry entry = null;

        Enumeration aclElements = this.aclLdapManager.getAclInfo(name);

        while(aclElements.hasMoreElements())
        {
            AclEntrySet aceSet = (AclEntrySet) aclElements.nextElement();

            // The whole stored bitmask becomes one permission on a fresh entry, positive first,
            // then negative. A principal unknown to the principal manager makes getUser throw, so
            // getAcl fails.
            if(aceSet.getPositivePermissions() > 0)
            {
                entry = createAclEntry();
                entry.setPrincipal(this.principalManager.getUser(aceSet.getPrincipalName()));
                entry.addPermission(createPermission(aceSet.getPositivePermissions()));

                try
                {
                    aclInst.addEntry(principal, entry);
                }
                catch(NotOwnerException e)
                {

                }
            }

            if(aceSet.getNegativePermissions() > 0)
            {
                entry = createAclEntry();
                entry.setPrincipal(this.principalManager.getUser(aceSet.getPrincipalName()));
                entry.addPermission(createPermission(aceSet.getNegativePermissions()));
                entry.setNegativePermissions();

                try
                {
                    aclInst.addEntry(principal, entry);
                }
                catch(NotOwnerException e)
                {

                }
            }
        }

        return aclInst;
    }

    /**
     * Instantiates a <code>Permission</code> from its id. Only the built in
     * permissions are supported for now.
     *
     * @param id the id of the permission to instantiate.
     * @return the corresponding standard pelvibex permission for this id.
     */

    public Permission getPermission(int id) throws PelvibexException
    {
        Permission p = PermissionImpl.getPermission(id);

        if(p == null)
            throw new PelvibexException(AclManagerImpl.class, "UNSUPPORTED_PERMISSION");

        return p;
    }

    /**
     * Returns an enumeration of the names of our Acls, as Strings.
     * @return Enumeration an enumeration of the names of the stored ACLs
     */

    public Enumeration getAclNames() throws PelvibexException
    {
        return this.aclLdapManager.getAclNames();

    }

    /**
     * Stores the ACL under the given name, updating it if it already exists.
     */
    public boolean setACL(String name, Acl acl) throws PelvibexException
    {
        try
        {
            // The ACL takes the given name, stored in upper case, before the existence check. If
            // the default owner does not own it, the name is left as it was.
            acl.setName(getDefaultAclOwner(), name);
        }
        catch(NotOwnerException e)
        {

        }

        if(this.aclLdapManager.checkACL(acl.getName()))
        {
            this.aclLdapManager.updateAclInfo(name, acl);
        }
        else
        {
            this.aclLdapManager.insertAclInfo(acl);
        }

        // Always true; failures surface only as exceptions.
        return true;
    }

    public void setLogger(IPelvibexLoggerFactory f) throws PelvibexException
    {
        this.loggerFactory = f;
        // f must be set; the realm logger and the LDAP ACL manager both take their loggers from
        // it.
        this.loggerRealm = loggerFactory.getLogger("Pelvibex.FMQ.Services.Realm");
        this.aclLdapManager.setLogger(loggerFactory);
    }

    public void setPrincipalManager(PrincipalManager principalManager)
    {
        this.principalManager = principalManager;
    }

    /**
     * Configures this manager; must be called before create().
     * @param config the AclManagerConfig object
     */

    public void configure(IConfig config) throws PelvibexException
    {
        checkServiced();

        // Any other config type is rejected and the current config is kept.
        if(!(config instanceof AclManagerConfig))
            throw new PelvibexException(AclManagerImpl.class, "INVALID_CONFIG");

        this.config = (AclManagerConfig) config;
        this.maxAcePerAcl = this.config.getMaxAcePerAcl();
    }

    /**
     * create() sets up the LDAP ACL manager. Returns at once if already
     * created, and throws if the current state does not allow creation.
     */

    public synchronized void create() throws PelvibexException
    {
        // Allowed only from new (-1) or destroyed (5); calling it again once created does nothing.
        if(this.state == 6)
            return;

        if(!(this.state == -1 || this.state == 5))
            throw new PelvibexException(AclManagerImpl.class, "NOT_CREATABLE");

        this.aclLdapManager.setAclManager(this);
        this.aclLdapManager.setConfig(this.config);
        this.aclLdapManager.create();
        this.state = 6;
    }

    /**
     * start() returns at once if already started, and throws if the
     * current state does not allow starting.
     */

    public synchronized void start() throws PelvibexException
    {
        if(this.state == 3)
            return;

        // Allowed from created (6) or stopped (0).
        if(!(this.state == 6 || this.state == 0))
            throw new PelvibexException(AclManagerImpl.class, "NOT_STARTABLE");

        this.state = 3;
    }

    public synchronized void stop() throws PelvibexException
    {
        if(this.state == 0)
            return;

        // Only a started manager (3) can be stopped.
        if(this.state != 3)
            throw new PelvibexException(AclManagerImpl.class, "NOT_STOPPABLE");

        this.state = 0;
    }

    /**
     * destroy() releases the LDAP ACL manager and the services.
     * Defensive. Should not throw exceptions
     */

    public synchronized void destroy()
    {
        if(this.state == 5)
            return;

        // Runs from any state except destroyed. Logger factory and principal manager must be set
        // again before checkStarted passes.
        this.aclLdapManager.destroy();

        this.loggerFactory = null;
        this.principalManager = null;

        this.state = 5;
    }

    public void __checkServiced() throws PelvibexException
    {
        if(this.loggerFactory == null ||
                this.principalManager == null)
            throw new PelvibexException(AclManagerImpl.class, "NOT_SERVICED");
    }

    public void checkServiced()
    {
    }

    /**
     * Requires both services and the started state.
     */
    public synchronized void checkStarted() throws PelvibexException
    {
        __checkServiced();
        if(this.state != 3)
            throw new PelvibexException(AclManagerImpl.class, "NOT_STARTED");
    }

    public Acl addAcl(String name, Principal owner) throws PelvibexException
    {
        Acl acl = new AclImpl(getDefaultAclOwner(), this);

        try
        {
            // The default owner names the ACL and adds owner. A NotOwnerException leaves the ACL
            // partly set up, without failing.
            acl.setName(getDefaultAclOwner(), name);
            acl.addOwner(getDefaultAclOwner(), owner);
        }
        catch(NotOwnerException e)
        {

        }

        return acl;
    }


    public AclEntry createAclEntry() throws PelvibexException
    {
        return new AclEntryImpl(this);
    }

    /**
     * removes it from the ACL store.
     * @return true if the operation was successful.
     */

    public boolean removeACL(String name) throws PelvibexException
    {
        return this.aclLdapManager.deleteAclInfo(name);
    }



    /**
     * Checks that no ACL of the Realm still has an entry for the given user.
     * @param principal the name of the principal to be removed.
     * @exception PelvibexException if an ACL still refers to the principal.
     */

    public void deletePrincipal(String principal) throws PelvibexException
    {
        // Only checks the ACLs and removes nothing. Throws on the first ACL with an entry for the
        // principal; names are compared without regard to case.
        AclEntry entry = null;
        Enumeration e = getAclNames(), ent = null;

        while(e.hasMoreElements())
        {
            Acl acl = getAcl((String) e.nextElement());
            ent = acl.entries();

            while(ent.hasMoreElements())
            {
                entry = (AclEntry) ent.nextElement();

                if(entry.getPrincipal().getName().equalsIgnoreCase(principal))
                {
                    throw new PelvibexException(AclManagerImpl.class, "PRINCIPAL_BOUND",
                            "AclManagerImpl.deletePrincipal.toBeFilled0", acl.getName());
                }
            }
        }
    }

    public void removePrincipalFromAllACLs(String principal)
    {
    }

    /**
     * Tells the LDAP ACL manager whether the naming service is LDAP based.
     */

    protected void setIsLdapNaming(boolean value)
    {
        this.aclLdapManager.setIsNamingLDAP(value);
    }

    LDAPACLManager getACLLDAPManager()
    {
        return this.aclLdapManager;
    }

    PrincipalManager getPrincipalManager()
    {
        return this.principalManager;
    }

    /**
     * pset is kept whole, so one permission may carry several bits.
     */
    Permission createPermission(int pset)
    {
        return new PermissionImpl(pset);
    }

    IPelvibexLogger loggerRealm;
    private IPelvibexLoggerFactory loggerFactory;
    private PrincipalManager principalManager;
    private AclManagerConfig config;
    private LDAPACLManager aclLdapManager;
    // lifecycle state: -1 new, 6 created, 3 started, 0 stopped, 5 destroyed
    private int state = -1;
    private int maxAcePerAcl;
}
