/*
 * Represents a stored group. Its direct members are cached in a Vector and mirrored into the realm
 * store: addMember and removeMember call the store and change the local list only when that call
 * succeeds. isMember checks the direct members first, then searches nested groups recursively and
 * records the groups it has visited, so a membership cycle stops the search. setLogger must be
 * called before an add or remove can fail, because failures are logged.
 */
package pelvibex.jms.realm.principal.xml;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

class GroupImpl extends PrincipalImpl implements Group {
	/**
	 * the Pelvibex Logger factory
	 */
	private transient IPelvibexLoggerFactory loggerFactory;

	/**
	 * the Pelvibex Logger
	 */
	private transient IPelvibexLogger log;
	private Vector members;
	private transient XMLRealmManager realmManager;

	GroupImpl(String groupName, XMLRealmManager realmManager) {
		super(groupName);
		// Starts with room for 50 members and grows by 100 slots at a time.
		members = new Vector(50,100);
		this.realmManager = realmManager;
	}

	/** returns true if the principal belongs to the group */
	public boolean isMember(Principal p) {
		// A direct hit avoids the recursive search; a fresh visited list starts each top-level
		// check.
		return (members.contains(p))?true:searchMembers(p, new Vector(10));
	}

	/** set the Logger */
	public void setLogger(IPelvibexLoggerFactory loggerFac) throws PelvibexException {
		loggerFactory = loggerFac;
		log = loggerFactory.getLogger("Pelvibex.FMQ.Services.Realm");
	}

	/** adds a member to the group */
	public boolean addMember(Principal p) {
		// Refuses to add the group to itself, an existing member, or a group that already contains
		// this one, since that would create a membership cycle.
		if( equals( p ))
			return false;
		if( members.contains(p) )
			return false;
		if( (p instanceof GroupImpl) && ((GroupImpl)p).isMember(this) )
			return false;

		try
		{
                    // If the store already records this pairing, only the local list changes.
                    // Otherwise the store is written first, and the local list is updated only if
                    // that write reports success.
                    if(!realmManager.getUserInGrp(getName(),p.getName()))
                    {
                        if(realmManager.addUserToGroup(getName(),p.getName())) {
                            members.addElement(p);
                            return true;
                        } else {
                            return false;
                        }
                    }
                    else
                    {
                        members.addElement(p);
                        return true;
                    }
		}
		catch(PelvibexException e)
		{
			log.error("Exception Occured!! Message is --> "+e.getMessage());
			log.debug(e);
			return false;
		}
	}

	/** removes a member from the group */
	public boolean removeMember(Principal p) {
		if( equals( p ))
			return false;
		if( !members.contains(p) )
			return false;

		try
		{
			// The store removal runs first, and && short-circuits, so if the store call fails the
			// local list keeps the member.
			if(realmManager.removeUserFromGroup(getName(),p.getName())
				&& members.removeElement(p))
				return true;
			else
				return false;
		}
		catch(PelvibexException e)
		{
			log.error("Exception Occured!! Message is --> "+e.getMessage());
			log.debug(e);
			return false;
		}
	}

	/** the direct members of the group */
	public Enumeration members()	{
		return members.elements();
	}

	/** object equality */
	public boolean equals(Object target) {
		if( target instanceof GroupImpl )
			return objName.equalsIgnoreCase( ((Principal)target).getName() );
		else
			return false;
	}

	/** string reprezentation */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		Enumeration elements = members();

		buffer.append( super.toString() );
		buffer.append(" ");

		if( elements.hasMoreElements() ) {
			buffer.append("\n\tMembers : [ ");

			while( elements.hasMoreElements() ) {
				try {
					buffer.append("\n\t ");
					buffer.append( ((PrincipalImpl) elements.nextElement()).toString() );
					buffer.append(", ");
				} catch( Exception e ) {
				}
			}   // while

			buffer.append("] ");
        	} // if

		return buffer.toString();
	} // toString()


	/**
	 * Searches nested groups depth first, using processed to record groups already entered.
	 * Example: A holds group B and B holds user X. A.isMember(X) misses A's direct list, adds A to
	 * processed and searches B, and B finds X. If B also held A, B would see A in processed and
	 * skip it instead of recursing forever.
	 */
	private boolean searchMembers(Principal p, Vector processed) {
		Principal object;
		Enumeration elements = members();
		while( elements.hasMoreElements() ) {
			boolean result=false;
			object = (Principal)elements.nextElement();

			if( object.equals( p ) )
				return true;

			if( object instanceof GroupImpl ) {
				GroupImpl group = (GroupImpl)object;
				// Records this group, not the child, so a child is skipped only after it has been
				// entered once; repeated entries of the same group do no harm to contains.
				processed.addElement(this);

				if( !processed.contains(group) )
					result = group.searchMembers(p, processed);

			} else if( object instanceof Group ) {
				Group group = (Group)object;

				if( !processed.contains(group) )
					result = group.isMember( p );
			}
			if( result )
				return result;
		} // while

		return false;
	} // searchMembers


}
