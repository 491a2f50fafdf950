package com.pelvibex.license;

import com.pelvibex.util.I18NUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Loads every .lic file under <repository>/licenses and maps each ProductEntry to a list of
 * ProductLicenseManagers sorted by LicenseComparator. Managers that have passed validation are
 * kept in a separate set, and all feature and manager lookups read only that set.
 */
public class BundleLicenseManager
{
    //the file ext of the license
    private static final String LICENSE_FILE_EXT = ".lic";

    //default license repository
    private static final String DEFAULT_LICENSE_REPOSITORY_NAME = "licenses";

    //logger obj
    private static Logger m_logger = Logger.getLogger(BundleLicenseManager.class.getPackage().getName());

    //a static instance of BundleLicenseManager
    private static BundleLicenseManager bundleLicenseManager = null;

    //the license repository path
    private String licenseRepositoryPath;

    //a map of product license managers
    private HashMap productLicenseManagerMap = new HashMap();

    //a hashmap of product license listeners
    private HashMap productLicenseListenerMap = new HashMap();

    //a set having valid product license managers
    private Set validProductLicenseManagerSet = new HashSet();

    //creates a new instance of BundleLicenseManager
    private BundleLicenseManager(String _licenseRepositoryPath)
    {
        licenseRepositoryPath = _licenseRepositoryPath;
        initialize();
    }

    //creates a new instance of BundleLicenseManager
    private BundleLicenseManager(String _licenseRepositoryPath, Logger _logger)
    {
        licenseRepositoryPath = _licenseRepositoryPath;
        m_logger = _logger;
        initialize();
    }

    /**
     * Creates a new instnace of BundleLicenseManager
     * @param _licenseRepositoryPath the absolute path where all license will be stored
     * @return the new instance of BundleLicenseManager
     */
    public static BundleLicenseManager getInstance(String _licenseRepositoryPath)
    {
        // Once the instance exists, the path argument is ignored.
        if(bundleLicenseManager==null)
            bundleLicenseManager = new BundleLicenseManager(_licenseRepositoryPath);
        return bundleLicenseManager;
    }

    /**
     * Creates a new instnace of BundleLicenseManager
     * @param _licenseRepositoryPath the absolute path where all license will be stored
     * @param _logger the logger used for validation details
     * @return the new instance of BundleLicenseManager
     */
    public static BundleLicenseManager getInstance(String _licenseRepositoryPath, Logger _logger)
    {
        if(bundleLicenseManager==null)
            bundleLicenseManager = new BundleLicenseManager(_licenseRepositoryPath, _logger);
        return bundleLicenseManager;
    }

    /**
     * checks if license is valid. If not, throws an exception.
     * @param productName the product name
     * @throws LicenseException encapsulates the reasons for the failure to validate
     * the license.
     */

    public void isValidForProduct(String productName) throws LicenseException
    {
        // A null name is rejected before any lookup.
        if(productName==null)
            throw new LicenseException(I18NUtil.getMessage(BundleLicenseManager.class, "error.license.invalidProductName"));
        isValidForProduct(new ProductEntry(productName));
    }

    /**
     * checks if license is valid. If not, throws an exception.
     * @param productName the product name
     * @param productVersion the product version
     * @throws LicenseException encapsulates the reasons for the failure to validate
     * the license.
     */

    public void isValidForProduct(String productName, String productVersion) throws LicenseException
    {
        if(productName==null)
            throw new LicenseException(I18NUtil.getMessage(BundleLicenseManager.class, "error.license.invalidProductName"));
        if(productVersion==null)
            throw new LicenseException(I18NUtil.getMessage(BundleLicenseManager.class, "error.license.invalidProductVersion"));
        isValidForProduct(new ProductEntry(productName, productVersion));
    }

    /**
     * checks if license is valid. If not, throws an exception.
     * @param productName the product name
     * @param productMajorVersion the product version
     * @throws LicenseException encapsulates the reasons for the failure to validate
     * the license.
     */

    public void isValidForProduct(String productName, int productMajorVersion) throws LicenseException
    {
        if(productName==null)
            throw new LicenseException(I18NUtil.getMessage(BundleLicenseManager.class, "error.license.invalidProductName"));
        // A major version of zero or less is rejected, so 0 cannot mean any version.
        if(productMajorVersion<=0)
            throw new LicenseException(I18NUtil.getMessage(BundleLicenseManager.class, "error.license.invalidProductVersion", Integer.toString(productMajorVersion)));
        isValidForProduct(new ProductEntry(productName, productMajorVersion));
    }

