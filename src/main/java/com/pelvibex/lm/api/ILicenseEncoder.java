package com.pelvibex.lm.api;

/**
 * Description: ILicenseEncoder is an interface which has a method to encode
 * the license key received from LicenseKey
 *
 */
public interface ILicenseEncoder {
    /**
     * Returns the string form of the given LicenseKey.
     */
    public String encodeLicenseKey(LicenseKey licenseKey);
}
