package com.pelvibex.license;

import com.websina.license.LicenseManager;

/**
 * Reads named feature strings from the wrapped LicenseManager.
 */
class PelvibexLicense
{


    private LicenseManager m_licenseManager = null;


    PelvibexLicense(LicenseManager licMgr)
    {

        m_licenseManager = licMgr;


    }
    /*
	 * gets the locale
	 */

    String getLocale()
    {
        return m_licenseManager.getFeature("Locale");
    }

    /*
	 * gets the source
	 */

    String getSource()
    {
        return m_licenseManager.getFeature("Source");
    }

    /*
	 * gets type of license : Demo, Eval, Commercial...
	 */

    String getType()
    {
        return m_licenseManager.getFeature("Type");

    }

    boolean isDemo()
    {
        // The type checks below are case-sensitive substring matches, and all of them need the
        // "Type" feature to be present. "Eval Demo" would count as both Demo and Eval.
        if(getType().indexOf("Demo") != -1)
        {
            return true;
        }
        return false;
    }

    boolean isEval()
    {
        if(getType().indexOf("Eval") != -1)
        {
            return true;
        }
        return false;
    }

    boolean isDeveloperSubscription()
    {
        if(getType().indexOf("Developer Subscription") != -1)
        {
            return true;
        }
        return false;
    }
    boolean isDeployment()
    {
        if(getType().indexOf("Deployment") != -1)
        {
            return true;
        }
        return false;
    }
    /*
	 * returns the number of processors that the license allows
	 */

    int getNoOfProcessors()
    {

        String cpu = m_licenseManager.getFeature("CPU");
        // Returns 0 when the value is missing, blank or contains "unlimited". A value that does
        // not parse gives 1. For example, "4" gives 4, but " 4" gives 1 because parseInt does not
        // trim.
        if(cpu==null ||cpu.trim().length()==0 || cpu.indexOf("unlimited")!=-1)
            return 0;
        try
        {
            return Integer.parseInt(m_licenseManager.getFeature("CPU"));
        }
        catch(NumberFormatException nfe)
        {
            //return a default value
            return 1;
        }
    }

    /*
	 * checks whether the license is only for the present ip etc
	 */

    boolean isNodeLocked()
    {
        // Locked when "Bind to" is non-blank and does not contain "anywhere".
        if(m_licenseManager.getFeature("Bind to")!=null &&
            m_licenseManager.getFeature("Bind to").trim().length()!=0&&
                m_licenseManager.getFeature("Bind to").indexOf("anywhere") == -1)
        {

            return true;
        }
        return false;
    }

    /*
    * checks whether the binding is done on the basis of ip etc
    */

    boolean isBindToIPAddress()
    {
        // Substring match, so one "Bind to" value can match both IP address and host name.
        if(m_licenseManager.getFeature("Bind to")!=null &&m_licenseManager.getFeature("Bind to").indexOf("IP address") != -1)
        {
            return true;
        }
        return false;
    }

    boolean isBindToHostName()
    {
        if(m_licenseManager.getFeature("Bind to")!=null &&m_licenseManager.getFeature("Bind to").indexOf("Host name") != -1)
        {
            return true;
        }
        return false;
    }

    String getIPAddress()
    {
        return m_licenseManager.getFeature("IP address");

    }

    String getHostName()
    {
        return m_licenseManager.getFeature("Host name");
    }


    /*
	 * returns Issued Date of Pelvibex License
	 */
    String getIssuedDate()
    {
        return m_licenseManager.getFeature("Issued date");
    }
    /*
	 * gets days left for license expiry
	 */

    int daysLeft()
    {
        return m_licenseManager.daysLeft();
    }

}
