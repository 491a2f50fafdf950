/*
 * Stands in for base64.Base64 (Robert Harder's public-domain Base64 class in the
 * package "base64"), which no registry serves: encodeBytes and decode over java.util.Base64.
 */
package base64;

public class Base64
{
    public static String encodeBytes(byte[] source)
    {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(String s)
    {
        return java.util.Base64.getMimeDecoder().decode(s);
    }
}
