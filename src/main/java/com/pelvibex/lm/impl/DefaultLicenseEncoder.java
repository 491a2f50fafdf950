package com.pelvibex.lm.impl;

import com.pelvibex.lm.api.ILicenseEncoder;
import com.pelvibex.lm.api.LicenseKey;

/**
 * Decodes license keys as <code>DefaultLicenseDecoder</code> does. Encoding
 * a key would make a license key; the vendor's key generator is not part of
 * this build, so it is refused.
 */
public class DefaultLicenseEncoder extends DefaultLicenseDecoder implements ILicenseEncoder
{
    public DefaultLicenseEncoder()
    {
    }

    public String encodeLicenseKey(LicenseKey licenseKey)
    {
        // Always throws; through this class only the inherited decoding works.
        throw new UnsupportedOperationException("License keys are made by the vendor only");
    }
}
