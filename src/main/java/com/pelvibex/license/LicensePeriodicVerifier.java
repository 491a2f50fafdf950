/*
 * Runs one caller-supplied TimerTask on a daemon timer, first at once and then every
 * verificationInterval milliseconds. The interval defaults to one day and can come from a
 * constructor argument or from the LICENSE_VERIFICATION_INTERVAL property. setTask must be called
 * before start for anything to be scheduled. start and stop are guarded by m_bStarted, so a
 * repeated call returns at once, and shutdown also drops the timer.
 */
package com.pelvibex.license;

import com.pelvibex.util.I18NUtil;

import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class LicensePeriodicVerifier {
    public static final String LICENSE_VERIFICATION_INTERVAL = "LICENSE_VERIFICATION_INTERVAL";
    /**
     * 1 * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, which is one day.
     */
    private static final long DEFAULT_LICENSE_VERIFICATION_INTERVAL = 1 * 24 * 60 * 60 * 1000;
    private static Logger m_logger;
    private Timer m_timer;
    private long verificationInterval = DEFAULT_LICENSE_VERIFICATION_INTERVAL;
    private TimerTask m_scheduledTask;


    private boolean m_bStarted = false;

    static {
        m_logger = Logger.getLogger(LicensePeriodicVerifier.class.getPackage().getName());

    }

    public boolean isStarted() {
        return m_bStarted;
    }

    public LicensePeriodicVerifier() {
    }

    /**
     * m_logger is static, so this replaces the logger for every instance, not just this one.
     */
    public void setLogger(Logger logger) {
        m_logger = logger;
    }

    public LicensePeriodicVerifier(long verificationInterval) {
        this.verificationInterval = verificationInterval;
    }

    public LicensePeriodicVerifier(Properties properties) {
        verificationInterval = getVerificationInterval(properties);
    }

    public void setTask(TimerTask task) {
        this.m_scheduledTask = task;
    }

    public void start() {
        if (m_bStarted) return;

        // A daemon timer thread does not keep the JVM alive. A new Timer is made on each start
        // because stop cancels the previous one.
        m_timer = new Timer(true);

        if (m_scheduledTask != null)
            m_timer.schedule(m_scheduledTask, new Date(System.currentTimeMillis()), verificationInterval);
        m_bStarted = true;

    }

    public void stop() {
        if (!m_bStarted) return;

        m_timer.cancel();
        m_bStarted = false;

    }

    public void shutdown() {
        stop();
        m_timer = null;
    }

    /**
     * For example, "3600000" gives one hour. "0", "-5" or "abc" log a warning and keep the one-day
     * default.
     */
    private long getVerificationInterval(Properties properties) {
        // default value of license verification interval
        long interval = DEFAULT_LICENSE_VERIFICATION_INTERVAL;

        // read the license verification interval from properties
        if ((properties != null) && (properties.getProperty(LICENSE_VERIFICATION_INTERVAL) != null)) {
            try {
                long tempInterval = Long.parseLong(properties.getProperty(LICENSE_VERIFICATION_INTERVAL));

                // an interval not greater than zero is invalid. so ignore it
                if (tempInterval <= 0) {
                    m_logger.warn(I18NUtil.getMessage(LicensePeriodicVerifier.class, "warn.license.invalidInterval"));
                }

                // an interval greater than zero is valid. so read it.
                else interval = tempInterval;
            }

            // invalid format of interval. so ignore it.
            catch (NumberFormatException nfEx) {
                m_logger.warn(I18NUtil.getMessage(LicensePeriodicVerifier.class, "warn.license.invalidInterval"), nfEx);
            }
        }

        return interval;
    }
}
