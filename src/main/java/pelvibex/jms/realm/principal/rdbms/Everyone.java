/*
 * Built-in group that matches every principal without holding a member list. Membership checks and
 * additions always succeed. Removal throws. `members` is rebuilt on each call from the owning
 * `PrincipalManagerImpl`, which this object reads through the back-reference set in its
 * constructor. Equality is by name against either group type in this package.
 */
package pelvibex.jms.realm.principal.rdbms;

import pelvibex.jms.common.PelvibexException;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

class Everyone extends PrincipalImpl implements Group
{
    public Everyone(PrincipalManagerImpl principalManager)
    {
        super();
        // `setName` trims and upper-cases, so the stored name is "EVERYONE".
        setName("everyone");
        this.principalManager = principalManager;
    }

    /**
     * Every principal counts as a member, including ones unknown to the store.
     */
    public boolean isMember(Principal member)
    {
        return true;
    }

    /**
     * Reports success but stores nothing, since membership is implied for everyone.
     */
    public boolean addMember(Principal user)
    {
        return true;
    }

    public boolean removeMember(Principal user)
    {
        // We don't allow the list to be modified
        throw new Error("Cannot remove members " +
                        "from this group");
    }

    /**
     * Builds a fresh snapshot each call: first every stored group except this one, then every
     * stored user, each loaded through the manager, so a group's own members are also fetched. A
     * store failure is logged and rethrown as an unchecked `Error`.
     */
    public Enumeration members()
    {
        try {
            Vector members = new Vector();
            Enumeration groups = principalManager.getGroupNames();
            while (groups.hasMoreElements()) {
                String groupName = (String) groups.nextElement();
                Group group = principalManager.getGroup(groupName);
                // Skipping its own name keeps the everyone group out of its own member list.
                if (!groupName.equalsIgnoreCase("everyone")) {// to avoid circ. refs.
                    members.addElement(group);
                }
            }
            Enumeration users = principalManager.getUserNames();
            while (users.hasMoreElements()) {
                String userName = (String) users.nextElement();
                Principal user = principalManager.getUser(userName);
                members.addElement(user);
            }
            return members.elements();
        }
        catch (PelvibexException e) {
            principalManager.loggerRealm.error(e.getMessage());
            principalManager.loggerRealm.debug(e);
            throw new Error("Some Error Occured while Getting Members. " +
                            "Use getUserNames and getGroupNames calls to get the list.");
        }
    }

    /**
     * Names are compared exactly, which works because both group types keep upper-cased names. Any
     * other `Principal` never matches, even with the same name.
     */
    public boolean equals(Object another)
    {
        if (another instanceof pelvibex.jms.realm.principal.rdbms.GroupImpl ||
                another instanceof pelvibex.jms.realm.principal.rdbms.Everyone) {
            Principal principal = (Principal) another;
            return objName.equals(principal.getName());
        }
        else
            return false;
    }

    public String toString()
    {
        StringBuffer b = new StringBuffer();
        // Building the text calls `members`, so `toString` queries the store each time.
        Enumeration members = this.members();
        b.append(super.toString());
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
        b.append("] ");
        return b.toString();
    }

    /**
     * Transient, so a deserialized instance has no manager and `members` cannot run.
     */
    transient PrincipalManagerImpl principalManager;
}