    /**
     * checks if license is valid. If not, throws an exception.
     * @param productEntry the product entry
     * @throws LicenseException encapsulates the reasons for the failure to validate
     * the license.
     */

    public void isValidForProduct(ProductEntry productEntry) throws LicenseException
    {
        // Fast path: a manager that already validated this product is checked again. On failure,
        // validated licenses are reloaded and the full search below still runs.
        ProductLicenseManager productLicenseManager = getLicenseManager(productEntry);
        // The fast path neither attaches the listener nor records the product again, because both
        // were done when the manager first passed.
        if(productLicenseManager!=null)
            try
            {
                //set the product features in product_entry
                productEntry.setProductFeatures(productLicenseManager.getProductFeatures(productEntry));
                LicenseInfo licenseInfo = new LicenseInfo();
                licenseInfo.setProductName(productEntry.getProductName());
                licenseInfo.setProductVersion(productEntry.getProductVersion());
                licenseInfo.setProductFeatures(productEntry.getProductFeatures());
                licenseInfo.setLicenseFileName(productLicenseManager.getLicenseFile());
                productLicenseManager.validateLicense(licenseInfo);
                return;
            }
            catch(LicenseException e)
            {
                //reload the validated licenses
                m_logger.warn(I18NUtil.getMessage(BundleLicenseManager.class, "warn.license.invalidLicense", productLicenseManager.getLicenseFile()), e);
                // reloadValidatedLicenses calls back into this method for every product validated
                // earlier, this one included, before the search below runs.
                reloadValidatedLicenses();
            }
        else
            loadAllLicenses();

        // The list is in LicenseComparator order. The first manager that validates wins.
        ArrayList licenseManagerList = (ArrayList)productLicenseManagerMap.get(productEntry);
        if(licenseManagerList==null)
            throw new LicenseException(I18NUtil.getMessage(BundleLicenseManager.class, "error.license.noLicenseFound", productEntry));

        LicenseException finalLicenseException = null;
        Iterator licenseManagerListIterator = licenseManagerList.iterator();

        while(licenseManagerListIterator.hasNext())
            try
            {
                productLicenseManager = (ProductLicenseManager)licenseManagerListIterator.next();

                //setting the license listener
                LicenseListener licenseListener = null;
                // The listener is attached before validateLicense runs on this manager.
                if((licenseListener=getLicenseListener(productEntry))!=null)
                    productLicenseManager.setLicenseListener(licenseListener);

                //set the product features in product_entry
                productEntry.setProductFeatures(productLicenseManager.getProductFeatures(productEntry));
                LicenseInfo licenseInfo = new LicenseInfo();
                licenseInfo.setProductName(productEntry.getProductName());
                licenseInfo.setProductVersion(productEntry.getProductVersion());
                licenseInfo.setProductFeatures(productEntry.getProductFeatures());
                licenseInfo.setLicenseFileName(productLicenseManager.getLicenseFile());
                productLicenseManager.validateLicense(licenseInfo);
                // Recording the product and adding the manager to the valid set is what makes
                // later feature lookups and getLicenseManager find it.
                productLicenseManager.addValidatedProduct(productEntry);
                validProductLicenseManagerSet.add(productLicenseManager);
                m_logger.info(I18NUtil.getMessage(BundleLicenseManager.class, "info.license.detailsIncludingProductInfo.short", productLicenseManager.getLicenseFile(), productEntry.getProductName(), productEntry.getProductMajorVersion(), licenseInfo.toString()));
                return;
            }
            catch(LicenseException __licenseException)
            {
                // Only the last failure is kept as the cause. Earlier failures are only logged.
                finalLicenseException = __licenseException;
                m_logger.warn(I18NUtil.getMessage(BundleLicenseManager.class, "warn.license.invalidLicense", productLicenseManager.getLicenseFile()), __licenseException);
            }
        throw new LicenseException(I18NUtil.getMessage(BundleLicenseManager.class, "error.license.noValidLicenseFound", productEntry), finalLicenseException);
    }

    /**
     * returns true if the feature is enabled for the specified product
     * @param productName the product name
     * @param feature the string name of the feature
     * @return true if the feature is enabled for the specified product
     */
    public boolean isProductFeatureEnabled(String productName, String feature)
    {
        return isProductFeatureEnabled(new ProductEntry(productName), feature);
    }

