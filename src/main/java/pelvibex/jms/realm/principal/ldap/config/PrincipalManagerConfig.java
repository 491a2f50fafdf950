/*
 * Holds LDAP connection and schema-mapping settings as plain strings. The configuration manager
 * loads it for the principal manager, and PrincipalManagerImpl.create passes it to the LDAP realm
 * manager. No field has a default, and no setter trims or checks its value, so each getter returns
 * exactly what was last set, or null if nothing was.
 */
package pelvibex.jms.realm.principal.ldap.config;

import pelvibex.jms.config.Config;

public class PrincipalManagerConfig extends Config {
   /**
    * These fields, through credentials, are the connection settings, and they are stored exactly
    * as configured.
    */
   private String ldapProviderUrl;
   private String ldapProviderDn;
	private String ldapInitialCtxFactory;
 	private String principal;
 	private String credentials;
 	private String ldapSecurityAuthentication;
 	/**
 	 * These fields, through ldapGroupClassUniqueNames, hold the class names used for user and
 	 * group entries. Each is an independent string, and none is required by this class.
 	 */
 	private String ldapUserClassTop;
 	private String ldapUserClassPerson;
 	private String ldapUserClassOrganizationalPerson;
 	private String ldapUserClassInetorgPerson;
 	private String ldapGroupClassTop;
 	private String ldapGroupClassUniqueNames;
 	/**
 	 * These four fields hold the attribute names used for user names, passwords, group names and
 	 * group members.
 	 */
 	private String ldapUserNameAttribute;
 	private String ldapUserPasswordAttribute;
 	private String ldapGroupNameAttribute;
 	private String ldapGroupUserNameAttribute;
 	/**
 	 * These two fields hold the base entries for users and groups, kept as separate strings.
 	 */
 	private String ldapUserDn;
 	private String ldapGroupDn;

	/**
	 * This accessor and every other one in the class returns its field unchanged, so unset values
	 * come back as null.
	 */
	public String getLdapProviderUrl() {
		return ldapProviderUrl;
	}

   public String getLdapProviderDn() {
      return ldapProviderDn;
   }

	public String getPrincipal() {
		return principal;
	}

	public String getCredentials() {
		return credentials;
	}

	public String getLdapInitialCtxFactory() {
		return ldapInitialCtxFactory;
	}

	public String getLdapSecurityAuthentication() {
		return ldapSecurityAuthentication;
	}

	public String getLdapUserClassTop() {
		return ldapUserClassTop;
	}

	public String getLdapUserClassPerson() {
		return ldapUserClassPerson;
	}

	public String getLdapUserClassOrganizationalPerson() {
		return ldapUserClassOrganizationalPerson;
	}

	public String getLdapUserClassInetorgPerson() {
		return ldapUserClassInetorgPerson;
	}

	public String getLdapGroupClassTop() {
		return ldapGroupClassTop;
	}

	public String getLdapGroupClassUniqueNames() {
		return ldapGroupClassUniqueNames;
	}

	public String getLdapUserNameAttribute() {
		return ldapUserNameAttribute;
	}

	public String getLdapUserPasswordAttribute() {
		return ldapUserPasswordAttribute;
	}

	public String getLdapGroupNameAttribute() {
		return ldapGroupNameAttribute;
	}

	public String getLdapGroupUserNameAttribute() {
		return ldapGroupUserNameAttribute;
	}

	public String getLdapUserDn() {
		return ldapUserDn;
	}

	public String getLdapGroupDn() {
		return ldapGroupDn;
	}

	/**
	 * This setter and every other one in the class stores its argument as given, null included.
	 */
	public void setLdapProviderUrl(String ldapProviderUrl) {
		this.ldapProviderUrl = ldapProviderUrl;
	}

   public void setLdapProviderDn(String ldapProviderDn) {
      this.ldapProviderDn = ldapProviderDn;
   }

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}

	public void setLdapInitialCtxFactory(String ldapInitialCtxFactory) {
		this.ldapInitialCtxFactory = ldapInitialCtxFactory;
	}

	public void setLdapSecurityAuthentication(String ldapSecurityAuthentication) {
		this.ldapSecurityAuthentication = ldapSecurityAuthentication;
	}

	public void setLdapUserClassTop(String ldapUserClassTop) {
		this.ldapUserClassTop = ldapUserClassTop;
	}

	public void setLdapUserClassPerson(String ldapUserClassPerson) {
		this.ldapUserClassPerson = ldapUserClassPerson;
	}

	public void setLdapUserClassOrganizationalPerson(String ldapUserClassOrganizationalPerson) {
		this.ldapUserClassOrganizationalPerson = ldapUserClassOrganizationalPerson;
	}

	public void setLdapUserClassInetorgPerson(String ldapUserClassInetorgPerson) {
		this.ldapUserClassInetorgPerson = ldapUserClassInetorgPerson;
	}

	public void setLdapGroupClassTop(String ldapGroupClassTop) {
		this.ldapGroupClassTop = ldapGroupClassTop;
	}

	public void setLdapGroupClassUniqueNames(String ldapGroupClassUniqueNames) {
		this.ldapGroupClassUniqueNames = ldapGroupClassUniqueNames;
	}

	public void setLdapUserNameAttribute(String ldapUserNameAttribute) {
		this.ldapUserNameAttribute = ldapUserNameAttribute;
	}

	public void setLdapUserPasswordAttribute(String ldapUserPasswordAttribute) {
		this.ldapUserPasswordAttribute = ldapUserPasswordAttribute;
	}

	public void setLdapGroupNameAttribute(String ldapGroupNameAttribute) {
		this.ldapGroupNameAttribute = ldapGroupNameAttribute;
	}

	public void setLdapGroupUserNameAttribute(String ldapGroupUserNameAttribute) {
		this.ldapGroupUserNameAttribute = ldapGroupUserNameAttribute;
	}

	public void setLdapUserDn(String ldapUserDn) {
		this.ldapUserDn = ldapUserDn;
	}

	public void setLdapGroupDn(String ldapGroupDn) {
		this.ldapGroupDn = ldapGroupDn;
	}
}
