package pelvibex.jms.realm.principal.ldap;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.realm.principal.PrincipalManager;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Pseudo group holding every principal; no membership is stored, and the member list is built from
 * the principal manager on demand.
 */
class Everyone extends PrincipalImpl
		   implements Group
{
    PrincipalManager principalManager;

    public Everyone(PrincipalManager principalManager)
    {
	super();
	// setName upper-cases this to "EVERYONE", and members() skips it by a case-insensitive
	// compare.
	super.setName("everyone");
	this.principalManager = principalManager;
    }

    // Every principal is a member of this group.
    public boolean isMember(Principal p)
    {
	return true;
    }


    /*
     * Membership is implicit, so adding always succeeds.
     *
     * @return always true.
    */
    public boolean addMember(Principal user)
    {
	return true;
    }

    /*
	 * Members cannot be removed from this group; always throws an Error.
     */
    public boolean removeMember(Principal user)
    {
	// Throws instead of returning false, so callers must not try to remove members from this
	// group.
	throw new Error("Cannot remove members from this group");
    }

    /*
	 * Returns an enumeration of the members in the group.
	 * The returned objects can be instances of either <code>Principal</code>
	 * or <code>Group</code> (which is a subclass of <code>Principal</code>).
     */
    public Enumeration members()
    {
	// Groups other than this one come first, then all users. A lookup failure becomes an unchecked
	// Error.
	try
	{
	    Vector memberVector = new Vector();
	    // All groups except this one, followed by all users
	    Enumeration groupNames = principalManager.getGroupNames();
	    while(groupNames.hasMoreElements())
	    {
		String grpName = (String)groupNames.nextElement();
		Group grp = principalManager.getGroup(grpName);
		if (!grpName.equalsIgnoreCase("everyone"))
		    memberVector.addElement(grp);
	    }

	    Enumeration userNames = principalManager.getUserNames();
	    while(userNames.hasMoreElements())
	    {
		String usrName = (String)userNames.nextElement();
		memberVector.addElement(principalManager.getUser(usrName));
	    }
	    
	    return memberVector.elements();
	}
	catch (PelvibexException exception)
	{
	    throw new Error("Some Error Occured while Getting Members. Use getUserNames and getGroupNames calls to get the list.");
	}
    }

    public boolean equals(Object o)
    {
	// Accepts only a GroupImpl or Everyone whose name matches exactly, with case counted;
	// GroupImpl.equals never accepts an Everyone.
	if(!(o instanceof  GroupImpl) && !(o instanceof Everyone))
	    return false;

	Principal p = (Principal)o;
	return objName.equals(p.getName());
    }

    public String toString()
    {
	StringBuffer buffer = new StringBuffer();
	// Goes through members(), so printing this group can throw Error when a lookup fails.
	Enumeration buf = members();
	buffer.append(super.toString());
	
	if(buf.hasMoreElements())
	{
		buffer.append("\n\tMembers : [ ");
		while(buf.hasMoreElements())
		    try {
			buffer.append("\n\t ");
			// A member that is not a PrincipalImpl is skipped silently by the catch below.
			buffer.append(((PrincipalImpl)buf.nextElement()).toString());
			buffer.append(", ");
		    } catch(Exception e){}
		buffer.append("] ");
	}
	buffer.append("] ");
	return buffer.toString();
    }
}
