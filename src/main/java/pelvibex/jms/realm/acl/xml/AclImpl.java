/*
 * Implements a named ACL whose entries are kept per principal name as AclEntrySet objects, each
 * holding a granting mask and a denying mask, rather than as entry objects. Owner-checked calls
 * add or clear one mask at a time, and entries rebuilds AclEntryImpl objects from the masks on
 * every call. Access checks first look at the masks recorded for the principal itself. If these
 * give no clear answer, the check is repeated for each group the principal manager reports, and
 * the group answers are combined bitwise. getPermissions and checkPermission both reduce to that
 * check and count only a result of 1 as allowed.
 */
package pelvibex.jms.realm.acl.xml;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.realm.acl.AclManager;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class AclImpl extends OwnerImpl implements Acl
{
    private String name;
    /**
     * Maps principal name to AclEntrySet; this map is the only record of entries and is exposed to
     * the package through getACEHash.
     */
    private Hashtable aclEntries = null;
    private transient AclManagerImpl aclManager;

    AclImpl(Principal owner, AclManager aclMgr) throws PelvibexException
    {
        super(owner, aclMgr);
        aclManager = (AclManagerImpl) aclMgr;
        aclEntries = new Hashtable();
    }

    public String getName()
    {
        return name;
    }

    public Enumeration getPermissions(Principal p)
    {
        java.util.Vector v = new java.util.Vector();
        // Tests each known permission constant in turn. A permission lands in the result only when
        // checkAccess returns exactly 1, so denied and undecided ones are both left out.
        if (checkAccess(p, PermissionImpl.DS_PERMISSION) == 1)
            v.addElement(PermissionImpl.DS_PERMISSION);
        if (checkAccess(p, PermissionImpl.NDS_PERMISSION) == 1)
            v.addElement(PermissionImpl.NDS_PERMISSION);
        if (checkAccess(p, PermissionImpl.PUB_PERMISSION) == 1)
            v.addElement(PermissionImpl.PUB_PERMISSION);
        if (checkAccess(p, PermissionImpl.CONNECTION_PERMISSION) == 1)
            v.addElement(PermissionImpl.CONNECTION_PERMISSION);
        if (checkAccess(p, PermissionImpl.QUEUE_BROWSER_PERMISSION) == 1)
            v.addElement(PermissionImpl.QUEUE_BROWSER_PERMISSION);
        if (checkAccess(p, PermissionImpl.QUEUE_RECEIVER_PERMISSION) == 1)
            v.addElement(PermissionImpl.QUEUE_RECEIVER_PERMISSION);
        if (checkAccess(p, PermissionImpl.QUEUE_SENDER_PERMISSION) == 1)
            v.addElement(PermissionImpl.QUEUE_SENDER_PERMISSION);

        if (checkAccess(p, PermissionImpl.LOOKUP_PERMISSION) == 1)
            v.addElement(PermissionImpl.LOOKUP_PERMISSION);

        if (checkAccess(p, PermissionImpl.ADMIN_CONNECTION_PERMISSION) == 1)
            v.addElement(PermissionImpl.ADMIN_CONNECTION_PERMISSION);
        if (checkAccess(p, PermissionImpl.ROUTER_OUT_PERMISSION) == 1)
            v.addElement(PermissionImpl.ROUTER_OUT_PERMISSION);
        if (checkAccess(p, PermissionImpl.ROUTER_IN_PERMISSION) == 1)
            v.addElement(PermissionImpl.ROUTER_IN_PERMISSION);
        if (checkAccess(p, PermissionImpl.MQ_ADMIN_SERVICES_PERMISSION) == 1)
            v.addElement(PermissionImpl.MQ_ADMIN_SERVICES_PERMISSION);
        if (checkAccess(p, PermissionImpl.TRACING_ADMIN_SERVICES_PERMISSION) == 1)
            v.addElement(PermissionImpl.TRACING_ADMIN_SERVICES_PERMISSION);
        if (checkAccess(p, PermissionImpl.NAMING_ADMIN_SERVICES_PERMISSION) == 1)
            v.addElement(PermissionImpl.NAMING_ADMIN_SERVICES_PERMISSION);
        if (checkAccess(p, PermissionImpl.REALM_ADMIN_SERVICES_PERMISSION) == 1)
            v.addElement(PermissionImpl.REALM_ADMIN_SERVICES_PERMISSION);
        if (checkAccess(p, PermissionImpl.UNSUBSCRIBE_PERMISSION) == 1)
            v.addElement(PermissionImpl.UNSUBSCRIBE_PERMISSION);

        return v.elements();
    }

    public void setName(Principal caller, String name) throws NotOwnerException
    {
        if ((caller == null) || (name == null))
            throw new NullPointerException();
        if (!super.isOwner(caller))
            throw new NotOwnerException();
        // Names are stored upper-cased, so setName with queueA yields QUEUEA;
        // AclManagerImpl.getAcl upper-cases its lookup key the same way.
        this.name = name.toUpperCase();
    }

    public boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException
    {
        if ((caller == null) || (entry == null))
            throw new NullPointerException();
        if (!super.isOwner(caller))
            throw new NotOwnerException();

        // A principal may hold one granting and one denying entry. A second entry of the same sign
        // is refused while the stored mask of that sign is non-zero, so callers must remove the
        // old entry first.
        if (hasEntryOfType(entry.getPrincipal().getName(), entry.isNegative()))
            return false;
        putEntry(entry);
        return true;
    }

    public Enumeration entries()
    {
        Vector v = new Vector();

        for (Enumeration e = aclEntries.keys(); e.hasMoreElements();)
        {
            String principalName = (String) e.nextElement();
            AclEntrySet ue = (AclEntrySet) aclEntries.get(principalName);
            aclManager.loggerRealm.trace(AclImpl.class,"trace.AclImpl.entries.toBeFilled0", principalName, ue);
            // Rebuilds entries from the stored masks each time. A zero mask produces no entry, so
            // a principal with both masks set yields two entries.
            ue.setPrincipalName(principalName);
            AclEntry entry;
            // buildEntry returns null when the principal manager no longer knows the user, and
            // such principals are silently left out.
            if (ue.getNegativePermissions() > 0 && (entry = buildEntry(principalName, ue, true)) != null)
                v.addElement(entry);
            if (ue.getPositivePermissions() > 0 && (entry = buildEntry(principalName, ue, false)) != null)
                v.addElement(entry);

        }
        return v.elements();
    }

    public boolean checkPermission(Principal u, Permission p)
    {
        if ((u == null) || (p == null))
            throw new NullPointerException();
        return (checkAccess(u, p) == 1);
    }

    public boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException
    {
        if ((caller == null) || (entry == null))
            throw new NullPointerException();
        if (!super.isOwner(caller))
            throw new NotOwnerException();
        
        // Only the sign of the given entry matters: its permission bits are ignored and the whole
        // mask of that sign is cleared.
        AclEntrySet aceSet = (AclEntrySet) aclEntries.get(entry.getPrincipal().getName());
        if (aceSet == null)
            return false;

        if (entry.isNegative())
            aceSet.setNegativePermissions(0);
        else
            aceSet.setPositivePermissions(0);

        // Once both masks are zero, the principal's key is dropped, which keeps hasEntryOfType and
        // entries in step with an empty record.
        if (aceSet.getNegativePermissions() == 0 &&
                aceSet.getPositivePermissions() == 0)
            aclEntries.remove(entry.getPrincipal().getName());

        return true;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        Enumeration acl = entries();
        System.out.println();

        sb.append("\n ----------- \n");
        sb.append(" ACE List : " + "\n");

        for (; acl.hasMoreElements();)
        {
            sb.append(((AclEntry) acl.nextElement()).toString().trim());
            sb.append("\n");
        }
        sb.append(" ----------- \n");

        return new String(sb);
    }

    Hashtable getACEHash()
    {
        // An ACL with no entries returns null, not an empty table.
        if (aclEntries.isEmpty())
            return null;
        return aclEntries;
    }

    private AclEntry buildEntry(String userName, AclEntrySet ue, boolean isNegative)
    {
        Principal user = null;
        try
        {
            user = aclManager.getPrincipalManager().getUser(userName);
        } catch (PelvibexException e)
        {
            aclManager.loggerRealm.debug(e);
        }
        if (user == null)
            return null;

        int perm;
        if (isNegative)
            perm = ue.getNegativePermissions();
        else
            perm = ue.getPositivePermissions();

        return new AclEntryImpl(aclManager, user, perm, isNegative);
    }

    private void putEntry(AclEntry entry)
    {
        // Writing one sign overwrites only that mask, so adding a denying entry leaves an existing
        // granting mask in place.
        AclEntrySet ue = (AclEntrySet) aclEntries.get(entry.getPrincipal().getName());//accessing user's ACE-Set
        if (ue == null)  // no permissions exist for this user
            ue = new AclEntrySet();
        if (entry.isNegative())
            ue.setNegativePermissions(((IPelvibexAclEntry) entry)._getPermissions());
        else
            ue.setPositivePermissions(((IPelvibexAclEntry) entry)._getPermissions());
        ue.setPrincipalName(entry.getPrincipal().getName());
        aclEntries.put(ue.getPrincipalName(), ue);
    }

    private boolean hasEntryOfType(String caller, boolean isNegative)
    {
        // Looks up by the exact name, while checkAccess compares names ignoring case.
        AclEntrySet permSet = (AclEntrySet) aclEntries.get(caller);

        if (permSet == null)
            return false;
        if (isNegative)
            return permSet.getNegativePermissions() > 0;
        else
            return permSet.getPositivePermissions() > 0;
    }

    // 1 = allowed, 2 = denied, anything else = undecided
    private int checkAccess(Principal p, Permission reqPerm)
    {
        try
        {
            int decision = 0;
            for (Enumeration e = aclEntries.elements(); e.hasMoreElements();)
            {
                AclEntrySet entrySet = null;
                entrySet = (AclEntrySet) e.nextElement();

                // Matching is case-insensitive. For each matching set, decision restarts at 0,
                // adds 1 when the granting mask covers every requested bit and adds 2 when the
                // denying mask does. If both masks cover the bit, the sum is 3, which is not
                // returned and leaves the answer to later matches or to groups.
                if (entrySet.getPrincipalName().equalsIgnoreCase(p.getName()))
                {
                    decision = 0;
                    if ((entrySet.getPositivePermissions() & ((PermissionImpl) reqPerm).getPermission()) ==
                            ((PermissionImpl) reqPerm).getPermission())
                        decision += 1;
                    if ((entrySet.getNegativePermissions() & ((PermissionImpl) reqPerm).getPermission()) ==
                            ((PermissionImpl) reqPerm).getPermission())
                        decision += 2;
                    if (decision == 1 || decision == 2)
                    {
                        return decision;
                    }
                }
            }

       	    // With no clear direct answer, the principal's groups are consulted. checkAccess is
       	    // called on each group as its own principal, so a group's own groups are searched the
       	    // same way.
       	    Enumeration g = aclManager.getPrincipalManager().getGroupsForPrincipal(p.getName());
            decision = 0;
            if (g != null)
            {
                Vector v = new Vector();
                while (g.hasMoreElements())
                {
                    v.addElement(g.nextElement());
                }
                boolean everyoneFlag = true;
                // With more than one group, the group named everyone (in any case) is skipped;
                // with exactly one group, it is consulted even if it is everyone.
                if (v.size() > 1)
                    everyoneFlag = false;
                for (Enumeration grps = v.elements(); grps.hasMoreElements(); )
                {
                    Group grp = (Group) grps.nextElement();
                    if (!everyoneFlag)
                    {
                        if (grp.getName().equalsIgnoreCase("everyone"))
                            continue;
                    }
                    // Group answers are combined with OR. One group allowing and the rest
                    // undecided gives 1, but one allowing and another denying gives 3, which
                    // checkPermission does not count as allowed.
                    decision = decision | checkAccess(grp, reqPerm);
                }
            }
            return decision;
        } catch (PelvibexException e)
        {	
			aclManager.loggerRealm.debug(e);
			return 0;
        }
    }
}
