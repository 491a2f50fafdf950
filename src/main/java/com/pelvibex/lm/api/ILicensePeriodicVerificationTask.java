package com.pelvibex.lm.api;

/**
 * Description:
 * ILicensePeriodicVerificationTask is an interface which has methods that helps in verifying the license key at periodic intervals.
 *
 */
public interface ILicensePeriodicVerificationTask {
    /**
     * Runs one verification pass. The abstract implementation is a TimerTask, so a java.util.Timer
     * controls when the passes run.
     */
    public void verify();
    public String  getName();
}
