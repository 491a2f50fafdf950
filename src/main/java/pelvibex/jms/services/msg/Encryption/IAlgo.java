package pelvibex.jms.services.msg.Encryption;

import pelvibex.jms.common.PelvibexException;

/**
 * The IAlgo is the interface abstracting the generate key, encrypt and decrypt methods
 * which should be implemented by any encryption algorithm to be used
 */

public interface IAlgo {
    /**
     * The method to be implemented by the specific algorithms
     */
    public String generateKey() throws PelvibexException;

    /**
     * The method to be implemented by the specific algorithms to encrypt the data to be encrypted
     * @param key/param stringTobeEncrypted the input data to be encrypted
     */
    public byte[] encrypt(byte[] stringToBeEncrypted, String key) throws PelvibexException;

    /**
     * The method to be implemented by the specific algorithms to decrypt the data to be encrypted
     * @param key/param stringTobeDecrypted the input data to be encrypted
     */
    public byte[] decrypt(byte[] stringToBeDecrypted, String key) throws PelvibexException;
}
