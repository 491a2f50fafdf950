/*
 * Keeps at most one ResourcePermission per name in a table keyed by that name, and answers implies
 * by consulting only that entry. add merges the actions of a new permission into any entry already
 * stored under the same name, so the grant for a name widens as permissions are added.
 */
package com.pelvibex.license.security.auth;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Enumeration;
import java.util.Hashtable;

public class ResourcePermissionCollection extends PermissionCollection {
    private Hashtable permissions = new Hashtable();

    public Enumeration elements() {
        return permissions.elements();
    }

    public boolean implies(Permission perm) {
        if (!(perm instanceof ResourcePermission))
            throw new IllegalArgumentException("Wrong Permission type");
        ResourcePermission wanted = (ResourcePermission)perm;
        // A name with no stored entry means the permission is not implied.
        ResourcePermission in = (ResourcePermission)permissions.get(wanted.getName());
        if (in == null)
            return false;
        if (in.implies(perm)) {
            return true;
        } else {
            return false;
        }
    }

    public void add(Permission perm) {
        if (isReadOnly())
            throw new IllegalArgumentException("Read only collection");
        if (!(perm instanceof ResourcePermission))
            throw new IllegalArgumentException("Wrong Permission type");
        ResourcePermission in = (ResourcePermission)perm;
        ResourcePermission current = (ResourcePermission)permissions.get(in.getName());
        if (current != null)
            in = merge(in, current);
        permissions.put(in.getName(), in);
    }

    /**
     * Joins the two action strings and reparses them; for example, "read" and "write, read" become
     * a permission with mask 0x3. An empty side returns the other permission unchanged.
     */
    private ResourcePermission merge(ResourcePermission in,
                                         ResourcePermission current) {
        String inActions = in.getActions();
        if (inActions.equals(""))
            return current;
        String currentActions = current.getActions();
        if (currentActions.equals(""))
            return in;
        return new ResourcePermission(in.getName(), (inActions + ", " +
                                                    currentActions));
    }
}
