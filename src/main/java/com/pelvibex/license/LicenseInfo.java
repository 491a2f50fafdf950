package com.pelvibex.license;

import java.util.Date;

/**
* This class encapsulates the properties of a license.
**/
public class LicenseInfo
{
	// product related fields
	private String bundleName;

	private String bundleEdition;

	private String bundleVersion;

	private String productName;

	private String productVersion;

	private String productFeatures;

	// locale
	private boolean localeSpecific;

	/**
	 * toString shows this only when localeSpecific is true.
	 */
	private String locale;

	private String source;

	private String licenseType;
	
	// Environment
	private String environment;

	private Date issuedDate;

	private boolean neverExpire;

	/**
	 * toString shows this only when neverExpire is false.
	 */
	private int daysLeft;

	// CPU
	private boolean CPUBased;

	/**
	 * toString shows this only when CPUBased is true.
	 */
	private int CPU;

	// Bind to resources
	private boolean nodeLocked;

	private boolean bindToIPAddress;

	private boolean bindToHostName;

	/**
	 * Holds an IP address or a host name, depending on which bind flag is set.
	 */
	private String bindTo;

	// the name of the license file
	private String licenseFileName;

	// need to know whether the license is valid
	private boolean licenseValid;

	/**
	 * This method returns the name of the bundle.
	 *
	 * @return <code>String</code> representing the bundle name.
	 **/
	public String getBundleName()
	{
		return bundleName;
	}

	/**
	 * This method returns the edition of the bundle.
	 *
	 * @return <code>String</code> representing the bundle edition.
	 **/
	public String getBundleEdition()
	{
		return bundleEdition;
	}

	/**
	 * This method returns the version of the bundle.
	 *
	 * @return <code>String</code> representing the bundle version.
	 **/
	public String getBundleVersion()
	{
		return bundleVersion;
	}

	/**
	 * This method returns the name of the product.
	 *
	 * @return <code>String</code> representing the product name.
	 **/
	public String getProductName()
	{
		return productName;
	}

	/**
	 * This method returns the version of the product.
	 *
	 * @return <code>String</code> representing the product version.
	 **/
	public String getProductVersion()
	{
		return productVersion;
	}

	/**
	 * This method returns the features of the product.
	 *
	 * @return <code>String</code> representing the product features
	 * (comma separated).
	 **/
	public String getProductFeatures()
	{
		return productFeatures;
	}

	/**
	 * This method returns the locale specificity of the product.
	 *
	 * @return <code>boolean</code> denoting whether the product is locale specific.
	 **/
	public boolean isLocaleSpecific()
	{
		return localeSpecific;
	}

	/**
	 * This method returns the locale for which the product is made.
	 *
	 * @return <code>String</code> representing the locale.
	 **/
	public String getLocale()
	{
		return locale;
	}

	public String getEnvironment()
	{
		return environment;
	}

	public String getSource()
	{
		return source;
	}

	public String getLicenseType()
	{
		return licenseType;
	}

	/**
	 * This method returns the date when the license was issued.
	 *
	 * @return <code>Date</code> object representing the issued date.
	 **/
	public Date getIssuedDate()
	{
		return issuedDate;
	}

	/**
	 * This method returns bit expiry status of the license.
	 *
	 * @return <code>boolean</code> denoting whether the license can never expire.
	 **/
	public boolean isNeverExpire()
	{
		return neverExpire;
	}

	/**
	 * This method returns the number of days left for expiry.
	 *
	 * @return <code>int</code> representing the usage days left.
	 **/
	public int getDaysLeft()
	{
		return daysLeft;
	}

	/**
	 * This method returns the CPU based status of the license.
	 *
	 * @return <code>boolean</code> denoting whether the license is CPU based.
	 **/
	public boolean isCPUBased()
	{
		return CPUBased;
	}

	/**
	 * This method returns the number of CPUs allowed for the product.
	 *
	 * @return <code>int</code> representing the number of CPUs.
	 **/
	public int getCPU()
	{
		return CPU;
	}

	/**
	 * This method returns whether the key is node locked.
	 *
	 * @return <code>boolean</code> denoting whether the key is node locked.
	 **/
	public boolean isNodeLocked()
	{
		return nodeLocked;
	}

	/**
	 * This method returns whether the key is node locked to an ip address.
	 *
	 * @return <code>boolean</code> denoting whether the key is bound to an ip address.
	 **/
	public boolean isBindToIPAddress()
	{
		return bindToIPAddress;
	}
	/**
	 * This method returns whether the key is node locked to a host name.
	 *
	 * @return <code>boolean</code> denoting whether the key is bound to a host name.
	 **/
	public boolean isBindToHostName()
	{
		return bindToHostName;
	}
	/**
	 * This method returns the resource to which the license is bound.
	 *
	 * @return <code>String</code> representing the bound resource.
	 **/
	public String getBindTo()
	{
		return bindTo;
	}

	/**
	 * This method returns the name of the license file used by the software.
	 *
	 * @return <code>String</code> representing the file name.
	 **/
	public String getLicenseFileName()
	{
		return licenseFileName;
	}

	/**
	 * Determines whether the license is valid.
	 *
	 * @return <code>boolean</code> denoting whether the license is valid.
	 **/
	public boolean isLicenseValid()
	{
		return licenseValid;
	}

	/**
	 * Sets the bundle name in the <code>LicenseInfo</code>.
	 **/
	public void setBundleName(String bName)
	{
		bundleName = bName;
	}

	/**
	 * Sets the bundle edition in the <code>LicenseInfo</code>.
	 **/
	public void setBundleEdition(String bEdition)
	{
		bundleEdition = bEdition;
	}

