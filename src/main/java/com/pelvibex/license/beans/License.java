/*
 * Collects the choices for one licence through its setters and turns them into what a licence
 * factory uses: a file name and a map of named feature values. Both use the product when one is
 * set and otherwise the bundle, so the product takes precedence. The start date is put into the
 * map as a Date taken at the moment of the call.
 */
package com.pelvibex.license.beans;

import com.pelvibex.license.ILicenseFeature;
import com.pelvibex.license.ProductEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A licence ordered for a product or a product bundle, from which the
 * licence factories make the licence file.
 */
public class License extends Record
{
    /**
     * Indexed by m_bindToID. Values 1 to 3 select the three bindings, 0 yields a null BIND_TO
     * entry, and any other value makes setLicenseFieldValues throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] BIND_TO = {null, ILicenseFeature.ANYWHERE, ILicenseFeature.HOST_NAME, ILicenseFeature.IP_ADDRESS};

    private Product m_product;
    private ProductBundle m_bundle;
    private int m_bundleID;
    private int m_productID;
    private long m_featuresMask;
    private int m_licenseTypeID;
    private String m_licenseTypeName;
    private int m_timeLimitID;
    private String m_timeLimitName;
    private int m_expiryDays;
    private int m_noOfProcessors;
    private String m_unit;
    /**
     * Starts at 1, so a licence whose binding is never set is written as bound to ANYWHERE.
     */
    private int m_bindToID = 1;
    private String m_bindTo;
    private ArrayList m_emailFileAttachments = new ArrayList();

    public void setProduct(Product product)
    {
        m_product = product;
    }

    public void setBundle(ProductBundle bundle)
    {
        m_bundle = bundle;
    }

    public void setBundleID(int bundleID)
    {
        m_bundleID = bundleID;
    }

    public void setProductID(int productID)
    {
        m_productID = productID;
    }

    public void setFeaturesMask(long featuresMask)
    {
        m_featuresMask = featuresMask;
    }

    public void setLicenseTypeID(int licenseTypeID)
    {
        m_licenseTypeID = licenseTypeID;
    }

    public void setLicenseTypeName(String licenseTypeName)
    {
        m_licenseTypeName = licenseTypeName;
    }

    public void setTimeLimitID(int timeLimitID)
    {
        m_timeLimitID = timeLimitID;
    }

    public void setTimeLimitName(String timeLimitName)
    {
        m_timeLimitName = timeLimitName;
    }

    public void setExpiryDays(int expiryDays)
    {
        m_expiryDays = expiryDays;
    }

    public void setNoOfProcessors(int noOfProcessors)
    {
        m_noOfProcessors = noOfProcessors;
    }

    public void setUnit(String unit)
    {
        m_unit = unit;
    }

    /**
     * @param bindToID 1 anywhere, 2 host name, 3 IP address
     */
    public void setBindToID(int bindToID)
    {
        m_bindToID = bindToID;
    }

    public void setBindTo(String bindTo)
    {
        m_bindTo = bindTo;
    }

    public void clearEmailFileAttachments()
    {
        m_emailFileAttachments.clear();
    }

    /**
     * @return the file name of the licence of the product (else the bundle)
     */
    public String getLicenseFileName()
    {
        // Needs a product or a bundle; with neither, m_bundle.getName() throws
        // NullPointerException.
        String name = m_product != null ? m_product.getName() + "_" + m_product.getVersion() : m_bundle.getName();
        // Every non-word character becomes an underscore, including the dots of the version. For
        // example, product "Widget Pro" version "2.0" gives "Widget Pro_2.0" and then
        // "Widget_Pro_2_0.lic".
        return name.replaceAll("\\W", "_") + ".lic";
    }

    /**
     * Puts the licence's features, named as in the licence file, into the map.
     */
    public void setLicenseFieldValues(HashMap values)
    {
        // With a bundle, only its selected products are licensed. With neither a product nor a
        // bundle, the list stays empty and LICENSED_PRODUCTS is formatted from zero entries.
        ArrayList products = new ArrayList();
        if (m_product != null)
            products.add(m_product);
        else if (m_bundle != null)
            products = m_bundle.getListOfAllProductSelections(true);
        ProductEntry[] entries = new ProductEntry[products.size()];
        for (int i = 0; i < entries.length; i++)
        {
            Product product = (Product) products.get(i);
            entries[i] = new ProductEntry(product.getName(), product.getVersion(), product.getFeatures());
        }
        values.put(ILicenseFeature.LICENSE_TYPE, m_licenseTypeName);
        values.put(ILicenseFeature.LICENSED_PRODUCTS, ProductEntry.formatProductEntries(entries));
        // The name and version entries are written only for a single product, never for a bundle.
        if (m_product != null)
        {
            values.put(ILicenseFeature.PRODUCT_LICENSED_NAME, m_product.getName());
            values.put(ILicenseFeature.PRODUCT_LICENSED_VERSION, m_product.getVersion());
        }
        values.put(ILicenseFeature.PRODUCT_FEATURES_MASK, Long.toString(m_featuresMask));
        // A count of zero or less means no limit. For example, 4 processors writes "4" under both
        // CPU and NO_OF_PROCESSORS, while 0 writes UNLIMITED under both.
        String cpu = m_noOfProcessors > 0 ? Integer.toString(m_noOfProcessors) : ILicenseFeature.UNLIMITED;
        values.put(ILicenseFeature.CPU, cpu);
        values.put(ILicenseFeature.NO_OF_PROCESSORS, cpu);
        values.put(ILicenseFeature.BIND_TO, BIND_TO[m_bindToID]);
        // The address in m_bindTo is written under the key that matches the binding; for ANYWHERE
        // it is not written at all.
        if (m_bindToID == 2)
            values.put(ILicenseFeature.HOST_NAME, m_bindTo);
        else if (m_bindToID == 3)
            values.put(ILicenseFeature.IP_ADDRESS, m_bindTo);
        values.put(ILicenseFeature.EXPIRY_DAYS, Integer.toString(m_expiryDays));
        values.put(ILicenseFeature.START_DATE, new Date());
    }
}
