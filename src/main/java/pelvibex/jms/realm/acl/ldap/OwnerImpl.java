package pelvibex.jms.realm.acl.ldap;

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

/**
 * Keeps the owner list of an ACL. Every owner-changing call requires the caller to already be an
 * owner.
 */
class OwnerImpl implements
        Owner,
        Serializable,
        RealmErrorCodes
{
    /**
     * Not serialized, so it must be set again on an object read back from the directory.
     */
    protected transient AclManagerImpl aclManager;
    private Vector owners;

    OwnerImpl(Principal owner, AclManager aclManager)
            throws PelvibexException
    {

        if (owner == null)
            throw new PelvibexException(OwnerImpl.class, "NO_PRINCIPAL_SPECIFIED");

        // Any AclManager other than an AclManagerImpl fails here with a ClassCastException.
        this.aclManager = (AclManagerImpl) aclManager;
        owners = new Vector();
        // The list starts with one owner, so it is never empty after construction.
        owners.addElement(owner);
    }

    // ---------------------------------------------------------------------
    // Implementation of Owner Interface methods
    // ---------------------------------------------------------------------

    /**
     * Returns true if the passed principal is an owner of this object.
     */
    public boolean isOwner(Principal owner)
    {
        // Membership uses Principal.equals.
        return owners.contains(owner);
    }

    /**
     * Adds the passed principal to the list of Owners.
     */
    public boolean addOwner(Principal caller, Principal owner)
            throws NotOwnerException
    {

        boolean result = false;
        if (!isOwner(caller))
        {
            throw new NotOwnerException();
        }
        // A duplicate owner is not added; false is returned.
        if (owners.contains(owner))
        {
            return false;
        }

        try
        {
            owners.addElement(owner);
            result = true;
        }
        catch (Exception e)
        {
            result = false;
        }

        return result;
    }

    /**
     * Deletes the passed Principal name from the list of owners.
     */
    public boolean deleteOwner(Principal caller, Principal owner)
            throws NotOwnerException, LastOwnerException
    {

        // If caller is not Owner of Object,
        // do not allow him to delete
        if (!isOwner(caller))
        {
            throw new NotOwnerException();
        }
        // Refuses whenever fewer than two owners remain, even if the principal to remove is not
        // listed. A caller may remove itself.
        if (owners.size() < 2)
        {
            throw new LastOwnerException();
        }

        return owners.removeElement(owner);
    }

    public Enumeration owners(Principal caller)
            throws NotOwnerException
    {
        if (!isOwner(caller))
        {
            throw new NotOwnerException();
        }

        return owners.elements();
    }
}
