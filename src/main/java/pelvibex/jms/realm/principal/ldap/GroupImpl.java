package pelvibex.jms.realm.principal.ldap;

import pelvibex.jms.common.PelvibexException;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

/*
 * Title:		GroupImplementation
 * Description:	It will take care of all the membership(for groups) related Activities.
 *
 */
class GroupImpl extends PrincipalImpl implements Group, Serializable
{
	/**
	 * Not serialized; after deserialization it is null until reassigned, and addMember then throws
	 * NullPointerException.
	 */
	transient LDAPRealmManager ldapManager;
	/**
	 * Initial capacity 50, grows by 100.
	 */
	private Vector memberList = new Vector(50, 100);

	GroupImpl(String gName, LDAPRealmManager lManager)
	{
		super(gName);
		ldapManager = lManager;
	}

	// Returns true if the passed principal is a member of the group,
	// either directly or through nested groups.
	public boolean isMember(Principal p)
	{
		// Direct members are checked first; the nested search runs only when that misses.
		if (memberList.contains(p))
			return true;

		return isMemberRecursive(p, new Vector(10));
	}

	/*
	 * Adds the specified principal to this group.
	 *
	 * @return true if the member was successfully added,
	 * false if the principal was already a member.
	 */
	public boolean addMember(Principal p)
	{
		// Trivial Reject
		if (this.equals(p))
			return false;

		// Does the Group contain this member
		if (memberList.contains(p))
			return false;

		// If Member is a group, make sure this group is not already one of
		// its (nested) members. This is key to preventing a Circular dependency.
		if (ldapManager.isGroup(p.getName()) == true)
		{
			// Assumes any name the manager reports as a group belongs to a GroupImpl; any other
			// Group type throws ClassCastException here.
			if (((GroupImpl)p).isMember(this))
				return false;
		}
		else if(ldapManager.isUser(p.getName()) == false)
			return false;

		// Now Here Really Add the Thing...
		try
		{
			// p is added locally whether or not the manager reports a change, because it was
			// already shown absent above.
			if (ldapManager.addUserToGroup(getName(), p.getName()) == true)
			{
				memberList.addElement(p);
				return true;
			}
			else
			if (memberList.contains(p))
				return false;
			else
			{
				memberList.addElement(p);
				return true;
			}
		}
		catch (PelvibexException exception)
		{
			// Wrapped unchecked because Group.addMember cannot declare PelvibexException.
			throw new RuntimeException("Exception occured while adding member to the group", exception);
		}
	}

	/*
	 * Removes the specified member from this group.
	 *
	 * @return true if the member was successfully removed,
	 * false if the principal was not a member.
	 */
	public boolean removeMember(Principal p)
	{
		// Trivial Reject
		if (this.equals(p))
			return false;

		// Only direct members can be removed; nested membership is left as it is.
		if (memberList.contains(p) == false)
			return false;

		// Now Here Really Remove the Thing...
		try {
			// Principal is either a Group or a User
			if(p instanceof GroupImpl)
				return ldapManager.removeGroupFromGroup(getName(), p.getName()) && memberList.remove(p);
			else
				return ldapManager.removeUserFromGroup(getName(),
											p.getName())&&memberList.remove(p);
		} catch (PelvibexException exception) {}

		// Reached when the manager throws. The exception is swallowed and memberList stays
		// unchanged, because the removal only runs after the manager succeeds.
		return false;
	}

	/*
	 * Returns an enumeration of the members in the group.
	 * The returned objects can be instances of either <code>Principal</code>
	 * or <code>Group</code> (which is a subclass of <code>Principal</code>).
	 */
	public Enumeration members()
	{
		// A live enumeration over memberList, not a copy.
		return memberList.elements();
	}

	public boolean equals(Object o)
	{
		if (o instanceof GroupImpl)
		{
			Principal p = (Principal)o;
			// Names compare without case, and only against another GroupImpl.
			return objName.equalsIgnoreCase(p.getName());
		}
		return false;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		Enumeration buf = members();
		buffer.append(super.toString());
		buffer.append(" ");

		if(buf.hasMoreElements())
		{
			buffer.append("\n\tMembers : [ ");

			while(buf.hasMoreElements())
			try {
				buffer.append("\n\t ");
				buffer.append(((PrincipalImpl)buf.nextElement()).toString());
				buffer.append(", ");
			} catch(Exception e){}

			buffer.append("] ");
		}

		return buffer.toString();
	}

	// groupMembers collects the groups already visited, to avoid endless recursion
	private boolean isMemberRecursive(Principal principal, Vector groupMembers)
	{
		// groupMembers holds the groups already visited, so a cycle of nested groups ends instead
		// of recursing forever.
		Enumeration members = members();
		while(members.hasMoreElements())
		{
			boolean isMbr = false;
			Principal p = (Principal)members.nextElement();

			if (p.equals(principal))
				return true;

			if(p instanceof GroupImpl) {
				GroupImpl g1 = ((GroupImpl)p);
				groupMembers.addElement(this);
				if(!groupMembers.contains(g1))
					isMbr = g1.isMemberRecursive(principal, groupMembers);
			}
			else
				if(p instanceof Group) {
					Group g2 = ((Group)p);
					// Other Group types use their own isMember and get no visited list, so only
					// the check here guards them.
					if (!groupMembers.contains(g2)) isMbr = g2.isMember(principal);
				}

			if(isMbr)
				return isMbr;
		}
		return false;
	}
}
