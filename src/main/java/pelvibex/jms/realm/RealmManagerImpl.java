/*
 * Fronts a realm's user, group and ACL operations by delegating to a PrincipalManager and an
 * AclManager, guarded by a small lifecycle state machine. Callers set both managers through the
 * setters, then call create, which wires the principal manager into the ACL manager, and then
 * start. Nearly every query or change first calls checkStarted and fails unless the realm is
 * started. User and group names are checked here before they are passed on, and an empty name and
 * a null name get different error codes. Most public methods synchronize on the instance, so calls
 * through this object are serialized against each other and against lifecycle changes.
 */
package pelvibex.jms.realm;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.acl.AclManager;
import pelvibex.jms.realm.principal.PrincipalManager;
import pelvibex.jms.realm.principal.def.PrincipalManagerImpl;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;

public class RealmManagerImpl
        implements RealmManager, Lifecycle, LifeCycleConstants, IRealmDependencyResolver, LifeCycleErrorCodes,
        RealmErrorCodes {
    /**
     * Supplies users, groups, name lists and password checks; it is set through
     * setPrincipalManager and cleared by destroy.
     */
    PrincipalManager principalManager = null;
    /**
     * Supplies ACLs, ACL entries and permissions by index; it is set through setAclManager and
     * also cleared by destroy.
     */
    AclManager aclManager = null;
    // lifecycle state: -1 initial, 6 created, 3 started, 0 stopped, 5 destroyed
    private int state = -1;
    /**
     * Obtained in setLogger; this class only hands it out through getRealmLogger.
     */
    private IPelvibexLogger realmLogger;

    /**
     * Reads the realm name straight from the principal manager without checkStarted, so it answers
     * in any lifecycle state as long as that manager is set.
     */
    public String getName() {
        return principalManager.getRealmName();
    }

    public synchronized Principal getUser(String userName) throws PelvibexException {

        checkStarted();
        // The empty check runs before the null check so the two cases carry different error codes:
        // "" gives USER_OR_GROUP_EMPTY, null gives INVALID_ARGUMENTS.
        if (userName != null && userName.equalsIgnoreCase("")) {
            throw new PelvibexException(RealmManagerImpl.class, "USER_OR_GROUP_EMPTY");
        }

        if (userName == null) {
            throw new PelvibexException(RealmManagerImpl.class, "INVALID_ARGUMENTS", "RealmManagerImpl.getUser.toBeFilled0");
        }

        return principalManager.getUser(userName);
    }

    public synchronized byte[] getPrincipal(String userName)
            throws PelvibexException {

        checkStarted();
        if (userName != null && userName.equalsIgnoreCase("")) {
            throw new PelvibexException(RealmManagerImpl.class, "USER_OR_GROUP_EMPTY");
        }

        if (userName == null) {
            throw new PelvibexException(RealmManagerImpl.class, "INVALID_ARGUMENTS", "RealmManagerImpl.getUser.toBeFilled0");
        }
        // Raw principal bytes come only from PrincipalManagerImpl; with any other PrincipalManager
        // implementation this returns null rather than throwing.
        if (principalManager instanceof PrincipalManagerImpl)
            return ((PrincipalManagerImpl) principalManager).getPrincipal(userName);
        else
            return null;
    }

    public synchronized Group getGroup(String groupName) throws PelvibexException {

        checkStarted();

        if (groupName != null && groupName.equalsIgnoreCase("")) {
            throw new PelvibexException(RealmManagerImpl.class, "USER_OR_GROUP_EMPTY");
        }

        if (groupName == null) {
            throw new PelvibexException(RealmManagerImpl.class, "INVALID_ARGUMENTS", "RealmManagerImpl.getGroup.toBeFilled1");
        }

        return principalManager.getGroup(groupName);
    }

    public synchronized Enumeration getUserNames() throws PelvibexException {
        checkStarted();
        return principalManager.getUserNames();
    }

    public synchronized Enumeration getGroupNames() throws PelvibexException {
        checkStarted();
        return principalManager.getGroupNames();
    }

    /**
     * Not synchronized, like getPermission and createAclEntry, but it still requires the started
     * state.
     */
    public Principal getDefaultAclOwner() throws PelvibexException {
        checkStarted();
        return aclManager.getDefaultAclOwner();
    }

    public synchronized Acl getAcl(String aclName) throws PelvibexException {
        checkStarted();
        return aclManager.getAcl(aclName);
    }

    public Permission getPermission(int permissionIndex) throws PelvibexException {
        checkStarted();
        return aclManager.getPermission(permissionIndex);
    }


    public synchronized Enumeration getAclNames() throws PelvibexException {
        checkStarted();
        return aclManager.getAclNames();
    }

    public AclManager getAclManager() {
        return aclManager;
    }

    public PrincipalManager getPrincipalManager() {
        return principalManager;
    }

    public IPelvibexLogger getRealmLogger() {
        return realmLogger;
    }

    public synchronized boolean setACL(String aclName, Acl acl) throws PelvibexException {
        checkStarted();
        return aclManager.setACL(aclName, acl);
    }

    /**
     * Grants one named permission to an existing user. It builds an AclEntry for the user, finds
     * the permission id by name, adds that permission to the entry, then adds the entry to the
     * named ACL under the default ACL owner and stores the ACL back. An unknown user, an unknown
     * permission name or a NotOwnerException each end in a PelvibexException.
     */
    public synchronized boolean setACL(String userName, String aclName, String permissionName)
            throws PelvibexException {
        checkStarted();
        Acl acl = aclManager.getAcl(aclName);
        AclEntry entry = aclManager.createAclEntry();
        Principal user = principalManager.getUser(userName);

        if (user == null) {
            throw new PelvibexException(RealmManagerImpl.class, "RealmManagerImpl.setAcl.toBeFilled1", user);
        }

        entry.setPrincipal(user);

        // walk the permission ids 0, 1, 2, 4, ... until the name matches
        int permissionIndex = -1;

        // Matching is case-insensitive and tries the single-bit indexes that SecurityPermissions
        // fills. For "create_connection" the walk checks 0 (DEFAULT), 1 (LOOKUP), 2, then matches
        // at 4 and stops. After 32768 the next id is 65536, which is past the array length of
        // 32769 and ends the loop.
        while (permissionIndex < SecurityPermissions.m_strPermissions.length) {
            if (permissionIndex <= 0) {
                permissionIndex++;
            }
            else {
                permissionIndex = permissionIndex * 2;
            }

            if (permissionIndex >= SecurityPermissions.m_strPermissions.length) {
                break;
            }

            if (permissionName.equalsIgnoreCase(SecurityPermissions.m_strPermissions[permissionIndex])) {
                break;
            }
        }

        // Getting here with the index at or past the array length means no name matched, for
        // example index 65536 after all 17 ids were tried.
        if (permissionIndex >= SecurityPermissions.m_strPermissions.length) {
            throw new PelvibexException(RealmManagerImpl.class, "RealmManagerImpl.setAcl.toBeFilled2", new Integer(permissionIndex));

        }

        entry.addPermission(aclManager.getPermission(permissionIndex));

        // With no existing ACL, addAcl is called with the default ACL owner, and the entry is only
        // added below when an ACL was found.
        if (acl == null) {
            aclManager.addAcl(userName, getDefaultAclOwner());
        }

        try {
            if (acl != null) {
                // Adding an entry needs an owner of the ACL as the caller, so the default ACL
                // owner is passed. A NotOwnerException is turned into a PelvibexException naming
                // the user.
                acl.addEntry(getDefaultAclOwner(), entry);
            }

        }
        catch (NotOwnerException e) {
            throw new PelvibexException(RealmManagerImpl.class, "RealmManagerImpl.setAcl.toBeFilled3", userName);
        }

        return aclManager.setACL(aclName, acl);
    }

    public void setPrincipalManager(PrincipalManager principalManager) {
        this.principalManager = principalManager;
    }

    public void setAclManager(AclManager aclManager) {
        this.aclManager = aclManager;
    }

    public void setLogger(IPelvibexLoggerFactory loggerFactory)
            throws PelvibexException {
        realmLogger = loggerFactory.getLogger("Pelvibex.FMQ.Services.Realm");
    }

    /**
     * Wires the principal manager into the ACL manager on every call, even a repeated one, before
     * the state check, so both setters should run first. Creation is allowed from the initial (-1)
     * or destroyed (5) state; any other state except already created throws NOT_CREATABLE.
     */
    synchronized public void create()
            throws PelvibexException {
        if (aclManager != null) {
            aclManager.setPrincipalManager(principalManager);
        }

        // if already created return without doing anything ( already in created state)
        if (state == 6) {
            return;
        }

        if (state != -1 && state != 5) {
            throw new PelvibexException(RealmManagerImpl.class, "NOT_CREATABLE");
        }

        state = 6;
    }

    /**
     * Allowed from created (6) or stopped (0), so a stopped realm can restart without calling
     * create again. From the initial or destroyed state it throws NOT_STARTABLE. It does not check
     * that the managers are set.
     */
    synchronized public void start() throws PelvibexException {
        // if already started return without doing anything ( already in started state)
        if (state == 3) {
            return;
        }

        if (state != 6 && state != 0) {
            throw new PelvibexException(RealmManagerImpl.class, "NOT_STARTABLE");
        }

        state = 3;
    }

    /**
     * Repeat stops are ignored; stopping a realm that is created but not started, or destroyed,
     * throws NOT_STOPPABLE.
     */
    public synchronized void stop()
            throws PelvibexException {
        if (state == 0) {
            return;
        }

        if (state != 3) {
            throw new PelvibexException(RealmManagerImpl.class, "NOT_STOPPABLE");
        }

        state = 0;
    }

    /**
     * Works from any state and never throws. It drops both managers, so after a later create the
     * setters must run again before operations can reach them.
     */
    synchronized public void destroy() {
        if (state == 5) {
            return;
        }

        aclManager = null;
        principalManager = null;
        state = 5;
    }

    //Check whether realm rootServices have been set.
    public void checkServiced()
            throws PelvibexException {
        if (principalManager == null || aclManager == null) {
            throw new PelvibexException(RealmManagerImpl.class, "NOT_SERVICED", "RealmManagerImpl.checkServiced.toBeFilled1");
        }
    }

    //Check whether realm is started.
    public void checkStarted() throws PelvibexException {
        if (state != 3) {
            throw new PelvibexException(RealmManagerImpl.class, "NOT_STARTED", "RealmManagerImpl.checkStarted.toBeFilled2");
        }
    }

    public synchronized Group createGroup(String groupName)
            throws PelvibexException {

        checkStarted();

        if (groupName != null && groupName.equalsIgnoreCase("")) {
            throw new PelvibexException(RealmManagerImpl.class, "USER_OR_GROUP_EMPTY");
        }

        if (groupName == null) {
            throw new PelvibexException(RealmManagerImpl.class, "INVALID_ARGUMENTS", "RealmManagerImpl.createGroup.toBeFilled0");
        }

        return principalManager.createGroup(groupName);
    }

    /**
     * Checks the started state, then delegates with authentication set to true.
     */
    public synchronized Principal createUser(String userName, String password) throws PelvibexException {

        checkStarted();
        return createUser(userName, password, true);
    }

    /**
     * Does not call checkStarted itself, so a direct call reaches the principal manager in any
     * state; the name checks match those in getUser.
     */
    public synchronized Principal createUser(String userName, String password, boolean authentication) throws PelvibexException {
        if (userName != null && userName.equalsIgnoreCase("")) {
            throw new PelvibexException(RealmManagerImpl.class, "USER_OR_GROUP_EMPTY");
        }

        if (userName == null) {
            throw new PelvibexException(RealmManagerImpl.class, "INVALID_ARGUMENTS", "RealmManagerImpl.createUser.toBeFilled1");
        }


        return principalManager.createUser(userName, password, authentication);
    }

    public synchronized boolean deleteUser(String userName) throws PelvibexException {

        checkStarted();

        if ((userName != null) && (userName.equalsIgnoreCase(""))) {
            throw new PelvibexException(RealmManagerImpl.class, "USER_OR_GROUP_EMPTY");
        }

        if (userName == null) {
            throw new PelvibexException(RealmManagerImpl.class, "INVALID_ARGUMENTS", "RealmManagerImpl.deleteUser.toBeFilled2");
        }

        // The name's ACL references are removed first, then the principal itself; the returned
        // flag comes only from the principal manager.
        aclManager.deletePrincipal(userName);

        return principalManager.deleteUser(userName);
    }

    public synchronized boolean deleteGroup(String groupName) throws PelvibexException {

        checkStarted();

        if ((groupName != null) && (groupName.equalsIgnoreCase(""))) {
            throw new PelvibexException(RealmManagerImpl.class, "USER_OR_GROUP_EMPTY");
        }

        if (groupName == null) {
            throw new PelvibexException(RealmManagerImpl.class, "INVALID_ARGUMENTS");
        }

        aclManager.deletePrincipal(groupName);

        return principalManager.deleteGroup(groupName);
    }


    public synchronized boolean changePassword(String userName, String password, boolean authentication) throws PelvibexException {
        checkStarted();
        return principalManager.changePassword(userName, password, authentication);
    }

    /**
     * Defaults authentication to true, as the two-argument createUser does.
     */
    public synchronized boolean changePassword(String userName, String password) throws PelvibexException {
        checkStarted();
        return changePassword(userName, password, true);
    }

    public synchronized boolean authenticateUser(String userName, String password)
            throws PelvibexException {
        checkStarted();
        return principalManager.authenticateUser(userName, password);
    }


    public synchronized Acl createAcl(String aclName, Principal owner) throws PelvibexException {
        checkStarted();

        return aclManager.addAcl(aclName, owner);
    }

    public AclEntry createAclEntry() throws PelvibexException {
        checkStarted();
        return aclManager.createAclEntry();
    }

    public synchronized boolean removeACL(String aclName) throws PelvibexException {
        checkStarted();

        return aclManager.removeACL(aclName);
    }

}
