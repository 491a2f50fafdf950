/*
 * Command-line check that validates license.lic through PelvibexLicenseManagerImpl, prints the
 * validation result, and returns a text summary of validity and days left.
 */
package com.pelvibex.license;

public class PelvibexLicenseClient
{

    public static void main(String[] args) throws Exception
    {
        System.out.println( new PelvibexLicenseClient().test() );
    }

    public String test() throws Exception
    {

        PelvibexLicenseManagerImpl licenseManager = new PelvibexLicenseManagerImpl("license.lic");

        try
        {
            // A LicenseException ends the check here and returns its message, so isValid is only
            // queried after validateLicense returns without throwing.
            System.out.println( licenseManager.validateLicense() );
        }
        catch (LicenseException e)
        {
            e.printStackTrace();
            return e.getMessage();
        }

        boolean isValid = licenseManager.isValid();
        StringBuffer s = new StringBuffer();
        if(isValid)
        {
            s.append("License is valid: "+isValid);
            // Days left is reported only for a valid license.
            s.append('\n').append("Days left: " + licenseManager.daysLeft());
            s.append("\nlicense is valid and so the program continues....");
        }
        else
        {
            s.append("License is valid: "+isValid);
            s.append("\nlicense is invalid and so the program exits....");
        }

        return s.toString();
    }
}
