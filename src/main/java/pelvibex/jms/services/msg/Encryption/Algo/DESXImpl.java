package pelvibex.jms.services.msg.Encryption.Algo;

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

import xjava.security.Cipher;
import xjava.security.KeyGenerator;

/**
 * The DESXImpl is the class which implements the IAlgo class to encrypt and decrypt using
 * the DESX algorithm
 */
public class DESXImpl implements IAlgo, EncryptorErrorCodes {
    private Cipher cipher;
    private String key;
    private RawSecretKey secretKey;

    public DESXImpl() {
    }

    /**
     * Generates the key from a random seed
     */
    public String generateKey() throws PelvibexException {
        try {
            SecureRandom sr = new SecureRandom();
            KeyGenerator keyGen = KeyGenerator.getInstance("DESX");
            keyGen.initialize((java.security.SecureRandom) sr);
            key = String.valueOf(
                    Hex.dumpString(((RawKey) keyGen.generateKey()).getEncoded()));
            return key.trim();
        } catch (Exception e) {
            throw new PelvibexException(DESXImpl.class, ERR_KEY_CREATION_EXCEPTION);
        }
    }

    /**
     * @param key/param stringTobeEncrypted the input data to be encrypted
     * @param key/param keyString : the key to be used in application of the algorithm
     */
    public byte[] encrypt(byte[] stringTobeEncrypted, String keyString)
            throws PelvibexException {
        try {
            cipher = Cipher.getInstance("DESX", "Cryptix");
            secretKey = new RawSecretKey("DESX", Hex.fromString(keyString));
            cipher.initEncrypt(secretKey);
            System.out.println("Initiated Encryption ...");
            return cipher.crypt(pad(stringTobeEncrypted));
        } catch (Exception e) {
            throw new PelvibexException(DESXImpl.class, ERR_ENCRYPTION_EXCEPTION_IN_DESXIMPL, e);
        }
    }

    /**
     * @param key/param stringTobeDecrypted the input data to be encrypted
     * @param key/param keyString : the key to be used in application of the algorithm
     */
    public byte[] decrypt(byte[] stringTobeDecrypted, String keyString)
            throws PelvibexException {
        try {
            cipher = Cipher.getInstance("DESX", "Cryptix");
            secretKey = new RawSecretKey("DESX", Hex.fromString(keyString));
            cipher.initDecrypt(secretKey);
            System.out.println("Initiated Decryption ........ ");
            // The plaintext layout comes from pad: a 4-byte length, a 4-byte marker, then the data
            // with its zero fill.
            byte[] decryptedString = cipher.crypt(stringTobeDecrypted);
            ByteArrayInputStream bos = new ByteArrayInputStream(decryptedString);
            DataInputStream dos = new DataInputStream(bos);
            int actLength = dos.readInt();
            // The -1 marker is read only to move past it, and its value is not checked.
            int bc = dos.readInt();
            // actLength limits the copy, so the zero fill after the data is dropped. For example,
            // 20 input bytes become 32 encrypted bytes, and 20 come back.
            byte[] decrypted = new byte[actLength];
            dos.readFully(decrypted, 0, actLength);
            return decrypted;
        } catch (Exception e) {
            throw new PelvibexException(DESXImpl.class, ERR_DECRYPTION_EXCEPTION_IN_DESIMPL, e);
        }
    }

    /**
     * @param byte[] inputted the input array to be padded
     * Prefixes the length and a -1 marker and pads the input with zero bytes incase if the length is not a multiple of 8
     */
    private byte[] pad(byte[] inputted) throws PelvibexException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dbos = new DataOutputStream(bos);
            System.out.println("The size of the original array is .." + inputted.length);
            dbos.writeInt(inputted.length);
            dbos.writeInt(-1);
            byte[] tempBuf = null;
            int b = 0;
            if (inputted.length % 8 != 0) {
                // For example, a length of 20 is filled to 24 zero-initialised bytes before
                // writing.
                tempBuf = new byte[inputted.length + 8 - (inputted.length % 8)];
                System.out.println("The increased size is .. " + tempBuf.length);
                for (int i = 0; i < inputted.length; i++)
                    tempBuf[i] = inputted[i];
                System.out.println("Writing now to the underying byte array ..");
                dbos.write(tempBuf, 0, tempBuf.length);
            } else
                dbos.write(inputted, 0, inputted.length);
            return bos.toByteArray();
        } catch (Exception e) {
            throw new PelvibexException(DESXImpl.class, ERR_PADDING_EXCEPTION, e);
        }
    }
}
