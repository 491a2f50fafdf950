/*
 * A group whose members are kept in a local vector and written to the directory through the realm
 * manager. addMember and removeMember first change the directory and then update the vector.
 * isMember looks at direct members first, then walks nested groups depth-first and carries a list
 * of the groups already visited. Names are uppercased by the PrincipalImpl constructor, and
 * equality ignores case.
 */
package pelvibex.jms.realm.principal.ldap2;

import pelvibex.jms.common.PelvibexException;

import java.io.Serializable;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

class GroupImpl extends PrincipalImpl implements Group, Serializable {

    /**
     * This field is transient, so it is not serialized with the group.
     */
    transient LDAPRealmManager ldapManager;
    /* Members of the group, users as well as groups */
    private Vector memberList;

    GroupImpl (String name, LDAPRealmManager ldapManager)
    {
        super(name);
        this.ldapManager = ldapManager;
        // The vector starts with room for 50 members and grows by 100 each time it fills.
        memberList = new Vector(50,100);
    }

    public boolean isMember (Principal user)
    {
        // contains calls user.equals on each element, so the argument's own equality rule decides
        // the match; a direct hit skips the recursive walk.
        if(memberList.contains(user))
          return true;
        else
          return isMemberRecursive(user, new Vector(10));
    }

    /**
     * This returns false when user is this group, is already a member, is a group that already
     * contains this one, or is a name the manager knows as neither a group nor a user.
     */
    public boolean addMember (Principal user)
    {
        // did not add because user is the same as the group
        if(this.equals(user))
            return false;

        // user is already in memberlist
        else if(memberList.contains(user))
            return false;

        // if the user to be inserted is a group then there should be no cyclic membership
        if(ldapManager.isGroup(user.getName())) {
            // Any principal that the manager names as a group is assumed to be a GroupImpl.
            GroupImpl anotherGroup  = (GroupImpl)user;
            // For example, adding B to A when B already contains A would make the cycle A→B→A, so
            // the add is refused.
            if(anotherGroup.isMember(this))
                return false;
        } // if the user to be inserted is User (means he is not Group and an User)
        else if(!ldapManager.isUser(user.getName()))
            return false;
        // we can insert till here
            try {
                // Whether the directory call returns true or false, the member is stored locally
                // unless the vector already holds it; only an exception stops the add.
                if(ldapManager.addUserToGroup(getName(), user.getName()))
                    memberList.addElement(user);
                else{
                    if ( memberList.contains(user))
                        return false;
                    memberList.addElement(user);
                }
            } catch(pelvibex.jms.common.PelvibexException fe) {
                // Group.addMember declares no checked exceptions, so the failure is wrapped in a
                // RuntimeException.
                throw new RuntimeException("Exception occured while adding member to the group", fe);
            }
        return true;
    }

    /**
     * This returns true only when the directory removal succeeds and the element is removed
     * locally; a PelvibexException ends in false.
     */
    public boolean removeMember (Principal user)
    {
        if(this.equals(user))
            return false;
        if(!memberList.contains(user))
            return false;
        else{
            try{
                // Groups and users are removed through different directory calls, chosen by
                // runtime type.
                if(user instanceof GroupImpl){
                    if(ldapManager.removeGroupFromGroup(getName(), user.getName()))
                        return memberList.removeElement(user);
                    else
                        return false;
                }else{
                    if(ldapManager.removeUserFromGroup(getName(), user.getName()))
                        return memberList.removeElement(user);
                    else
                        return false;
                }

            }catch(PelvibexException fe){
            }
        }
        return false;
     }

    public Enumeration members ()
    {
        // Vector.elements is backed by the vector, so later changes to the membership show up in
        // the enumeration.
        return memberList.elements ();
    }

    public boolean equals(Object obj)
    {
        if(obj instanceof GroupImpl )
        {
            GroupImpl   anotherGroup    =   (GroupImpl)obj;
            // Only other GroupImpl instances can match, so a PrincipalImpl with the same name is
            // not equal to this group.
            return    objName.equalsIgnoreCase(anotherGroup.getName());
        }
        return false;
    }

    public String toString()
    {
        StringBuffer strBuf =   new StringBuffer();
        Enumeration members =   members ();
        strBuf.append(super.toString());
        strBuf.append(" ");

        if(members.hasMoreElements())
        {
            strBuf.append("\n\tMembers : [ ");
            while(members.hasMoreElements())
            {
                try{
                    strBuf.append("\n\t ");
                    strBuf.append(((PrincipalImpl)members.nextElement()).toString());
                    strBuf.append(", ");
                }catch(Exception ex){}

            }
            strBuf.append("] ");
        }
        return strBuf.toString();
    }

    /**
     * A and B holding each other: A puts itself in checkedGroups and walks B, B adds itself, sees
     * A already listed and skips it, so the walk ends.
     */
    private boolean isMemberRecursive(Principal user, Vector checkedGroups)
     {
        Enumeration enumeration =   members ();

        boolean connected   =   false;
        while (enumeration.hasMoreElements()) {
           Principal potentialGroup = (Principal)enumeration.nextElement();
            if (potentialGroup.equals(user))
            {
                return true ;
           }
            else if(potentialGroup instanceof GroupImpl)
            {
               GroupImpl currentGroup  =   (GroupImpl)potentialGroup;
               checkedGroups.addElement(this);
               if(!checkedGroups.contains(currentGroup))
                   connected    =   currentGroup.isMemberRecursive(user, checkedGroups);
           }
            else if(potentialGroup instanceof Group)
           {
              // Other Group types are not walked; their own isMember is asked instead.
              Group currentGroup   =   (Group)potentialGroup;
              if(!checkedGroups.contains(currentGroup))
                 connected    =   currentGroup.isMember(user);
           }
            // The walk stops at the first member that leads to user.
            if (connected)
              return connected; //Return true if already connected
       }
       return false;
     }


}
