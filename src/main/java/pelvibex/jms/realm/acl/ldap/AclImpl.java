package pelvibex.jms.realm.acl.ldap;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.realm.acl.AclManager;
import pelvibex.jms.realm.principal.PrincipalManager;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is an implementation of the <code>Acl</code> interface.  See
 * the <code>Acl</code> interface for more information.
 */
class AclImpl extends OwnerImpl implements Acl, Serializable
{
    /**
     * Creates an ACL owned by the given principal.
     *
     * @exception PelvibexException if the owner could not be set up.
     */
    AclImpl(Principal owner, AclManager aclManager) throws PelvibexException
    {
        // entrySets maps principal name to AclEntrySet and starts empty.
        super(owner, aclManager);
        this.realmAclManager = (AclManagerImpl) aclManager;
        this.entrySets = new Hashtable();
    }

    /**
     * Returns the name of this ACL.
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Returns an enumeration of the permissions granted to this principal,
     * directly or through its groups.
     *
     * @param princ the principal whose permissions are to be returned.
     * @return an enumeration of the permissions for the specified
     * principal.
     */
    public Enumeration getPermissions(Principal princ)
    {
        // Each permission is resolved separately, and each check reads the store again. A
        // permission is listed only when the result is exactly 1, meaning granted and not denied.
        Vector set = new Vector();

        if(permissionBits(princ, PermissionImpl.DS_PERMISSION) == 1)
            set.addElement(PermissionImpl.DS_PERMISSION);

        if(permissionBits(princ, PermissionImpl.NDS_PERMISSION) == 1)
            set.addElement(PermissionImpl.NDS_PERMISSION);

        if(permissionBits(princ, PermissionImpl.PUB_PERMISSION) == 1)
            set.addElement(PermissionImpl.PUB_PERMISSION);

        if(permissionBits(princ, PermissionImpl.CONNECTION_PERMISSION) == 1)
            set.addElement(PermissionImpl.CONNECTION_PERMISSION);

        if(permissionBits(princ, PermissionImpl.QUEUE_BROWSER_PERMISSION) == 1)
            set.addElement(PermissionImpl.QUEUE_BROWSER_PERMISSION);

        if(permissionBits(princ, PermissionImpl.QUEUE_RECEIVER_PERMISSION) == 1)
            set.addElement(PermissionImpl.QUEUE_RECEIVER_PERMISSION);

        if(permissionBits(princ, PermissionImpl.QUEUE_SENDER_PERMISSION) == 1)
            set.addElement(PermissionImpl.QUEUE_SENDER_PERMISSION);

        if(permissionBits(princ, PermissionImpl.LOOKUP_PERMISSION) == 1)
            set.addElement(PermissionImpl.LOOKUP_PERMISSION);

        if(permissionBits(princ, PermissionImpl.ADMIN_CONNECTION_PERMISSION) == 1)
            set.addElement(PermissionImpl.ADMIN_CONNECTION_PERMISSION);

        if(permissionBits(princ, PermissionImpl.ROUTER_OUT_PERMISSION) == 1)
            set.addElement(PermissionImpl.ROUTER_OUT_PERMISSION);

        if(permissionBits(princ, PermissionImpl.ROUTER_IN_PERMISSION) == 1)
            set.addElement(PermissionImpl.ROUTER_IN_PERMISSION);

        if(permissionBits(princ, PermissionImpl.MQ_ADMIN_SERVICES_PERMISSION) == 1)
            set.addElement(PermissionImpl.MQ_ADMIN_SERVICES_PERMISSION);

        if(permissionBits(princ, PermissionImpl.TRACING_ADMIN_SERVICES_PERMISSION) == 1)
            set.addElement(PermissionImpl.TRACING_ADMIN_SERVICES_PERMISSION);

        if(permissionBits(princ, PermissionImpl.NAMING_ADMIN_SERVICES_PERMISSION) == 1)
            set.addElement(PermissionImpl.NAMING_ADMIN_SERVICES_PERMISSION);

        if(permissionBits(princ, PermissionImpl.REALM_ADMIN_SERVICES_PERMISSION) == 1)
            set.addElement(PermissionImpl.REALM_ADMIN_SERVICES_PERMISSION);

        if(permissionBits(princ, PermissionImpl.UNSUBSCRIBE_PERMISSION) == 1)
            set.addElement(PermissionImpl.UNSUBSCRIBE_PERMISSION);

        return set.elements();
    }

    /**
      * Sets the name of this Acl. <p>
      * Only an owner of the Acl is allowed to change the name.
      *
      * @param princ the principal requesting this operation.
      * @param name the name for the ACL; it is stored in upper case.
      * @exception NotOwnerException if the given Principal does not own
      *    this ACL.
      */
    public void setName(Principal princ, String name) throws NotOwnerException
    {
        if(princ == null || name == null)
            throw new NullPointerException();

        // Check to see if this is an owner of this ACL
        if(!super.isOwner(princ))
            throw new NotOwnerException();

        // Stored in upper case, matching the upper-cased names AclManagerImpl looks up.
        this.name = name.toUpperCase();
    }

