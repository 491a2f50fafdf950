/*
 * Holds one ACL entry: a principal, a positive or negative flag, and a PermissionImpl bit set of
 * up to 16 single-bit permissions. AclImpl persists an entry by reading its raw mask through
 * _getPermissions. It later rebuilds entries from stored masks with the four-argument constructor.
 * Principal lookups that fail are logged through the manager and never thrown.
 */
package pelvibex.jms.realm.acl.ldap;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.realm.acl.AclManager;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This is an implementation of the <code>AclEntry</code> interface.
 */

class AclEntryImpl implements IPelvibexAclEntry, Serializable
{
    /**
     * Creates an empty, positive entry without a principal.
     */
    AclEntryImpl(AclManager aclManager)
    {
        // Any AclManager other than AclManagerImpl fails here with ClassCastException, because the
        // logger and principal manager come from that type.
        this.aclManager = (AclManagerImpl) aclManager;
        this.permissionSet = new PermissionImpl(0);
        this.negative = false;
        this.principal = null;
    }

    AclEntryImpl(AclManager aclManager, Principal principal, int pset, boolean negative)
    {
        this(aclManager);
        setPrincipal(principal);
        // Replaces the set made by this(aclManager) with an empty one, so only the bits copied
        // below are in it.
        this.permissionSet = new PermissionImpl(0);
        this.negative = negative;
        // Copies bits 0 to 15 of pset one at a time and drops higher bits; for example, pset
        // 0x10005 adds only 0x1 and 0x4.
        int mask = 0x1;

        for(int i = 0; i < 16; i++)
        {
            if((pset & mask) == mask)
                permissionSet.addPermission(mask);

            mask <<= 1;
        }
    }

    public Principal getPrincipal()
    {
        return principal;
    }

    public boolean isNegative()
    {
        return negative;
    }

    /**
     * The principal can be set only once, so a second call returns false. The user is kept only if
     * the principal manager resolves its name. A lookup failure is logged, returns false and
     * leaves the principal null.
     */
    public boolean setPrincipal(Principal user)
    {
        if(user == null)
            throw new NullPointerException();

        if(principal != null)
            return false;

        try
        {
            aclManager.getPrincipalManager().getUser(user.getName());
            this.principal = user;

            return true;
        }
        catch(PelvibexException e)
        {
            aclManager.loggerRealm.error(e.getMessage());
            aclManager.loggerRealm.debug(e);
        }
        return false;
    }

    public void setNegativePermissions()
    {
        this.negative = true;
    }

    public boolean addPermission(Permission permission)
    {
        int mask = ((PermissionImpl) permission).getPermission();

        // A mask that is already fully present returns false and is not added again.
        if(permissionSet.hasPermission(mask))
            return false;

        return permissionSet.addPermission(mask);
    }

    public boolean removePermission(Permission permission)
    {
        int mask = ((PermissionImpl) permission).getPermission();
        this.permissionSet.removePermission(mask);
        return true;
    }

    /**
     * Looks up the PermissionImpl for each set bit among the low 16 and returns them from a new
     * Vector.
     */
    public Enumeration permissions()
    {
        Vector v = new Vector();

        int mask = 0x1;
        int p = this.permissionSet.getPermission();


        for(int i = 0; i < 16 && p > 0; i++)
        {
            if((p & mask) == mask)
            {
                v.addElement(PermissionImpl.getPermission(mask));
                p |= mask;
            }

            mask <<= 1;
        }

        return v.elements();

    }

    public Object clone()
    {
        // Uses the one-argument constructor, so no principal lookup runs. The principal is shared
        // and the permission set is cloned.
        AclEntryImpl newEntry = new AclEntryImpl(aclManager);
        newEntry.principal = this.principal;
        newEntry.permissionSet = (PermissionImpl) this.permissionSet.clone();
        newEntry.negative = this.negative;
        return newEntry;
    }

    /**
     * Gives the raw mask that AclImpl copies into the positive or negative half of a principal's
     * AclEntrySet.
     */
    public int _getPermissions()
    {
        return this.permissionSet.getPermission();
    }

    /**
     * Checks whether this <code>AclEntry</code> has the Permission
     * specified.
     *
     * @return true if the permission is part of the permission set
     * in this entry, false otherwise.
     */
    public boolean checkPermission(Permission permission)
    {
        return this.permissionSet.hasPermission(((PermissionImpl) permission).getPermission());
    }

    public String toString()
    {
        StringBuffer strBuf = new StringBuffer();

        strBuf.append(" Principal : ");
        strBuf.append(this.getPrincipal());

        strBuf.append("     Permission : ");

        if(this.isNegative())
            strBuf.append("-");

        strBuf.append("[");
        strBuf.append(permissionSet);
        strBuf.append("]");

        return new String(strBuf);
    }

    /**
     * The principal for this entry.
     */
    private Principal principal;

    /**
     * True if this entry is for negative permissions, false if
     * it's for positive permissions.
     */
    private boolean negative;

    /**
     * The set of permissions for this entry.
     */
    private PermissionImpl permissionSet;
    /**
     * Transient, so an entry read back by deserialization holds null here.
     */
    private transient AclManagerImpl aclManager;

}