    /**
     * returns true if the feature is enabled for the specified product
     * @param productName the product name
     * @param productVersion the product version
     * @param feature the string name of the feature
     * @return true if the feature is enabled for the specified product
     */
    public boolean isProductFeatureEnabled(String productName, String productVersion, String feature)
    {
        return isProductFeatureEnabled(new ProductEntry(productName, productVersion), feature);
    }

    /**
     * returns true if the feature is enabled for the specified product
     * @param productName the product name
     * @param productMajorVersion the product major version
     * @param feature the string name of the feature
     * @return true if the feature is enabled for the specified product
     */
    public boolean isProductFeatureEnabled(String productName, int productMajorVersion, String feature)
    {
        return isProductFeatureEnabled(new ProductEntry(productName, productMajorVersion), feature);
    }

    /**
     * returns true if the feature is enabled for the specified product
     * @param productEntry the product entry
     * @param feature the string name of the feature
     * @return true if the feature is enabled for the specified product
     */
    public boolean isProductFeatureEnabled(ProductEntry productEntry, String feature)
    {
        // Only validated managers are consulted, so a product that never passed isValidForProduct
        // reports false.
        ProductLicenseManager productLicenseManager = getLicenseManager(productEntry);
        if(productLicenseManager!=null)
            return productLicenseManager.isProductFeatureEnabled(productEntry, feature);
        else
            return false;
    }

    /**
     * gets the value of feature
     * @param productName the product name
     * @param feature the feature name
     * @return null if the feature for the specified product is null; else the string
     * value of the specified feature of the specified product
     */
    public String getLicenseFeature(String productName, String feature)
    {
        return getLicenseFeature(new ProductEntry(productName), feature);
    }

    /**
     * gets the value of feature for the specified product
     * @param productName the product name
     * @param productVersion the product version string
     * @param feature the feature name
     * @return null if the feature for the specified product is null; else the string
     * value of the specified feature of the specified product
     */
    public String getLicenseFeature(String productName, String productVersion, String feature)
    {
        return getLicenseFeature(new ProductEntry(productName, productVersion), feature);
    }

    /**
     * gets the value of feature for the specified product
     * @param productName the product name
     * @param productMajorVersion the product major version
     * @param feature the feature name
     * @return null if the feature for the specified product is null; else the string
     * value of the specified feature of the specified product
     */
    public String getLicenseFeature(String productName, int productMajorVersion, String feature)
    {
        return getLicenseFeature(new ProductEntry(productName, productMajorVersion), feature);
    }

    /**
     * gets the value of feature of the specified product
     * @param productEntry the product
     * @param feature the feature
     * @return null if the feature for the specified product is null; else the string
     * value of the specified feature of the specified product
     */
    public String getLicenseFeature(ProductEntry productEntry, String feature)
    {
        ProductLicenseManager productLicenseManager = getLicenseManager(productEntry);
        if(productLicenseManager!=null)
            return productLicenseManager.getFeature(feature);
        else
            return null;
    }

    /**
     * gets the license manager of a product from the validated license managers.
     * @param productName the product name
     * @return the license manager of a product
     */
    public ProductLicenseManager getLicenseManager(String productName)
    {
        return getLicenseManager(new ProductEntry(productName));
    }

    /**
     * gets the license manager of a product from the validated license managers.
     * @param productName the product name
     * @param productVersion the product version
     * @return the license manager of a product
     */
    public ProductLicenseManager getLicenseManager(String productName, String productVersion)
    {
        return getLicenseManager(new ProductEntry(productName, productVersion));
    }

    /**
     * gets the license manager of a product from the validated license managers.
     * @param productName the product name
     * @param productMajorVersion the product version
     * @return the license manager of a product
     */
    public ProductLicenseManager getLicenseManager(String productName, int productMajorVersion)
    {
        return getLicenseManager(new ProductEntry(productName, productMajorVersion));
    }

    /**
     * gets the license manager of a product from the validated license managers.
     * @param productEntry the product
     * @return the license manager of a product, or null if none contains the product
     */
    public ProductLicenseManager getLicenseManager(ProductEntry productEntry)
    {
        Iterator productLicenseManagerIterator = validProductLicenseManagerSet.iterator();
        ProductLicenseManager productLicenseManager = null;
        while(productLicenseManagerIterator.hasNext())
        {
            productLicenseManager = (ProductLicenseManager)productLicenseManagerIterator.next();
            // Returns the first match in HashSet iteration order. If several validated managers
            // contain the product, which one is returned is not fixed.
            if(productLicenseManager.containsProduct(productEntry))
                return productLicenseManager;
            else
                continue;
        }
        return null;
    }

