/*
 * Bridges to a native library for Windows account management. create checks the operating system
 * name and loads the library once, and the class declares native methods for listing, creating,
 * removing and authenticating users and groups. setPrincipalManager must be called before create,
 * because create logs through the owner's loggerRealm and would fail with no owner set.
 */
package pelvibex.jms.realm.principal.nt;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.rm.def.ResourceManager;
import pelvibex.jms.rm.def.Resources;

/**
 * This class is the NT Manager which actually talks to the NT Layer.
 */
class PelvibexNTManager
        implements
        RealmErrorCodes
{
    private static final String DEF_NT_DOMAIN = ".";

    private static Resources REZ = ResourceManager
            .getPackageResources(PelvibexNTManager.class);
    private String m_domain = DEF_NT_DOMAIN;
    private boolean ntLibLoaded;

    PrincipalManagerImpl m_ownerRealm;

    PelvibexNTManager()
    {
        // Prefixes the default domain with two backslashes to give a UNC-style name; setDomain
        // stores its argument without adding this prefix.
        if (!m_domain.startsWith("\\\\"))
            m_domain = "\\\\" + m_domain;
    }

    public String getDomain()
    {
        return m_domain;
    }

    /**
     * Sets the PrincipalManager that owns this NT manager.
     */
    public void setPrincipalManager(PrincipalManagerImpl pm)
    {
        m_ownerRealm = pm;
    }

    /**
     * Creates and Configures a PelvibexNTManager
     */
    public synchronized void create() throws PelvibexException
    {
        // ntLibLoaded makes repeat create calls return at once; it is set only after the library
        // loads, so a failed attempt can be retried.
        if (ntLibLoaded)
            return;

        String osName = System.getProperty("os.name");
        m_ownerRealm.loggerRealm.info(PelvibexNTManager.class,
                "info.PelvibexNTManager.init.toBeFilled0", osName);

        // Accepts only names containing WINDOWS NT or WINDOWS 2000 in any letter case: for
        // example, Windows 2000 passes, while Windows XP or a missing property throws INVALID_OS.
        if (osName == null
                || (osName.trim().toUpperCase().indexOf("WINDOWS NT") == -1 && osName
                .toUpperCase().indexOf("WINDOWS 2000") == -1))
        {
            throw new PelvibexException(PelvibexNTManager.class, "INVALID_OS",
                    "PelvibexNTManager.init.toBeFilled0", osName);
        }
        try
        {
            System.loadLibrary("fioranorealm");
            m_ownerRealm.loggerRealm.info(PelvibexNTManager.class,
                    "info.PelvibexNTManager.init.toBeFilled1");
            ntLibLoaded = true;
        }
        catch (UnsatisfiedLinkError err)
        {
            // A missing library is logged and rethrown as REALM_NOT_SUPPORTED, leaving ntLibLoaded
            // false.
            m_ownerRealm.loggerRealm.fatal(err.getMessage());
            m_ownerRealm.loggerRealm.debug(err);
            throw new PelvibexException(PelvibexNTManager.class,
                    "REALM_NOT_SUPPORTED");
        }
    }

    public void destroy()
    {
    }

    /**
     * These methods depend on create having loaded the library; calling one before that raises
     * UnsatisfiedLinkError.
     */
    native String[] getUserNames() throws PelvibexException;

    native String[] getGroupNames() throws PelvibexException;

    native String[] getGroupsForUser(String user) throws PelvibexException;

    native String[] getMembersForGroup(String group) throws PelvibexException;

    void setDomain(String domain)
    {
        m_domain = domain;
    }

    native boolean authenticate(String user, String password)
            throws PelvibexException;

    native boolean addUserToGroup(String user, String group)
            throws PelvibexException;

    native boolean removeUserFromGroup(String user, String group)
            throws PelvibexException;

    native boolean createUser(String user, String password)
            throws PelvibexException;

    native boolean removeUser(String user) throws PelvibexException;

    native boolean createGroup(String group) throws PelvibexException;

    native boolean removeGroup(String group) throws PelvibexException;

    native boolean changePassword(String user, String old, String nnew)
            throws PelvibexException;
}
