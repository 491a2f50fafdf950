/*
 * Declares the contract for an object that reports whether it is licensed, plus its licensed name
 * and version.
 */
package com.pelvibex.license;

public interface ILicensed {
  public boolean isLicensed();
  public String getLicensedName();
  public String getLicensedVersion();
  public int getLicensedMajorVersion();

}
