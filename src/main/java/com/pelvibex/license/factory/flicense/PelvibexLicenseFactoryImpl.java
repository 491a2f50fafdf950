/*
 * Converts between License beans and encoded license keys. decodeLicense runs a key string through
 * DefaultLicenseEncoder and maps the key's numeric product, type, expiry, CPU and binding fields
 * onto License IDs and names using fixed tables. The map-based createLicense does the reverse from
 * named string fields and writes the encoded key to a file. The bean-based overloads build the
 * output path from Configurations and route through it, writing one file per product for a bundle.
 */
package com.pelvibex.license.factory.flicense;

import com.pelvibex.license.LicenseException;
import com.pelvibex.license.beans.Configurations;
import com.pelvibex.license.beans.License;
import com.pelvibex.license.beans.Product;
import com.pelvibex.license.beans.ProductBundle;
import com.pelvibex.license.factory.LicenseFactory;
import com.pelvibex.lm.api.LicenseKey;
import com.pelvibex.lm.impl.DefaultLicenseEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PelvibexLicenseFactoryImpl implements LicenseFactory
{
    /**
     * Obtained at construction; supplies the license output directory.
     */
    private Configurations configurations;

    public PelvibexLicenseFactoryImpl()
    {
        configurations = Configurations.getInstance();
    }

    public static License decodeLicense(String licenseKey)
    {
        DefaultLicenseEncoder encoder = new DefaultLicenseEncoder();
        LicenseKey key = encoder.decodeLicenseKey(licenseKey);
        License license = new License();
        // Key product IDs 3 to 7 each set a fixed bundle ID and product ID pair. Any other ID
        // leaves both as the new License holds them.
        if (key.getProductID() == 3)
        {
            license.setBundleID(51);
            license.setProductID(2001);
        }
        else if (key.getProductID() == 4)
        {
            license.setBundleID(52);
            license.setProductID(2003);
        }
        else if (key.getProductID() == 5)
        {
            license.setBundleID(62);
            license.setProductID(2004);
        }
        else if (key.getProductID() == 6)
        {
            license.setBundleID(53);
            license.setProductID(2005);
        }
        else if (key.getProductID() == 7)
        {
            license.setBundleID(3);
            license.setProductID(1001);
        }

        license.setFeaturesMask(key.getProductFeatureMask());

        int licenseType = key.getType();
        // Type codes 0 to 3 map to license type IDs and names, and any other code leaves them
        // unset. The map-based createLicense writes code 0 for both "Demo" and "Eval", so a
        // license created as Demo decodes as Eval.
        if (licenseType == 0)
        {
            license.setLicenseTypeID(3);
            license.setLicenseTypeName("Eval");
        }
        else if (licenseType == 2)
        {
            license.setLicenseTypeID(2);
            license.setLicenseTypeName("Developer Subscription");
        }
        else if (licenseType == 1)
        {
            license.setLicenseTypeID(4);
            license.setLicenseTypeName("Demo");
        }
        else if (licenseType == 3)
        {
            license.setLicenseTypeID(1);
            license.setLicenseTypeName("Deployment");

        }

        // Zero or negative days are treated as perpetual (time limit ID 2). A positive count such
        // as 30 sets time limit ID 1 and expiry 30 but no time limit name.
        if (key.getNoOfDays() <= 0)
        {
            license.setTimeLimitID(2);
            license.setTimeLimitName("Perpetual");
            license.setExpiryDays(key.getNoOfDays());
        }
        else
        {
            license.setTimeLimitID(1);
            license.setExpiryDays(key.getNoOfDays());
        }

        license.setNoOfProcessors(key.getNoOfCPUs());
        license.setUnit("CPU");
        // A non-null address means the license is bound. bindTo ID 2 marks host-name binding and 3
        // marks IP binding, with the value stored in bindTo. A null address gives ID 1.
        if (key.getIPAddress() != null)
        {
            if (key.isBoundToHostName())
            {
                license.setBindToID(2);
            }
            else
            {
                license.setBindToID(3);
            }
            license.setBindTo(key.getIPAddress());
        }
        else
        {
            license.setBindToID(1);
        }
        return license;
    }

    public void createLicense(License fLicense, Product product) throws LicenseException
    {
        fLicense.setProduct(product);
        HashMap licenseFieldValues = new HashMap();
        // The map reaches the path-based overload only through this reference, so the key is built
        // from whatever the map holds once setLicenseFieldValues returns.
        fLicense.setLicenseFieldValues(licenseFieldValues);
        createLicense(configurations.getLicenseOutputDir() + File.separator + fLicense.getLicenseFileName(), licenseFieldValues);
    }

    public void createLicense(License fLicense, ProductBundle productBundle) throws LicenseException
    {
        // Each selected product gets its own file, and the bundle License's features mask is
        // replaced by that product's mask before each call.
        ArrayList products = productBundle.getListOfAllProductSelections(true);
        for (int i = 0; i < products.size(); i++)
        {
            try
            {
                Product product = (Product)products.get(i);
                fLicense.setFeaturesMask(product.getFeaturesMask());
                createLicense(fLicense, product);
            }
            catch (LicenseException ex)
            {
                // A failure for one product is printed and the loop moves on to the next, so a
                // bundle can end with only some of its files written.
                ex.printStackTrace();
            }
        }
        // Runs after every product has been processed, turning the shared License into a
        // bundle-level record.
        fLicense.setProductID(0);
        fLicense.clearEmailFileAttachments();
        fLicense.setBundle(productBundle);
    }


    public void createLicense(String license, HashMap licenseFieldValues) throws LicenseException
    {
        LicenseKey key = new LicenseKey();
        String productName = (String) licenseFieldValues.get("Product licensed name");
        String productVersion = (String) licenseFieldValues.get("Product licensed version");

        // Only these name and version pairs set a product ID. MQ versions "6" and "7" share ID 3,
        // and any other pair leaves the key's ID unchanged.
        if ((productName.equals("MQ") && productVersion.equals("5")))
        {
            key.setProductID(1);
        }
        else if ((productName.equals("MQ") && productVersion.equals("6")))
        {
            key.setProductID(3);
        }
        else if ((productName.equals("MQ") && productVersion.equals("7")))
        {
            key.setProductID(3);
        }
        else if ((productName.equals("MQ") && productVersion.equals("8")))
        {
            key.setProductID(7);
        }
        else if ((productName.equals("FES") && productVersion.equals("3")))
        {
            key.setProductID(4);
        }
        else if ((productName.equals("FPS") && productVersion.equals("3")))
        {
            key.setProductID(5);
        }
        else if ((productName.equals("Tools") && productVersion.equals("3")))
        {
            key.setProductID(6);
        }

        // Here and below, an unparsable numeric field is ignored and the key keeps its previous
        // value.
        if (licenseFieldValues.get("Product features mask") != null)
        {
            try
            {
                key.setProductFeatureMask(Integer.parseInt((String) licenseFieldValues.get("Product features mask")));
            } catch (NumberFormatException nfe)
            {
            }
        }
        // "anywhere" clears the address. A "Host name" binding stores the host name in the same
        // address field and sets the host-name flag, which decodeLicense reads to choose bindTo ID
        // 2.
        String bindingType = (String) licenseFieldValues.get("Bind to");
        if (bindingType.equals("anywhere"))
        {
            key.setIPAddress(null);
        } else if (bindingType.equals("IP address"))
        {
            key.setIPAddress((String) licenseFieldValues.get("IP address"));
        } else if (bindingType.equals("Host name"))
        {
            key.setBoundToHostName(true);
            key.setIPAddress((String) licenseFieldValues.get("Host name"));
        }
        String licenseType = (String) licenseFieldValues.get("Type");
        if (licenseType.equals("Demo") || licenseType.equals("Eval"))
        {
            key.setType(0);
        } else if (licenseType.equals("Developer Subscription"))
        {
            key.setType(2);
        } else if (licenseType.equals("Deployment"))
        {
            key.setType(3);
        }

        if ((String) licenseFieldValues.get("Expiry days") != null)
        {
            try
            {
                key.setNoOfDays(Integer.parseInt((String) licenseFieldValues.get("Expiry days")));
            } catch (NumberFormatException nfe)
            {
            }
        }

        if (((String) licenseFieldValues.get("CPU")) != null)
        {
            try
            {
                key.setNoOfCPUs(Integer.parseInt((String) licenseFieldValues.get("CPU")));
            } catch (NumberFormatException nfe)
            {
            }
        }

        // Falls back to "No of processors" when "CPU" is absent, unparsable or not positive. If
        // the fallback field is missing, parseInt(null) also throws NumberFormatException, which
        // is ignored.
        if (key.getNoOfCPUs() <= 0)
        {
            try
            {
                key.setNoOfCPUs(Integer.parseInt((String) licenseFieldValues.get("No of processors")));
            } catch (NumberFormatException nfe)
            {
            }
        }

        DefaultLicenseEncoder encoder = new DefaultLicenseEncoder();
        String encodedLicense = encoder.encodeLicenseKey(key);

        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream(license);
            // The key string is written with the platform default charset and no line terminator.
            fos.write(encodedLicense.getBytes());
            System.out.println("License is created successfully\n" +
                    "and is written to the file " + license);
            fos.flush();
        } catch (IOException ioe)
        {
            // Write failures are wrapped in LicenseException, while a failure to close the stream
            // in the finally block is ignored.
            throw new LicenseException(ioe);
        } finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                } catch (IOException ioe)
                {
                }
            }
        }
    }
}