    /**
     * get the license listener for this product
     * @param productEntry the pductEntry
     * @return the license listener of the product. If no listener found
     * null will be returned.
     */
    public LicenseListener getLicenseListener(ProductEntry productEntry)
    {
        return (LicenseListener)productLicenseListenerMap.get(productEntry);
    }

    /**
     * Returns all the products being validated by the license manager
     * @return the list of validated products
     */
    public ArrayList getValidatedProductList()
    {
        ArrayList _validatedProductList = new ArrayList();
        Iterator productLicenseManagerIterator = validProductLicenseManagerSet.iterator();
        ProductLicenseManager productLicenseManager = null;
        while(productLicenseManagerIterator.hasNext())
        {
            productLicenseManager = (ProductLicenseManager)productLicenseManagerIterator.next();
            _validatedProductList.addAll(productLicenseManager.getValidatedProductList());
        }
        return _validatedProductList;
    }

    /**
     * sets the logger for product license manager
     * @param logger the logger for product license manager
     */
    public void setLogger(Logger logger)
    {
        m_logger = logger;
    }

    /**
     * sets the license listener
     * @param productName the name of the specified product
     * @param licenseListener the license listener
     */
    public void setLicenseListener(String productName, LicenseListener licenseListener)
    {
        setLicenseListener(new ProductEntry(productName), licenseListener);
    }

    /**
     * sets the license listener
     * @param productName the name of the specified product
     * @param productVersion the version of the specified product
     * @param licenseListener the license listener
     */
    public void setLicenseListener(String productName, String productVersion, LicenseListener licenseListener)
    {
        setLicenseListener(new ProductEntry(productName, productVersion), licenseListener);
    }

    /**
     * sets the license listener
     * @param productName the name of the specified product
     * @param productMajorVersion the version of the specified product
     * @param licenseListener the license listener
     */
    public void setLicenseListener(String productName, int productMajorVersion, LicenseListener licenseListener)
    {
        setLicenseListener(new ProductEntry(productName, productMajorVersion), licenseListener);
    }

    /**
     * sets the license listener for this product
     * @param productEntry the specified product entry
     * @param licenseListener the license listener
     */
    public void setLicenseListener(ProductEntry productEntry, LicenseListener licenseListener)
    {
        // The listener is stored even when no manager has validated the product yet. The search
        // loop in isValidForProduct applies it to later managers.
        productLicenseListenerMap.put(productEntry, licenseListener);
        ProductLicenseManager productLicenseManager = null;
        if((productLicenseManager=getLicenseManager(productEntry))!=null)
            productLicenseManager.setLicenseListener(licenseListener);
    }

    /**
     * re-validates all licenses by the license manager
     * @throws com.pelvibex.license.LicenseException if a license could not be validated
     */
    public void revalidateLicenses() throws LicenseException
    {
        LicenseInfo licenseInfo = null;
        ProductLicenseManager productLicenseManager = null;
        try
        {
            // Stops at the first failure, so the remaining managers are not checked in this pass.
            // The reload below re-checks every product instead. Only the file name is set in the
            // LicenseInfo here.
            Iterator productLicenseManagerIterator = validProductLicenseManagerSet.iterator();
            while(productLicenseManagerIterator.hasNext())
            {
                productLicenseManager = (ProductLicenseManager)productLicenseManagerIterator.next();
                licenseInfo = new LicenseInfo();
                licenseInfo.setLicenseFileName(productLicenseManager.getLicenseFile());
                productLicenseManager.validateLicense(licenseInfo);
                m_logger.info(I18NUtil.getMessage(BundleLicenseManager.class, "info.license.details.short", productLicenseManager.getLicenseFile(), licenseInfo.toString()));
            }
        }
        catch(LicenseException licenseException)
        {
            //reload the validated licenses
            m_logger.warn(I18NUtil.getMessage(BundleLicenseManager.class, "warn.license.invalidLicense", productLicenseManager.getLicenseFile()), licenseException);
            reloadValidatedLicenses();
        }
    }

