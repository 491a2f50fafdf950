package pelvibex.jms.realm.acl;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.realm.principal.PrincipalManager;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Enumeration;

public interface AclManager
{
	/**
	get the Default owner of the acl
	**/
	public Principal getDefaultAclOwner() throws PelvibexException;
	
	/**
	creates a new acl with the given name and owner.
	* * 
	@param	aclName		name of the ACL to create
	@param	owner		owner of the new ACL
	@exception PelvibexException if something goes wrong during the attempt to create an ACL.
	**/
	public Acl addAcl(String aclName, Principal owner ) throws PelvibexException;
	
	/**
	creates an empty acl entry
	**/
	public AclEntry createAclEntry() throws PelvibexException;
	
	/**
	Get an ACL that has been set in the realm, 
	@param aclName name of the ACL to get
	@throws PelvibexException if some thing goes wrong
	**/
	public Acl getAcl(String aclName) throws PelvibexException;
	
	/**
	Associate ACL with a destination.
	* * 
	@param	destinationName		name of the destination
	@param	acl				acl to associate with the destination.
	* * 
	@exception PelvibexException  if something goes wrong during the attempt to set the ACL
	*/
	public boolean setACL( String destinationName, Acl acl ) throws PelvibexException;
	
	
	/**
	removes an acl associated with a destination
	* * 
	@exception PelvibexException in case something goes wrong
	*/
	public boolean removeACL( String destinationName ) throws PelvibexException;
	
	/**
	get permission object from the permuted int
	**/
	public Permission getPermission(int permission) throws PelvibexException;
	
	/**
	get all ACL name registered with the manager
	**/
	public Enumeration getAclNames() throws PelvibexException;
	

	/**
	called whenever a principal (Group/User) is removed
	to purge it from ACLs as well
	**/
	public void deletePrincipal(String principalName) throws PelvibexException;

	
	/**
	removes a user or group from all ACLs
	**/
	public void removePrincipalFromAllACLs(String principalName) throws PelvibexException;
	

	/**
	set the principal manager.
	* * 
	@param pmgr	reference to the principal manager.
	**/
	public void setPrincipalManager(PrincipalManager pmgr);	
}