	/**
	 * Sets the bundle version in the <code>LicenseInfo</code>.
	 **/
	public void setBundleVersion(String bVersion)
	{
		bundleVersion = bVersion;
	}


	/**
	 * Sets the product name in the <code>LicenseInfo</code>.
	 **/
	public void setProductName(String pName)
	{
		productName = pName;
	}

	/**
	 * Sets the product version in the <code>LicenseInfo</code>.
	 **/
	public void setProductVersion(String pVersion)
	{
		productVersion = pVersion;
	}

	/**
	 * Sets the product features in the <code>LicenseInfo</code>.
	 **/
	public void setProductFeatures(String pFeatures)
	{
		productFeatures = pFeatures;
	}

	/**
	 * Sets the locale specificity in the <code>LicenseInfo</code>.
	 **/
	public void setLocaleSpecific(boolean lSpecific)
	{
		localeSpecific = lSpecific;
	}

	/**
	 * Sets the locale in the <code>LicenseInfo</code>.
	 **/
	public void setLocale(String lLocale)
	{
		locale = lLocale;
	}

	public void setEnvironment(String eEnvironment)
	{
		environment=eEnvironment;
	}

	/**
	 * Sets the source in the <code>LicenseInfo</code>.
	 **/
	public void setSource(String sSource)
	{
		source = sSource;
	}

	/**
	 * Sets the license type in the <code>LicenseInfo</code>.
	 **/
	public void setLicenseType(String lLicense)
	{
		licenseType = lLicense;
	}
	
	/**
	 * Sets the Issue date in the <code>LicenseInfo</code>.
	 **/
	public void setIssuedDate(Date iIssuedDate)
	{
		// The caller's Date object is stored itself, not copied, so later changes to that object
		// show through getIssuedDate.
		issuedDate = iIssuedDate;
	}

	/**
	 * Sets the license expiry status in the <code>LicenseInfo</code>.
	 **/
	public void setNeverExpire(boolean nNeverExpire)
	{
		neverExpire = nNeverExpire;
	}

	/**
	 * Sets the days left in the <code>LicenseInfo</code>.
	 **/
	public void setDaysLeft(int dDaysLeft)
	{
		daysLeft = dDaysLeft;
	}

	/**
	 * Sets the CPU base status in the <code>LicenseInfo</code>.
	 **/
	public void setCPUBased(boolean cCPUBased)
	{
		CPUBased = cCPUBased;
	}

	/**
	 * Sets the CPU in the <code>LicenseInfo</code>.
	 **/
	public void setCPU(int cCPU)
	{
		CPU = cCPU;
	}

	/**
	 * Sets the node locked status in the <code>LicenseInfo</code>.
	 **/
	public void setNodeLocked(boolean nNodeLocked)
	{
		nodeLocked = nNodeLocked;
	}

	/**
	 * Sets whether the license is bound to an ip address in the <code>LicenseInfo</code>.
	 **/
	public void setBindToIPAddress(boolean nNodeLocked)
	{
		bindToIPAddress = nNodeLocked;
	}
	/**
	 * Sets whether the license is bound to a host name in the <code>LicenseInfo</code>.
	 **/
	public void setBindToHostName(boolean nNodeLocked)
	{
		bindToHostName = nNodeLocked;
	}

	/**
	 * Sets the license binding in the <code>LicenseInfo</code>.
	 **/
	public void setBindTo(String bBindTo)
	{
		bindTo = bBindTo;
	}

	/**
	 * Sets the license file name in the <code>LicenseInfo</code>.
	 **/
	public void setLicenseFileName(String lLicenseFileName)
	{
		licenseFileName = lLicenseFileName;
	}

	/**
	 * Sets the validity of the license in the <code>LicenseInfo</code>.
	 **/
	public void setLicenseValid(boolean vLicenseValid)
	{
		licenseValid = vLicenseValid;
	}

	/**
	 * Returns a string representation of this object.
	 *
	 * @return <code>String</code> representing this object.
	 **/
	public String toString()
	{
		StringBuffer info = new StringBuffer();

		info.append("Type");

		info.append(" = ");

		// A null license type appears as "null".
		info.append(getLicenseType());

		// expiration information is different
		if(isNeverExpire())
		{
			info.append(", ");

			info.append("Expiration");

			info.append(" = ");

			info.append("never");
		}
		else
		{
			info.append(", ");

			info.append("Days left");

			info.append(" = ");

			info.append(getDaysLeft());
		}

		info.append(", ");

		info.append("Locale specific");

		info.append(" = ");

		info.append(isLocaleSpecific());

		if(isLocaleSpecific())
		{
			info.append(", ");

			info.append("Locale");

			info.append(" = ");

			info.append(getLocale());
		}

		info.append(", ");

		info.append("CPU based");

		info.append(" = ");

		info.append(isCPUBased());

		if(isCPUBased())
		{
			info.append(", ");

			info.append("CPU");

			info.append(" = ");

			info.append(getCPU());
		}

		// node locking information is different
		info.append(", ");

		info.append("Node locked");

		info.append(" = ");

		info.append(isNodeLocked());

		// If both bind flags are set, the IP address label wins. A node-locked license with
		// neither flag set shows no binding.
		if(isNodeLocked() && isBindToIPAddress())
		{
			info.append(", ");

			info.append("IP address");

			info.append(" = ");

			info.append(getBindTo());
		}
		else if(isNodeLocked() && isBindToHostName())
		{
			info.append(", ");

			info.append("Host name");

			info.append(" = ");

			info.append(getBindTo());
		}

		return info.toString();
	}
}
