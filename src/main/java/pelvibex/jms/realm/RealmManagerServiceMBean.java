package pelvibex.jms.realm;

import com.pelvibex.fw.events.IEventManager;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.events.system.JMSGroupEvent;
import pelvibex.jms.events.system.JMSRealmEvent;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.RuntimeMBean;
import pelvibex.jms.realm.acl.AclManager;
import pelvibex.jms.realm.principal.PrincipalManager;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.Group;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.ObjectName;

/**
 * JMX component that owns one RealmManagerImpl and wires its managers by looking up other MBeans
 * by ObjectName. It publishes realm and group events after successful changes.
 */
public class RealmManagerServiceMBean extends ComponentMBean {
    private RealmManagerImpl realmManager = null;
    private IEventManager eventManager;
    private ObjectName resourceEventManagerName;

    public RealmManagerServiceMBean() {
        realmManager = new RealmManagerImpl();
    }

    public void setResourceEventManager(ObjectName name) {
        resourceEventManagerName = name;
    }

    public Object getResource() {
        return realmManager;
    }

    public void setPrincipalManager(ObjectName principalManagerObjName) {
        // The named MBean's resource must be a PrincipalManager. Call this before createService so
        // that create() can hand it to the ACL manager.
        RuntimeMBean principalManagerMBean = (RuntimeMBean) getObject(principalManagerObjName);
        realmManager.setPrincipalManager((PrincipalManager) principalManagerMBean.getResource());
    }

    public void setAclManager(ObjectName aclManagerObjName) {
        RuntimeMBean aclManagerMBean = (RuntimeMBean) getObject(aclManagerObjName);
        realmManager.setAclManager((AclManager) aclManagerMBean.getResource());
    }

    public boolean setACL(
            String username, String aclName, String permissionName)
            throws PelvibexException {
        return realmManager.setACL(username, aclName, permissionName);
    }


    public Principal findDefaultAclOwner() throws PelvibexException {
        return realmManager.getDefaultAclOwner();
    }

    public Principal findUser(String userName) throws PelvibexException {

        return realmManager.getUser(userName);
    }

    public Group findGroup(String groupName) throws PelvibexException {

        return realmManager.getGroup(groupName);
    }

    public Acl findAcl(String aclName) throws PelvibexException {
        return realmManager.getAcl(aclName);
    }

    public Permission findPermission(int permissionId)
            throws PelvibexException {
        return realmManager.getPermission(permissionId);
    }


    public boolean authenticateUser(String userName, String password) throws PelvibexException {
        return realmManager.authenticateUser(userName, password);
    }

    /////////////////////////////////////////////////////////////////////////////////
    //RUNTIME MBEAN OVERRIDDEN METHODS START HERE
    //////////////////////////////////////////////////////////////////////////////////

    public void createService() throws PelvibexException {
        // The logger is set before create so it is in place from the created state on.
        realmManager.setLogger(m_logFactory);
        realmManager.create();
    }

    public void destroyService() {
        realmManager.destroy();
    }

    public void startService() throws PelvibexException {
        realmManager.start();
        // The event manager is resolved only here, after the realm has started. With no name set,
        // or no MBean found under it, events are never published. If start throws, the event
        // manager is not resolved at all.
        if (resourceEventManagerName != null) {
            RuntimeMBean router = (RuntimeMBean) getObject(resourceEventManagerName);
            if (router != null)
                eventManager = (IEventManager) router.getResource();

        }
    }

    public void stopService() throws PelvibexException {
        realmManager.stop();
    }

    public Principal createUser(String userName, String password) throws PelvibexException {
        Principal user = realmManager.createUser(userName, password);
        // The event follows a creation that returned without exception; a failed creation throws
        // before anything is published.
        publishRealmEvent(userName, "User", true);
        return user;
    }

    public Principal createUser(String userName, String password, boolean authentication) throws PelvibexException {
        Principal user = realmManager.createUser(userName, password, authentication);
        publishRealmEvent(userName, "User", true);

        return user;
    }

    public Group createGroup(String groupName) throws PelvibexException {
        Group group = realmManager.createGroup(groupName);
        publishRealmEvent(groupName, "Group", true);
        return group;
    }

    // returns success status of operation
    public boolean deleteUser(String username) throws PelvibexException {
        boolean success = realmManager.deleteUser(username);
        // Delete events are published only when the realm reports that the principal was actually
        // removed.
        if (success == true) {

            publishRealmEvent(username, "User", false);
        }
        return success;
    }

    // returns success status of operation
    public boolean deleteGroup(String groupname) throws PelvibexException {
        boolean success = realmManager.deleteGroup(groupname);
        if (success) {

            publishRealmEvent(groupname, "Group", false);
        }
        return success;
    }

    /**
     * returns the success status of operation
     * adds a member to a group.
     *
     * @param groupname group to which member is to be added
     * @param membername name of member to be added to group
     */
    public boolean addMember(String groupname, String membername)
            throws PelvibexException {
        Group group = realmManager.getGroup(groupname);
        // The member is looked up through getUser whether it is a user or a group. The event type
        // is "Group" only when the returned principal is a Group.
        Principal pgroup = realmManager.getUser(membername);
        String type = "User";
        if (pgroup instanceof Group)
            type = "Group";
        boolean status = group.addMember(pgroup);
        if (status)
            publishGroupEvent(groupname, membername, true, type);

        return status;
    }

