/*
 * Implements a named ACL whose entries are stored as a Hashtable from principal name to an
 * AclEntrySet of positive and negative bitmasks, not as AclEntry objects. The owner check from
 * OwnerImpl guards each change: addEntry stores masks, removeEntry clears them, and entries()
 * rebuilds AclEntryImpl objects on demand. Permission checks do not read this table; checkAccess
 * reads the manager's ACL info table under this ACL's name, plus the principal table, then
 * recurses through the user's groups. The transient logger is restored by setLogger or resolve.
 */
package pelvibex.jms.realm.acl.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.dependency.IDependencyResolver;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.acl.AclManager;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AclImpl extends OwnerImpl implements Acl,Serializable
{	
	transient IPelvibexLogger realmLogger;
	private String name;
	/**
	 * Keyed by principal name; removeEntry drops a key once both of its masks are 0.
	 */
	private Hashtable entrySets = null;

	public AclImpl()
	{
		entrySets = new Hashtable();
	}

	AclImpl(Principal owner,AclManager aclMgr) throws PelvibexException
	{
		super(owner,aclMgr);
		entrySets = new Hashtable();
	}

	
	public String getName()
	{
		return name;
	}

	public Enumeration getPermissions(Principal user)
	{
		Vector perms = new Vector();

		// Tests each listed permission constant on its own; only a plain grant (result 1) counts,
		// so a permission both granted and denied is left out.
		if(checkAccess(user,PermissionImpl.DS_PERMISSION) == 1)
			perms.addElement(PermissionImpl.DS_PERMISSION);
		if(checkAccess(user,PermissionImpl.NDS_PERMISSION) == 1)
			perms.addElement(PermissionImpl.NDS_PERMISSION);
		if(checkAccess(user,PermissionImpl.PUB_PERMISSION) == 1)
			perms.addElement(PermissionImpl.PUB_PERMISSION);
		if(checkAccess(user,PermissionImpl.CONNECTION_PERMISSION) == 1)
			perms.addElement(PermissionImpl.CONNECTION_PERMISSION);
		if(checkAccess(user,PermissionImpl.QUEUE_BROWSER_PERMISSION) == 1)
			perms.addElement(PermissionImpl.QUEUE_BROWSER_PERMISSION);
		if(checkAccess(user,PermissionImpl.QUEUE_RECEIVER_PERMISSION) == 1)
			perms.addElement(PermissionImpl.QUEUE_RECEIVER_PERMISSION);
		if(checkAccess(user,PermissionImpl.QUEUE_SENDER_PERMISSION) == 1)
			perms.addElement(PermissionImpl.QUEUE_SENDER_PERMISSION);
		if(checkAccess(user,PermissionImpl.LOOKUP_PERMISSION) == 1)
			perms.addElement(PermissionImpl.LOOKUP_PERMISSION);
		if(checkAccess(user,PermissionImpl.ADMIN_CONNECTION_PERMISSION) == 1)
			perms.addElement(PermissionImpl.ADMIN_CONNECTION_PERMISSION);
		if(checkAccess(user,PermissionImpl.ROUTER_OUT_PERMISSION) == 1)
			perms.addElement(PermissionImpl.ROUTER_OUT_PERMISSION);
		if(checkAccess(user,PermissionImpl.ROUTER_IN_PERMISSION) == 1)
			perms.addElement(PermissionImpl.ROUTER_IN_PERMISSION);
		if(checkAccess(user,PermissionImpl.MQ_ADMIN_SERVICES_PERMISSION) == 1)
			perms.addElement(PermissionImpl.MQ_ADMIN_SERVICES_PERMISSION);
		if(checkAccess(user,PermissionImpl.TRACING_ADMIN_SERVICES_PERMISSION) == 1)
			perms.addElement(PermissionImpl.TRACING_ADMIN_SERVICES_PERMISSION);
		if(checkAccess(user,PermissionImpl.NAMING_ADMIN_SERVICES_PERMISSION) == 1)
			perms.addElement(PermissionImpl.NAMING_ADMIN_SERVICES_PERMISSION);
		if(checkAccess(user,PermissionImpl.REALM_ADMIN_SERVICES_PERMISSION) == 1)
			perms.addElement(PermissionImpl.REALM_ADMIN_SERVICES_PERMISSION);
		if(checkAccess(user,PermissionImpl.UNSUBSCRIBE_PERMISSION) == 1)
			perms.addElement(PermissionImpl.UNSUBSCRIBE_PERMISSION);

		return perms.elements();
	}

	public void setName(Principal caller,String name)
		throws NotOwnerException
	{
		if( (caller == null) || (name  == null))
			throw new NullPointerException();
		if(! super.isOwner(caller))
			throw new NotOwnerException();
		
		// Stored upper-cased, and this is the key checkAccess passes to the ACL info table, so
		// "orders" and "ORDERS" name the same ACL.
		this.name = name.toUpperCase();
	}

	public void setLogger(IPelvibexLoggerFactory factory) throws PelvibexException
	{
		this.realmLogger=factory.getLogger("Pelvibex.FMQ.Services.Realm");
	}

	public boolean addEntry(Principal caller,AclEntry entry)
		throws NotOwnerException
	{
		if( (caller == null) || (entry == null))
			throw new NullPointerException();

		if(super.isOwner(caller) == false)
			throw new NotOwnerException();

		//already present
		if(hasEntry(entry.getPrincipal().getName(),entry.isNegative()))
	  		return false;

		storeEntry(entry);			
		return true;
	}

	public Enumeration entries()
	{
		Vector list = new Vector();

		//get/convert table into vector
		Enumeration names = entrySets.keys();
		AclEntrySet aces;
		String cName;
		AclEntry ace;
		
		while(names.hasMoreElements())
		{
			cName = (String)names.nextElement();
			aces = (AclEntrySet)entrySets.get(cName);

			// realmLogger is transient and stays null after deserialization until resolve or
			// setLogger runs.
			if(realmLogger!=null)
				realmLogger.trace(AclImpl.class,"trace.AclImpl.entries",cName,aces);

			//add the entry if negativePerm is present
			if(aces.getNegativePermissions() > 0 && (ace = createAclEntry(cName,aces,true)) != null)	
				list.addElement(ace);
			
			//add the entry if posPerm is present
			if(aces.getPositivePermissions() > 0 && (ace = createAclEntry(cName,aces,false)) != null)	
				list.addElement(ace);
			
		}

		return list.elements();
	}

	public boolean checkPermission(Principal user,Permission permission)
	{
		if((user == null) || (permission == null))
			throw new NullPointerException();

		// checkAccess returns 0, 1, 2 or 3 (3 when grant and deny bits both match, or when OR-ed
		// group results mix); only 1 means granted.
		return (checkAccess(user,permission) == 1); //only if positive permission found
	}

	public boolean removeEntry(Principal caller,AclEntry entry)
		throws NotOwnerException
	{
		// check for caller also
		if( (caller == null) || (entry == null) )
			throw new NullPointerException();

		if(super.isOwner(caller) == false)
			throw new NotOwnerException();

		// get ACE of entry's principal (not caller's) and remove entry specified
		AclEntrySet aces;

		// Looks up by the entry's principal name and clears the whole mask of the entry's sign,
		// whatever permissions the given entry itself carries.
		aces = (AclEntrySet) entrySets.get(entry.getPrincipal().getName());
		
		
		if(aces == null)
		{
			return false;
		}

		if(entry.isNegative()) 	//reset the specified value
			aces.setNegativePermissions(0);
		else
			aces.setPositivePermissions(0);

		//remove record if nothing is there
		if( (aces.getNegativePermissions() == 0) && (aces.getPositivePermissions() == 0))
			entrySets.remove(entry.getPrincipal().getName());	

		
		return true;
	}  
	
	public String toString()
	{
			StringBuffer sb = new StringBuffer();
			Enumeration entries = entries();
			System.out.println();
			sb.append("\n ----------- \n");
			sb.append(" ACE List : \n");
			while(entries.hasMoreElements())
			{
				sb.append(((AclEntry)entries.nextElement()).toString().trim());
				sb.append("\n");
			}
			sb.append(" ----------- \n");

			return new String(sb);
	}


	/**
	 * Stream layout: OwnerImpl data, the UTF name, the entry count, then for each entry its UTF
	 * principal name followed by the AclEntrySet's positive and negative ints; writeExternal must
	 * keep the same order.
	 */
	public void readExternal(ObjectInput oin)throws IOException,ClassNotFoundException
	{
		super.readExternal(oin);
		name = oin.readUTF();

		AclEntrySet aces;
		String userOrGroup;
		int tableSize = oin.readInt();
		for(int i=0;i<tableSize;i++)
		{
			userOrGroup = oin.readUTF();
			aces = new AclEntrySet();
			aces.readExternal(oin);
			entrySets.put(userOrGroup,aces);
		}
	}
	public void writeExternal(ObjectOutput oos) throws IOException
	{
		super.writeExternal(oos);
		System.out.println("Super Object written");
		oos.writeUTF(name);

		oos.writeInt(entrySets.size());
		Enumeration names = entrySets.keys();
		while(names.hasMoreElements())
		{
			String next = (String)names.nextElement();
			AclEntrySet aces = (AclEntrySet)entrySets.get(next);
			oos.writeUTF(next);
			aces.writeExternal(oos);
		}
	}

	public void resolve( IDependencyResolver resolver ) throws PelvibexException
	{
		// OwnerImpl's resolution runs first, and its dependencyResolver is then read to restore
		// the transient logger.
		super.resolve(resolver);
		realmLogger=dependencyResolver.getRealmLogger();
	}

	/*******************************************************************************/
	/*                  methods for facilitating modifications                     */
	/*******************************************************************************/
	Hashtable getACEHash()
	{
		// Returns null instead of an empty table; otherwise it returns the live table itself, so a
		// caller's changes alter this ACL.
		if(entrySets.isEmpty())
			return null;

		return entrySets;
	}




	/*******************************************************************************/
	/*				Private & helper methods				*/
	/*******************************************************************************/	
	private AclEntry createAclEntry(String principalName,AclEntrySet aces,boolean isNegative)
	{
		Principal user = null;
		try
		{
			// Only getUser is tried; if it throws, the error is logged and, like a null result,
			// makes entries() skip this principal.
			user = aclManager.getPrincipalManager().getUser(principalName);
		}
			catch(PelvibexException fe)
		{
			realmLogger.debug(fe);
		}
		if(user == null)
			return null;

		int perm = isNegative? aces.getNegativePermissions():aces.getPositivePermissions();
		return 	new AclEntryImpl(aclManager,user,perm,isNegative,realmLogger);
	}		
	
	private void storeEntry(AclEntry entry)
	{
		// Replaces, not ORs, the mask for the entry's sign, keeps the other sign's mask, and
		// creates the set on first use.
		AclEntrySet aces = (AclEntrySet) entrySets.get(entry.getPrincipal().getName());
		if(aces == null)
			aces = new AclEntrySet();

		
		if(entry.isNegative())
		{
			aces.setNegativePermissions(((IPelvibexAclEntry)entry)._getPermissions());
		}
		else
		{
			aces.setPositivePermissions(((IPelvibexAclEntry)entry)._getPermissions());
		}

		entrySets.put(entry.getPrincipal().getName(),aces);
	}

	private boolean hasEntry(String principalName,boolean isNegative)
	{	
		AclEntrySet aces = (AclEntrySet) entrySets.get(principalName);

		if(aces == null)
			return false;

		if(isNegative)	//if negative
			return (aces.getNegativePermissions() > 0);
		else
			return (aces.getPositivePermissions() > 0);

	}


	//return 1 if permission is granted; 2 if denied;
	//return 0 if none of these; group results are OR-ed together
	private int checkAccess(Principal user,Permission permission)
	{	
 		try
		{
			// aclInfo is read as consecutive triples: principal ID, positive mask, negative mask.
			int aclInfo[] = aclManager.getAclInfoTable().getAclInfo(name);
			int principal;
			int pos,neg;
			principal = aclManager.getPrincipalTable().getPrincipalID(user.getName());

			for( int index = 0; index < aclInfo.length; index+=3 )
			{
				pos = index+1; 
				neg = index+2; 
				if( aclInfo[index] == principal )
				{
					int access = 0;
					// Every bit of the requested permission must be present in a mask for it to
					// match.
					if( (aclInfo[pos] & ((PermissionImpl)permission).getPermission()) == ((PermissionImpl)permission).getPermission() )
						access++;
					if( (aclInfo[neg] & ((PermissionImpl)permission).getPermission()) == ((PermissionImpl)permission).getPermission() )
						access+=2;
					// access is 1 for a grant only and 2 for a deny only; a match on both gives 3,
					// which does not return and lets later triples decide.
					if(access==1 || access ==2)
						return access;
				}
			}

			// Reached only when no triple gave a plain grant or deny; each group is then checked
			// by a recursive call, so a group's own groups are checked too.
			Enumeration groups = aclManager.getPrincipalManager().getGroupsForPrincipal(user.getName());
			
			int result = 0;

			if(groups != null)
			{
				//put the groups into a vector for processing them later			
				Vector allGroups = new Vector();
				
				while( groups.hasMoreElements() )
				{
					allGroups.addElement(groups.nextElement());
				}

				boolean neglectEveryOne = false;

				//skip the "everyone" group when the principal belongs to other groups too
				if( allGroups.size() > 1 )
					neglectEveryOne = true;

				Enumeration gp = allGroups.elements();
			
				while( gp.hasMoreElements() )
				{
					Group gpElem = (Group)gp.nextElement();

					if( ( neglectEveryOne == false ) 
						|| (!gpElem.getName().equalsIgnoreCase("everyone")) 
					)

					result |= checkAccess(gpElem,permission);
				}
			}
			// Also 0 when the user has no direct match and getGroupsForPrincipal returns null.
			return result;
		}
		catch( PelvibexException e )
		{
			// A PelvibexException from the tables or the lookups is logged and treated as no
			// decision (0).
			realmLogger.debug( e );
		}
		return 0;	
	}
}
