/*
 * A serializable principal identified only by its name. The constructor and setName store the name
 * trimmed and upper-cased. Equality ignores case against any Principal, and hashCode uses the
 * stored upper-case name, so equal names hash alike.
 */
package pelvibex.jms.realm.principal.xml;

import java.io.Serializable;
import java.security.Principal;

public class PrincipalImpl implements Principal, Serializable {
	protected String objName;
	/**
	 * Leaves objName null; a subclass must call setName before equals, hashCode or toString is
	 * used.
	 */
	protected PrincipalImpl(){
	}
	protected PrincipalImpl(String name) {
		objName = name.toUpperCase().trim();
	}

	public String getName() {
		return objName;
	}

	public void setName( String name ) {
		objName = name.toUpperCase().trim();
	}

	public boolean equals(Object o) {
		if (o instanceof Principal) {
			Principal p = (Principal)o;
			return objName.equalsIgnoreCase(p.getName());
		}
		else return false;
	}

	public String toString() { return objName;}

	public int hashCode() { return objName.hashCode();}

}
