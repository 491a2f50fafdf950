/*
 * Models the built-in group that every principal belongs to. Membership checks and additions
 * always succeed, and removals throw an Error. The member list is not stored: members() builds it
 * on each call from the principal manager's registered groups and users, so it reflects the
 * manager's current names. setLogger must have been called before a lookup fails, because the
 * failure path writes to that logger.
 */
package pelvibex.jms.realm.principal.xml;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.principal.PrincipalManager;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

class Everyone extends PrincipalImpl implements Group {
	/**
	 * the Pelvibex Logger factory
	 */
	private transient IPelvibexLoggerFactory loggerFactory;

	/**
	 * the Pelvibex Logger
	 */
	private transient IPelvibexLogger log;
	/**
	 * Supplies the group and user names that members() reads; this group keeps no member list of
	 * its own.
	 */
	private transient PrincipalManager principalManager;
	public Everyone(PrincipalManager manager) {
		// setName trims and upper-cases, so the stored name is EVERYONE.
		setName("everyone");
		principalManager = manager;
	}

	/** returns true if the principal belongs to the group */
	public boolean isMember(Principal p) {
		return true;
	}

	/** set the Logger */
	public void setLogger(IPelvibexLoggerFactory loggerFac) throws PelvibexException {
		loggerFactory = loggerFac;
		log = loggerFactory.getLogger("Pelvibex.FMQ.Services.Realm");
	}

	/** just returns true, everyone is a member */
	public boolean addMember(Principal p) {
		return true;
	}
	/** not allowed */
	public boolean removeMember(Principal p) {
		throw new Error("Cannot remove members from this group");
	}

	/** all groups except this one, followed by all users */
	public Enumeration members()	{
            try
            {
                Vector vRet = new Vector();
                Enumeration enumGroups = principalManager.getGroupNames();
                while(enumGroups.hasMoreElements()){
                    String groupname = (String)enumGroups.nextElement();
                    Group g = principalManager.getGroup(groupname);
                    // Leaves this group out of its own member list; the check ignores case, so
                    // both "everyone" and "EVERYONE" are skipped.
                    if(!groupname.equalsIgnoreCase("everyone"))
                        vRet.addElement(g);
                }
                Enumeration enumUsers = principalManager.getUserNames();
                while(enumUsers.hasMoreElements()){
                    String username = (String)enumUsers.nextElement();
                    Principal p = principalManager.getUser(username);
                    vRet.addElement(p);
                }
                return vRet.elements();
            }
            catch(PelvibexException e)
            {
                log.error("Exception Occured!! Message is --> "+e.getMessage());
                log.debug(e);
                // members() cannot declare the checked PelvibexException, so the failure is logged
                // and rethrown as an unchecked Error.
                throw new Error("Some Error Occured while Getting Members. Use getUserNames and getGroupNames calls to get the list.");
            }
	}

	/** object equality */
	public boolean equals(Object target) {
		// Equal only to another group with the same name. The comparison here is case-sensitive,
		// but group names are stored upper-cased, so two groups that differ only in case still
		// match.
		if( target instanceof GroupImpl ||
		    target instanceof Everyone )
			return objName.equals( ((Principal)target).getName() );
		else
			return false;
	}

	/** string reprezentation */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		Enumeration elements = members();

		buffer.append( super.toString() );

		if( elements.hasMoreElements() ) {
			buffer.append("\n\tMembers : [ ");

			while( elements.hasMoreElements() ) {
				try {
					buffer.append("\n\t ");
					// The cast assumes each member is a PrincipalImpl. Any other member throws,
					// the empty catch swallows it, and that member is left out while its leading
					// separator stays in the text.
					buffer.append( ((PrincipalImpl) elements.nextElement()).toString() );
					buffer.append(", ");
				} catch( Exception e ) {
				}
			}   // while

			buffer.append("] ");
        	} // if

		buffer.append("] ");
		return buffer.toString();
	} // toString()

}
