/*
 * Stand-in for com.websina.util.ByteHex of JLicense (not served by any
 * registry): hex text to bytes and back.
 */
package com.websina.util;

public class ByteHex
{
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static byte[] convert(String hex)
    {
        if (hex == null || hex.length() % 2 != 0)
            throw new IllegalArgumentException("Not a hex string: " + hex);
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                throw new IllegalArgumentException("Not a hex string: " + hex);
            bytes[i] = (byte) (hi << 4 | lo);
        }
        return bytes;
    }

    public static String convert(byte[] bytes)
    {
        StringBuffer hex = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
            hex.append(DIGITS[bytes[i] >> 4 & 0xf]).append(DIGITS[bytes[i] & 0xf]);
        return hex.toString();
    }
}
