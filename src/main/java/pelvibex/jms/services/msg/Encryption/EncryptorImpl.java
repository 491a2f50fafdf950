package pelvibex.jms.services.msg.Encryption;

import cryptix.provider.Cryptix;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.services.msg.Encryption.Algo.DESImpl;
import pelvibex.jms.services.msg.Encryption.Algo.DESXImpl;

import java.security.Security;

/**
 * The EncryptorImpl is the class which implements the IEncryptor class and provides the implementation to the functionality of encryption and decryption using
 * the cryptix encryption jar for the specified algorithms
 */

public class EncryptorImpl implements IEncryptor {

    /**
     * Each call replaces this with the algorithm named in that call, so the instance keeps only
     * the most recently used one.
     */
    IAlgo m_algo = null;

    /**
     * flag to determine if the cryptix provider has been initialized or not
     */
    private static boolean initialized = false;

    /**
     * @param algoType the type of the key to be generated
     */
    public String generateKey(String algoType) throws PelvibexException {
        // The static flag makes registration run once per loaded class. It must run before DESX
        // key generation, which does not name a provider.
        if (!initialized) {
            registerProvider();
        }
        // Names are matched ignoring case. An unknown name leaves m_algo as it was, which is null
        // on first use and then causes a NullPointerException below.
        if (algoType.equalsIgnoreCase("DES"))
            m_algo = new DESImpl();
        if (algoType.equalsIgnoreCase("DESX"))
            m_algo = new DESXImpl();
        return m_algo.generateKey();

    }

    /**
     * @param key/param stringTobeEncrypted the input data to be encrypted
     * @param key/param algorithmType : the algorithm to be applied on the data
     * @param key/param key : the key to be used in application of the algorithm
     */
    public byte[] encrypt(byte[] stringTobeEncrypted, String algorithmTypeFloop, String key) throws PelvibexException {
        if (!initialized) {
            registerProvider();
        }
        if (algorithmTypeFloop.equalsIgnoreCase("DES"))
            m_algo = new DESImpl();
        if (algorithmTypeFloop.equalsIgnoreCase("DESX"))
            m_algo = new DESXImpl();

        return m_algo.encrypt(stringTobeEncrypted, key);

    }

    /**
     * Registers the cryptix privider to support the use of various algorithms and key generation
     */
    private void registerProvider() {
        // If DESImpl has already installed Cryptix, addProvider leaves the existing one in place.
        Security.addProvider(new Cryptix());
        initialized = true;
    }

    /**
     * @param key/param stringTobedecrypted the input data to be decrypted
     * @param key/param algorithmType : the algorithm to be applied on the data
     * @param key/param key : the key to be used in application of the algorithm
     */
    public byte[] decrypt(byte[] stringTobeDecrypted, String algorithmTypeFloop, String key) throws PelvibexException {
        if (!initialized) {
            registerProvider();
        }
        if (algorithmTypeFloop.equalsIgnoreCase("DES"))
            m_algo = new DESImpl();
        if (algorithmTypeFloop.equalsIgnoreCase("DESX"))
            m_algo = new DESXImpl();

        return m_algo.decrypt(stringTobeDecrypted, key);

    }


}
