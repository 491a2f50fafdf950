package com.pelvibex.license;

/**
 * Base for licensed components. Subclasses say whether they are licensed and under which name, and
 * this class sends the checks to the shared BundleLicenseManager.
 */
public abstract class AbstractLicensed implements ILicensed
{
    //the bundle license manager
    protected BundleLicenseManager m_bundleLicenseManager;

    //creates a new instance of AbstractLicensed
    protected AbstractLicensed()
    {
        // getInstance returns one shared manager, so PELVIBEX_HOME takes effect only if this is
        // the first call that creates it.
        m_bundleLicenseManager =
                BundleLicenseManager.getInstance(System.getProperty("PELVIBEX_HOME"));
    }

    //returns a boolean stating whether product is licensed or not
    public abstract boolean isLicensed();

    //returns a String of product name
    public abstract String getLicensedName();

    //returns version of the product
    public abstract String getLicensedVersion();

    //returns major version of the product
    public abstract int getLicensedMajorVersion();


    /**
     * checks if license is valid. If not, throws an exception.
     * Does nothing if the product is not licensed.
     *
     * @throws LicenseException encapsulates the reasons for the failure to validate
     * the license.
     */

    public void isLicenseValid() throws LicenseException
    {
        // An unlicensed product passes validation with no check at all. Its feature queries below
        // return false or null.
        if(!isLicensed())
            return;
        m_bundleLicenseManager.isValidForProduct(getLicensedName());
    }

    /**
     * returns true if the feature is enabled for the specified product
     * @param feature the string name of the feature
     * @return true if the feature is enabled for the specified product
     */
    public boolean isProductFeatureEnabled(String feature)
    {
        if(!isLicensed())
            return false;
        // A null licensed name answers false rather than being passed to the manager.
        if(getLicensedName()!=null)
            return m_bundleLicenseManager.isProductFeatureEnabled(getLicensedName(), feature);
        else
            return false;
    }

    /**
     * gets the value of feature
     * @param feature the feature name
     * @return null if the feature for the specified product is null; else the string
     * value of the specified feature of the specified product
     */
    public String getFeature(String feature)
    {
        if(!isLicensed())
            return null;
        if(getLicensedName()!=null)
            return m_bundleLicenseManager.getLicenseFeature(getLicensedName(), feature);
        else
            return null;
    }

}
