/*
 * AclEntry extended to expose its permissions as one raw bitmask.
 */
package pelvibex.jms.realm.acl.ldap;

import java.security.acl.AclEntry;

interface IPelvibexAclEntry extends AclEntry
{
    int _getPermissions();
}
