package com.pelvibex.lm.api;

/**
 * Description: ILicenseDecoder is an interface which has a method to decode
 * the license key and passes it to LicenseKey
 *
 */
public interface ILicenseDecoder {
    /**
     * Takes the license key in string form and returns it as a LicenseKey.
     */
    public LicenseKey decodeLicenseKey(String licenseKey);
}
