/*
 * Database-backed group whose member list is cached in memory. Adding and removing write through
 * the realm store first and update the cache only once the store reports success. Membership
 * checks look at the cache, then recurse into nested groups while tracking visited groups so
 * cycles end. Equality is a case-insensitive name match limited to other `GroupImpl` instances.
 */
package pelvibex.jms.realm.principal.rdbms;

import pelvibex.jms.common.PelvibexException;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

class GroupImpl extends pelvibex.jms.realm.principal.rdbms.PrincipalImpl implements Group
{
    /**
     * In-memory copy of members (initial capacity 50, grows by 100); it holds only what
     * `addMember` has accepted, not a full reload from the store.
     */
    private Vector memberList = new Vector(50, 100);

    GroupImpl(String groupName, RDBMSRealmManager manager)
    {
        super(groupName);
        rdbmsManager = manager;
    }

    /**
     * A direct hit is answered from the cache; otherwise the nested search starts with an empty
     * visited list.
     */
    public boolean isMember(Principal member)
    {
        if (memberList.contains(member)) {
            return true;
        }
        else {
            return isMemberOf(member, new Vector(10));
        }
    }

    /**
     * Checks run cheapest first: self, already cached, then a cycle test. Only after these does
     * the store get touched. Errors from the store are logged and reported as false.
     */
    public boolean addMember(Principal user)
    {
        // Reject the caller trying to add itself
        if (this.equals(user)) {
            return false;
        }
        if (memberList.contains(user)) {
            return false;
        }
        //Prevent Circular References
        if (user instanceof GroupImpl) {
            // If the candidate group already contains this group, directly or nested, adding it
            // would make a membership cycle.
            if ((((GroupImpl) user).isMember(this)))
                return false;
        }
        boolean flag = false;
        try {
            // A row that already exists in the store is just cached, so reloading a group does not
            // insert duplicates.
            flag = rdbmsManager.getUserInGrp(this.getName(), user.getName());
            if (flag) {
                memberList.addElement(user);
                return true;
            }
            flag = rdbmsManager.addUserToGroup(this.getName(), user.getName());
            if (flag) {
                memberList.addElement(user);
                return true;
            }
        }
        catch (PelvibexException e) {
            rdbmsManager.loggerRealm.error(e.getMessage());
            rdbmsManager.loggerRealm.debug(e);
        }
        return false;
    }

    /**
     * Only cached members can be removed. The store is updated before the cache, so a store
     * failure leaves the cache unchanged and returns false.
     */
    public boolean removeMember(Principal user)
    {
        // Can't remove this object from the group
        if (this.equals(user))
            return false;
        if (!memberList.contains(user))
            return false;
        boolean b = false;
        try {
            b = rdbmsManager.removeUserFromGroup(this.getName(), user.getName());
            if (b)
                b = memberList.removeElement(user);
        }
        catch (PelvibexException e) {
            rdbmsManager.loggerRealm.error(e.getMessage());
            rdbmsManager.loggerRealm.debug(e);
        }
        return b;
    }

    public Enumeration members()
    {
        return memberList.elements();
    }

    /**
     * Restricted to `GroupImpl`, so a plain `PrincipalImpl` with the same name is not equal to the
     * group, although the reverse comparison (plain principal's `equals`) would be true.
     */
    public boolean equals(Object another)
    {
        if (another instanceof GroupImpl) {
            Principal principal = (Principal) another;
            return objName.equalsIgnoreCase(principal.getName());
        }
        else
            return false;
    }

    public String toString()
    {
        StringBuffer b = new StringBuffer();
        Enumeration members = this.members();
        b.append(super.toString());
        b.append(" ");
        if (members.hasMoreElements()) {
            b.append("\n\tMembers : [ ");
            while (members.hasMoreElements()) {
                try {
                    b.append("\n\t ");
                    pelvibex.jms.realm.principal.rdbms.PrincipalImpl p =
                            (pelvibex.jms.realm.principal.rdbms.PrincipalImpl) members.nextElement();
                    b.append(p.toString());
                    b.append(", ");
                }
                catch (Exception e) {
                }
            }
            b.append("] ");
        }
        return b.toString();
    }

    /**
     * Depth-first search through nested groups. `chkdGrps` records groups already searched to stop
     * cycles. Example: A holds B and B holds A; A adds itself, recurses into B, B adds itself,
     * meets A already listed and skips it. Groups of other types are asked through their own
     * `isMember`, which has no visited tracking.
     */
    private boolean isMemberOf(Principal princ, Vector chkdGrps)
    {
        Enumeration enum1 = this.members();
        while (enum1.hasMoreElements()) {
            boolean flag = false;
            Principal temp = (Principal) enum1.nextElement();
            if (temp.equals(princ))
                return true;
            if (temp instanceof GroupImpl) {
                GroupImpl t = (GroupImpl) temp;
                chkdGrps.addElement(this);
                if (!chkdGrps.contains(t))
                    flag = t.isMemberOf(princ, chkdGrps);
            }
            else if (temp instanceof Group) {
                Group t = (Group) temp;
                if (!chkdGrps.contains(t))
                    flag = t.isMember(princ);
            }

            if (flag)
                return flag;
        }
        return false;
    }

    /**
     * Transient, so it is null after deserialization and store-backed add or remove calls cannot
     * work.
     */
    transient RDBMSRealmManager rdbmsManager;
}
