/*
 * Holds the products of one license and answers which products and features it grants. At
 * construction, the superclass's "Products" feature value is parsed into the products array.
 * validatedProductList starts empty and changes only through addValidatedProduct or
 * setValidatedProductList. Feature checks use the validated list, while getProductFeatures uses
 * the parsed array. Both match entries by ProductEntry.equals, that is, upper-cased name plus
 * exact version text.
 */
package com.pelvibex.license;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class ProductLicenseManager extends PelvibexLicenseManagerImpl
{
    private ProductEntry[] products;
    /**
     * When filled through addValidatedProduct, no two entries share a productID.
     */
    private ArrayList validatedProductList;

    public ProductLicenseManager()
    {
        // The list must exist before initialize runs and before any lookup, since containsProduct
        // and the feature checks iterate it.
        validatedProductList = new ArrayList();
        initialize();
    }

    public ProductLicenseManager(String licenseFilePath)
    {
        super(licenseFilePath);
        validatedProductList = new ArrayList();
        initialize();
    }

    public ProductLicenseManager(Properties publicKeySpecs)
    {
        validatedProductList = new ArrayList();
        initialize();
    }

    public ProductLicenseManager(String licenseFilePath, Properties publicKeySpecs)
    {
        super(licenseFilePath);
        validatedProductList = new ArrayList();
        initialize();
    }

    public String getProductFeatures(ProductEntry product)
    {
        for (int i = 0; i < products.length; i ++)
        {
            if (products[i].equals(product))
            {
                return products[i].getProductFeatures();
            }
        }

        return null;
    }

    public ProductEntry[] getProducts()
    {
        return products;
    }

    /**
     * Returns the live list, so callers that add to it directly bypass the duplicate check in
     * addValidatedProduct.
     */
    public ArrayList getValidatedProductList()
    {
        return validatedProductList;
    }

    /**
     * A name-only entry's productID is just the upper-cased name, so it matches only validated
     * entries that have no version.
     */
    public boolean isProductFeatureEnabled(String productName, String productFeature)
    {
        return isProductFeatureEnabled(new ProductEntry(productName), productFeature);
    }

    public boolean isProductFeatureEnabled(String productName, String productVersion, String productFeature)
    {
        return isProductFeatureEnabled(new ProductEntry(productName, productVersion), productFeature);
    }

    public boolean isProductFeatureEnabled(String productName, int productMajorVersion, String productFeature)
    {
        return isProductFeatureEnabled(new ProductEntry(productName, productMajorVersion), productFeature);
    }

    public boolean isProductFeatureEnabled(ProductEntry product, String productFeature)
    {
        ProductEntry lProduct;
        for (Iterator it = validatedProductList.iterator(); it.hasNext(); )
        {
            lProduct = (ProductEntry)it.next();
            // The first validated entry with the same productID decides the answer. If no entry
            // matches, the feature is reported as disabled.
            if (lProduct.equals(product))
                return lProduct.isProductFeatureEnabled(productFeature);
        }

        return false;
    }

    public void setProducts(ProductEntry[] products)
    {
        this.products = products;
    }

    public void setValidatedProductList(ArrayList validatedProductList)
    {
        this.validatedProductList = validatedProductList;
    }

    public void addValidatedProduct(ProductEntry product)
    {
        // An entry whose productID is already present is skipped, so the first-added entry's
        // feature list is the one kept.
        if (!containsProduct(product))
            validatedProductList.add(product);
    }

    public boolean containsProduct(String productName)
    {
        return containsProduct(new ProductEntry(productName));
    }

    public boolean containsProduct(String productName, String productVersion)
    {
        return containsProduct(new ProductEntry(productName, productVersion));
    }

    public boolean containsProduct(String productName, int productMajorVersion)
    {
        return containsProduct(new ProductEntry(productName, productMajorVersion));
    }

    public boolean containsProduct(ProductEntry product)
    {
        for (int i = 0; i < validatedProductList.size(); i ++)
        {
            ProductEntry validatedProduct = (ProductEntry)validatedProductList.get(i);
            if (validatedProduct.equals(product))
                return true;
        }

        return false;
    }

    /**
     * Identity comes from the license file alone, so two managers over the same file are equal
     * whatever their products.
     */
    public int hashCode()
    {
        return getLicenseFile().hashCode();
    }

    public boolean equals(Object obj)
    {
        ProductLicenseManager productLicenseManager = (ProductLicenseManager)obj;
        return getLicenseFile().equals(productLicenseManager.getLicenseFile());
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getLicenseFile());

        return buffer.toString();
    }

    private void initialize()
    {
        String value = null;
        // products stays unassigned when the value is null or blank.
        if ((value = getFeature("Products")) != null && value.trim().length() > 0)
        {
            products = ProductEntry.parseProductEntries(value);
        }
    }
}
