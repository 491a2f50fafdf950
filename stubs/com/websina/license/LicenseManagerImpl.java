/*
 * Stand-in for com.websina.license.LicenseManagerImpl of JLicense (not served
 * by any registry): loads a licence file and verifies its DSA signature with
 * the vendor's public key, read from the class path resource
 * com/websina/license/publickey.cfg ("public-key=<hex X.509>"). No key ships,
 * so every licence is refused.
 */
package com.websina.license;

import com.websina.util.ByteHex;
import com.websina.util.DateParser;
import com.websina.util.FileUtil;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

public class LicenseManagerImpl extends LicenseManager
{
    public static final String DEFAULT_LICENSE_FILE = "license.lic";
    private static final String PUBLIC_KEY_RESOURCE = "com/websina/license/publickey.cfg";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private License m_license;

    public LicenseManagerImpl()
    {
        this(DEFAULT_LICENSE_FILE);
    }

    public LicenseManagerImpl(String licenseFile)
    {
        try
        {
            m_license = License.load(licenseFile);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Can not load the license file: " + licenseFile, e);
        }
    }

    public boolean isValid() throws GeneralSecurityException
    {
        byte[] signature;
        try
        {
            signature = ByteHex.convert(m_license.getSignature());
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
        if (!SignatureUtil.verify(m_license.format(), signature, loadPublicKey()))
            return false;
        return "never".equals(m_license.getExpiration()) || daysLeft() >= 1;
    }

    public int daysLeft()
    {
        String expiration = m_license.getExpiration();
        if ("never".equals(expiration))
            return 0;
        Date end = DateParser.toUtilDate(expiration);
        if (end == null)
            return -1;
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return (int) Math.floor((end.getTime() - today.getTimeInMillis()) / (double) DAY + 0.5) + 1;
    }

    public String getFeature(String name)
    {
        return m_license.getFeature(name);
    }

    private static byte[] loadPublicKey() throws GeneralSecurityException
    {
        InputStream in = LicenseManagerImpl.class.getClassLoader().getResourceAsStream(PUBLIC_KEY_RESOURCE);
        if (in == null)
            throw new GeneralSecurityException("No public key to verify licenses: " + PUBLIC_KEY_RESOURCE);
        Properties properties = new Properties();
        try
        {
            properties.load(in);
            in.close();
            return ByteHex.convert(properties.getProperty("public-key"));
        }
        catch (Exception e)
        {
            throw new GeneralSecurityException("Invalid public key: " + PUBLIC_KEY_RESOURCE, e);
        }
    }
}
