/*
 * Keeps the principals that own an ACL and checks each new owner against the principal manager
 * before storing it. Every change and every listing requires the caller to be an owner already.
 * The constructor adds one owner and a delete is refused while fewer than two remain, so at least
 * one owner is always kept.
 */
package pelvibex.jms.realm.acl.xml;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.acl.AclManager;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.security.acl.Owner;
import java.util.Enumeration;
import java.util.Vector;

class OwnerImpl implements Owner, RealmErrorCodes, Serializable
{

	private Vector owners;
	protected transient AclManagerImpl m_aclManager;


	OwnerImpl(Principal owner, AclManager aclManager) throws PelvibexException
	{
	    if (owner == null)
	        throw new PelvibexException(OwnerImpl.class, "NO_PRINCIPAL_SPECIFIED");
        // The cast requires an AclManagerImpl. The field is transient, so it is null again after
        // the object is deserialized.
        m_aclManager = (AclManagerImpl)aclManager;
        //just to check if the specified "owner" is an existing user
        m_aclManager.getPrincipalManager().getUser(owner.getName());
		owners = new Vector();
		owners.addElement(owner);
	}


	public boolean isOwner(Principal owner)
	{
		return (owners.contains(owner));
	}



	public boolean addOwner(Principal caller, Principal owner) throws NotOwnerException
	{
	    if (!isOwner(caller))
	        throw new NotOwnerException();

	    // Adding a principal that is already an owner changes nothing and returns false; contains
	    // compares principals with their equals.
	    if (owners.contains(owner))
	        return false;

	    try {
	        m_aclManager.getPrincipalManager().getUser(owner.getName());
        }
        catch (PelvibexException ex) {
            //owner is not a valid owner
            return false;

	    }

	    owners.addElement(owner);
        return true;
	}



	public boolean deleteOwner(Principal caller, Principal owner) throws NotOwnerException,
																		 LastOwnerException
	{
	    if (!isOwner(caller))
	        throw new NotOwnerException();

	    // The count is checked before the list is searched, so with a single owner this throws
	    // even if owner is not in the list. With two or more owners, a principal that is not in
	    // the list just returns false.
	    if (owners.size() < 2)
	        throw new LastOwnerException();

		return owners.removeElement(owner);
	}



	public Enumeration owners(Principal caller) throws NotOwnerException
	{
	    if (!isOwner(caller))
	        throw new NotOwnerException();

	    return owners.elements();
	}

}
