package pelvibex.jms.realm.acl.rdbms;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.realm.acl.AclManager;

import java.security.Principal;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One ACL entry: a principal, a positive or negative flag, and a permission bit set.
 */
class AclEntryImpl implements IPelvibexAclEntry
{

	/*
	 * variable to hold the principal
	 */
	private Principal principal;

	/*
	 * variable to indicate whether the acl is positive or negative
	 */
	private boolean negative;

	/*
	 * variable to hold the permissions for the principal
	 */
	private PermissionImpl permissions;

	private AclManagerImpl aclManager = null;

	/*
	 * This constructor accepts the Acl Manager and loads the necessary objects
	 */
	AclEntryImpl(AclManager aclManager)
	{
		// The manager must be an AclManagerImpl; any other AclManager throws ClassCastException
		// here.
		this.aclManager = (AclManagerImpl) aclManager;
		permissions = new PermissionImpl(0);
		negative = false;
		principal = null;
	}

	/*
	 * This constructor accepts a Principal, permissions and set the ACL to
	 * be negative or positive depending on the negative boolean.
	 *
	 * @param user - the Principal for whom this entry is being created
	 *
	 * @param permissions - the permissions for the object
	 *
	 * @boolean negative - when true, creates a negative ACL
	 */
	AclEntryImpl(AclManager aclManager, Principal user, int permissions, boolean negative)
	{
		this(aclManager);
		// An unknown user is logged and the principal is left null; the entry is still built
		// without an exception.
		setPrincipal(user);
		this.permissions = new PermissionImpl(0);
		this.negative = negative;
		// Only bits 0 to 15 are copied. Higher bits are dropped, so 65540 keeps only 4.
		int n = 1;
		for (int i = 0; i < 16; i++)
		{
			if ((permissions & n) == n)
				this.permissions.addPermission(n);
			n = n << 1;
		}
	}

	/*
	 * This method returns the principal for which this object was created
	 *
	 * @Override AclEntry.getPrincipal in interface java.security.acl.AclEntry
	 *
	 * @return - the principal for which this ACL is defined.
	 */
	public Principal getPrincipal()
	{
		return (principal);
	}

	/*
	 * This method returns whether this ACL is negative or positive
	 *
	 * @return - true when ACL is negative.
	 */
	public boolean isNegative()
	{
		return negative;
	}

	/*
	 * This method sets the principal for which this AclEntry is created. The
	 * principal can only be set once and must be known to the principal manager.
	 *
	 * @return boolean - true when the principal was set
	 */
	public boolean setPrincipal(Principal user)
	{
		if (user == null)
			throw new NullPointerException();
		// The principal can be set once. Later calls return false and keep the first value.
		if (this.principal != null)
			return false;

		try
		{
			// This lookup confirms that the user exists. A PelvibexException is logged and the
			// method returns false, leaving the principal unset.
			aclManager.getPrincipalManager().getUser(user.getName());
			this.principal = user;

			return true;
		} catch (PelvibexException ex)
		{
			aclManager.loggerRealm.error(ex.getMessage());
			aclManager.loggerRealm.debug(ex);
			return false;
		}
	}

	/*
	 * This method sets this ACL as a negative one
	 */
	public void setNegativePermissions()
	{
		negative = true;
	}

	/*
	 * This method adds the Permission passed to the current list of permissions
	 * for this object. If the permission already exists, it is ignored.
	 *
	 * @return boolean - true when permission is added
	 */
	public boolean addPermission(Permission permission)
	{
		// Only PermissionImpl is accepted; any other Permission throws ClassCastException.
		int p = ((PermissionImpl) permission).getPermission();

		// Returns false for bits already held, so the caller can tell a new grant from a repeat.
		if (permissions.hasPermission(p))
			return false;

		return (permissions.addPermission(p));
	}

	public boolean removePermission(Permission permission)
	{
		int p = ((PermissionImpl) permission).getPermission();

		// Returns true even when none of the bits were held.
		permissions.removePermission(p);

		return true;
	}

	/*
	 * This method returns the permissions as an Enumeration of individual
	 * permission objects.
	 *
	 * @Override AclEntry.permissions in interface java.security.acl.AclEntry
	 *
	 * @return - the Enumeration containing the individual permission fields.
	 */
	public Enumeration permissions()
	{
		Vector v = new Vector();

		int n = 1;
		int i, p = permissions.getPermission();

		// Each set bit among the low 16 adds its shared constant, in ascending bit order.
		for (i = 0; i < 16 && p > 0; i++)
		{
			if ((p & n) == n)
			{
				v.addElement(PermissionImpl.getPermission(n));
				p |= n;
			}
			n = n << 1;
		}
		return (v.elements());
	}

	/*
	 * This method returns a clone of this object
	 *
	 * @return the cloned object
	 */
	public Object clone()
	{
		// The clone shares the principal but gets its own permission object.
		AclEntryImpl a = new AclEntryImpl(aclManager);
		a.principal = this.principal;
		a.permissions = (PermissionImpl) this.permissions.clone();
		a.negative = this.negative;

		return a;
	}

	public int _getPermissions()
	{
		return permissions.getPermission();
	}

	public boolean checkPermission(Permission permission)
	{
		return permissions.hasPermission(((PermissionImpl) permission).getPermission());
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(" Principal : ");
		sb.append(getPrincipal());
		sb.append("     Permission : ");
		if (isNegative())
		{
			sb.append("-");
		}
		sb.append("[");
		sb.append(permissions);
		sb.append("]");
		return new String(sb);
	}
}
