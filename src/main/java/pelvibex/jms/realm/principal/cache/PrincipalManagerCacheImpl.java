/*
 * Sits in front of another PrincipalManager and answers lookups, name listings, group memberships
 * and password checks from in-memory caches. It goes to that fallback only on a miss, or once a
 * cache is older than the refresh time. Writes go to the fallback first and then update or drop
 * the matching cache entries; for the methods that return a boolean, this happens only on success.
 * The caches are built in create(), and every PrincipalManager call except getRealmName first
 * checks that the component is started. So setLogger, setFallbackPrincipalManager, configure,
 * create and start must run in that order. Passwords are kept only as salted SHA-256 digests.
 */
package pelvibex.jms.realm.principal.cache;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.component.lifecycle.LifeCycleConstants;
import pelvibex.jms.component.lifecycle.LifeCycleErrorCodes;
import pelvibex.jms.component.lifecycle.Lifecycle;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.principal.PrincipalManager;
import pelvibex.jms.realm.principal.cache.config.PrincipalManagerConfig;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PrincipalManagerCacheImpl implements PrincipalManager, Lifecycle, LifeCycleConstants,
        LifeCycleErrorCodes {
    /**
     * Static, so shared by every instance, and each create() overwrites both from its config. When
     * true, authenticateUser bypasses the password cache completely.
     */
    private static boolean everyTimeAuthenticate = false;
    /**
     * Maximum age in milliseconds before a cache is refetched; 10 * 60 * 1000 is 600000.
     */
    private static long refreshTime = 10 * 60 * 1000; // 10 minutes by default

    /** Interface to get loggers */
    protected IPelvibexLoggerFactory logger = null;

    private IPelvibexLogger traceLogger;

    private PrincipalManagerConfig config;

    // is a fall back to the actual PrincipalManager
    // for authentication, etc
    private PrincipalManager fallbackManager;

    /**
     * Per-user group lists as GroupObject, keyed by the user name exactly as passed, unlike the
     * upper-cased keys of the password and principal caches.
     */
    private Hashtable groupsCache;
    /**
     * Maps an upper-cased user name to a Passwords entry holding the salted hex digest of the last
     * password the fallback accepted.
     */
    private Hashtable passwordCache;
    /**
     * Sixteen random bytes made fresh by each create(), so digests stored before a re-creation can
     * never match.
     */
    private byte[] passwordSalt;
    /**
     * Caches of whole principals with one shared timestamp each: once it is older than
     * refreshTime, the entire map is cleared, not single entries.
     */
    private PrincipalEnum userCache;
    private PrincipalEnum groupCache;

    /**
     * Name lists behind getUserNames and getGroupNames, each stamped with its own fetch time.
     */
    private PrincipalNames userNames;
    private PrincipalNames groupNames;

    // lifecycle state: -1 initial, 6 created, 3 started, 0 stopped, 5 destroyed
    private int state = -1;

    /**
     * returns realm name for this realm
     */

    public String getRealmName() {
        // Not cached and not guarded by checkStarted; it needs the fallback set, which destroy()
        // clears.
        return fallbackManager.getRealmName();
    }

    /**
     * looks for the user in the cache and
     * calls the real getUser only if the user
     * is not there, or if the cache has expired
     */


    public Principal getUser(String userName) throws PelvibexException {
        checkStarted();

        // Example with refreshTime 600000: a cache stamped at 1000 is still served at 601000 but
        // is cleared at 601001. After clearing, the lookup falls through to the fallback and the
        // timer restarts.
        if (System.currentTimeMillis() - userCache.getTimeStamp() > refreshTime) {
            traceLogger.info(PrincipalManagerCacheImpl.class, "trace.PrincipalManagerCacheImpl.getUser.toBeFilled0");
            userCache.clear();
            userCache.setTimeStamp(System.currentTimeMillis());
        } else {
            // PrincipalEnum upper-cases the name, so the lookup ignores case.
            Principal p = userCache.getPrincipal(userName);
            if (p != null)
                return p;
        }

        // Both a miss and an expiry reach here; the result is stored under its own getName(),
        // upper-cased.
        Principal user = fallbackManager.getUser(userName);
        userCache.addPrincipal(user);
        return user;
    }

    /**
     * looks for the group in the cache and calls the
     * getGroup() method iff the group is not there
     * or the cache has expired
     *
     * @param	groupName	name of the group to be found
     */

    public Group getGroup(String groupName) throws PelvibexException {
        checkStarted();

        if ((System.currentTimeMillis() - groupCache.getTimeStamp()) > refreshTime) {
            traceLogger.info(PrincipalManagerCacheImpl.class, "trace.PrincipalManagerCacheImpl.getGroup.toBeFilled1");
            groupCache.clear();
            groupCache.setTimeStamp(System.currentTimeMillis());
        } else {
            // getPrincipal upper-cases again, so the lookup is case-insensitive either way.
            Group g = (Group) groupCache.getPrincipal(groupName.toUpperCase());
            if (g != null)
                return g;
        }

        Group group = fallbackManager.getGroup(groupName);
        groupCache.addPrincipal(group);
        return group;
    }


    /**
     * returns an enumeration of the names of all users
     * in this realm
     */

    public Enumeration getUserNames() throws PelvibexException {
        checkStarted();

        // An empty list counts as not loaded, so a realm with no users goes to the fallback on
        // every call.
        if (userNames.size() > 0) {
            if (System.currentTimeMillis() - userNames.getTimeStamp() > refreshTime) {
                traceLogger.info(PrincipalManagerCacheImpl.class, "trace.PrincipalManagerCacheImpl.getUserNames.toBeFilled2");
                userNames.clear();
            } else
                return userNames.getNames();
        }

        traceLogger.info(PrincipalManagerCacheImpl.class, "trace.PrincipalManagerCacheImpl.getUserNames.toBeFilled3");

        Enumeration names = fallbackManager.getUserNames();

        // A new object restarts the timestamp. Names are upper-cased and deduplicated as they are
        // added, so results can differ in case from what the fallback returned.
        userNames = new PrincipalNames(System.currentTimeMillis());

        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            userNames.addElement(name);
        }

        // getNames returns a copy, so later adds or removes in the cache leave an enumeration
        // already handed out unchanged.
        return userNames.getNames();
    }

    /**
     * returns an enumeration of names of all groups
     * in this realm
     */

    public Enumeration getGroupNames() throws PelvibexException {
        checkStarted();

        // Same load-once-then-expire scheme as getUserNames.
        if (groupNames.size() > 0) {
            if (System.currentTimeMillis() - groupNames.getTimeStamp() > refreshTime) {
                traceLogger.info(PrincipalManagerCacheImpl.class, "trace.PrincipalManagerCacheImpl.getGroupNames.toBeFilled4");
                groupNames.clear();
            } else
                return groupNames.getNames();
        }

        traceLogger.info(PrincipalManagerCacheImpl.class, "trace.PrincipalManagerCacheImpl.getGroupNames.toBeFilled5");

        Enumeration names = fallbackManager.getGroupNames();
        groupNames = new PrincipalNames(System.currentTimeMillis());

        while (names.hasMoreElements())
            groupNames.addElement((String) names.nextElement());

        return groupNames.getNames();
    }

    /**
     * get all the groups for a particular principal
     */


    public synchronized Enumeration getGroupsForPrincipal(String userName)
            throws PelvibexException {
        checkStarted();

        // Each user's entry expires on its own, measured from the time it was stored.
        GroupObject gObj = (GroupObject) groupsCache.get(userName);
        if (gObj != null)
            if (System.currentTimeMillis() - gObj.getTimeStamp() > refreshTime) {
                traceLogger.trace(PrincipalManagerCacheImpl.class,
                        "trace.PrincipalManagerCacheImpl.getGroupsForPrincipal.toBeFilled9",
                        userName
                );

                groupsCache.remove(userName);
            } else
                return gObj.getObject().elements();

        traceLogger.trace(PrincipalManagerCacheImpl.class,
                "trace.PrincipalManagerCacheImpl.getGroupsForPrincipal.toBeFilled10",
                userName);

        // The fallback's enumeration is drained into a Vector so it can be cached and enumerated
        // again; the returned enumeration walks that same cached Vector.
        Enumeration groupses = fallbackManager.getGroupsForPrincipal(userName);
        Vector vec = new Vector();

        while (groupses.hasMoreElements())
            vec.add(groupses.nextElement());

        groupsCache.put(userName, new GroupObject(vec, System.currentTimeMillis()));
        return vec.elements();
    }


    /**
     * this method will be called by the manager
     * to initialize the logger before calling create
     * on the class
     */

    public void setLogger(IPelvibexLoggerFactory rf) throws PelvibexException {
        this.logger = rf;
        // Must run before configure(), which rejects the call unless both the logger factory and
        // the fallback are set.
        traceLogger = logger.getLogger("Pelvibex.FMQ.Services.RealmPrincipalCache");
    }

    /**
     * set the principal manager through
     * which the PrincipalManager implementation
     * will lookup
     */

    public void setFallbackPrincipalManager(PrincipalManager pvm) {
        this.fallbackManager = pvm;
    }

    public void configure(IConfig config) throws PelvibexException {
        // Runs before the type check, so a missing logger or fallback is reported first.
        checkServiced();
        if (!(config instanceof PrincipalManagerConfig))
            throw new PelvibexException(PrincipalManagerCacheImpl.class, "INVALID_CONFIG");
        this.config = (PrincipalManagerConfig) config;
    }

    public synchronized void create() throws PelvibexException {
        // A repeated create() is a no-op; otherwise it is allowed only from the initial or the
        // destroyed state.
        if (state == 6)
            return;

        if (!(state == -1 | state == 5)) {
            throw new PelvibexException(PrincipalManagerCacheImpl.class, "NOT_CREATABLE");
        }

        // Every cache is replaced, so creating again after destroy() starts empty.
        groupsCache = new Hashtable();
        passwordCache = new Hashtable();
        passwordSalt = new byte[16];
        new SecureRandom().nextBytes(passwordSalt);

        userNames =
                new PrincipalNames(System.currentTimeMillis());
        groupNames =
                new PrincipalNames(System.currentTimeMillis());
        userCache =
                new PrincipalEnum(System.currentTimeMillis());
        groupCache =
                new PrincipalEnum(System.currentTimeMillis());

        // Reads the config set by configure(), so configure() must come first.
        everyTimeAuthenticate = config.getEveryTimeAuthenticate();
        refreshTime = config.getRefreshTime();

        state = 6;
    }

    public synchronized void start() throws PelvibexException {
        if (state == 3)
            return;

        // Allowed from created or stopped; a second start() returns early.
        if (!(state == 6 | state == 0))
            throw new PelvibexException(PrincipalManagerCacheImpl.class, "NOT_STARTABLE");

        state = 3;
    }

    public synchronized void stop() throws PelvibexException {
        if (state == 0)
            return;

        // Only a started component can stop; a second stop() returns early.
        if (state != 3)
            throw new PelvibexException(PrincipalManagerCacheImpl.class, "NOT_STOPPABLE");

        state = 0;
    }

    /**
     * Runs from any state and releases the fallback, logger factory and config; the caches stay
     * until the next create() replaces them.
     */
    public synchronized void destroy() {
        if (state == 5)
            return;
        fallbackManager = null;
        logger = null;
        config = null;
        state = 5;
    }


    public void checkServiced() throws PelvibexException {
        if (logger == null || fallbackManager == null) {
            throw new PelvibexException(PrincipalManagerCacheImpl.class, "NOT_SERVICED");
        }
    }

    /**
     * Every PrincipalManager operation except getRealmName calls this first, so each one throws
     * NOT_STARTED outside the started state.
     */
    public synchronized void checkStarted() throws PelvibexException {
        if (state != 3) {
            throw new PelvibexException(PrincipalManagerCacheImpl.class, "NOT_STARTED");
        }

    }

    /**
     * authenticates the user against a certain password
     * already present with him
     */

    public synchronized boolean authenticateUser(String userName, String password)
            throws PelvibexException {
        checkStarted();

        // With this flag set, nothing is read from or written to the password cache.
        if (everyTimeAuthenticate)
            return fallbackManager.authenticateUser(userName, password);


        // Keyed by the upper-cased name, so the lookup ignores the case of the user name.
        Passwords p = (Passwords) passwordCache.get(userName.toUpperCase());
        traceLogger.trace(PrincipalManagerCacheImpl.class,
                "trace.PrincipalManagerCacheImpl.authenticateUser.toBeFilled6",
                userName,
                p);
        if (p != null) {

            // A fresh entry decides the result alone: the given password is digested with the same
            // salt, and the two hex strings are compared with MessageDigest.isEqual. An expired
            // entry is removed and the fallback is asked instead.
            if (System.currentTimeMillis() - p.getTimeStamp() > refreshTime) {
                traceLogger.trace(PrincipalManagerCacheImpl.class,
                        "trace.PrincipalManagerCacheImpl.authenticateUser.toBeFilled7",
                        userName);
                passwordCache.remove(userName.toUpperCase());
            } else
                return MessageDigest.isEqual(passwordDigest(password).getBytes(),
                        p.getPassword().getBytes());
        }

        traceLogger.trace(PrincipalManagerCacheImpl.class,
                "trace.PrincipalManagerCacheImpl.authenticateUser.toBeFilled8",
                userName);
        // Only an accepted, non-null password is cached, so every rejected password still reaches
        // the fallback.
        boolean success = fallbackManager.authenticateUser(userName, password);
        if (success && password != null) {
            passwordCache.put(userName.toUpperCase(), new Passwords(passwordDigest(password), System.currentTimeMillis()));
        }
        return success;
    }

    /**
     * Hashes the salt followed by the password's UTF-8 bytes with SHA-256 and writes each of the
     * 32 bytes as two lowercase hex digits, giving 64 characters. Example: byte 0xF3 is -13 in
     * Java; (-13 >> 4) & 0xF is 15, which gives 'f', and -13 & 0xF is 3, which gives '3'.
     */
    private String passwordDigest(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(passwordSalt);
            byte[] digest = md.digest(password.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer(digest.length * 2);
            for (int i = 0; i < digest.length; i++) {
                sb.append(Character.forDigit((digest[i] >> 4) & 0xF, 16));
                sb.append(Character.forDigit(digest[i] & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.toString());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }


    /**
     * creates a user with the given name and password
     */

    public Principal createUser(String userName, String password, boolean isProviderProtected)
            throws PelvibexException {
        checkStarted();

        // The new principal goes into the user cache and the name list, so it can be found without
        // another fallback call.
        Principal user = fallbackManager.createUser(userName, password, isProviderProtected);
        userCache.addPrincipal(user);
        userNames.addElement(user.getName());
        return user;
    }

    /**
     * deletes a user with the given name
     */

    public boolean deleteUser(String userName) throws PelvibexException {
        checkStarted();

        boolean success = fallbackManager.deleteUser(userName);

        // The caches change only when the fallback confirms the delete; all lookups use the
        // upper-cased name.
        if (success) {
            userCache.removePrincipal(userName);
            passwordCache.remove(userName.toUpperCase());
            userNames.removeElement(userName);
        }
        return success;
    }

    /**
     * create the group with the given name
     */

    public Group createGroup(String groupName)
            throws PelvibexException {
        checkStarted();

        Group group = fallbackManager.createGroup(groupName);
        groupCache.addPrincipal(group);
        groupNames.addElement(group.getName());
        return group;
    }

    /**
     * delete the group with the given name
     */

    public boolean deleteGroup(String groupName)
            throws PelvibexException {
        checkStarted();

        boolean success = fallbackManager.deleteGroup(groupName);
        if (success) {
            groupCache.removePrincipal(groupName);
            groupNames.removeElement(groupName);
        }

        return success;
    }


    /**
     * change the password of a user with the given
     * principal name
     */

    public boolean changePassword(String principalName, String password, boolean isProviderProtected)
            throws PelvibexException {
        checkStarted();

        boolean success = fallbackManager.changePassword(principalName, password, isProviderProtected);

        // Dropping the digest makes the next authenticateUser check the new password against the
        // fallback.
        if (success)
            passwordCache.remove(principalName.toUpperCase());

        return success;
    }
}
