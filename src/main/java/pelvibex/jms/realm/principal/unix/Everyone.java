package pelvibex.jms.realm.principal.unix;

import pelvibex.jms.common.PelvibexException;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The built-in group that every principal belongs to. Membership is implicit, so no member list is
 * kept; members() rebuilds the list from the manager on each call.
 */
class Everyone extends PrincipalImpl implements Group
{
    /**
     * Not serialized with the group.
     */
    private transient PrincipalManagerImpl manager;

    public Everyone(PrincipalManagerImpl manager)
    {
        setName("everyone");
        this.manager = manager;
    }

    /**
     * Every principal already belongs to this group, so this always succeeds.
     *
     * @param member the principal to add to this group/role.
     * @return always true.
     */
    public boolean addMember(Principal member)
    {
        return true;
    }

    /**
     * This method is not supported.
     *
     * @param member the principal to remove from this group/role.
     * @return never returns; always throws an Error.
     */
    public boolean removeMember(Principal member)
    {
        // Throws an Error rather than returning false, because membership in this group cannot be
        // revoked.
        throw new Error("Cannot remove members from this group");
    }

    /**
     * Every principal is a member of this group.
     *
     * @param member the principal whose membership is to be checked.
     */
    public boolean isMember(Principal member)
    {
        return true;
    }

    /**
     * Return this enumeration of all the members in this group. The returned
     * value will be an enumeration of all the groups (except everyone) and
     * all the users existing in the system.
     *
     * @return Enumeration an enumeration of all the members in this group/role.
     * The members of this enumeration are of Type java.security.Principal.
     */
    public Enumeration members()
    {
        try
        {
            Vector tmp = new Vector();

            Enumeration enm = manager.getGroupNames();
            String name;

            Group rgroup;

            while (enm.hasMoreElements())
            {
                name = (String) enm.nextElement();
                rgroup = manager.getGroup(name);
                // Leaves out the everyone group itself so that it is not listed as its own member.
                // getGroup is still called for it before this check.
                if (!name.equalsIgnoreCase("everyone"))
                    tmp.addElement(rgroup);
            }

            // Users are appended after all groups, so the enumeration lists the groups first.
            enm = manager.getUserNames();


            while (enm.hasMoreElements())
            {
                name = (String) enm.nextElement();
                tmp.addElement(manager.getUser(name));
            }

            return tmp.elements();
        }
        catch (PelvibexException ue)
        {
            manager.loggerRealm.error(ue.getMessage());
            manager.loggerRealm.debug(ue);
            // Group.members() cannot throw checked exceptions, so a lookup failure is logged and
            // rethrown as an Error.
            throw new Error("Some Error Occured while Getting Members. Use getUserNames and getGroupNames calls to get the list.");
        }
    }

    public boolean equals(Object parm)
    {
        // Equal to another Everyone or to a GroupImpl with the same name. The comparison is
        // case-sensitive and relies on names being stored in lower case.
        if (parm instanceof GroupImpl || parm instanceof Everyone)
        {
            Principal group = (Principal) parm;
            return objName.equals(group.getName());
        }
        else
            return false;
    }


    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // members() runs before anything is appended, so toString throws the same Error when the
        // manager lookup fails.
        Enumeration members = members();
        sb.append(super.toString());
        if (members.hasMoreElements())
        {
            sb.append("\n\tMembers : [ ");
            while (members.hasMoreElements())
            {
                try
                {
                    sb.append("\n\t ");
                    sb.append(((PrincipalImpl) members.nextElement()).toString());
                    sb.append(", ");
                }
                catch (Exception e)
                {
                }
            }
            sb.append("] ");
        }
        sb.append("] ");
        return sb.toString();
    }
}
