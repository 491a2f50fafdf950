package pelvibex.jms.realm.acl.rdbms;

import java.security.acl.AclEntry;

/**
 * <code>IPelvibexAclEntry</code> is an interface that extends AclEntry interface to have permission as int rather than object 
 *
 */

interface IPelvibexAclEntry extends AclEntry {

    /**
     * Returns the permission bits
     */
    int _getPermissions();
}
