package com.pelvibex.lm.api;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Description: ILicenseManager has methods that help in using the license-key application
 *
 */
public interface ILicenseManager {

	/**
	 * Declares LicenseException, so restoring the defaults can fail and callers must handle that.
	 */
	public void setToDefaults() throws LicenseException;

	/**
	 * Sets the log4j Logger that the manager writes to.
	 */
	public void setLogger(Logger logger);

	/**
	 * Initializes the License Manager.
	 *
	 * @param properties
	 * @throws LicenseException
	 */
	public void initialize(Properties properties) throws LicenseException;

	/**
	 * Method that has to be called to load the license key for a
	 * ILicenseManager object to use it.
	 *
	 * @throws LicenseException
	 */
	public void loadLicenseKey() throws LicenseException;

	/**
	 * Method that has to be called to load the license keys for a
	 * ILicenseManager object to use them.
	 *
	 * @throws LicenseException
	 */
	public void loadLicenseKeys() throws LicenseException;

	/**
	 *
	 * Method that has to be called to validate a single license key
	 * for a ILicenseManager object to use it.
	 *
	 * @return LicenseKey
	 * @throws LicenseException
	 */
	public LicenseKey validateLicenseKey() throws LicenseException;

	/**
	 * Method that has to be called to validate the license keys for a
	 * ILicenseManager object to use them.
	 *
	 * @throws LicenseException
	 */
	public void validateLicenseKeys() throws LicenseException;

	/**
	 * Unlike validateLicenseKey, this returns a plain boolean and declares no LicenseException, so
	 * a failure is reported as false rather than thrown.
	 */
	public boolean isLicenseKeyValid();

	/**
	 * Method that has to be called if one wants ILicenseManager object
	 * to start verifying license periodically.
	 *
	 */
	public void startPeriodicLicenseVerification();

	/**
	 * Method that has to be called if one wants ILicenseManager to stop
	 * periodic license verification.
	 *
	 */
	public void stopPeriodicLicenseVerification();

	/**
	 * Method that prints the license information.
	 */
	public void printLicenseInfo();

	/**
	 * Method that reinitialises the license manager.
	 */
	public void reset() throws LicenseException;

	/**
	 * Method shuts down the License Manager...
	 */
	public void shutdown();
}
