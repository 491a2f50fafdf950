/*
 * Models one licensed product as a name, an optional version and an optional comma-separated
 * feature list, and converts it to and from text. An entry renders as "(name;version;features)"
 * and a list joins entries with ":". parseProductEntries and formatProductEntries handle whole
 * lists by calling parseProductEntry and toString on each entry. Identity is a productID fixed at
 * construction, so equals and hashCode ignore features and any later setProductFeatures call.
 */
package com.pelvibex.license;

import java.util.StringTokenizer;

public class ProductEntry
{
    private static final String PRODUCT_ENTRY_START = "(";
    private static final String PRODUCT_ENTRY_END = ")";
    private static final String PRODUCT_ENTRIES_SEPARATOR = ":";
    private static final String PRODUCT_ENTRY_SEPARATOR = ";";
    private static final String PRODUCT_FEATURE_SEPARATOR = ",";
    private static final String PRODUCT_VERSION_SEPARATOR = ".";

    /**
     * Computed once in the constructor from name and version and never recomputed; it is the only
     * basis of equals and hashCode.
     */
    private String productID;
    private String productName;
    private String productVersion;
    private String productFeatures;

    public ProductEntry(String productName)
    {
        this(productName, null, null);
    }

    public ProductEntry(String productName, String productVersion)
    {
        this(productName, productVersion, null);
    }

    /**
     * The int becomes its decimal string, so 8 gives the ID suffix ";8". That matches an entry
     * whose version is "8" but not one whose version is "8.1".
     */
    public ProductEntry(String productName, int productVersion)
    {
        this(productName, Integer.toString(productVersion), null);
    }

    public ProductEntry(String productName, String productVersion, String productFeatures)
    {
        this.productName = productName;
        this.productVersion = productVersion;
        this.productFeatures = productFeatures;
        this.productID = getProductID(this.productName, this.productVersion);
    }

    /**
     * Upper-cases the name and appends ";version" when a version exists, so ("mq", "7.0") gives
     * "MQ;7.0" and ("mq", null) gives "MQ". Names that differ only in case therefore compare
     * equal.
     */
    public static String getProductID(String productName, String productVersion)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(productName.toUpperCase());
        if (productVersion != null)
        {
            buffer.append(PRODUCT_ENTRY_SEPARATOR);
            buffer.append(productVersion);
        }

        return buffer.toString();
    }

    public static ProductEntry[] parseProductEntries(String entries)
    {
        String[] productsTokens = LicenseUtils.tokenize(entries, PRODUCT_ENTRIES_SEPARATOR);
        ProductEntry[] products = new ProductEntry[productsTokens.length];
        for (int i = 0; i < productsTokens.length; i ++)
        {
            products[i] = parseProductEntry(productsTokens[i]);
        }

        return products;
    }

    public static ProductEntry parseProductEntry(String entry)
    {
        // Parentheses are optional. When both are present, only the text between the first "(" and
        // the first ")" is kept, so "x(Foo;2)y" becomes "Foo;2".
        if (entry.indexOf(PRODUCT_ENTRY_START) != -1 && entry.indexOf(PRODUCT_ENTRY_END) != -1)
        {
            entry = entry.substring(entry.indexOf(PRODUCT_ENTRY_START) + PRODUCT_ENTRY_START.length(), entry.indexOf(PRODUCT_ENTRY_END));
        }

        String[] tokens = LicenseUtils.tokenize(entry, PRODUCT_ENTRY_SEPARATOR);
        String productName = tokens[0];
        // Missing trailing tokens leave version or features null rather than empty, so
        // getProductID and toString add no ";" for them.
        String productVersion = (tokens.length > 1) ? tokens[1] : null;
        String productFeatures = (tokens.length > 2) ? tokens[2] : null;

        return new ProductEntry(productName, productVersion, productFeatures);
    }

    public static String formatProductEntries(ProductEntry[] productEntries)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < productEntries.length; i++)
        {
            buffer.append(formatProductEntry(productEntries[i]));
            buffer.append(PRODUCT_ENTRIES_SEPARATOR);
        }
        // Drops the ":" appended after the last entry. For an empty array the buffer is empty and
        // the difference is -1, so "" is returned.
        if (buffer.length() - PRODUCT_ENTRIES_SEPARATOR.length() >= 0)
        {
            return buffer.substring(0, buffer.length() - PRODUCT_ENTRIES_SEPARATOR.length());
        }

        return buffer.toString();
    }

    public static String formatProductEntry(ProductEntry productEntry)
    {
        return productEntry.toString();
    }

    public String getProductID()
    {
        return productID;
    }

    public String getProductName()
    {
        return productName;
    }

    public String getProductVersion()
    {
        return productVersion;
    }

    /**
     * Returns the text before the first ".", so "2.1.3" gives "2", and a version with no dot is
     * returned whole.
     */
    public String getProductMajorVersion()
    {
        if (productVersion == null)
            return null;

        int startIndex = 0;
        int endIndex;
        if ((endIndex = productVersion.indexOf(PRODUCT_VERSION_SEPARATOR)) != -1)
        {
            return productVersion.substring(startIndex, endIndex);
        }

        return productVersion;
    }

    public String getProductMinorVersion()
    {
        if (productVersion == null)
            return null;

        int startIndex = 0;
        int endIndex;
        // Takes the text between the first and second dots, or everything after the first dot when
        // there is no second. So "2.1.3" and "2.1" give "1", "2." gives "", and "7" gives null.
        if ((endIndex = productVersion.indexOf(PRODUCT_VERSION_SEPARATOR)) != -1)
        {
            startIndex = endIndex;
            if ((endIndex = productVersion.indexOf(PRODUCT_VERSION_SEPARATOR, startIndex + 1)) != -1)
            {
                return productVersion.substring(startIndex + 1, endIndex);
            }
            else
            {
                return productVersion.substring(startIndex + 1, productVersion.length());
            }
        }

        return null;
    }

    public String getProductFeatures()
    {
        return productFeatures;
    }

    public boolean isProductFeatureEnabled(String productFeature)
    {
        if ((getProductFeatures() == null || getProductFeatures().trim().length() <= 0)) return false;

        StringTokenizer tokenizer = new StringTokenizer(getProductFeatures(), PRODUCT_FEATURE_SEPARATOR);
        while (tokenizer.hasMoreTokens())
        {
            // Each comma-separated token is compared exactly, case-sensitive and untrimmed, so in
            // "a, b" the second token is " b" and a lookup of "b" fails.
            if (productFeature.equals(tokenizer.nextToken()))
                return true;
        }

        return false;
    }

    public void setProductFeatures(String productFeatures)
    {
        this.productFeatures = productFeatures;
    }

    public int hashCode()
    {
        return productID.hashCode();
    }

    /**
     * Entries with different feature lists are equal when their upper-cased name and version text
     * match.
     */
    public boolean equals(Object obj)
    {
        ProductEntry productEntry = (ProductEntry)obj;
        return productID.equals(productEntry.getProductID());
    }

    /**
     * Produces the form parseProductEntry reads, e.g. ("Foo", "2", "a,b") gives "(Foo;2;a,b)".
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(PRODUCT_ENTRY_START);
        buffer.append(productName);

        if (productVersion != null)
        {
            buffer.append(PRODUCT_ENTRY_SEPARATOR);
            buffer.append(productVersion);
        }

        if (productFeatures != null)
        {
            buffer.append(PRODUCT_ENTRY_SEPARATOR);
            buffer.append(productFeatures);
        }

        buffer.append(PRODUCT_ENTRY_END);

        return buffer.toString();
    }
}
