/*
 * Adds access to an ACL entry's permissions as one packed int mask.
 */
package pelvibex.jms.realm.acl.xml;

import java.security.acl.AclEntry;

interface IPelvibexAclEntry extends AclEntry
    {
        int _getPermissions();
    }
