/*
 * Models a group that every principal belongs to: membership checks always succeed, adds are
 * accepted without storing anything, and removals throw IllegalStateException. No member list is
 * kept; members() builds one on each call from the PrincipalManager, taking each group except one
 * named everyone, then each user. The manager and logger are transient and set only by the
 * three-argument constructor, so an instance from the no-argument constructor reports no members,
 * and a deserialized one loses both references.
 */
package pelvibex.jms.realm.principal.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.realm.principal.PrincipalManager;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Vector;

public class Everyone extends PrincipalImpl implements Group {
    private transient PrincipalManager manager;
    private transient IPelvibexLogger logger;


    /**
     * setName upper-cases the name, so it is stored as EVERYONE; the manager stays null, so
     * members() returns an empty enumeration.
     */
    public Everyone() {
        super();
        principalType = GROUP;
        setName("everyone");
    }

    /**
     * pManager is the source members() reads from on every call; iId becomes the principal ID.
     */
    public Everyone(PrincipalManager pManager, int iId, IPelvibexLogger logger) {
        this.logger = logger;
        principalType = GROUP;
        setName("everyone");
        manager = pManager;
        setID(iId);
    }

    /**
     * This matches any principal
     *
     * @param member the principal whose membership is to be checked
     * @return true always
     * @see java.security.acl.Group#isMember(Principal)
     */
    public boolean isMember(Principal member) {
        return true;
    }

    /**
     * To add principal in the group
     *
     * @param user principal that is to be added as member
     * @return true always
     * @see java.security.acl.Group#addMember(Principal)
     */
    public boolean addMember(Principal user) {
        return true;
    }

    /**
     * not supported as everyone group
     *
     * @see java.security.acl.Group#removeMember(Principal)
     * @throws java.lang.IllegalStateException
     */
    public boolean removeMember(Principal user) {
        throw new IllegalStateException("Cannot remove members from this group");
    }

    /**
     * To get all the user principals
     *
     * @return the members of this group.
     * @see java.security.acl.Group#members()
     */
    public Enumeration members() {

        try {
            final Vector v = new Vector();
            // With no manager there is nothing to enumerate, so an empty enumeration is returned
            // instead of failing.
            if(manager == null) {
                return v.elements();
            }
            Enumeration e = manager.getGroupNames();
            Group g;
            String strTemp;
            while (e.hasMoreElements()) {
                strTemp = (String) e.nextElement();
                g = manager.getGroup(strTemp);
                // The check ignores case, so a group listed as EVERYONE or Everyone is also left
                // out, which keeps this group from listing itself among its members.
                if (!strTemp.equalsIgnoreCase("everyone"))
                    v.addElement(g);
            }


            e = manager.getUserNames();
            while (e.hasMoreElements()) {
                strTemp = (String) e.nextElement();
                v.addElement(manager.getUser(strTemp));
            }

            return v.elements();
        } catch (PelvibexException e) {
            // Group.members() cannot declare PelvibexException, so the failure is logged and
            // rethrown as an unchecked exception with the original as its cause.
            logger.error(Everyone.class, "Some Exception Occured while Getting Members. Use getUserNames and getGroupNames calls to get the list. Message is --> " + e.getMessage());
            logger.debug(e);
            RuntimeException e1 = new RuntimeException("Some Error Occured while Getting Members. Use getUserNames and getGroupNames calls to get the list.");
            e1.initCause(e);
            throw e1;
        }

    }

    public boolean equals(Object object) {
        // Only an Everyone or a GroupImpl can be equal, matched by name; this comparison is
        // case-sensitive, while setName stores names upper-cased.
        if (object instanceof GroupImpl || object instanceof Everyone) {
            Principal g = (Principal) object;
            return (sName.equals(g.getName()));
        }

        return false;
    }

    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        // Calling members() here means toString queries the manager and can throw its
        // RuntimeException before any text is built.
        final Enumeration e = members();

        buffer.append(super.toString());

        if (e.hasMoreElements()) {
            buffer.append("\n\tMembers : [ ");
            while (e.hasMoreElements()) {
                // A RuntimeException from one element, such as a null member, is swallowed so the
                // remaining members still print.
                try {
                    buffer.append("\n\t ");
                    buffer.append(e.nextElement().toString());
                    buffer.append(", ");
                } catch (RuntimeException ex) {
                }
            }
            buffer.append("] ");
        }

        buffer.append("] ");

        return buffer.toString();
    }

}
