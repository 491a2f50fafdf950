/*
 * Operations a realm offers for its users and groups: create, look up, list and delete them,
 * change a password, check a password, and list the groups a principal belongs to. Every method
 * except getRealmName declares PelvibexException. The listing methods return raw Enumerations,
 * whose elements the caching implementation reads as String names.
 */
package pelvibex.jms.realm.principal;

import pelvibex.jms.common.PelvibexException;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;

public interface PrincipalManager {
    String getRealmName();

    Group createGroup(String groupName) throws PelvibexException;

    Principal createUser(String userName, String password, boolean isProviderProtected) throws PelvibexException;

    Principal getUser(String userName) throws PelvibexException;

    Group getGroup(String groupName) throws PelvibexException;

    boolean deleteUser(String principalName) throws PelvibexException;

    Enumeration getUserNames() throws PelvibexException;

    Enumeration getGroupNames() throws PelvibexException;

    boolean deleteGroup(String groupName) throws PelvibexException;

    boolean changePassword(String principalName, String newPassword, boolean isProviderProtected) throws PelvibexException;

    boolean authenticateUser(String principalName, String password) throws PelvibexException;

    Enumeration getGroupsForPrincipal(String principalName) throws PelvibexException;
}
