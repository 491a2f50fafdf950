/*
 * Instantiates the LicenseFactory class named by a string through its no-argument constructor, and
 * wraps any exception, including a failed cast, in LicenseException.
 */
package com.pelvibex.license.factory;

import com.pelvibex.license.LicenseException;

public class LicenseFactoryHome
{
    private LicenseFactoryHome()
    {
    }

    public static LicenseFactory createLicenseFactory(String factoryClass) throws LicenseException
    {
        try
        {
            return (LicenseFactory)Class.forName(factoryClass).newInstance();
        } catch (Exception e)
        {
            throw new LicenseException(e);
        }
    }
}
