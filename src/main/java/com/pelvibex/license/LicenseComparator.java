/*
 * Orders ProductLicenseManager objects by wrapping each one in a PelvibexLicense and ranking them
 * by license kind and then by remaining days. A deployment license sorts before one that is not.
 * Next, a developer subscription sorts before one that is not. Otherwise the license with more
 * days left sorts first. The Comparator is raw, so passing any other type fails with a
 * ClassCastException at the casts.
 */
package com.pelvibex.license;

import java.util.Comparator;

public class LicenseComparator implements Comparator {

    public LicenseComparator() {
    }
    
    public int compare(Object object1, Object object2) {
        ProductLicenseManager license1 = (ProductLicenseManager)object1;
        ProductLicenseManager license2 = (ProductLicenseManager)object2;
        
        // Equal managers return 0 before any PelvibexLicense wrappers are built.
        if (license1.equals(license2)) {
            return 0;
        }
        
        PelvibexLicense pelvibexLicense1 = new PelvibexLicense(license1);
        PelvibexLicense pelvibexLicense2 = new PelvibexLicense(license2);
        
        if (pelvibexLicense1.isDeployment() && !pelvibexLicense2.isDeployment()) {
            return -1;
        } else if (pelvibexLicense2.isDeployment() && !pelvibexLicense1.isDeployment()) {
            return 1;
        } else if (pelvibexLicense1.isDeployment() && pelvibexLicense2.isDeployment() && (pelvibexLicense1.daysLeft() > pelvibexLicense2.daysLeft())) {
            return -1;
        } else if (pelvibexLicense1.isDeployment() && pelvibexLicense2.isDeployment()) {
            return 0;
        } else if (pelvibexLicense1.isDeployment() && pelvibexLicense2.isDeployment() && (pelvibexLicense1.daysLeft() < pelvibexLicense2.daysLeft()) ) {
            return 1;
        }
        
        if (pelvibexLicense1.isDeveloperSubscription() && !pelvibexLicense2.isDeveloperSubscription()) {
            return -1;
        } else if (pelvibexLicense2.isDeveloperSubscription() && !pelvibexLicense1.isDeveloperSubscription()) {
            return 1;
        } else if (pelvibexLicense1.isDeveloperSubscription() && pelvibexLicense2.isDeveloperSubscription() && (pelvibexLicense1.daysLeft() > pelvibexLicense2.daysLeft())) {
            return -1;
        } else if (pelvibexLicense1.isDeveloperSubscription() && pelvibexLicense2.isDeveloperSubscription()) {
            return 0;
        } else if (pelvibexLicense1.isDeveloperSubscription() && pelvibexLicense2.isDeveloperSubscription() && (pelvibexLicense1.daysLeft() < pelvibexLicense2.daysLeft()) ) {
            return 1;
        } 

        // Neither license is a deployment or a subscription, so days left decide the order in
        // descending order. For example, 20 days against 5 gives -1, and a tie gives 0.
        if (pelvibexLicense1.daysLeft() > pelvibexLicense2.daysLeft() ) return -1;
        else if (pelvibexLicense1.daysLeft() < pelvibexLicense2.daysLeft() ) return 1;
        else return 0;
    }

}
