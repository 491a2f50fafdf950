package pelvibex.jms.realm.principal.unix;

import java.io.Serializable;
import java.security.Principal;

/**
 * A principal identified by a case-insensitive name. The name is stored
 * in lower case.
 */
public class PrincipalImpl implements Principal, Serializable
{
    /**
     * principal Name
     */
    protected String objName;

    /**
     * Creates a principal without a name; the name is set later.
     */
    protected PrincipalImpl()
    {

    }

    /**
     * User with specified Name
     *
     * @param name name of the user
     */
    protected PrincipalImpl(String name)
    {
        //case insensitive operation.
        objName = name.toLowerCase().trim();
    }

    /**
     * return Name
     *
     * @return String Name of the principal.
     */
    public String getName()
    {
        // Null until setName is called when the object was built with the no-argument constructor.
        return objName;
    }

    /**
     * sets the Name of this principal
     *
     * @param name name of this principal
     */
    public void setName(String name)
    {
        //case insensitive operation.
        objName = name.toLowerCase().trim();
    }

    public boolean equals(Object parm)
    {
        if (parm instanceof Principal)
        {
            Principal user = (Principal) parm;
            // Equal to any Principal with the same name, ignoring case. So a user and a group with
            // the same name are equal here.
            return objName.equalsIgnoreCase(user.getName());
        }
        else
            return false;
    }

    /**
     * This method is to return the object details in a string.
     */
    public String toString()
    {
        return objName;
    }

    /**
     * Hash of the lower case name.
     */
    public int hashCode()
    {
        // Consistent with the case-insensitive equals only because objName is always stored in
        // lower case.
        return objName.hashCode();
    }
}
