/*
 * Adds one int-returning method, _getPermissions, to AclEntry for this package.
 */
package pelvibex.jms.realm.acl.def;

import java.security.acl.AclEntry;

interface IPelvibexAclEntry extends AclEntry
{
    int _getPermissions();

}
