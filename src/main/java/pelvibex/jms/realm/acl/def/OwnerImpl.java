/*
 * Keeps the owner list of one ACL and enforces the java.security.acl owner rules: only a current
 * owner may list, add or remove owners, and the last owner cannot be removed. When a principal
 * becomes an owner, its name is also registered in the AclManagerImpl's principal table, so the
 * table holds a numeric ID for it. The manager field is transient and is set either by the
 * constructor or by resolve, and addOwner and readExternal need it set first. Owners are written
 * out as a count followed by their names, and are read back by looking each name up as a user.
 */
package pelvibex.jms.realm.acl.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.dependency.IDependencyResolvable;
import pelvibex.jms.component.dependency.IDependencyResolver;
import pelvibex.jms.realm.IRealmDependencyResolver;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.acl.AclManager;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.security.Principal;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.security.acl.Owner;
import java.util.Enumeration;
import java.util.Vector;

/*
	Vector principals contains all the principals who 
	are owners of this ACL
*/

class OwnerImpl implements Owner, IDependencyResolvable, Serializable,
	RealmErrorCodes
{


	



		protected IRealmDependencyResolver dependencyResolver;
		protected transient AclManagerImpl aclManager;

	//Vector containing owners.
	private Vector principals;
	/**
	 * Leaves the manager unset, so resolve must supply it before addOwner or readExternal run.
	 */
	protected OwnerImpl()
	{
		principals  = new Vector();
	}

	/**
	 * Throws on a null principal. The name is resolved as a user and registered when the table has
	 * no positive ID for it, but the principal stored as first owner is p itself.
	 */
	OwnerImpl(Principal p,AclManager aclManager)
		throws PelvibexException
	{
		if(p == null)
		{
				throw new PelvibexException(OwnerImpl.class,
					"NO_PRINCIPAL_SPECIFIED",
					"NO_PRINCIPAL_SPECIFIED");
		}

		this.aclManager = (AclManagerImpl)aclManager;
		Principal user = this.aclManager.getPrincipalManager
			().getUser(p.getName());

		//Add to table to map the name-to-ID
		if(this.aclManager.getPrincipalTable().getPrincipalID
			(user.getName()) <= 0)
		{
			this.aclManager.getPrincipalTable().addPrincipal
				(user.getName());
		}

		principals = new Vector();
		this.principals.addElement(p);
	}

	/**
	 * Membership relies on the Principal's own equals through Vector.contains.
	 */
	public boolean isOwner(Principal caller)
	{
		return principals.contains(caller);
	}

	public boolean addOwner(Principal caller, Principal owner)
		throws NotOwnerException
	{
		if(!isOwner(caller))
		{
			throw new NotOwnerException();
		}
		if(principals.contains(owner))
		{
			return false;
		}
		try
		{
			Principal group;
			try
			{
				// The name is tried as a group first, and any exception falls back to a user
				// lookup. The found principal's name is the one that gets registered.
				group = aclManager.getPrincipalManager
					().getGroup(owner.getName());
			}
			catch(Exception e)
			{
				group = aclManager.getPrincipalManager
					().getUser(owner.getName());
			}

			if(aclManager.getPrincipalTable
				().getPrincipalID(group.getName()) <= 0)
			{
				aclManager.getPrincipalTable
					().addPrincipal(group.getName());
			}

			principals.addElement(owner);

			return true;
		}
		catch(PelvibexException fe)
		{
		}
		// Reached only when registration fails with a PelvibexException, in which case the owner
		// is not added.
		return false;
	}

	public boolean deleteOwner(Principal caller, Principal owner)
		throws NotOwnerException, LastOwnerException
	{
		if(!isOwner(caller))
		{
			throw new NotOwnerException();
		}
		// This is checked before looking at owner. With one owner it throws even if owner is not
		// in the list; with two, removing either one leaves one.
		if(principals.size() < 2)
		{
			throw new LastOwnerException();
		}
		// Returns false when owner was not in the list.
		return principals.removeElement(owner);
	}

	public Enumeration owners(Principal caller) throws NotOwnerException
	{
		if(!isOwner(caller))
		{
			throw new NotOwnerException();
		}

		return this.principals.elements();
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException
	{
		int count  = in.readInt();
		for(int i =0; i < count; i++)
		{
			String name = in.readUTF();
			try
			{
				// Each stored name is looked up as a user. A missing user becomes an IOException
				// and stops the read.
				Principal principal = aclManager.getPrincipalManager().getUser(name);

				if(aclManager.getPrincipalTable().getPrincipalID(name) <= 0)
				{
					aclManager.getPrincipalTable().addPrincipal(name);
				}
				principals.add(principal);
			}
			catch(PelvibexException fe)
			{
				throw new IOException("Principal " + name + " does not exists ");
			}
		}
	}

	public void writeExternal(ObjectOutput o) throws IOException
	{
		// The format is the owner count as an int, then each name as UTF, which is the order
		// readExternal expects.
		o.writeInt(principals.size());
		Enumeration e = principals.elements();
		while(e.hasMoreElements())
		{
			o.writeUTF(((Principal)e.nextElement()).getName());
		}
	}


	public void resolve(IDependencyResolver resolver)
		throws PelvibexException
	{
		// Only a realm resolver can supply the ACL manager, so any other resolver is rejected.
		if (!(resolver instanceof IRealmDependencyResolver))
			throw new PelvibexException("Invalid resolver");

		dependencyResolver = (IRealmDependencyResolver) resolver;
		aclManager = (AclManagerImpl)dependencyResolver.getAclManager();
	}

}
