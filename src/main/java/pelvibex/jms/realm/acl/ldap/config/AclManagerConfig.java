/*
 * Holds the settings for an LDAP-backed ACL manager as a plain bean that extends Config. The
 * settings cover connection details, bind identity, authentication mode and ACL context for a
 * primary directory server, a parallel set for a backup server, a poll interval, a
 * reconnect-attempt count and a per-ACL entry limit. Each setter stores its value unchanged and
 * each getter returns it, with no validation, so any reader of this object must cope with nulls
 * and with zero or negative numbers. Fields without an initializer start null or zero; only the
 * two credential fields and the two integer limits start with built-in defaults.
 */
package pelvibex.jms.realm.acl.ldap.config;

import pelvibex.jms.config.Config;

public class AclManagerConfig extends Config
{
    private String ldapProviderUrl;
    private String ldapProviderDn;
    private String ldapInitialCtxFactory;
    private String principal;
    /**
     * Starts with a built-in non-null default, unlike principal, so an unset credential still
     * reads as a string rather than null.
     */
    private String credentials = "secret";
    private String ldapSecurityAuthentication;
    private String ldapAclContextCn;
    /**
     * Has no initializer, so it reads as 0 until setLdapPollInterval is called.
     */
    private long ldapPollInterval;
    /**
     * Defaults to 5; the setter accepts any int, including 0 or negative values.
     */
    private int ldapPrimaryServerReconnectAttempts = 5;

    /**
     * The backup settings mirror the primary ones, except that there is no backup poll interval or
     * reconnect-attempt count.
     */
    private String backupLdapProviderUrl;
    private String backupLdapProviderDn;
    private String backupPrincipal;
    /**
     * Starts with the same built-in default as the primary credentials, and the two values are set
     * independently.
     */
    private String backupCredentials = "secret";
    private String backupLdapInitialCtxFactory;
    private String backupLdapAclContextCn;
    private String backupLdapSecurityAuthentication;

    /**
     * Defaults to 100; setMaxAcePerAcl replaces it without a range check.
     */
    private int maxAcePerAcl = 100;

    public String getLdapProviderUrl()
    {
        return ldapProviderUrl;
    }

    public String getLdapProviderDn()
    {
        return ldapProviderDn;
    }

    public String getPrincipal()
    {
        return principal;
    }

    public String getCredentials()
    {
        return credentials;
    }

    public String getLdapInitialCtxFactory()
    {
        return ldapInitialCtxFactory;
    }

    public String getLdapAclContextCn()
    {
        return ldapAclContextCn;
    }

    public String getLdapSecurityAuthentication()
    {
        return ldapSecurityAuthentication;
    }

    public long getLdapPollInterval()
    {
        return ldapPollInterval;
    }

    public int getLdapPrimaryServerReconnectAttempts()
    {
        return ldapPrimaryServerReconnectAttempts;
    }

    public String getBackupLdapProviderUrl()
    {
        return backupLdapProviderUrl;
    }

    public String getBackupLdapProviderDn()
    {
        return backupLdapProviderDn;
    }

    public String getBackupPrincipal()
    {
        return backupPrincipal;
    }

    public String getBackupCredentials()
    {
        return backupCredentials;
    }

    public String getBackupLdapInitialCtxFactory()
    {
        return backupLdapInitialCtxFactory;
    }

    public String getBackupLdapAclContextCn()
    {
        return backupLdapAclContextCn;
    }

    public String getBackupLdapSecurityAuthentication()
    {
        return backupLdapSecurityAuthentication;
    }

    public int getMaxAcePerAcl()
    {
        return maxAcePerAcl;
    }

    public void setMaxAcePerAcl(int maxAcePerAcl)
    {
        this.maxAcePerAcl = maxAcePerAcl;
    }

    public void setLdapProviderUrl(String ldapProviderUrl)
    {
        this.ldapProviderUrl = ldapProviderUrl;
    }

    public void setLdapProviderDn(String ldapProviderDn)
    {
        this.ldapProviderDn = ldapProviderDn;
    }

    public void setPrincipal(String principal)
    {
        this.principal = principal;
    }

    public void setCredentials(String credentials)
    {
        this.credentials = credentials;
    }

    public void setLdapInitialCtxFactory(String ldapInitialCtxFactory)
    {
        this.ldapInitialCtxFactory = ldapInitialCtxFactory;
    }

    public void setLdapAclContextCn(String ldapAclContextCn)
    {
        this.ldapAclContextCn = ldapAclContextCn;
    }

    public void setLdapSecurityAuthentication(String ldapSecurityAuthentication)
    {
        this.ldapSecurityAuthentication = ldapSecurityAuthentication;
    }

    public void setLdapPollInterval(long ldapPollInterval)
    {
        this.ldapPollInterval = ldapPollInterval;
    }

    public void setLdapPrimaryServerReconnectAttempts(int ldapPrimaryServerReconnectAttempts)
    {
        this.ldapPrimaryServerReconnectAttempts = ldapPrimaryServerReconnectAttempts;
    }

    public void setBackupLdapProviderUrl(String backupLdapProviderUrl)
    {
        this.backupLdapProviderUrl = backupLdapProviderUrl;
    }

    public void setBackupLdapProviderDn(String backupLdapProviderDn)
    {
        this.backupLdapProviderDn = backupLdapProviderDn;
    }

    public void setBackupPrincipal(String backupPrincipal)
    {
        this.backupPrincipal = backupPrincipal;
    }

    public void setBackupCredentials(String backupCredentials)
    {
        this.backupCredentials = backupCredentials;
    }

    public void setBackupLdapInitialCtxFactory(String backupLdapInitialCtxFactory)
    {
        this.backupLdapInitialCtxFactory = backupLdapInitialCtxFactory;
    }

    public void setBackupLdapAclContextCn(String backupLdapAclContextCn)
    {
        this.backupLdapAclContextCn = backupLdapAclContextCn;
    }

    public void setBackupLdapSecurityAuthentication(String backupLdapSecurityAuthentication)
    {
        this.backupLdapSecurityAuthentication = backupLdapSecurityAuthentication;
    }
}
