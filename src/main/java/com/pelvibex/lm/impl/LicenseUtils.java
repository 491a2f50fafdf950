package com.pelvibex.lm.impl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * A class for handling miscellaneous tasks related to network representation on the client machine.
 */
final class LicenseUtils {

  private LicenseUtils()
  {

  }

  /**
   * This method converts a given machine address in to integer format as per network byte order.
   *
   * @param ipAddress byte array representation of IP address.
   *
   * @return integer representation of IP address.
   */
  static int getNetworkByteOrder( byte[] ipAddress )
  {
    // Each byte is masked after shifting because Java bytes are signed; unmasked, 192 (stored as
    // -64) would sign-extend into the higher bytes. Example: {192, 168, 1, 10} gives 0xC0A8010A.
    return ( ( ( ipAddress[3] ) & 0x000000FF ) | ( ( ipAddress[2] << 8 ) & 0x0000FF00 ) | ( ( ipAddress[1] << 16 ) & 0x00FF0000 ) | ( ( ipAddress[0] << 24 ) & 0xFF000000 ) );
  }

  /**
   * This method returns a string representation of the IP address for a given integer format.

   * @param ipaddr IP address, in integer format (as per network byte order).
   * @return string format representation of the IP address.
   */
  static String getHostAddress( int ipaddr )
  {
    return ( ( ipaddr >>> 24 ) & 0xFF )+ "." + ( ( ipaddr >>> 16 ) & 0xFF )+ "." + ( ( ipaddr >>> 8 ) & 0xFF ) + "." +  (( ipaddr >>> 0 ) & 0xFF );
  }

  /**
   * This method returns a string array of IP addresses for a given InetAddress array.

   * @param inetAddress addresses to convert.
   * @return string format representations of the IP addresses.
   */
  static String[] getHostAddresses( InetAddress[] inetAddress )
  {
    // One string per address, in the same order as the input array.
    String[] host = new String[inetAddress.length];
    for(int i = 0; i < inetAddress.length; i++)
    {
      host[i] = inetAddress[i].getHostAddress();
    }
    return host;
  }

  /**
   * This method returns the number of processors on the machine. It returns 0 if
   * java.lang.Runtime has no such method or it cannot be invoked.
   *
   * @return number of processors.
   */
  static int getNoOfProcessors()
  {
    try
    {
      Runtime rt = Runtime.getRuntime();
      // Called reflectively; any Throwable, including a missing method, falls through to 0.
      return (Integer)rt.getClass().getMethod( "availableProcessors", null ).invoke( rt, null );
    }
    catch ( Throwable e ) {}
    return 0;
  }

  /**
   * This method returns IP address of the machine.
   *
   * @return IP address.
   */
  static String getLocalHostAddress()
  {
    try
    {
      return InetAddress.getLocalHost().getHostAddress();
    }
    catch ( UnknownHostException e )
    {
      // Null means the local host name could not be resolved.
      return null;
    }
  }

  /**
   * This method returns the host name of the machine.
   *
   * @return host name.
   */
  static String getLocalHostName()
  {
    try
    {
      return InetAddress.getLocalHost().getHostName();
    }
    catch ( UnknownHostException e )
    {
      // Null means the local host name could not be resolved.
      return null;
    }
  }

  /**
   * This method returns byte array representation for a given IP address in string format.
   *
   * @return byte array.
   */
  static byte[] getIPAddressRawBytes( String ipAddress )
  {
    byte addressBytes[] = new byte[4];
    StringTokenizer tokenizer = new StringTokenizer( ipAddress, "." );
    int i = 0;
    while ( tokenizer.hasMoreElements() )
    {
      // byteValue keeps the low 8 bits, so "192" is stored as -64; getNetworkByteOrder masks it
      // back to 192.
      addressBytes[i] = Integer.valueOf( (String) tokenizer.nextElement() ).byteValue();
      i++;
    }
    return addressBytes;
  }

  /**
   * This method validates an IP address given in string format.
   *
   * @return true, if the IP address is in correct format; false, otherwise.
   */
  static boolean validateIPAddress( String ipAddress )
  {
    StringTokenizer tokenizer = new StringTokenizer( ipAddress, "." );
    // Fewer than four dot-separated parts is rejected before any part is parsed.
    if ( tokenizer.countTokens() < 4 )
      return false;

    while ( tokenizer.hasMoreElements() )
    {
      int token = Integer.valueOf( (String) tokenizer.nextElement() );
      if ( token < 0 || token > 255 )
        return false;
    }
    return true;
  }

  /**
   * This method concatenates the strings contained in the given array.
   *
   * @return concatenated string.
   */
  static String concatStrings( String strings[], String seperator )
  {
    // The separator follows every element, including the last: {"a", "b"} with "," gives "a,b,".
    // An empty array gives "".
    StringBuffer buffer = new StringBuffer();
    for ( int i = 0; i < strings.length; i++ )
    {
      buffer.append( strings[i] );
      buffer.append( seperator );
    }
    return buffer.toString();
  }
}
