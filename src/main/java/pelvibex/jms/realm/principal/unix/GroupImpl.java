package pelvibex.jms.realm.principal.unix;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A named group whose members are loaded by the manager through _addMember. The public addMember
 * refuses every change.
 */
class GroupImpl extends PrincipalImpl implements Group
{
    /**
     * collection of all the members in this group is kept in this vector.
     */
    private Vector members;

    /**
     * unix manager instance.
     */
    private transient PelvibexUnixManager manager;

    /**
     * creates a group with specified name and manager instance.
     *
     * @param name    The name of this group.
     * @param manager The original manager instance from which this group was produced.
     */

    GroupImpl(String name, PelvibexUnixManager manager)
    {
        super(name);
        // Starts with room for 50 members and grows by 100 at a time.
        members = new Vector(50, 100);
        this.manager = manager;
    }

    /**
     * Members cannot be added through this method; always returns false.
     */
    public boolean addMember(Principal parm)
    {
        return false;
    }

    /**
     * Removes the member. Returns false if parm is this group, is not a
     * member, or is itself a group.
     */
    public boolean removeMember(Principal parm)
    {
        // Checks run in this order: the group itself, then non-members, then other groups. Each
        // check returns false without touching the list.
        if (equals(parm))
            return false;

        if (members.contains(parm) == false)
            return false;

        // _addMember never stores a GroupImpl, so this check only matters for a caller that passes
        // a group.
        if (parm instanceof GroupImpl)
            return false;
        try
        {
            return (members.removeElement(parm));
        }
        catch (Exception ex)
        {
            manager.loggerRealm.error(ex.getMessage());
            manager.loggerRealm.debug(ex);
        }
        return false;
    }

    /**
     * Checks the direct members, then the nested groups recursively.
     *
     * @param member the principal whose membership is to be checked.
     */
    public boolean isMember(Principal member)
    {
        // Direct members are answered here without starting the recursive walk.
        if (members.contains(member))
            return true;
        // Collects the groups already visited, so a cycle of nested groups does not recurse
        // forever.
        Vector groups = new Vector(10);
        return isMemberRecursive(member, groups);
    }

    /**
     * return this enumeration of all the members in this group
     *
     * @return Enumeration an enumeration of all the members in this group.
     */
    public Enumeration members()
    {
        return members.elements();
    }

    public boolean equals(Object parm)
    {
        if (parm instanceof GroupImpl)
        {
            Principal group = (Principal) parm;
            // Only another GroupImpl can be equal, compared ignoring case; an Everyone never is.
            return objName.equalsIgnoreCase(group.getName());
        }
        else
            return false;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        Enumeration members = members();
        sb.append(super.toString());
        sb.append(" ");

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
        return sb.toString();
    }


    /**
     * Package-private add used while loading members from the system. It returns false for the
     * group itself, for a duplicate, and for any GroupImpl.
     */
    boolean _addMember(Principal parm)
    {
        if (equals(parm))
            return false;

        if (members.contains(parm) == true)
            return false;

        if (parm instanceof GroupImpl)
            return false;
        try
        {
            members.addElement(parm);
        }
        catch (Exception ex)
        {
            manager.loggerRealm.error(ex.getMessage());
            manager.loggerRealm.debug(ex);
            return false;
        }
        return true;
    }


    private boolean isMemberRecursive(Principal user, Vector groups)
    {
        Enumeration members = members();
        while (members.hasMoreElements())
        {
            boolean break_pt;
            break_pt = false;
            Principal principal = (Principal) members.nextElement();
            if (principal.equals(user))
                return true;
            else if (principal instanceof GroupImpl)
            {
                GroupImpl group = (GroupImpl) principal;
                // Records the current group before descending, so a nested group that leads back
                // here is not searched again.
                groups.addElement(this);
                if (!groups.contains(group))
                {
                    break_pt = group.isMemberRecursive(user, groups);
                }
            }
            else if (principal instanceof Group)
            {
                // Other Group implementations are asked directly, unless they were already
                // visited.
                Group group = (Group) principal;
                if (!groups.contains(group))
                    break_pt = group.isMember(user);
            }

            if (break_pt == true)
                return true;
        }
        return false;
    }
}
