package pelvibex.jms.realm.acl.ldap;

import java.io.Serializable;

/**
 * Holds the positive and negative permission bits of one principal. <p>
 */

public class AclEntrySet implements Serializable
{
    /**
     * Default constructor.
     */
    AclEntrySet()
    {
    }

	 /**
	 	* Return the name of the principal from this AclEntrySet.
		*
		* @return a string representing the name of the principal from this
		* entry set.
	  */
	public String getPrincipalName()
	{
		return principalName;
	}

	/**
	 	* Return the bits representing the negative permissions assigned to the principal.
		*
		* @return an integer containing the bits that represent the
		* negative permissions
	  */
	public int getNegativePermissions()
	{
		return negativePermissions;
	}

	/**
	  *	Return the bits representing the positive permissions assigned to the principal.
	  *
	  * @return an integer containing the bits that represent the positive
	  * permissions
	  */
	public int getPositivePermissions()
	{
		return positivePermissions;
	}

	 /**
	  * Sets the name of the principal associated with this AclEntry set
	  * 
	  * @param principalName name of the principal to be associated with the
	  * entry set 
	  */
	public void setPrincipalName(String principalName)
	{
		this.principalName = principalName;
	}

	/**
	 * Sets the negative permissions for this set
	 * 
	 * @param negativePermissions the negative permissions
	 */
	public void setNegativePermissions(int negativePermissions)
	{
		this.negativePermissions = negativePermissions;
	}

	/**
	  * Sets the positive permissions for this set
	  * 
	  * @param positivePermissions the positive permissions
	  */
	public void setPositivePermissions(int positivePermissions)
	{
		this.positivePermissions = positivePermissions;
	}

    public String toString()
    {
        StringBuffer strBuf = new StringBuffer();

        strBuf.append(" ACE-SET : ");

        strBuf.append("[ PositivePermission : ");
		  strBuf.append(positivePermissions);

		  strBuf.append("  NegativePermission : ");
		  strBuf.append(negativePermissions);
		  strBuf.append(" ]");

        return strBuf.toString();
    }

    /**
     * The principal for this entry.
     */
    private String principalName;

    /**
     * The set of negative permissions for this entry.
     */
	 private int negativePermissions;

    /**
     * The set of positive permissions for this entry.
     */
	 private int positivePermissions;
}
