/*
 * Implements java.security.acl.Acl, keeping each principal's entries in an AclEntrySet that holds
 * one positive and one negative permission bitmask. The owner-only mutators (setName, addEntry,
 * removeEntry) first check the caller through OwnerImpl, then store or clear a mask in aclEntries.
 * entries() rebuilds AclEntryImpl objects from these masks. Permission checks take a separate
 * path: checkPermissionValue reads the sets that getAclInfo returns for this ACL's name, then
 * falls back to the principal's groups. The name stays null until setName is called, so it should
 * be set before any check.
 */
package pelvibex.jms.realm.acl.rdbms;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.realm.acl.AclManager;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class AclImpl extends OwnerImpl implements Acl
{
	private String name;

	/**
	 * Maps each principal name, exactly as getName returns it, to its AclEntrySet; keys are
	 * case-sensitive here, although permission checks compare names ignoring case.
	 */
	private Hashtable aclEntries = null;

	private transient AclManagerImpl aclManager;

	AclImpl(Principal user, AclManager aclManager) throws PelvibexException
	{
		super(user, aclManager);
		this.aclManager = (AclManagerImpl) aclManager;
		aclEntries = new Hashtable();
	}

	/**
	 * @Override Acl.getName in interface java.security.acl.Acl
	 */
	public String getName()
	{
		return (name);
	}

	/*
	 * This method returns an enumeration of the permissions for a given
	 * Principal in this ACL
	 *
	 * @Override Acl.getPermissions in interface java.security.acl.Acl
	 *
	 * @param user - the Principal for which permissions need to be returned
	 *
	 * @return Enumeration - the permissions tied to this ACL for this Principal
	 */

	public Enumeration getPermissions(Principal user)
	{
		// Probes the 16 non-default constants in a fixed order and keeps only those whose check
		// returns exactly 1, so permissions that are undecided (0) or both granted and denied (3)
		// are left out.
		Vector vector = new Vector();

		if (checkPermissionValue(user, PermissionImpl.DS_PERMISSION) == 1)
		{
			vector.addElement(PermissionImpl.DS_PERMISSION);
		}
		if (checkPermissionValue(user, PermissionImpl.NDS_PERMISSION) == 1)
		{
			vector.addElement(PermissionImpl.NDS_PERMISSION);
		}
		if (checkPermissionValue(user, PermissionImpl.PUB_PERMISSION) == 1)
		{
			vector.addElement(PermissionImpl.PUB_PERMISSION);
		}
		if (checkPermissionValue(user,
						PermissionImpl.CONNECTION_PERMISSION) == 1)
		{
			vector.addElement(PermissionImpl.CONNECTION_PERMISSION);
		}
		if (checkPermissionValue(user,
						PermissionImpl.QUEUE_BROWSER_PERMISSION) == 1)
		{
			vector.addElement(PermissionImpl.QUEUE_BROWSER_PERMISSION);
		}
		if (checkPermissionValue(user,
						PermissionImpl.QUEUE_RECEIVER_PERMISSION) == 1)
		{
			vector.addElement(PermissionImpl.QUEUE_RECEIVER_PERMISSION);
		}
		if (checkPermissionValue(user,
						PermissionImpl.QUEUE_SENDER_PERMISSION) == 1)
		{
			vector.addElement(PermissionImpl.QUEUE_SENDER_PERMISSION);
		}
		if (checkPermissionValue(user,
						PermissionImpl.LOOKUP_PERMISSION) == 1)
		{
			vector.addElement(PermissionImpl.LOOKUP_PERMISSION);
		}
		if (checkPermissionValue(user,
						PermissionImpl.ADMIN_CONNECTION_PERMISSION) == 1)
		{
			vector.addElement(PermissionImpl.ADMIN_CONNECTION_PERMISSION);
		}
		if (checkPermissionValue(user,
						PermissionImpl.ROUTER_OUT_PERMISSION) == 1)
		{
			vector.addElement(PermissionImpl.ROUTER_OUT_PERMISSION);
		}
		if (checkPermissionValue(user,
						PermissionImpl.ROUTER_IN_PERMISSION) == 1)
		{
			vector.addElement(PermissionImpl.ROUTER_IN_PERMISSION);
		}
		if (checkPermissionValue(user,
						PermissionImpl.MQ_ADMIN_SERVICES_PERMISSION) == 1)
		{
			vector.addElement(PermissionImpl.MQ_ADMIN_SERVICES_PERMISSION);
		}
		if (checkPermissionValue(user,
						PermissionImpl.TRACING_ADMIN_SERVICES_PERMISSION) == 1)
		{
			vector.addElement(PermissionImpl.TRACING_ADMIN_SERVICES_PERMISSION);
		}
		if (checkPermissionValue(user,
						PermissionImpl.NAMING_ADMIN_SERVICES_PERMISSION) == 1)
		{
			vector.addElement(PermissionImpl.NAMING_ADMIN_SERVICES_PERMISSION);
		}
		if (checkPermissionValue(user,
						PermissionImpl.REALM_ADMIN_SERVICES_PERMISSION) == 1)
		{
			vector.addElement(PermissionImpl.REALM_ADMIN_SERVICES_PERMISSION);
		}
		if (checkPermissionValue(user,
						PermissionImpl.UNSUBSCRIBE_PERMISSION) == 1)
		{
			vector.addElement(PermissionImpl.UNSUBSCRIBE_PERMISSION);
		}

		return (vector.elements());
	}

	/*
	 * This method sets the name of this ACL (stored in upper case)
	 *
	 * @Override Acl.setName in interface java.security.acl.Acl
	 *
	 * @param caller - the Principal invoking this method, must be an owner
	 *
	 * @param name - the new name of the ACL
	 */
	public void setName(Principal caller, String name) throws NotOwnerException
	{
		if (caller == null || name == null)
		{
			throw new NullPointerException();
		}

		if (!super.isOwner(caller))
		{
			throw new NotOwnerException();
		}

		// The name is stored upper-cased, so "topicAcl" is returned by getName and passed to
		// getAclInfo as "TOPICACL".
		this.name = name.toUpperCase();
	}

	public boolean addEntry(Principal caller, AclEntry entryToBeAdded)
			throws NotOwnerException
	{
		if (caller == null || entryToBeAdded == null)
		{
			throw new NullPointerException();
		}

		if (!super.isOwner(caller))
		{
			throw new NotOwnerException();
		}

		String principalName = entryToBeAdded.getPrincipal().getName();
		boolean isNegative = entryToBeAdded.isNegative();

		// Allows at most one positive and one negative entry per principal. A second entry of the
		// same sign is refused while the stored mask is above 0, so changing a mask needs
		// removeEntry first.
		if (hasEntry(principalName, isNegative))
		{
			return false;
		}


		storeEntry(entryToBeAdded);
		return true;
	}

	public Enumeration entries()
	{
		Vector vec = new Vector();
		String principalName;
		Enumeration e;

		e = aclEntries.keys();
		while (e.hasMoreElements())
		{
			principalName = (String) e.nextElement();
			AclEntrySet pMap = (AclEntrySet) aclEntries.get(principalName);
			aclManager.loggerRealm.trace(AclImpl.class,
			                             "Principal", principalName, pMap);
			// A principal yields up to two entries, negative first; a side whose mask is 0 yields
			// none, and createEntry returning null drops the entry.
			if (pMap.getNegativePermissions() > 0)
			{
				AclEntry ace = createEntry(principalName, pMap, true);
				if (ace != null)
				{
					vec.addElement(ace);
				}
			}
			if (pMap.getPositivePermissions() > 0)
			{
				AclEntry ace = createEntry(principalName, pMap, false);
				if (ace != null)
				{
					vec.addElement(ace);
				}
			}

		}
		return (vec.elements());
	}

	public boolean checkPermission(Principal user, Permission permission)
	{
		if (user == null || permission == null)
		{
			throw new NullPointerException();
		}

		// Only a clear grant counts; 0 and 3 (which the group OR can produce) both give false.
		return (checkPermissionValue(user, permission) == 1);
	}

	public boolean removeEntry(Principal caller, AclEntry entryToBeDeleted)
			throws NotOwnerException
	{
		if (caller == null || entryToBeDeleted == null)
		{
			throw new NullPointerException();
		}

		if (!super.isOwner(caller))
		{
			throw new NotOwnerException();
		}

		AclEntrySet pMap = (AclEntrySet) aclEntries.get(entryToBeDeleted.getPrincipal().getName());
		if (pMap == null)
		{
			return false;
		}
		// Clears the whole mask of the matching sign without comparing the bits carried by
		// entryToBeDeleted.
		if (entryToBeDeleted.isNegative())
		{
			pMap.setNegativePermissions(0);
		} else
		{
			pMap.setPositivePermissions(0);
		}
		if (pMap.getNegativePermissions() == 0 && pMap.getPositivePermissions() == 0)
		{
			aclEntries.remove(entryToBeDeleted.getPrincipal().getName());
		}
		return true;
	}

	public String toString()
	{
		Enumeration e;
		StringBuffer sb = new StringBuffer();

		e = entries();

		System.out.println();
		sb.append("\n ----------- \n");
		sb.append(" ACE List : \n");
		while (e.hasMoreElements())
		{
			sb.append(((AclEntry) e.nextElement()).toString().trim());
			sb.append("\n");
		}
		sb.append(" ----------- \n");
		return (new String(sb));
	}

	Hashtable getACEHash()
	{
		// Returns null instead of an empty table, so callers must test for null.
		if (aclEntries.isEmpty())
		{
			return null;
		}
		return aclEntries;
	}

	private AclEntry createEntry(String principalName, AclEntrySet pMap, boolean isNegative)
	{
		int permission;
		Principal principal = null;
		AclEntry ace;

		try
		{
			// The principal is resolved again by name; if the lookup fails, the failure is logged
			// at debug level and no entry is built.
			principal = aclManager.getPrincipalManager().getUser(principalName);
		} catch (PelvibexException ex)
		{
			aclManager.loggerRealm.debug(ex);
			return null;
		}
		if (isNegative)
		{
			permission = pMap.getNegativePermissions();
		} else
		{
			permission = pMap.getPositivePermissions();
		}

		ace = new AclEntryImpl(aclManager, principal, permission, isNegative);


		return ace;
	}

	private void storeEntry(AclEntry entry)
	{
		AclEntrySet pMap;
		// Reuses the principal's existing set, so storing one sign keeps the other sign's mask.
		pMap = (AclEntrySet) aclEntries.get(entry.getPrincipal().getName());
		if (pMap == null)
		{
			pMap = new AclEntrySet();
		}
		if (entry.isNegative())
		{
			pMap.setNegativePermissions(((IPelvibexAclEntry) entry)._getPermissions());
		} else
		{
			pMap.setPositivePermissions(((IPelvibexAclEntry) entry)._getPermissions());
		}
		aclEntries.put(entry.getPrincipal().getName(), pMap);
	}

	private boolean hasEntry(String userName, boolean isNegative)
	{
		AclEntrySet pMap = (AclEntrySet) aclEntries.get(userName);
		if (pMap == null)
		{
			return false;
		} else if (isNegative)
		{
			return (pMap.getNegativePermissions() > 0);
		} else
		{
			return (pMap.getPositivePermissions() > 0);
		}
	}

	/*
	 * Returns 1 when the permission is granted, 2 when it is denied and 0 when
	 * no entry decides; results from the principal's groups are OR-ed together.
	 */
	private int checkPermissionValue(Principal user, Permission permission)
	{
		try
		{
			// Reads the stored sets for this ACL rather than the local aclEntries, so entries
			// added through addEntry affect checks only once getAclInfo returns them.
			Enumeration e = aclManager.getACLRDBMSManager().getAclInfo(name);

			while (e.hasMoreElements())
			{
				AclEntrySet pMap = (AclEntrySet) e.nextElement();
				if (pMap.getPrincipalName().equalsIgnoreCase(user.getName()))
				{
					int	firstValue = 0;
					int secondValue = 0;

					// Matches only when every bit of the permission is present: PUB_PERMISSION (8)
					// against a positive mask of 12 (8|4) gives 1.
					if ((pMap.getPositivePermissions() &
							((PermissionImpl) permission).getPermission()) ==
							((PermissionImpl) permission).getPermission())
					{
						firstValue += 1;
					}
					if ((pMap.getNegativePermissions() &
							((PermissionImpl) permission).getPermission()) ==
							((PermissionImpl) permission).getPermission())
					{
						secondValue += 2;
					}
					int returnValue = firstValue + secondValue;
					// A set that both grants and denies (3) or does neither (0) does not end the
					// scan; the remaining sets are still examined.
					if (returnValue == 1 || returnValue == 2)
					{
						return returnValue;
					}
				}
			}
			// This step is reached only when no direct set decided. Each group is checked through
			// this same method, so nested groups are followed as far as getGroupsForPrincipal
			// reports them.
			Enumeration ge = aclManager.getPrincipalManager().getGroupsForPrincipal(user.getName());
			if (ge != null)
			{

				Vector vg = new Vector();
				while (ge.hasMoreElements())
				{
					vg.addElement(ge.nextElement());
				}

				boolean isFirstElement = true;
				int returnValue = 0;
				// A lone group is always checked, even "everyone"; when there are two or more
				// groups, "everyone" is skipped.
				if (vg.size() > 1)
				{
					isFirstElement = false;
				}
				for (e = vg.elements(); e.hasMoreElements();)
				{
					Group group = (Group) e.nextElement();
					if (!isFirstElement && group.getName().equalsIgnoreCase("everyone"))
					{
						continue;
					}
					// One group's grant (1) OR another group's denial (2) gives 3, which
					// checkPermission treats as not granted.
					returnValue |= checkPermissionValue(group, permission);
				}
				return returnValue;
			} else
			{
				return 0;
			}
		} catch (PelvibexException ex)
		{
			aclManager.loggerRealm.debug(ex);
			// A lookup failure counts as no decision.
			return 0;
		}
	}
}
