package pelvibex.jms.realm.principal.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.realm.principal.PrincipalManager;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Group whose members are kept in memory and also recorded in the member table by ID. addMember
 * and removeMember use manager, which only the three-argument constructor sets.
 */
public class GroupImpl extends PrincipalImpl implements Group, Serializable {
    /**
     * Starts with room for 10 members and grows 10 at a time.
     */
    private Vector members = new Vector(10, 10);
    private transient PrincipalManagerImpl manager;

    public GroupImpl() {
        super();
        principalType = GROUP;
    }

    GroupImpl(String strName) {
        this();
        setName(strName);
    }


    GroupImpl(PrincipalManager pMan, String strGroupName, int dwID) {
        this(strGroupName);
        setID(dwID);
        manager = (PrincipalManagerImpl) pMan;
    }



    /**
     * This will be true if any of the groups or users that are members of
     * this group(including child or grand-child) match the supplied principal,
     * else it will be false
     *
     * @param member the principal whose membership is to be checked
     * @return true if the supplied principal is a member of this group,
     *    false otherwise
     *
     * @see java.security.acl.Group#isMember(Principal)

     */

    public boolean isMember(Principal member) {
        final Enumeration e = members.elements();
        Principal prinTemp;

        while (e.hasMoreElements()) {
            // Elements that are not Principals are skipped rather than failing the whole check.
            try{
                prinTemp = (Principal) e.nextElement();
            }catch(Exception ex){
                continue;
            }
            if (prinTemp.equals(member))
                return true;
            else if (prinTemp instanceof GroupImpl && ((GroupImpl)prinTemp).isMember(member))
                return true;
        }
        return false;
    }


    /**
     * To add principal in the group
     *
     * @param user principal that is to be added as member
     * @return false if user was already a member
     * @see java.security.acl.Group#addMember(Principal)
     */

    public boolean addMember(Principal user) {
        // Adding a group to itself is refused.
        if (equals(user))
            return false;

        if (members.contains(user))
            return false;

        // Refuses to add a group that already contains this one, directly or through nested
        // groups. Otherwise isMember would recurse forever.
        if( user instanceof GroupImpl && ((GroupImpl)user).isMember(this))
            return false;

        try {
            int dwID = manager.getPrincipalTbl().getPrincipalID(user.getName());
            // A principal the principal table does not know yet is registered with type 0, the
            // same value as PrincipalImpl.USER. It also gets an empty member row, so associateUser
            // can find it.
            if(dwID<=0) {
                dwID = manager.getPrincipalTbl().addPrincipal(user.getName(),(byte)0);
                manager.getMemberInfoTbl().insertRow(dwID,null);
            }

            // The stored association is written before the in-memory list changes, so a failure
            // leaves members untouched.
            if(!manager.getMemberInfoTbl().associateUser(iID,dwID)) return false;
            members.addElement(user);
            return true;
        } catch (PelvibexException e) {
            e.printCompleteStackTrace();
            return false;
        }

    }

    /**
     * To remove principal from the group
     *
     * @param user principal that is to be removed
     * @return false if user was not a member
     * @see java.security.acl.Group#removeMember(Principal)
     */
    public boolean removeMember(Principal user) {
        // Only a principal actually present in memory is removed from storage. The stored result
        // becomes the return value.
        if (members.removeElement(user)) {
            int dwID = manager.getPrincipalTbl().getPrincipalID(user.getName());
            try {
                return manager.getMemberInfoTbl().removeUserFromGroup(iID, dwID);
            } catch (PelvibexException e) {
                e.printCompleteStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * To get all the user principals
     *
     * @return the members of this group.
     * @see java.security.acl.Group#members()
     */
    public Enumeration members() {
        return members.elements();
    }



    public boolean equals(Object object) {
        if (object instanceof GroupImpl) {
            Principal g = (Principal) object;
            // Comparison ignores case, matching PrincipalImpl.
            return (sName.equalsIgnoreCase(g.getName()));
        }

        return false;
    }

    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        final Enumeration e = members.elements();

        buffer.append (super.toString() );
        buffer.append(" ");

        if (e.hasMoreElements()) {
            buffer.append("\n\tMembers : [ ");
            while (e.hasMoreElements()) {
                try{
                    buffer.append("\n\t ");
                    buffer.append( ((PrincipalImpl)e.nextElement()).toString() );
                    buffer.append(", ");
                }catch(Exception ex){}
            }
            buffer.append("] ");
        }

        return buffer.toString();
    }

}
