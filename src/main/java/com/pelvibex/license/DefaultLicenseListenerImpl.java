/*
 * Default LicenseListener that ends the JVM when a license is reported invalid or expired, and
 * shows warnings through PelvibexLicenseManagerImpl.showMessageDialog. It also offers a static
 * check that limits Eval or Demo licenses whose source is Website to 45 days of use, based on
 * LicenseData stored in the license repository.
 */
package com.pelvibex.license;

import com.pelvibex.util.I18NUtil;

import org.apache.log4j.Logger;

/*This is a class implementing default listener for Pelvibex licensing.
The onInvalid method of this class exits the application/event processor breaking
all service operations. This after a timeout sleep of 10000ms.
*/
public class DefaultLicenseListenerImpl implements LicenseListener
{
    /**
     * The logger is static, so setLogger on any instance changes it for all instances.
     */
    private static Logger m_logger = Logger.getLogger(PelvibexLicenseManagerImpl.class.getPackage().getName());

    public void setLogger(Logger logger)
    {
        m_logger = logger;
    }

    /**
     * A valid license needs no action.
     */
    public void onValid(LicenseInfo licenseInfo)
    {
    }

    /*This method shutsdown the application
	*/
    public void onInvalid(LicenseException licenseException)
    {
        licenseException.printStackTrace();
        System.out.println(I18NUtil.getMessage(LicensePeriodicVerifier.class, "info.license.shutdown"));
        m_logger.fatal(I18NUtil.getMessage(LicensePeriodicVerifier.class, "info.license.shutdown"), licenseException);
        try
        {
            // An interrupt only cuts the wait short; the exit below still happens.
            Thread.sleep(10000);
        }
        catch(InterruptedException e)
        {
        }
        // Status -1 marks an abnormal end; the call does not return, so nothing after it runs.
        System.exit(-1);
    }

    public void onWarning(String warningMessage)
    {
        //show the warning message in a dialog
        String message = I18NUtil.getMessage(LicensePeriodicVerifier.class, "warn.license.alert");
        try
        {
            // A failure to show the dialog is swallowed, so a warning does not throw into the
            // caller.
            PelvibexLicenseManagerImpl.showMessageDialog(warningMessage, message);
        }
        catch(Exception e)
        {
        }
    }

    /*This method shutsdown the application
	*/
    public void onExpiry(LicenseException licenseException)
    {
        // Same shutdown path as onInvalid, taken on expiry.
        licenseException.printStackTrace();
        System.out.println(I18NUtil.getMessage(LicensePeriodicVerifier.class, "info.license.shutdown"));
        m_logger.fatal(I18NUtil.getMessage(LicensePeriodicVerifier.class, "info.license.shutdown"), licenseException);
        try
        {
            Thread.sleep(10000);
        }
        catch(InterruptedException e)
        {
        }
        System.exit(-1);
    }

    /**
     * Returns null when the source is not Website or the type is neither Eval nor Demo (both
     * compared case-insensitively); otherwise returns the days-left message or throws.
     */
    public static String validateLicenseUsingLicenseData(LicenseInfo licenseInfo, String licenseRepository, String licenseFileName) throws LicenseException
    {
        //LIC_CHK: If source is WEBSITE and License Type is EVAL(or DEMO), check the eval period against the stored license data.
        String evalMsg = null;
        if(licenseInfo.getSource() != null && licenseInfo.getSource().equalsIgnoreCase("Website"))
        {
            if(licenseInfo.getLicenseType().equalsIgnoreCase("Eval") || licenseInfo.getLicenseType().equalsIgnoreCase("Demo"))
            {
                try
                {

                    LicenseData licenseData = LicenseData.loadLicenseData(licenseRepository, licenseFileName);
                    // Expired when no data is stored, the data is invalid, or 45 minus days used
                    // is zero or less; for example, 44 days used leaves 1 and passes, while 45
                    // leaves 0 and fails.
                    if(licenseData == null || (licenseData!=null && licenseData.isValid()== false) || (licenseData!=null && licenseData.isValid() && (45 - licenseData.daysUsed())<=0))
                    {
                        throw new LicenseException(I18NUtil.getMessage(LicensePeriodicVerifier.class, "error.license.evalExpired", licenseInfo.getLicenseFileName()));
                    }
                    else
                    {
                        // For example, 30 days used gives a remaining count of 15.
                        evalMsg = I18NUtil.getMessage(LicensePeriodicVerifier.class, "info.license.evalPeriod", Integer.toString((45 - licenseData.daysUsed())));
                        System.out.println(evalMsg);
                    }
                }
                catch(Exception e)
                {
                    // This catch also wraps the exception thrown just above, so every failure
                    // here, load errors included, ends as the same evalExpired exception without a
                    // cause.
                    throw new LicenseException(I18NUtil.getMessage(LicensePeriodicVerifier.class, "error.license.evalExpired", licenseInfo.getLicenseFileName()));
                }
            }
        }
        return (evalMsg);
    }
}