    /**
     * re-loads all the validated licenses by the license manager
     *
     */
    public void reloadValidatedLicenses()
    {
        // The product list has to be taken before the set is cleared, because
        // getValidatedProductList reads that set.
        ArrayList previouslyValidatedProductsList = getValidatedProductList();
        // The mapped lists are never cleared, so each load appends new managers for the files
        // found.
        loadAllLicenses();
        validProductLicenseManagerSet.clear();
        ProductEntry nextProductEntry = null;
        Iterator productIterator = previouslyValidatedProductsList.iterator();
        while(productIterator.hasNext())
            try
            {
                nextProductEntry = (ProductEntry)productIterator.next();
                // A product that fails here is reported to its own listener, which may end the
                // process. The loop then goes on to the next product.
                isValidForProduct(nextProductEntry);
            }
            catch(LicenseException licenseException)
            {
                m_logger.warn(licenseException);
                LicenseListener licenseListener = getLicenseListener(nextProductEntry);
                if(licenseListener!=null)
                    licenseListener.onInvalid(licenseException);
            }
    }

    /**
     * load all licenses in 'licenses' directory in a Hashmap
     */
    public void loadAllLicenses()
    {
        File licenseDir = new File(licenseRepositoryPath+File.separator+DEFAULT_LICENSE_REPOSITORY_NAME);
        // listFiles returns null when the directory is missing or unreadable. In that case nothing
        // is loaded and no error is raised.
        File[] licenseFiles = licenseDir.listFiles(new LicenseFileFilter());
        if(licenseFiles==null)
            return;
        ProductLicenseManager productLicenseManager = null;
        ProductEntry[] productEntries= null;
        ArrayList licenseManagerList = null;
        for(int i=0; i<licenseFiles.length; i++)
        {
            productLicenseManager = null;
            try
            {
                // Only the file name is passed, not the repository directory.
                productLicenseManager = new ProductLicenseManager(licenseFiles[i].getName());
                productLicenseManager.setLogger(m_logger);
            }
            catch (Exception e)
            {
                //an invalid license was detected. warn the user and move to the
                //next license in order to add the valid licenses.
                m_logger.warn(I18NUtil.getMessage(BundleLicenseManager.class, "warn.license.invalidLicense", licenseFiles[i].getName()), e);
                // A license that fails to load is skipped so that the other files still load.
                continue;
            }
            productEntries = productLicenseManager.getProducts();
            if(productEntries==null)
                continue;
            LicenseComparator licenseComparator = new LicenseComparator();
            for(int j=0; j<productEntries.length; j++)
            {
                licenseManagerList = null;
                if((licenseManagerList=(ArrayList)productLicenseManagerMap.get(productEntries[j]))==null)
                {
                    licenseManagerList = new ArrayList();
                    productLicenseManagerMap.put(productEntries[j], licenseManagerList);
                }
                licenseManagerList.add(productLicenseManager);
                // The list is re-sorted after every add so that it is always in comparator order
                // when isValidForProduct walks it.
                Collections.sort(licenseManagerList, licenseComparator);
            }
        }
    }

    /**
     * Starts periodic verification of the parsed licenses
     */
    public void startPeriodicVerificiation()
    {
        // Relies on initialize having built the verifier in the constructor.
        licensePeriodicVerifier.start();
    }

    private void initialize()
    {
        // Licenses are loaded before the verifier is set up. The periodic task only re-checks
        // managers that have already passed validation.
        loadAllLicenses();
        licensePeriodicVerifier = new LicensePeriodicVerifier();
        licensePeriodicVerifier.setLogger(m_logger);
        licensePeriodicVerifier.setTask(new LicensePeriodicVerificationTask());
    }

    //the license file filter class
    class LicenseFileFilter implements FileFilter
    {

        public boolean accept(File pathname)
        {
            // The suffix match is case-sensitive, so "a.LIC" is ignored.
            return pathname.getName().endsWith(LICENSE_FILE_EXT);
        }

    }

    class LicensePeriodicVerificationTask extends TimerTask
    {
        public void run()
        {
            try
            {
                // Goes through the static instance, not the instance that created this task.
                bundleLicenseManager.revalidateLicenses();
            }
            catch(Exception e)
            {
                // Logging instead of throwing keeps the exception from reaching the scheduler that
                // runs this task.
                m_logger.warn(e);
            }
        }
    }

    private LicensePeriodicVerifier licensePeriodicVerifier;
}