    private void publishGroupEvent(String groupName, String userName,
                                   boolean status, String realm) {
        // Publishing is best effort. Without an event manager nothing is sent, and a publish
        // failure is swallowed so it never fails the admin operation that triggered it.
        if (eventManager != null) {
            JMSGroupEvent event = new JMSGroupEvent(this);
            event.setGroupName(groupName);
            event.setUserName(userName);
            event.setStatus(status);
            // The realm field carries the member type, "User" or "Group", as passed by addMember
            // and removeMember.
            event.setRealm(realm);
            try {
                eventManager.publish(event);
            } catch (PelvibexException e) {
                ;
            }
        }
    }

    private void publishRealmEvent(
            String realmName, String registeredType, boolean status) {
        if (eventManager != null) {
            JMSRealmEvent event = new JMSRealmEvent(this);
            event.setRealmName(realmName);
            event.setType(registeredType);
            event.setStatus(status);
            try {
                eventManager.publish(event);
            } catch (PelvibexException e) {
                ;
            }
        }
    }

    /**
     * returns the success status of operation
     * removes a member from a group.
     *
     * @param groupname group from which member is to be removed
     * @param membername name of member to be removed from group
     */
    public boolean removeMember(String groupname, String membername)
            throws PelvibexException {
        Group group = realmManager.getGroup(groupname);
        Principal pgroup = realmManager.getUser(membername);
        String type = "User";
        if (pgroup instanceof Group)
            type = "Group";
        boolean status = group.removeMember(pgroup);
        if (status)
            publishGroupEvent(groupname, membername, false, type);

        return status;
    }

    /**
     * returns a Hashtable ("Group1" -> "groupname1", "Group2" -> "groupname2", "Group3" -> "groupname3", ...)
     */
    public Hashtable listAllGroups() throws PelvibexException {
        Enumeration enum1 = realmManager.getGroupNames();
        Hashtable hashtable = new Hashtable();

        int i = 1; // each value in the hashtable has to be uniquely identified by a key.
        // Keys count from 1 in enumeration order; for example, three groups give Group1, Group2
        // and Group3.
        while (enum1.hasMoreElements()) {
            String gname = (String) enum1.nextElement();
            hashtable.put("Group" + i++, gname);
        }

        return hashtable;
    }

    /**
     * returns a Hashtable (consists of userNames in realm)
     * ("User1" -> "username1", "User2" -> "username2", "User3" -> "username3",...)
     */
    public Hashtable listAllUsers() throws PelvibexException {
        Enumeration enum1 = realmManager.getUserNames();
        Hashtable hashtable = new Hashtable();

        int i = 1; // each value in the hashtable has to be uniquely identified by a key.
        while (enum1.hasMoreElements()) {
            String uname = (String) enum1.nextElement();
            hashtable.put("User" + i++, uname);
        }

        return hashtable;
    }

    /**
     * returns a Hashtable (consists of member names in group)
     * ("User1" -> "username1", "Group1" -> "groupname1", "User2" -> "username2",...)
     * Lists all the members of a group
     *
     * @param groupname name of the group whose members are to be listed.
     */
    public Hashtable listMembers(String groupname)
            throws PelvibexException {
        Group group = realmManager.getGroup(groupname);
        Enumeration allMembers = group.members();
        Hashtable hashtable = new Hashtable();
        // Users and groups keep separate counters, so members u1, g1, u2 give User1, Group1 and
        // User2. Names come from each member's toString.
        int i = 1, j = 1; // each value in the hashtable has to be uniquely identified by a key.
        while (allMembers.hasMoreElements()) {
            Object member = allMembers.nextElement();
            if (member instanceof Group) {
                hashtable.put("Group" + j++, member.toString());
            } else {
                hashtable.put("User" + i++, member.toString());
            }
        }
        return hashtable;
    }

    /**
     * Change a user password
     *
     * @param username the username of the user
     * @param password the new password of the user
     */
    public boolean changePassword(String username, String password) throws PelvibexException {
        return realmManager.changePassword(username, password);
    }

    public boolean changePassword(String username, String password, boolean authentication) throws PelvibexException {
        return realmManager.changePassword(username, password, authentication);
    }


    /**
     * Change a user password
     *
     * @param username a username of a user
     * @param old old password of the user
     * @param newPwd new password of the user
     */
    public boolean changePasswd(String username, String old, String newPwd) throws PelvibexException {
        // The old password must authenticate first; a wrong one returns false and leaves the
        // password unchanged.
        if (realmManager.authenticateUser(username, old))
            return realmManager.changePassword(username, newPwd);
        return false;
    }

    public boolean changePasswd(String username, String old, String newPwd, boolean authentication) throws PelvibexException {
        if (realmManager.authenticateUser(username, old))
            return realmManager.changePassword(username, newPwd, authentication);
        return false;
    }

}
