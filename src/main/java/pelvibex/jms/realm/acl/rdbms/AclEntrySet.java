package pelvibex.jms.realm.acl.rdbms;

import java.io.Serializable;

/**
 * Holds one principal's positive and negative bit masks within one ACL. A mask of 0 means there is
 * no entry of that sign.
 */
public class AclEntrySet implements Serializable
{
	/**
	 * This variable holds the value of the negative permission for this principal assigned in this ACL set.
	 */

	private int negativePermissions ;

	/**
	 * This variable holds the value of the positive permission for this principal assigned in this ACL
	 */


	private int positivePermissions;

	/**
	 *   This variable holds the value of the principal
	 */

	private String principalName ;

	/**
	 * A new set starts with both masks at 0 and no principal name.
	 */
	AclEntrySet()
	{
		negativePermissions = 0;
		positivePermissions = 0;
		principalName = null;
	}

	public String getPrincipalName()
	{
		return principalName;
	}

	public int getNegativePermissions()
	{
		 return negativePermissions;
	}

	public int getPositivePermissions()
	{
		return positivePermissions;
	}

	public void setPrincipalName(String pr)
	{
		 principalName = pr;
	}

	public void setNegativePermissions(int np)
	{
		 negativePermissions = np;
	}

	public void setPositivePermissions(int pp)
	{
		 positivePermissions = pp;
	}

	public String toString()
	{
		 StringBuffer sb = new StringBuffer();

		 sb.append(" ACE-SET : ");
		 sb.append("[ PositivePermission : ");
		 sb.append(positivePermissions);
		 sb.append("  NegativePermission : ");
		 sb.append(negativePermissions);
		 sb.append(" ]");
		 return sb.toString();
	}
}
