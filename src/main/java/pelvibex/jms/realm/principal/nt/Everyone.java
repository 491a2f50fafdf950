/*
 * Models a built-in group that every principal belongs to. Membership tests always succeed, and
 * the member list is assembled on demand from the owning PrincipalManagerImpl, which supplies all
 * group and user names and resolves each name to a principal.
 */
package pelvibex.jms.realm.principal.nt;

import pelvibex.jms.common.PelvibexException;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

/** All users and groups defined in the NT System * */
class Everyone extends PrincipalImpl implements Group
{
    /**
     * The owner is queried on each members() call and also supplies the logger used when that
     * query fails.
     */
    PrincipalManagerImpl principalManager;
    public Everyone(PrincipalManagerImpl pm)
    {
        setName("everyone");
        principalManager = pm;
    }

    public boolean isMember(Principal user)
    {
        // Everyone is a member of every Group ...
        return true;
    }

    /**
     * Reports success without storing anything, because membership is already implied for every
     * principal.
     */
    public boolean addMember(Principal user)
    {
        return true;
    }

    public boolean removeMember(Principal user)
    {
        throw new Error("Cannot remove members from this group");
    }

    /**
     * Lists groups first, skipping the one named everyone in any letter case, then all users. A
     * PelvibexException from the manager is logged and turned into an Error, so callers never get
     * a partial list.
     */
    public Enumeration members()
    {
        try
        {
            Vector vec = new Vector();
            Enumeration namE = principalManager.getGroupNames();
            while (namE.hasMoreElements())
            {
                String s = (String) namE.nextElement();
                Group grp = principalManager.getGroup(s);
                if (!s.equalsIgnoreCase("everyone"))
                    vec.addElement(grp);
            }
            namE = principalManager.getUserNames();
            while (namE.hasMoreElements())
            {
                String s = (String) namE.nextElement();
                Principal usr = principalManager.getUser(s);
                vec.addElement(usr);
            }
            return vec.elements();
        }
        catch (PelvibexException e)
        {
            principalManager.loggerRealm.error(e.getMessage());
            principalManager.loggerRealm.debug(e);
        }
        throw new Error("Some Error Occured while Getting Members. Use getUserNames and getGroupNames calls to get the list.");
    }

    /**
     * Matches only GroupImpl or Everyone instances and compares names with case-sensitive equals,
     * whereas GroupImpl and PrincipalImpl ignore case.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof GroupImpl) && !(o instanceof Everyone))
            return false;

        Principal other = (Principal) o;
        return objName.equals(other.getName());
    }

    public String toString()
    {
        StringBuffer str = new StringBuffer();

        // members() queries the manager again, so every toString call walks all groups and users;
        // an element that is not a PrincipalImpl, or whose toString throws, is skipped.
        Enumeration e = members();

        str.append(super.toString());
        if (e.hasMoreElements())
        {
            str.append("\n\tMembers : [ ");
            while (e.hasMoreElements())
            {
                try
                {
                    str.append("\n\t ");
                    str.append(((PrincipalImpl)e.nextElement()).toString());
                    str.append(", ");
                }
                catch (Exception ee)
                {
                }
            }
            str.append("] ");
        }
        str.append("] ");
        return str.toString( );
    }
}
