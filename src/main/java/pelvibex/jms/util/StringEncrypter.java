/*
 * Holds the setup for DES or triple-DES keys, plus the entry points to encrypt and decrypt
 * strings. The private constructors check the key and encode it as UTF-8. They then build a key
 * spec for the named scheme and fetch a key factory and cipher under that name, wrapping checked
 * JCE exceptions in PelvibexException. The public constructor does none of this. encrypt and
 * decrypt read none of those fields.
 */
package pelvibex.jms.util;

import pelvibex.jms.common.PelvibexException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class StringEncrypter
{
    public static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
    public static final String DES_ENCRYPTION_SCHEME = "DES";
    /**
     * At 44 characters this passes the constructor's 24-character minimum.
     */
    public static final String DEFAULT_ENCRYPTION_KEY = "This is a fairly long phrase used to encrypt";

    private static final String CHARSET_NAME = "UTF8";

    private KeySpec keySpec;
    private SecretKeyFactory keyFactory;
    private Cipher cipher;

    /**
     * No key setup happens here, so keySpec, keyFactory and cipher stay null.
     */
    public StringEncrypter() throws PelvibexException
    {
    }

    private StringEncrypter(String encryptionScheme) throws PelvibexException
    {
        this(encryptionScheme, DEFAULT_ENCRYPTION_KEY);
    }

    private StringEncrypter(String encryptionScheme, String encryptionKey) throws PelvibexException
    {
        if ( encryptionKey == null )
            throw new IllegalArgumentException("encryption key was null");
        // The trimmed length is checked but the untrimmed string is encoded. Any 24 characters
        // give at least 24 UTF-8 bytes, which covers DESede's 24-byte key and DES's 8-byte key,
        // both read from the array's start.
        if ( encryptionKey.trim().length() < 24 )
            throw new IllegalArgumentException("encryption key was less than 24 characters");

        try
        {
            byte[] keyAsBytes = encryptionKey.getBytes(CHARSET_NAME);

            // A null scheme throws NullPointerException here, and an unknown one's
            // IllegalArgumentException escapes without being wrapped.
            if ( encryptionScheme.equals(DESEDE_ENCRYPTION_SCHEME) )
            {
                this.keySpec = new DESedeKeySpec(keyAsBytes);
            } else if ( encryptionScheme.equals(DES_ENCRYPTION_SCHEME) )
            {
                this.keySpec = new DESKeySpec(keyAsBytes);
            } else
            {
                throw new IllegalArgumentException("Encryption scheme not supported: "
                                                   + encryptionScheme);
            }

            this.keyFactory = SecretKeyFactory.getInstance(encryptionScheme);
            // A bare algorithm name leaves the mode and padding to the provider's defaults.
            this.cipher = Cipher.getInstance(encryptionScheme);
        }
        catch (InvalidKeyException e)
        {
            throw new PelvibexException(e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new PelvibexException(e);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new PelvibexException(e);
        }
        catch (NoSuchPaddingException e)
        {
            throw new PelvibexException(e);
        }
    }

    public static void main(String[] args) throws PelvibexException
    {
        // Blank input makes encrypt return an empty string, so an empty line is printed.
        StringEncrypter s = new StringEncrypter();
        System.out.println(s.encrypt(" "));
    }

    private static String bytesToString(byte[] bytes)
    {
        StringBuffer sb = new StringBuffer();
        for ( int i = 0; i < bytes.length; i++ )
        {
            sb.append((char)bytes[i]);
        }
        return sb.toString();
    }

    // Returns the input unchanged; null or blank input yields an empty string.
    public String encrypt(String unencryptedString) throws PelvibexException
    {
        String encryptedString = unencryptedString;
        if ( unencryptedString == null || unencryptedString.trim().length() == 0 )
            encryptedString = "";

        return encryptedString;
    }

    // Returns the input unchanged; null or blank input yields an empty string.
    public String decrypt(String encryptedString) throws PelvibexException
    {
        String decryptedString = encryptedString;
        if ( encryptedString == null || encryptedString.trim().length() <= 0 )
            decryptedString = "";

        return decryptedString;
    }
}
