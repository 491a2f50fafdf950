package pelvibex.jms.realm.principal.ldap2;

import java.io.Serializable;
import java.security.Principal;

/**
 * Base principal. Names are stored uppercased and trimmed, so lookups and hashes agree whatever
 * case the caller used.
 */
public class PrincipalImpl implements Principal, Serializable {
    protected String objName;

    /*------------------------------- Constructors ----------------------------------*/

    protected PrincipalImpl()
    {
        // does nothing
    }

    /**
     * @param name  Name of the Principal to be created
     */
    protected PrincipalImpl(String name)
    {
        // A null name throws NullPointerException. For example, " ops " is stored as "OPS".
        objName =   name.toUpperCase().trim();
    }

    /*----------------------- implementation of java.security.Principal -------------------*/

    /**
     * Returns the name held by this Principal
     * @return String Name of the Principal
     */
    public String getName()
    {
        return objName;
    }

    /**
     * Sets the name held by this Principal
     * @param name Name of the Principal
     */
    public void setName(String name)
    {
        objName =   name.toUpperCase().trim();
    }

    /**
     * Compares this Principal with the specified Object for equality
     * @param obj Object to be compared
     * @return boolean true if obj is a Principal and the names are equal ignoring case
     */
    public boolean equals(Object obj)
    {
        if ( obj instanceof Principal)
        {
            Principal anotherPrincipal  =   (Principal)obj;
            // Matches any Principal by name ignoring case. GroupImpl and Everyone override this
            // with a type check.
            return objName.equalsIgnoreCase(anotherPrincipal.getName());
        }
        return false;
    }

    /**
     * Returns a textual representation of this Principal
     * @return String textual representaion of Principal
     */
    public String toString()
    {
        return objName;
    }

    /**
     * Returns a hashcode for this Object
     * @return int hashcode of the Object
     */
    public int hashCode()
    {
        // Hashes the stored uppercased name, in line with the case-insensitive equality.
        return objName.hashCode();
    }
}
