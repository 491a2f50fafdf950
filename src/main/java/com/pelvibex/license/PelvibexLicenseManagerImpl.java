/*
 * Extends the library LicenseManagerImpl with a validation pass that turns the license features
 * into checks, a LicenseInfo record and a readable log. validateLicense first checks the signature
 * through the inherited isValid and then the issued date. If the license is invalid, it fails with
 * an expiry or invalid-license message. On success it checks locale, expiration, processor count
 * and node binding in turn, and any of these checks can throw a LicenseException. It then raises
 * an expiry warning if one is due and notifies the optional listener. Passing SHOW_LICENSE_INFO in
 * the Properties also echoes the steps to the logger, which is a static field shared by all
 * instances.
 */
package com.pelvibex.license;

import com.pelvibex.util.I18NUtil;
import com.websina.license.LicenseManagerImpl;
import com.websina.util.DateParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class PelvibexLicenseManagerImpl extends LicenseManagerImpl{
  /* Constant - Specify whether to display license info in log
   * */
  public static final String SHOW_LICENSE_INFO = "SHOW_LICENSE_INFO";
  /**
   * Used by initialize when the property is absent or no Properties are given.
   */
  public static final boolean DEFAULT_SHOW_LICENSE_INFO = false;
  /**
   * Technology/container specific loggers can be instantiated using the below logger instance by calling the setLogger method
   */
  protected static Logger m_logger = Logger.getLogger(PelvibexLicenseManagerImpl.class.getPackage().getName());
  /**
   * Technology/container specific license files can be specified by using the below String object through the constructor
   */
  private String licenseFile;

  /**
   * Set by checkLicenseExpiry just before warnLicenseExpiry reads it, including from the listener
   * thread.
   */
  private String licenseExpiryWarningMsg;

  /**
   * Optional, and may stay null. It gets onValid after a successful validation and onWarning for
   * an expiry warning, and its exceptions are swallowed.
   */
  private LicenseListener m_licenseListener;

  /**
   * Specifies whether to display license info in log
   */
  private boolean m_bShowLicenseInfo = false;

  /**
   * licenseFile stays null here, and logging stays off because initialize is not called.
   */
  public PelvibexLicenseManagerImpl() {
    super();
  }

  public PelvibexLicenseManagerImpl(String licenseFile) {
    super(licenseFile);
    this.licenseFile = licenseFile;
  }

  // properties can be null. So don't put any mandatory properties
  // into properties
  public PelvibexLicenseManagerImpl(Properties properties) {
    super();
    // Runs after super so the logging flag is set before any validation call.
    initialize(properties);
  }

  // properties can be null. So don't put any mandatory properties
  // into properties
  public PelvibexLicenseManagerImpl(String licenseFile, Properties properties) {
    super(licenseFile);
    this.licenseFile = licenseFile;
    initialize(properties);
  }

  public static void showMessageDialog(Object message, String title) {
    // A new JFrame is created as the parent on each call. Swing needs a display, so in a headless
    // JVM this throws HeadlessException.
    JOptionPane.showMessageDialog(new JFrame(), message, title, JOptionPane.WARNING_MESSAGE);
  }

  public String getLicenseFile() {
    return licenseFile;
  }

  public void setLogger(Logger logger) {
    // m_logger is static, so this replaces the logger for every instance, not just this one.
    m_logger = logger;
  }

  public void setLicenseListener(LicenseListener licenseListener) {
    m_licenseListener = licenseListener;
  }

  /**
   * Validate the licenseFile property (verify the digital signature of the
   * licenseFile)
   *
   * @return String message containing the log message
   * @throws LicenseException if the validate fails or if any license parsing exception occurs
   */
  public String validateLicense() throws LicenseException {
    // The LicenseInfo built here reaches callers only through the listener's onValid.
    return validateLicense(new LicenseInfo());
  }

  public String validateLicense(LicenseInfo licenseInfo) throws LicenseException {
    StringBuffer licenseLog = new StringBuffer();
    boolean license = false;
    try {
      // A false result does not fail at once: the issued-date check below runs first, so a license
      // not yet effective is reported that way even if its signature is also bad.
      license = isValid();
    } catch (GeneralSecurityException e) {
      throw new LicenseException(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "error.license.invalidLicense",
          licenseFile) + I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.contact"), e);
    }
    licenseInfo.setLicenseValid(license);
    PelvibexLicense pelvibexLicense = new PelvibexLicense(this);

    // A blank or missing issued date skips the check. If the date parses to time T, any run from T
    // minus 24 hours onward passes. For example, with T at midnight on day D, noon on D-1 passes
    // and noon on D-2 fails.
    if (pelvibexLicense.getIssuedDate() != null && pelvibexLicense.getIssuedDate().trim().length() > 0) {
      Date effectiveDate = DateParser.toUtilDate(pelvibexLicense.getIssuedDate());
      // one day of tolerance before the issued date
      Date earliestDate = new Date(effectiveDate.getTime() - 24 * 60 * 60 * 1000);
      Date now = new Date(System.currentTimeMillis());
      if (now.before(earliestDate)) {
        throw new LicenseException(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class,
            "error.license.invalidEffectiveDate", licenseFile, effectiveDate) + I18NUtil
            .getMessage(PelvibexLicenseManagerImpl.class, "info.license.contact"));
      }
      licenseInfo.setIssuedDate(effectiveDate);
    }

    if (!license) {
      // A license that fails validation with zero or negative days left is reported as expired.
      // Demo and eval licenses get the evalExpired message without the contact text.
      if (daysLeft() <= 0) {
        if (pelvibexLicense.isDemo() || pelvibexLicense.isEval()) {
          throw new LicenseException(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class,
              "error.license.evalExpired", licenseFile));
        }
        else {
          throw new LicenseException(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "error.license.expired",
              licenseFile) + I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.contact"));
        }
      }
      else {
        // An invalid license that still has days left is reported as invalid rather than expired.
        throw new LicenseException(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class,
            "error.license.invalidLicense", licenseFile) + I18NUtil
            .getMessage(PelvibexLicenseManagerImpl.class, "info.license.contact"));
      }
    }

    // If the vendor specified any locale, then specify the same in the info object along with the locale name
    if (pelvibexLicense.getLocale() != null && pelvibexLicense.getLocale().trim().length() > 0) {
      // validateLocale throws on a mismatch, which stops validation before the remaining checks.
      licenseLog.append('\n').append(validateLocale(pelvibexLicense.getLocale()));
      licenseInfo.setLocaleSpecific(true);
      licenseInfo.setLocale(pelvibexLicense.getLocale());
    }
    else {
      licenseInfo.setLocaleSpecific(false);

      if(m_bShowLicenseInfo) {
        m_logger.info(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.notLocaleSpecific",
        licenseFile, pelvibexLicense.getType()));
      }
    }

    licenseInfo.setSource(pelvibexLicense.getSource());

    if(m_bShowLicenseInfo) {
      m_logger.info(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.type", licenseFile,
          pelvibexLicense.getType()));
    }
    // The type line is always added to the returned log. Only the logger output depends on
    // m_bShowLicenseInfo.
    licenseLog.append('\n').append(
        I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.type", licenseFile, pelvibexLicense
            .getType()));
    licenseInfo.setLicenseType(pelvibexLicense.getType());

    // A substring match, so any Expiration value containing "never" marks the license as perpetual
    // and daysLeft is not recorded.
    if (getFeature(ILicenseFeature.EXPIRATION).indexOf(ILicenseFeature.NEVER) != -1) {
      if(m_bShowLicenseInfo) {
        m_logger.info(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.perpetual",
          licenseFile));
      }
      licenseLog.append('\n').append(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.perpetual",
          licenseFile));
      licenseInfo.setNeverExpire(true);
    }
    else if (daysLeft() == 1) {
      if(m_bShowLicenseInfo) {
        m_logger.info(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.expireToday", licenseFile));
      }
      licenseLog.append('\n').append(
          I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.expireToday", licenseFile));
      licenseInfo.setNeverExpire(false);
      licenseInfo.setDaysLeft(daysLeft());
    }
    else {
      if(m_bShowLicenseInfo) {
          m_logger.info(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.ndays", licenseFile,
          new Integer(daysLeft())));
      }
      licenseLog.append('\n').append(
          I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.ndays", licenseFile,
          new Integer(daysLeft())));
      licenseInfo.setNeverExpire(false);
      licenseInfo.setDaysLeft(daysLeft());
    }

    // Only a positive processor count is enforced. Zero or less marks the license as not CPU
    // based.
    if (pelvibexLicense.getNoOfProcessors() > 0) {
      licenseLog.append(validateNoOfProcessors(pelvibexLicense.getNoOfProcessors()));
      licenseInfo.setCPUBased(true);
      licenseInfo.setCPU(pelvibexLicense.getNoOfProcessors());
    }
    else {
      licenseInfo.setCPUBased(false);
    }

    // For a node-locked license the IP binding is checked before the host name, so only the IP is
    // checked when the license reports both. If it reports neither, only the node-locked flag is
    // set.
    if (!pelvibexLicense.isNodeLocked()) {
      if(m_bShowLicenseInfo) {
        m_logger.info(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.nonNodeLock",
            licenseFile));
      }
      licenseLog.append('\n').append(
          I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.nonNodeLock", licenseFile));
      licenseInfo.setNodeLocked(false);
    }
    else {
      licenseInfo.setNodeLocked(true);
      if (pelvibexLicense.isBindToIPAddress()) {
        licenseLog.append(validateIPAddress(pelvibexLicense.getIPAddress()));
        licenseInfo.setBindToIPAddress(true);
        licenseInfo.setBindTo(pelvibexLicense.getIPAddress());
      }
      else if (pelvibexLicense.isBindToHostName()) {
        licenseLog.append(validateHostName(pelvibexLicense.getHostName()));
        licenseInfo.setBindToHostName(true);
        licenseInfo.setBindTo(pelvibexLicense.getHostName());
      }
    }
    // Runs only after every check above has passed, so an expiry warning is never raised for a
    // license that failed.
    checkLicenseExpiry();

    try {
      // Exceptions from the listener are swallowed so they cannot turn a successful validation
      // into a failure.
      if (m_licenseListener != null) {
        m_licenseListener.onValid(licenseInfo);
      }
    } catch (Exception e) {
      ;// do nothing
    }

    return licenseLog.toString();
  }

  private void initialize(Properties properties) {
    m_bShowLicenseInfo = DEFAULT_SHOW_LICENSE_INFO;
    if(properties!=null && properties.getProperty(SHOW_LICENSE_INFO)!=null) {
      // Boolean.valueOf is true only for "true", ignoring case, so any other text, such as "yes",
      // turns logging off.
      m_bShowLicenseInfo = Boolean.valueOf(properties.getProperty(SHOW_LICENSE_INFO)).booleanValue();
    }
  }

  private void checkLicenseExpiry() {

    // A perpetual license gets no warning. A license with 2 to 7 days left gets the n-days
    // warning, 1 day gets the expire-today warning, and more than 7 days gets nothing. The message
    // texts come from the LicensePeriodicVerifier message bundle.
    if (getFeature(ILicenseFeature.EXPIRATION).indexOf(ILicenseFeature.NEVER) != -1)
      return;
    else if (daysLeft() > 1 && daysLeft() <= 7) {
      licenseExpiryWarningMsg = I18NUtil.getMessage(LicensePeriodicVerifier.class, "warn.license.ndays", licenseFile,
          new Integer(daysLeft()))
          + I18NUtil.getMessage(LicensePeriodicVerifier.class, "info.license.contact");
      warnLicenseExpiry();
    }
    else if (daysLeft() == 1) {
      licenseExpiryWarningMsg = I18NUtil.getMessage(LicensePeriodicVerifier.class, "warn.license.expireToday",
          licenseFile) + I18NUtil.getMessage(LicensePeriodicVerifier.class, "info.license.contact");
      warnLicenseExpiry();
    }
  }

  private void warnLicenseExpiry() {
    // The warning always goes to standard output and the logger.
    System.out.println('\n' + I18NUtil.getMessage(LicensePeriodicVerifier.class, "warn.license.alert") + ": " + licenseExpiryWarningMsg);

    m_logger.warn(licenseExpiryWarningMsg);

    // The listener is called on a new thread, so a slow onWarning does not hold up
    // validateLicense.
    new Thread() {
      public void run() {
        try {
          if (m_licenseListener != null) {
            m_licenseListener.onWarning(licenseExpiryWarningMsg);
          }
        } catch (Exception e) {
          ;// do nothing
        }
      }
    }.start();
  }

  //////////////////////////////////////////////////////////////////////////////////////////
  /////////////////////////Private methods for License Validation//////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////

  private String validateNoOfProcessors(int licensedIn) throws LicenseException {
    int detectedIn;
    StringBuffer licenseLog = new StringBuffer();

    String osname = System.getProperty("os.name");

    if(m_bShowLicenseInfo) {
      m_logger.info(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.processor", licenseFile,
        new Integer(licensedIn)));
    }
    // The licensed count is always added to the log, whether or not the processor check then
    // passes.
    licenseLog.append('\n').append(
        I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.processor", licenseFile, new Integer(
            licensedIn)));

    // Each pass reads the processor count again. It passes when detection gives zero or less, or a
    // count within the license. For example, with 2 licensed and 4 detected, Linux fails at once,
    // while Windows or SunOS prints a hint and blocks for console input before rechecking. There
    // the loop repeats until the count falls within the limit.
    while (true) {
      if ((detectedIn = LicenseUtils.getNoOfProcessors()) <= 0 || detectedIn <= licensedIn)
        break;

      if (!osname.startsWith("Win") && !osname.startsWith("SunOS")) {
        throw new LicenseException(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.exceededProcessorCount", licenseFile, new Integer(licensedIn), new Integer(detectedIn))
        + I18NUtil
        .getMessage(PelvibexLicenseManagerImpl.class, "info.license.contact"));
      } else {
        System.out.println(
          I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.exceededProcessorCount", licenseFile, new Integer(licensedIn), new Integer(detectedIn)) + I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.setProcessorAffinity", licenseFile));
          // wait for the user to confirm before checking the processor count again
          try {
            BufferedInputStream bufferedReader = new BufferedInputStream(System.in);
            // Only the pause for input matters, and the byte read is not used.
            char c = (char)bufferedReader.read();
          } catch(IOException exception) {
            ;//dummy catch outer.
          }
      }
    }

    return licenseLog.toString();
  }

  private String validateIPAddress(String ipAddress) throws LicenseException {
    StringBuffer licenseLog = new StringBuffer();
    InetAddress[] addresses = null;
    try {
      addresses = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
      boolean isValid = false;
      for (int i = 0; i < addresses.length; i++) {
        if (ipAddress.equals(addresses[i].getHostAddress())) {
          isValid = true;
          if(m_bShowLicenseInfo) {
          m_logger.info(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.nodeLock.ipaddress",
              licenseFile, addresses[i].getHostAddress()));
            m_logger.info(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.nodeLockPass",
                licenseFile));
          }
          licenseLog.append('\n').append(
              I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.nodeLock.ipaddress", licenseFile,
                  addresses[i].getHostAddress()));
          licenseLog.append('\n').append(
              I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.nodeLockPass", licenseFile));

          break;
        }
      }
      if (!isValid) {
        // The failure message lists every detected address, joined with commas.
        throw new LicenseException(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class,
            "error.license.nodeLockFailure.unmatched.ipaddress", licenseFile, ipAddress, LicenseUtils
                .concatStrings(LicenseUtils.getHostAddresses(addresses), ","))
            + I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.contact"));
      }
    } catch (UnknownHostException e) {
      // The message is chosen by whether an address list was obtained before the lookup failed.
      if (addresses != null) {
        throw new LicenseException(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class,
            "error.license.nodeLockFailure.unmatched.ipaddress", licenseFile, ipAddress, LicenseUtils
                .concatStrings(LicenseUtils.getHostAddresses(addresses), ","))
            + I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.contact"), e);
      }
      throw new LicenseException(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class,
          "error.license.nodeLockFailure.unknown.ipaddress", ipAddress)
          + I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.contact"), e);
    }

    return licenseLog.toString();
  }

  private String validateHostName(String hostName) throws LicenseException {
    StringBuffer licenseLog = new StringBuffer();

    String myHostName = null;
    try {
      myHostName = InetAddress.getLocalHost().getHostName();

      // The comparison ignores case, so a licensed "BuildHost" matches a machine named
      // "buildhost". The LicenseException thrown here is not an UnknownHostException, so it
      // propagates past the catch below.
      if (!hostName.equalsIgnoreCase(myHostName)) {
        throw new LicenseException(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class,
            "error.license.nodeLockFailure.unmatched.hostname", licenseFile, hostName, myHostName)
            + I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.contact"));
      }

      if(m_bShowLicenseInfo) {
        m_logger.info(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.nodeLock.hostname",
          licenseFile, myHostName));
        m_logger.info(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.nodeLockPass",
          licenseFile));
      }
      licenseLog.append('\n').append(
          I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.nodeLock.hostname", licenseFile,
              myHostName));
      licenseLog.append('\n').append(
          I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.nodeLockPass", licenseFile));
    } catch (UnknownHostException e) {
      // A known local name means the failure came after the name lookup, so the mismatch message
      // is used. Otherwise the host name could not be found at all.
      if (myHostName != null) {
        throw new LicenseException(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class,
            "error.license.nodeLockFailure.unmatched.hostname", licenseFile, hostName, myHostName)
            + I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.contact"), e);
      }
      throw new LicenseException(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class,
          "error.license.nodeLockFailure.unknown.hostname")
          + I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.contact"), e);
    }

    return licenseLog.toString();
  }

  /**
   * Validates the licensed locale against the currently set locale
   *
   * @param licensedLocale the locale named in the license
   * @return the log message for the locale check
   * @throws LicenseException if the default locale does not match the licensed locale
   */
  private String validateLocale(String licensedLocale) throws LicenseException {
    StringBuffer licenseLog = new StringBuffer();

    Locale systemLocale = Locale.getDefault();

    Locale localeObj = LicenseUtils.getLocale(licensedLocale);

    // Locale.equals compares language, country and variant, so the default locale must match in
    // full. For example, a license that gives en_US fails on a JVM whose default is en_GB.
    if (!systemLocale.equals(localeObj)) {
      throw new LicenseException(I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "error.license.localeNotMatched", licenseFile,
          localeObj.getDisplayName(), systemLocale.getDisplayName()) + I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.contact"));
    }

    licenseLog.append('\n').append(
        I18NUtil.getMessage(PelvibexLicenseManagerImpl.class, "info.license.locale", licenseFile, localeObj
            .getDisplayName()));
    
    return licenseLog.toString();
  }
}
