package pelvibex.jms.services.msg.Encryption;

import pelvibex.jms.common.PelvibexException;

/**
 * The IEncrypt is the interface abstracting the generate key, encrypt and decrypt methods
 * which should be implemented by EncryptorImpl class commonly.
 */

public interface IEncryptor {

    /**
     * @param key/param algo the key type to be generated
     */
    public String generateKey(String algo) throws PelvibexException;

    /**
     * @param key/param stringTobeEncrypted the input data to be encrypted
     * @param algorithm : the algorithm to be applied on the data
     * @param key/param key : the key to be used in application of the algorithm
     */
    public byte[] encrypt(byte[] stringTobeEncrypted, String algorithm, String key) throws PelvibexException;

    /**
     * @param key/param stringTobedecrypted the input data to be decrypted
     * @param key/param algorithm : the key to be applied on the data
     * @param key/param key : the key to be used in application of the algorithm
     */
    public byte[] decrypt(byte[] stringTobeDecrypted, String algorithm, String key) throws PelvibexException;
}
