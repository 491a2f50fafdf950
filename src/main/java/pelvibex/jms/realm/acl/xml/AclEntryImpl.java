/*
 * Represents one signed ACL entry: a principal plus a set of permission bits, marked negative when
 * the bits deny rather than grant. An entry built from a packed int mask is split bit by bit into
 * a PermissionImpl set. _getPermissions reads that set back as one int so AclImpl can store it.
 * The principal can be set only once, and only for a name the principal manager knows.
 */
package pelvibex.jms.realm.acl.xml;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.realm.acl.AclManager;

import java.security.Principal;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

class AclEntryImpl implements IPelvibexAclEntry
{
    private Principal principal;
    private PermissionImpl permissionSet;
    private boolean negative;

    private AclManagerImpl aclManager;

    AclEntryImpl(AclManager aclMgr)
    {
        aclManager = (AclManagerImpl) aclMgr;
        permissionSet = new PermissionImpl(0);
        negative = false;
        principal = null;
    }

    AclEntryImpl(AclManager mgr, Principal pr, int permission, boolean isNegative)
    {
        // The delegating constructor has already set principal to null, so setPrincipal can
        // succeed here; if the user lookup fails, the entry is left without a principal.
        this(mgr);
        setPrincipal(pr);
        permissionSet = new PermissionImpl(0);
        this.negative = isNegative;
        int i = 1;

        // each of the 16 low bits stands for one permission
        for (int j = 0; j < 16; j++)
        {
            // A mask of 5 (binary 101) adds permissions 1 and 4 and skips the rest; bits above the
            // sixteenth are ignored.
            if ((permission & i) == i)
                permissionSet.addPermission(i);
            i <<= 1;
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

    public boolean setPrincipal(Principal pr) throws NullPointerException
    {
        if (pr == null)
            throw new NullPointerException();
        // A principal already in place is never replaced; the call just reports false.
        if (this.principal != null)
            return false;
        try
        {
            aclManager.getPrincipalManager().getUser(pr.getName()); // ensure user exists
            this.principal = pr;
        } catch (PelvibexException e)
        {
            aclManager.loggerRealm.error(e.getMessage());
			aclManager.loggerRealm.debug(e);
            return false;
        }
        return true;
    }

    public void setNegativePermissions()
    {
        negative = true;
    }

    public boolean addPermission(Permission perm)
    {
        // Casts to PermissionImpl, so any other Permission type raises ClassCastException; a
        // permission already held returns false without any change.
        int p = ((PermissionImpl) perm).getPermission();
        if (permissionSet.hasPermission(p))
            return false;
        return permissionSet.addPermission(p);
    }

    public boolean removePermission(Permission perm)
    {
        int p = ((PermissionImpl) perm).getPermission();
        permissionSet.removePermission(p);
        return true;
    }

    public Enumeration permissions()
    {

        java.util.Vector v = new java.util.Vector();
        int current = 1;

        int permSet = permissionSet.getPermission();
        // Walks the sixteen low bits and turns each set bit back into its shared Permission
        // object; a zero mask yields an empty enumeration.
        for (int perm = 0; perm < 16 && permSet > 0; perm++)
        {
            if ((permSet & current) == current)
            {
                v.addElement(PermissionImpl.getPermission(current));
                permSet |= current;
            }
            current <<= 1;

        }
        return v.elements();
    }

    public Object clone()
    {
        AclEntryImpl ace = new AclEntryImpl(aclManager);
        ace.principal = this.principal;
        // The permission set is cloned, so changes to the copy leave this entry alone, while the
        // principal object is shared.
        ace.permissionSet = (PermissionImpl) this.permissionSet.clone();
        ace.negative = this.negative;
        return ace;
    }

    public int _getPermissions()
    {
        return permissionSet.getPermission();
    }

    public boolean checkPermission(Permission perm)
    {
        return permissionSet.hasPermission(((PermissionImpl) perm).getPermission());
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(" Principal : ");
        sb.append(this.getPrincipal());
        sb.append("     Permission : ");
        if (this.isNegative()) sb.append("-");
        sb.append("[");
        sb.append(this.permissionSet);
        sb.append("]");
        return new String(sb);
    }

}
