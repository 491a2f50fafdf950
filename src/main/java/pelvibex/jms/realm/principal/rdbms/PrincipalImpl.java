/*
 * Named principal whose name is stored trimmed and upper-cased. Equality is a case-insensitive
 * name match against any `Principal`. The hash uses the normalized name, so names differing only
 * in case hash the same.
 */
package pelvibex.jms.realm.principal.rdbms;

import java.io.Serializable;
import java.security.Principal;

public class PrincipalImpl implements Principal, Serializable
{

    /**
     * Leaves `objName` null; callers such as `Everyone` must call `setName` before `getName`,
     * `equals` or `hashCode` are used.
     */
    protected PrincipalImpl()
    {
    }

    protected PrincipalImpl(String name)
    {
        objName = name.toUpperCase().trim();
    }

    public String getName()
    {
        return objName;
    }

    public void setName(String newName)
    {
        objName = newName.toUpperCase().trim();
    }

    public boolean equals(Object another)
    {
        if (another instanceof Principal) {
            Principal principal = (Principal) another;
            return objName.equalsIgnoreCase(principal.getName());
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

    protected String objName;
}