    public void setAclManager(AclManagerImpl inAclMgr)
    {
        this.aclManager = inAclMgr;
    }

    /**
     * Adds the specified ACL entry to this ACL.  The name of the entry's
     * principal is used to determine the entry to be added.
     *
     * @param caller the principal invoking this method.  It must be an
     * owner of this ACL.
     * @param entry the ACL entry to be added to this ACL.
     * @return true on success, false if an entry for the principal is
     * already part of this ACL.
     * @exception NotOwnerException if caller is not an owner of
     *    this ACL.
     */
    public boolean addEntry(Principal caller, AclEntry entry)
            throws NotOwnerException
    {
        // The entry must carry a principal; one without a principal fails when its name is read.
        if(caller == null || entry == null)
            throw new NullPointerException();

        if(!super.isOwner(caller))
            throw new NotOwnerException();

        // Duplicates are judged per principal and sign. A stored sign whose bits are 0 counts as
        // absent and can be added again.
        if(hasEntry(entry.getPrincipal().getName(), entry.isNegative()))
            return false;

        storeEntry(entry); // Store it

        return true;
    }

    /**
     * Returns an enumeration for the entries in this ACL.
     * The returned enumerator will not support modifying the entries, since
     * the data used to build this aclEntry is not available
     * Any modification made to the returned Enumeration will not be reflected in the actual list
     */
    public Enumeration entries()
    {
        // Negative entries come before positive ones for each principal. Principals come in
        // Hashtable order, which is unspecified. Sets with no bits of a sign, or whose user lookup
        // fails, yield no entry for that sign.
        Vector aceList = new Vector();
        Enumeration entries = this.entrySets.keys();
        AclEntry ace;

        while(entries.hasMoreElements())
        {
            String principalName = (String) entries.nextElement();
            AclEntrySet eset =
                    (AclEntrySet) this.entrySets.get(principalName);

            aclManager.loggerRealm.trace(AclImpl.class, "Principal", principalName, eset);

            if(eset.getNegativePermissions() > 0 && (ace = createEntry(principalName, eset, true)) != null)
                aceList.addElement(ace);

            if(eset.getPositivePermissions() > 0 && (ace = createEntry(principalName, eset, false)) != null)
                aceList.addElement(ace);
        }

        return aceList.elements();
    }

    /**
     * Checks whether the specified principal is granted the specified
     * permission, directly or through its groups.
     *
     * @param princ the principal whose permission is to be checked.
     * @param perm the permission to be checked for.
     * @return true if the principal has the specified permission,
     *    false otherwise.
     */
    public boolean checkPermission(Principal princ, Permission perm)
    {
        if(princ == null || perm == null)
            throw new NullPointerException();

        // Only a plain grant counts. A denial (2), grant plus denial (3) or nothing (0) all give
        // false.
        return (permissionBits(princ, perm) == 1) ? true : false;
    }

    /**
     * Removes the specified entry from this ACL.
     *
     * @param caller the principal requesting this operation.  Must be
     * an owner of this ACL.
     * @param entry the entry to be removed from this ACL.
     * @return true on success, false if the specified entry is not
     * part of this ACL.
     * @exception NotOwnerException if the given Principal does not own
     *    this ACL.
     */
    public boolean removeEntry(Principal caller, AclEntry entry)
            throws NotOwnerException
    {
        if(caller == null || entry == null)
            throw new NullPointerException();

        if(!super.isOwner(caller))
            throw new NotOwnerException();

        // Removal clears the whole sign, whatever bits the given entry holds. The set is dropped
        // once both signs are 0. Returns false only when the principal has no set.
        AclEntrySet eset =
                (AclEntrySet) this.entrySets.get(entry.getPrincipal().getName());

        if(eset == null)
            return false;
        else
        {
            if(entry.isNegative())
                eset.setNegativePermissions(0);
            else
                eset.setPositivePermissions(0);

            if(eset.getNegativePermissions() == 0 && eset.getPositivePermissions() == 0)
                this.entrySets.remove(entry.getPrincipal().getName());
        }

        return true;
    }

    public String toString()
    {
        Enumeration aceEntries;
        StringBuffer strBuf = new StringBuffer();

        aceEntries = this.entries();
        System.out.println();
        strBuf.append("\n ----------- \n");
        strBuf.append(" ACE List : \n");
        while(aceEntries.hasMoreElements())
        {
            strBuf.append(((AclEntry) aceEntries.nextElement()).toString().trim());
            strBuf.append("\n");
        }
        strBuf.append(" ----------- \n");

        return new String(strBuf);
    }

    /**
     * Returns the hash table containing the entries in this ACL
     * Returns null if there are no entries in the ACL
     */
    Hashtable getACEHash()
    {
        // Returns the live table, so changes through it alter this ACL.
        if(this.entrySets.isEmpty())
            return null;
        else
            return this.entrySets;
    }

