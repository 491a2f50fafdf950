/*
 * Checks that a resource permission implies another only when the resource matches and every
 * requested action is among its own. It also checks that its collection joins actions granted by
 * separate entries for one resource. Action lists here use commas, spaces or both as separators.
 */
package com.pelvibex.license.security.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.PermissionCollection;

import org.junit.Test;

public class ResourcePermissionTest
{
    @Test
    public void impliesOnlyItsOwnActionsOnItsResource()
    {
        ResourcePermission readWrite = new ResourcePermission("licenses", "read, write");
        assertTrue(readWrite.implies(new ResourcePermission("licenses", "read")));
        // Fails because delete is not granted, even though read is.
        assertFalse(readWrite.implies(new ResourcePermission("licenses", "read,delete")));
        assertFalse(readWrite.implies(new ResourcePermission("orders", "read")));

        PermissionCollection permissions = readWrite.newPermissionCollection();
        permissions.add(new ResourcePermission("orders", "read"));
        permissions.add(new ResourcePermission("orders", "delete"));
        assertTrue(permissions.implies(new ResourcePermission("orders", "read delete")));
        assertFalse(permissions.implies(new ResourcePermission("licenses", "read")));
    }
}
