/*
 * Stand-in for com.websina.license.LicenseManager of JLicense (not served by
 * any registry): the licence check a product asks.
 */
package com.websina.license;

import java.security.GeneralSecurityException;

public abstract class LicenseManager
{
    /**
     * @return true if the licence is signed by the vendor and has not expired
     * @throws GeneralSecurityException if the signature cannot be checked
     */
    public abstract boolean isValid() throws GeneralSecurityException;

    /**
     * @return days left including today (1 = expires today, 0 or less = expired),
     * 0 for a licence that never expires, -1 if it names no expiration
     */
    public abstract int daysLeft();

    public abstract String getFeature(String name);
}