    /**
     * Creates an AclEntry from the data present in aceSet
     * set negBits to true if data has to be created for negative permissions
     * else create an entry for positive permissions
     */

    private AclEntry createEntry(String principalName, AclEntrySet eset, boolean negBits)
    {
        // A failed user lookup is logged and yields null, and entries() then skips this principal.
        PrincipalManager pm = aclManager.getPrincipalManager();

        Principal nuser = null;

        try
        {
            nuser = pm.getUser(principalName);
        }
        catch(PelvibexException e)
        {
            this.aclManager.loggerRealm.error(e.getMessage());
            this.aclManager.loggerRealm.error(e);
        }

        if(nuser == null)
            return null;

        int perms = ((negBits) ? eset.getNegativePermissions() : eset.getPositivePermissions());

        return new AclEntryImpl(this.aclManager, nuser, perms, negBits);
    }

    /**
     * Stores the ACE's permission bits in the hash table, replacing the
     * bits of the same sign already stored for that principal
     */
    private void storeEntry(AclEntry entry)
    {
        // The entry must implement IPelvibexAclEntry, or the cast below throws ClassCastException.
        // Its bits replace the stored bits of the same sign; the other sign is kept.
        AclEntrySet eset =
                (AclEntrySet) this.entrySets.get(entry.getPrincipal().getName());

        if(eset == null)
            eset = new AclEntrySet();

        if(entry.isNegative())
            eset.setNegativePermissions(((IPelvibexAclEntry) entry)._getPermissions());
        else
            eset.setPositivePermissions(((IPelvibexAclEntry) entry)._getPermissions());

        this.entrySets.put(entry.getPrincipal().getName(), eset);
    }

    /**
     * Checks whether there exists an ACL entry for the specified principal
     * negFlag set to true if the entry has to be a negative permissions entry
     * else return true for positive permissions entry
     */
    private boolean hasEntry(String principalName, boolean negFlag)
    {
        AclEntrySet eset =
                (AclEntrySet) this.entrySets.get(principalName);

        if(eset == null)
            return false;

        if(negFlag)
            return (eset.getNegativePermissions() > 0);
        else
            return (eset.getPositivePermissions() > 0);
    }

    /**
     * Checks the permission on an ACL for direct and group grants of the
     * permission and  returns 1 if permission is granted, 2 if permission is
     * denied and 0 if neither.
     */
    private int permissionBits(Principal princ, Permission perm)
    {
        // Reads the stored ACL by this.name on every call, not entrySets. Entries added to this
        // object but not yet stored are ignored here.
        try
        {
            Enumeration enumeration = this.aclManager.getACLLDAPManager().getAclInfo(this.name);

            while(enumeration.hasMoreElements())
            {
                AclEntrySet eset = (AclEntrySet) enumeration.nextElement();

                // Principal names match without regard to case. A permission counts only when all
                // bits of its mask are set.
                if(eset.getPrincipalName().equalsIgnoreCase(princ.getName()))
                {
                    int retval = 0;

                    if((eset.getPositivePermissions() & ((PermissionImpl) perm).getPermission())
                            == ((PermissionImpl) perm).getPermission())
                        retval++;

                    if((eset.getNegativePermissions() & ((PermissionImpl) perm).getPermission())
                            == ((PermissionImpl) perm).getPermission())
                        retval += 2;

                    // A direct entry decides only if it is a pure grant or a pure denial. When
                    // both bits are set (3), the search goes on to later sets and to groups.
                    if(retval == 1 || retval == 2)
                        return retval;
                }
            }

            enumeration = this.aclManager.getPrincipalManager().getGroupsForPrincipal(princ.getName());
            int grants = 0;

            if(enumeration != null)
            {
                Vector groups = new Vector();
                while(enumeration.hasMoreElements())
                    groups.addElement(enumeration.nextElement());

                // The "everyone" group is consulted only when it is the principal's sole group.
                boolean everyoneFlag = true;

                if(groups.size() > 1)
                    everyoneFlag = false;

                enumeration = groups.elements();

                while(enumeration.hasMoreElements())
                {
                    Group group = (Group) enumeration.nextElement();

                    if(!everyoneFlag && group.getName().equalsIgnoreCase("everyone"))
                        continue;

                    // Results are ORed and the check recurses into each group's own groups. One
                    // group granting and another denying gives 1 | 2 = 3, which checkPermission
                    // treats as not granted.
                    grants |= permissionBits(group, perm);
                }
            }
            return grants;
        }
        catch(PelvibexException e)
        {
            // A store or lookup failure is logged and treated as neither granted nor denied.
            this.realmAclManager.loggerRealm.error(e.getMessage());
            this.realmAclManager.loggerRealm.error(e);
        }
        return 0;
    }

    /**
     * The name of this ACL.
     */
    private String name;
    private Hashtable entrySets = null;
    /**
     * Transient, so it is null after deserialization.
     */
    private transient AclManagerImpl realmAclManager;
}
