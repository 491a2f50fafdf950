package pelvibex.jms.realm.principal.nt;

import java.security.Principal;

/**
 * This is the basic Pelvibex implementation of a principal in a Realm.
 */
public class PrincipalImpl
        implements
        Principal
{
    protected String objName;

    /**
     * Default Constructor for a Principal
     */
    protected PrincipalImpl()
    {
    }

    /**
     * Constructor for a Principal
     */
    protected PrincipalImpl(String name)
    {
        // Surrounding spaces are removed. A null name throws NullPointerException.
        objName = name.trim();
    }

    /**
     * Returns the name of this Principal.
     */
    public String getName()
    {
        return objName;
    }

    /**
     * Sets the name of this Principal.
     */
    public void setName(String n)
    {
        objName = n.trim();
    }

    /**
     * Matches any Principal whose name is the same ignoring case, whether that Principal is a user
     * or a group.
     */
    public boolean equals(Object o)
    {
        if (o instanceof Principal)
        {
            Principal other = (Principal) o;
            return objName.equalsIgnoreCase(other.getName());
        }
        return false;
    }

    public String toString()
    {
        return objName;
    }

    public int hashCode()
    {
        return objName.hashCode();
    }
}
