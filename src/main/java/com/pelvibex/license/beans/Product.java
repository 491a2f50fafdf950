package com.pelvibex.license.beans;

/**
 * A licensable product: name, major version and licensed features (names
 * separated by commas, and their mask).
 */
public class Product
{
    private String m_name;
    private String m_version;
    private String m_features;
    /**
     * setLicenseFieldValues writes the licence's own mask, not this one.
     */
    private long m_featuresMask;

    public Product(String name, String version, String features, long featuresMask)
    {
        m_name = name;
        m_version = version;
        m_features = features;
        m_featuresMask = featuresMask;
    }

    public String getName()
    {
        return m_name;
    }

    public String getVersion()
    {
        return m_version;
    }

    public String getFeatures()
    {
        return m_features;
    }

    public long getFeaturesMask()
    {
        return m_featuresMask;
    }
}
