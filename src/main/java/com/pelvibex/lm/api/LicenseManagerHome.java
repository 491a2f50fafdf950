package com.pelvibex.lm.api;

import com.pelvibex.util.I18NUtil;

public class LicenseManagerHome
{

	private static ILicenseManager licenseManager ;

	/**
	 * singleton instance for license manager. Getter method
	 * to obtain a handle of the Manager's instance.
	 *
	 * @param className the implementation class name of the
	 * <code>ILicenseManager</code> interface
	 */
	public ILicenseManager createLicenseManager(String className)
	throws LicenseException
	{
		// licenseManager is static, so every LicenseManagerHome shares the first manager created.
		// Once it is set, the className passed on later calls is ignored.
		if(licenseManager == null)
		{
			try {

				licenseManager = (ILicenseManager)Class
			 						.forName(className)
			 						.newInstance();

			}
			catch(Throwable th)
			{
				// Any failure becomes a LicenseException that keeps the cause. This covers an
				// unknown class, a class with no public no-arg constructor, and a class that is
				// not an ILicenseManager.
				throw new LicenseException(
					I18NUtil.getMessage(LicenseManagerHome.class,
										"error.license.invalidClassName",
										className),th);
			}
		}
		return licenseManager;
	}

	/**
	 * creates a new instance of the license manager
	 *
	 * @param className the implementation class name of the
	 * <code>ILicenseManager</code> interface
	 */
	public ILicenseManager createNewLicenseManager(String className)
	throws LicenseException
	{
		try {

		// Builds a fresh instance on every call and leaves the shared instance from
		// createLicenseManager untouched.
		return (ILicenseManager)Class
		 						.forName(className)
		 						.newInstance();

		}
		catch(Throwable th)
		{
			throw new LicenseException(				
				I18NUtil.getMessage(LicenseManagerHome.class,
									"error.license.invalidClassName",
									className),th);
		}
	}
}
