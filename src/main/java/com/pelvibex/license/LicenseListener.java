package com.pelvibex.license;

/**
 * Receives notifications about changes in the state of the license.
 **/
public interface LicenseListener
{
	/**
	 * This method is called whenever the license is valid.
	 *
	 * @param info <code>LicenseInfo</code> of the valid license.
	 **/
	void onValid(LicenseInfo info);

	/**
	 * This method is called whenever the license is invalid.
	 *
	 * @param invalidLicense <code>LicenseException</code> describing
	 * why the license is invalid.
	 **/
	void onInvalid(LicenseException invalidLicense);

	/**
	 * This method gives a warning on the state of the license.
	 * 
	 * @param warningMessage <code>String</code> representing the warning message.
	 **/
	void onWarning(String warningMessage);
	
	/**
	 * This method is called whenever the license expires.
	 *
	 * @param expiredLicense <code>LicenseException</code> describing
	 * the expiry of the license.
	 **/
	void onExpiry(LicenseException expiredLicense);
}
