/*
 * Tracks a magic number and first-used and last-used timestamps, which subclasses load and store
 * through read and write. Each loadLicenseData variant builds a LicenseDataJar, reads it, sets
 * firstUsed if it has never been set, moves lastUsed forward to now unless the clock is earlier
 * than it, and then writes the data back. Afterwards, isValid requires the stored magic number and
 * a clock that is not earlier than lastUsed. The daysUsed methods measure whole days elapsed.
 */
package com.pelvibex.license;

import java.io.IOException;
import java.util.Date;

abstract class LicenseData {
  /** Default license data file path
   */
  protected static final String DEFAULT_LICENSE_DATA_FILE_PATH = ".";
  /** Default license data file name
   */
  protected static final String DEFAULT_LICENSE_DATA_FILE_NAME = "license.dat";
  /** Magic number
   */
  protected static final long MAGIC_NUMBER = 981057604040L;
  /** Milliseconds in a day
   */
  private static final int MS_A_DAY   = 24 * 60 * 60 * 1000;

  protected String path;

  protected String filename;

  protected long magicNumber;
  /**
   * Both timestamps are epoch milliseconds.
   */
  protected long firstUsed;
  protected long lastUsed;

  protected LicenseData() {
    this.path = DEFAULT_LICENSE_DATA_FILE_PATH;
    this.filename = DEFAULT_LICENSE_DATA_FILE_NAME;
  }

  protected LicenseData(String path, String filename) {
    this.path = path;
    this.filename = filename;
  }

  public static LicenseData loadLicenseData() throws LicenseException {
    LicenseData licenseData = new LicenseDataJar();

    licenseData.readFile();
    licenseData.checkAndUpdateFirstUsed();
    licenseData.checkAndUpdateLastUsed();
    licenseData.writeFile();

    return licenseData;
  }

  public static LicenseData loadLicenseData(String path, String filename) throws LicenseException {
    LicenseData licenseData = new LicenseDataJar(path, filename);
    
    licenseData.readFile();
    licenseData.checkAndUpdateFirstUsed();
    licenseData.checkAndUpdateLastUsed();
    licenseData.writeFile();

    return licenseData;
  }

  public boolean isValid() {
    // A clock set back before the stored lastUsed makes this false, because checkAndUpdateLastUsed
    // leaves lastUsed unchanged in that case.
    return magicNumber == MAGIC_NUMBER && System.currentTimeMillis() >= lastUsed;
  }

  public int daysUsed() {
    // Integer division truncates, so 36 hours since first use counts as 1 day.
    return (int)((System.currentTimeMillis() - firstUsed) / MS_A_DAY);
  }

  public int daysUsed(long start) {
    return (int)((System.currentTimeMillis() - start) / MS_A_DAY);
  }

  protected abstract void read() throws IOException;
  protected abstract void write() throws IOException;

  private void readFile() throws LicenseException {
    // Any exception from the subclass read, runtime ones included, is wrapped in a
    // LicenseException.
    try {
      read();
    } catch(Exception e) {
      throw new LicenseException(e);
    }
  }

  private void writeFile() throws LicenseException {
    try {
      write();
    } catch(Exception e) {
      throw new LicenseException(e);
    }
  }

  private void checkAndUpdateFirstUsed() {
    // A zero or negative value, as in data that was never stamped, counts as unset and becomes the
    // current time.
    if (firstUsed <= 0) {
      firstUsed = System.currentTimeMillis();
    }
  }

  private void checkAndUpdateLastUsed() {
    // lastUsed only moves forward. If the clock is behind it, the stored value stays, which is
    // what lets isValid detect the rollback.
    if ( System.currentTimeMillis() >= lastUsed ) {
      lastUsed = System.currentTimeMillis();
    }
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();

    buf.append("[ ");
    buf.append("Magic number = ").append(this.magicNumber);
    buf.append(" , ");
    buf.append("First used = ").append(new Date(this.firstUsed));
    buf.append(" , ");
    buf.append("Last used = ").append(new Date(this.lastUsed));
    buf.append(" ]");

    return buf.toString();
  }
}
