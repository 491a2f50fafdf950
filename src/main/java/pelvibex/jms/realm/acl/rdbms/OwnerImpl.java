package pelvibex.jms.realm.acl.rdbms;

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
 * <code>OwnerImpl</code> is the implementation of the Owner interface,
 * that validates the principal for the Owner method
 */
class OwnerImpl implements Owner, RealmErrorCodes, Serializable {
    /**
     * owners of Acl, If there exists an entry for the principal in this
     * enumeration then the principal is the owner of the Acl.
     */
    private Vector owners;

    /**
     * refrence of the aclManager to which this implementation is connected to.
     */
    protected transient AclManagerImpl m_aclManager;

    /**
     * Constructs owner implementation given the owner and aclManager.
     * Validates whether the owner is valid principal for the given acl manager.
     *
     * @throws PelvibexException  When principal manager throws a PelvibexException
     * when owner is not valid principal
     */
    OwnerImpl(Principal owner, AclManager aclManager) throws PelvibexException {
        // A null owner is rejected before any principal lookup.
        if (owner == null)
            throw new PelvibexException(OwnerImpl.class, "NO_PRINCIPAL_SPECIFIED");

        m_aclManager = (AclManagerImpl) aclManager;
        // The lookup result is discarded; it only checks the owner, and its exception makes
        // construction fail for an unknown principal.
        m_aclManager.getPrincipalManager().getUser(owner.getName());
        owners = new Vector();
        owners.addElement(owner);
    }

    /**
     * Verifies whether the principal is one of the owner entries
     * of the owner's vector
     *
     * @returns true/false
     */
    public boolean isOwner(Principal principal) {
        // Membership uses the principals' equals through Vector.contains.
        return owners.contains(principal);
    }

    /**
     * Add an owner.  To prevent a possible denial-of-service attack,
     * the caller should authenticate the caller to be an owner before
     * transmitting the new Owner.
     *
     * @exception NotOwnerException if the caller is not an owner.
     *
     * @returns true if the owner is added, else false.
     */
    public boolean addOwner(Principal caller, Principal owner)
        throws NotOwnerException {
        if (!isOwner(caller))
            throw new NotOwnerException();
        // Adding an existing owner returns false without a lookup.
        if (owners.contains(owner))
            return false;
        try {
            // The new owner is added only if the principal manager knows it. A failed lookup
            // returns false and leaves the list unchanged.
            m_aclManager.getPrincipalManager().getUser(owner.getName());
            owners.addElement(owner);
            return true;
        }
        catch (PelvibexException e) {

            // Can not throw PelvibexExpcetion because the Method does not
            // support it..
            return false;
        }
    }

    /**
     * Delete an owner.  To prevent a possible denial-of-service attack, the
     * caller should authenticate the caller to be an owner before
     * transmitting the deleted Owner.
     *
     * @exception NotOwnerException if the caller is not an owner.
     * @exception LastOwnerException if there is only one owner left, so that
     *                               deleteOwner would leave the ACL owner-less.
     *
     * @return true if the owner is deleted, else false.
     */
    public boolean deleteOwner(Principal caller, Principal owner)
        throws NotOwnerException, LastOwnerException {
        if (!isOwner(caller))
            throw new NotOwnerException();

        // an acl must always keep at least one owner
        if (owners.size() < 2)
            throw new LastOwnerException();
        // The size check comes before removal, so with one owner even removing a non-member throws
        // LastOwnerException. With two or more owners, removing a non-member returns false.
        return owners.removeElement(owner);

    }

    /**
     * Returns an enumeration of the owners in the ACL.
     *
     * @return an enumeration of the owners in the ACL. The elements
     * are of type <code>java.security.Principal</code>.
     *
     * @exception NotOwnerException if the caller is not an owner.
     */
    public Enumeration owners(Principal caller) throws NotOwnerException {
        if (!isOwner(caller))
            throw new NotOwnerException();
        return owners.elements();
    }
}
