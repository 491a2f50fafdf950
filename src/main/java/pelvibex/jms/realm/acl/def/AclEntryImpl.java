/*
 * Holds one access control entry: a principal, a negative flag and a bitmask of permissions kept
 * in a PermissionImpl. The manager-taking constructors store the AclManagerImpl, which
 * setPrincipal uses to resolve the principal and to register its name in the manager's principal
 * table. AclImpl builds these entries from stored masks and reads the mask back through
 * _getPermissions. The logger and manager references are transient, so a deserialized entry has
 * neither.
 */
package pelvibex.jms.realm.acl.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.realm.acl.AclManager;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

public class AclEntryImpl implements IPelvibexAclEntry,Serializable
{
	transient IPelvibexLogger realmLogger;
	private Principal principal;
	private boolean negative;
	/**
	 * Bitmask of the granted permissions, or of the denied ones when negative is set; starts
	 * empty.
	 */
	private PermissionImpl permissionSet = new PermissionImpl(0);
	private transient AclManagerImpl aclManager; 					//Reference to Acl manager

	public AclEntryImpl()
	{
		negative = false;
		principal = null;		
	}

	AclEntryImpl(AclManager aclmgr,IPelvibexLogger realmLogger)
	{
		this();
		this.realmLogger=realmLogger;
		aclManager = (AclManagerImpl)aclmgr;
	}

	/*************************************************************/
	/*			Constructor					*/
	/*************************************************************/
	AclEntryImpl(AclManager aclMgr,Principal principal,int permission,boolean isNegPermission,IPelvibexLogger realmLogger)
	{
		this(aclMgr,realmLogger);
		setPrincipal(principal);
		permissionSet = new PermissionImpl(0);
		negative = isNegPermission;
		// Copies only the low 16 bits of permission, one bit at a time: for 5 (binary 101) bits 1
		// and 4 are added, and for 0x10001 only bit 1 is kept.
		int cPerm =1;
		for(int i=0;i<16;i++)
		{
			if((permission&cPerm) == cPerm)
				permissionSet.addPermission(cPerm);	
			cPerm<<=1;
		}
	}
 
	/*************************************************************/
	/*			implementation of AclEntry		     */                                        
	/****************/                                        
	public Principal getPrincipal()
	{
		return principal;
	}

	public boolean isNegative()
	{
		return negative;
	}
	/********************/


	public boolean setPrincipal(Principal principal)
	{
		if(principal == null)
			throw new NullPointerException();
		// A principal can be set only once; later calls return false and leave it unchanged.
		if(this.principal != null)
			return false;


		// Relies on aclManager, which only the manager-taking constructors set. The name is looked
		// up as a group first and, if that throws, as a user; a PelvibexException from the
		// principal table makes the method log and return false without setting the principal.
		try
		{
			Principal p = null;
			try
			{
				p = aclManager.getPrincipalManager().getGroup(principal.getName());
			}
				catch(Exception exp)
			{
				p = aclManager.getPrincipalManager().getUser(principal.getName());
			}
			
			int principalID = aclManager.getPrincipalTable().getPrincipalID(p.getName());

			// An ID of zero or less means the name is not yet in the principal table, so it is
			// added; AclImpl.checkAccess matches entries by this ID.
			if(principalID <= 0)
				aclManager.getPrincipalTable().addPrincipal(p.getName());  //register principal in the principal table
			
			this.principal = principal;
			return true;
		}
		catch(PelvibexException e)
		{
			realmLogger.error("Exception Occured!! Message is --> "+e.getMessage());
			realmLogger.debug(e);
			return false;
		}
	}

		

	public void setNegativePermissions()
	{
		negative = true;
	}

	public boolean addPermission(Permission permission)
	{
		int cPerm = ((PermissionImpl)permission).getPermission();

		//permission already present
		if( permissionSet.hasPermission(cPerm))
			return false;

		return permissionSet.addPermission(cPerm);
	}

	public boolean removePermission(Permission permission)
	{
		int cPerm = ((PermissionImpl)permission).getPermission();

		permissionSet.removePermission(cPerm);

		return true;
	}

	public Enumeration permissions()
	{
		Vector permList = new Vector();
		int count = 0;
		int cPerm = 1;
		int permitted = permissionSet.getPermission();

		// Walks the 16 low bits from 1 upward and turns each set bit into its shared Permission
		// object; an empty mask gives an empty enumeration.
		while((count < 16)&&(permitted > 0))
		{
			//if permission is present
			if((permitted&cPerm) == cPerm)
			{
				permList.addElement(PermissionImpl.getPermission(cPerm));
				permitted|=cPerm;
			}
			cPerm = cPerm << 1;
			count++;
		}
			
		return permList.elements();
	}

	public Object clone()
	{
		// The copy gets its own cloned permission set, so changing one entry's permissions leaves
		// the other's alone; the principal object is shared.
		AclEntryImpl newAce = new AclEntryImpl(aclManager,realmLogger);
		newAce.principal = this.principal;
		newAce.permissionSet = (PermissionImpl)this.permissionSet.clone();
		newAce.negative = this.negative;
		return newAce;
	}

	public int _getPermissions()
	{
		return permissionSet.getPermission();
	}
	
	public boolean checkPermission(Permission permission)
	{
		return permissionSet.hasPermission(((PermissionImpl)permission).getPermission());
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(" Principal : ");
		sb.append(getPrincipal());
		sb.append("     Permission : ");
			
			if(isNegative())
				sb.append("-");

			sb.append("[");
			sb.append(permissionSet);
			sb.append("]");
			return new String(sb);
	}
}
