/*
 * Models an NT-backed group whose in-memory member list follows changes made through the owning NT
 * manager. addMember and removeMember call the manager first and touch the local vector only when
 * it reports success, while _addMember fills the vector without an NT call and is how _getGroup
 * loads existing members. isMember checks direct members and then walks nested groups, passing a
 * list of groups already visited. Equality compares names ignoring case and only against other
 * GroupImpl instances.
 */
package pelvibex.jms.realm.principal.nt;

import pelvibex.jms.common.PelvibexException;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

class GroupImpl extends PrincipalImpl implements Group
{
    /** The NT manager who owns this group * */
    PelvibexNTManager ntManager;

    /** This vector holds the members of this group * */
    private Vector groupMembers = new Vector(50, 100);

    GroupImpl(String name, PelvibexNTManager ntm)
    {
        super(name);
        ntManager = ntm;
    }

    public boolean isMember(Principal member)
    {
        // Only when the direct lookup misses does the nested search run, starting from an empty
        // visited list.
        if (groupMembers.contains(member))
            return true;
        else
            return isMemberRecurse(member, new Vector(10));
    }

    public boolean addMember(Principal user)
    {
        // Rejects the group itself, a principal already listed and any GroupImpl, so nested
        // GroupImpls cannot be added through this method.
        if (equals(user))
            return false;
        if (groupMembers.contains(user))
            return false;
        if (user instanceof GroupImpl)
            return false;

        try
        {
            // The NT manager is updated first, so the local list only grows once the NT side has
            // accepted the user.
            if (!this.ntManager.addUserToGroup(getName(), user.getName()))
                return false;
            groupMembers.addElement(user);
            return true;
        }
        catch (PelvibexException fe)
        {
            // A manager error is logged through the owning realm's logger and reported as false,
            // leaving the member list as it was.
            ntManager.m_ownerRealm.loggerRealm.error(fe.getMessage());
            ntManager.m_ownerRealm.loggerRealm.debug(fe);
            return false;
        }
    }

    /**
     * No NT call and no duplicate check are made, so callers must pass only members the NT side
     * already holds.
     */
    void _addMember(Principal user)
    {
        groupMembers.addElement(user);
    }

    public boolean removeMember(Principal user)
    {
        if (equals(user))
            return false;
        // Uses the same three guards as addMember, so a user not listed locally is never sent to
        // the NT manager.
        if (!groupMembers.contains(user))
            return false;
        if (user instanceof GroupImpl)
            return false;

        try
        {
            if (ntManager.removeUserFromGroup(getName(), user.getName()))
            {
                return groupMembers.removeElement(user);
            }
            else
                return false;
        }
        catch (PelvibexException fe)
        {
            ntManager.m_ownerRealm.loggerRealm.error(fe.getMessage());
            ntManager.m_ownerRealm.loggerRealm.debug(fe);
            return false;
        }

    }

    public Enumeration members()
    {
        return groupMembers.elements();
    }

    public boolean equals(Object o)
    {
        if (o instanceof GroupImpl)
        {
            Principal other = (Principal) o;
            // The inherited name is compared ignoring case, so groups "Ops" and "ops" are equal,
            // but a plain principal named "ops" is not.
            return objName.equalsIgnoreCase(other.getName());
        }
        else
            return false;
    }

    public String toString()
    {
        StringBuffer str = new StringBuffer();

        Enumeration e = members();

        str.append(super.toString());
        str.append(" ");
        if (e.hasMoreElements())
        {
            str.append("\n\tMembers : [ ");
            while (e.hasMoreElements())
            {
                try
                {
                    str.append("\n\t ");
                    // Each member is cast to PrincipalImpl. A member that fails here is skipped
                    // silently, leaving only its separator text in the output.
                    str.append(((PrincipalImpl)e.nextElement()).toString());
                    str.append(", ");
                }
                catch (Exception ee)
                {
                }
            }
            str.append("] ");
        }
        return str.toString( );
    }

    /**
     * Searches depth first and returns true at the first member equal to the principal or the
     * first nested group reporting membership. Groups that are not GroupImpl are asked through
     * their own isMember, which does not receive the visited list.
     */
    private boolean isMemberRecurse(Principal principal, Vector pushedGroups)
    {
        Enumeration e = members();
        boolean flag = false;
        while (e.hasMoreElements())
        {
            Principal current = (Principal) e.nextElement();
            if (current.equals(principal))
                return true;

            if (current instanceof GroupImpl)
            {
                GroupImpl group = (GroupImpl) current;
                pushedGroups.addElement(this);
                if (pushedGroups.contains(group))
                    continue;
                else
                    flag = group.isMemberRecurse(principal, pushedGroups);
            }
            else
                if (current instanceof Group)
                {
                    Group grp = (Group) current;
                    if (pushedGroups.contains(grp))
                        continue;
                    else
                        flag = grp.isMember(principal);
                }

            if (flag)
                return flag;
        }

        return flag;
    }
}
