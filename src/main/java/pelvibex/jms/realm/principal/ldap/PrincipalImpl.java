package pelvibex.jms.realm.principal.ldap;

import java.io.Serializable;
import java.security.Principal;

/*
 * Could be a User or a Group
 *
 */
public class PrincipalImpl implements Principal, Serializable
{
	protected String objName;

	/**
	 * Leaves objName null, so getName, equals and hashCode need setName first.
	 */
	protected PrincipalImpl() {}

	protected PrincipalImpl(String pName)
	{
		super();
		// Names are always stored upper-cased and trimmed; a null name throws
		// NullPointerException.
		objName = pName.toUpperCase().trim();
	}

	
	/*
	 * Returns the name for this principal.
	 *
	 * @return the name for this principal.
	 */
	public String getName() { return objName; }

	public void setName(String name)
	{
		this.objName = name.toUpperCase().trim();
	}

	public boolean equals(Object o)
	{
		if (o instanceof Principal)
		{
			Principal p = (Principal)o;
			return objName.equalsIgnoreCase(p.getName());
		}
		else return false;
	}

	public String toString() { return objName; }

	/**
	 * Matches equals among PrincipalImpl objects, since objName is always upper-cased.
	 */
	public int hashCode() { return objName.hashCode(); }
}
