/*
 * Declares three ways to produce a license: from a License bean with one Product, from a License
 * bean with a ProductBundle, or from an output file path plus a map of named field values.
 */
package com.pelvibex.license.factory;

import com.pelvibex.license.LicenseException;
import com.pelvibex.license.beans.License;
import com.pelvibex.license.beans.Product;
import com.pelvibex.license.beans.ProductBundle;

import java.util.HashMap;

public interface LicenseFactory
{
    public void createLicense(com.pelvibex.license.beans.License license, Product product) throws LicenseException;

    public void createLicense(com.pelvibex.license.beans.License license, ProductBundle productBundle) throws LicenseException;

    public void createLicense(String absoluteLicensePath, HashMap licenseFieldValues) throws LicenseException;
}
