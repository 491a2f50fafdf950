/*
 * A group principal named "everyone" that counts every principal as a member. isMember and
 * addMember always return true, and removeMember always throws an Error. members() builds its list
 * on each call: it asks the principal manager for all group names and all user names and resolves
 * each one to an object. The manager must therefore be passed to the constructor.
 */
package pelvibex.jms.realm.principal.ldap2;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.realm.principal.PrincipalManager;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

class Everyone extends PrincipalImpl implements Group {

    public Everyone (PrincipalManager principalManager)
    {
        // setName uppercases and trims the name, so getName returns "EVERYONE".
        setName("everyone");
        this.principalManager   =   principalManager ;
    }

    /**
     * This field is transient, so it is not written out when this principal is serialized.
     */
    transient PrincipalManager principalManager;

    /* every principal is treated as a member of this group */
    public boolean isMember (Principal member)
    {
        return true ;
    }

    /**
     * Nothing is stored, because isMember already accepts every principal.
     */
    public boolean addMember (Principal user)
    {
        return true ;
    }

    public boolean removeMember (Principal user) {
        // This throws an Error instead of returning false, so callers cannot miss the refusal.
        throw new Error("Cannot remove members from this group");
    }

    public Enumeration members ()
    {
        try{
            Vector vector   =   new Vector();

            Enumeration groupNames  =   principalManager.getGroupNames();
            while(groupNames.hasMoreElements())
            {
                String groupname    =   (String)groupNames.nextElement();
                Group group     =       principalManager.getGroup(groupname);
                // The group itself is left out of its own listing, with case ignored; getGroup has
                // still been called for it on the line above.
                if(!groupname.equalsIgnoreCase("everyone"))
                    vector.addElement(group);
            }
            Enumeration userNames   =   principalManager.getUserNames();
            while(userNames.hasMoreElements())
            {
                String username     =   (String)userNames.nextElement();
                Principal p         =   principalManager.getUser(username);
                vector.addElement(p);
            }
            return vector.elements();
        }catch (PelvibexException fe){
            // A lookup failure at any point becomes an Error, so no partial list is returned.
            throw new Error("Some Error Occured while Getting Members. Use getUserNames and getGroupNames calls to get the list.");
        }
    }

    public boolean equals(Object obj)
    {
        // Only Everyone and GroupImpl objects can be equal to this group, and the names are
        // compared case-sensitively.
        if ( obj instanceof Everyone || obj instanceof GroupImpl)
        {
            Principal anotherPrincipal  =   (Principal)obj;
            return objName.equals(anotherPrincipal.getName());
        }
        return false;
    }

    public String toString()
    {
        StringBuffer strBuf     =   new StringBuffer();
        // Printing this group queries the manager for every group and every user.
        Enumeration members     =   members ();
        strBuf.append(super.toString());

        if(members.hasMoreElements())
        {
            strBuf.append("\n\tMembers : [ ");
            while(members.hasMoreElements())
            {
                try{
                    strBuf.append("\n\t ");
                    // A member that is not a PrincipalImpl throws a ClassCastException, and the
                    // empty catch drops it, which leaves only its separator in the text.
                    strBuf.append(((PrincipalImpl)members.nextElement()).toString());
                    strBuf.append(", ");
                }catch(Exception ex){}
            }
            strBuf.append("] ");
        }
        strBuf.append("] ");
        return strBuf.toString();
    }

}
