package pelvibex.jms.services.msg.Encryption.Algo;

import cryptix.provider.Cryptix;
import cryptix.provider.key.RawKey;
import cryptix.provider.key.RawSecretKey;
import cryptix.util.core.Hex;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.services.msg.Encryption.EncryptorErrorCodes;
import pelvibex.jms.services.msg.Encryption.IAlgo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.SecureRandom;
import java.security.Security;

import xjava.security.Cipher;
import xjava.security.KeyGenerator;

/**
 * The DESImpl is the class which implements the IAlgo class to encrypt and decrypt using
 * the DES algorithm
 */

public class DESImpl implements IAlgo, EncryptorErrorCodes {
    private Cipher cipher;
    private String key;
    private RawSecretKey secretKey;

    /**
     * Prints one freshly generated key and exits. It has no other effect.
     */
    public static void main(String[] args) {
        DESImpl obj = new DESImpl();
        try {
            String a = obj.generateKey();
            System.out.println(" key = " + a);
        } catch (PelvibexException e) {
            e.printStackTrace();
        }
    }

    /**
     * Generates the key from a random seed
     */
    public String generateKey() throws PelvibexException {
        try {
            SecureRandom sr = new SecureRandom();
            // Adds Cryptix only when it is absent, because every getInstance call in this class
            // asks for the provider by the name "Cryptix".
            if (Security.getProvider("Cryptix") == null)
                Security.addProvider(new Cryptix());
            KeyGenerator keyGen = KeyGenerator.getInstance("DES", "Cryptix");
            keyGen.initialize((java.security.SecureRandom) sr);
            // The key is returned as the hex text of the raw key bytes. encrypt and decrypt parse
            // it back with Hex.fromString, so callers must pass it in this same form.
            key = String.valueOf(
                    Hex.dumpString(((RawKey) keyGen.generateKey()).getEncoded()));
            return key.trim();
        } catch (Exception e) {
            throw new PelvibexException(e);
        }
    }


    /**
     * @param key/param stringTobeEncrypted the input data to be encrypted
     * @param key/param keyString : the key to be used in application of the algorithm
     */
    public byte[] encrypt(byte[] stringTobeEncrypted, String keyString)
            throws PelvibexException {
        try {
            cipher = Cipher.getInstance("DES", "Cryptix");
            secretKey = new RawSecretKey("DES", Hex.fromString(keyString));
            cipher.initEncrypt(secretKey);
            // pad adds a length header and zero fill before encryption. decrypt depends on this
            // exact layout.
            return cipher.crypt(pad(stringTobeEncrypted));
        } catch (Exception e) {
            throw new PelvibexException(DESImpl.class, ERR_ENCRYPTION_EXCEPTION_IN_DESIMPL, e);
        }
    }

    /**
     * @param key/param stringTobeDecrypted the input data to be encrypted
     * @param key/param keyString : the key to be used in application of the algorithm
     */
    public byte[] decrypt(byte[] stringTobeDecrypted, String keyString)
            throws PelvibexException {
        byte decryptedString[] = null;
        try {
            cipher = Cipher.getInstance("DES", "Cryptix");
            secretKey = new RawSecretKey("DES", Hex.fromString(keyString));
            cipher.initDecrypt(secretKey);
            decryptedString = cipher.crypt(stringTobeDecrypted);
            ByteArrayInputStream bos = new ByteArrayInputStream(decryptedString);
            DataInputStream dos = new DataInputStream(bos);
            // The first 8 bytes of the plaintext hold the original length written by pad. Only
            // that many bytes are returned, which drops the zero fill. For example, 5 input bytes
            // become 16 encrypted bytes, and 5 come back.
            long actLength = dos.readLong();
            Long llen = new Long(actLength);
            byte decrypted[] = new byte[llen.intValue()];
            dos.readFully(decrypted, 0, llen.intValue());
            return decrypted;
        } catch (Exception e) {
            throw new PelvibexException(DESImpl.class, ERR_DECRYPTION_EXCEPTION_IN_DESIMPL, e);
        }
    }

    /**
     * @param byte[] inputted the input array to be padded
     * Prefixes the length and pads the input with zero bytes incase if the length is not a multiple of 8
     */
    private byte[] pad(byte[] inputted) throws PelvibexException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dbos = new DataOutputStream(bos);
        try {
            dbos.writeLong(inputted.length);
            byte tempBuf[] = null;
            int b = 0;
            if (inputted.length % 8 != 0) {
                // New Java arrays start as zeros, so the bytes after the copied data are zero
                // fill.
                tempBuf = new byte[inputted.length + 8 - (inputted.length % 8)];
                for (int i = 0; i < inputted.length; i++)
                    tempBuf[i] = inputted[i];
                dbos.write(tempBuf, 0, tempBuf.length);
            } else
                dbos.write(inputted, 0, inputted.length);
            return bos.toByteArray();
        } catch (Exception e) {
            throw new PelvibexException(DESImpl.class, ERR_PADDING_EXCEPTION, e);
        }

    }
}
