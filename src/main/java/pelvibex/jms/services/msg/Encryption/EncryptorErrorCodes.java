package pelvibex.jms.services.msg.Encryption;

/**
 * The EncryptorErrorCodes contains all the fields that serve as the ErrorCodes while throwing the exception
 */

public interface EncryptorErrorCodes {
    /**
     * error code as string in case the decryption throws exceptions in DESIMPL
     */
    public static final String ERR_DECRYPTION_EXCEPTION_IN_DESIMPL = "DECRYPTION_EXCEPTION_IN_DESIMPL";

    /**
     * Raised by DESImpl.encrypt, wrapping the underlying exception.
     */
    public static final String ERR_ENCRYPTION_EXCEPTION_IN_DESIMPL = "ENCRYPTION_EXCEPTION_IN_DESIMPL";

    /**
     * error code as string in case any padding exception comes
     */
    public static final String ERR_PADDING_EXCEPTION = "PADDING_EXCEPTION";

    /**
     * Raised by DESXImpl.encrypt, wrapping the underlying exception.
     */
    public static final String ERR_ENCRYPTION_EXCEPTION_IN_DESXIMPL = "ENCRYPTION_EXCEPTION_IN_DESXIMPL";

    /**
     * Codes carry the ERR_ prefix, and the message that goes with each code has the same name
     * without it. This code pairs with UNABLE_TO_ENCRYPT.
     */
    public static final String ERR_UNABLE_TO_ENCRYPT = "UNABLE_TO_ENCRYPT";

    /**
     * Exception message if any encryption exception occurs
     */
    public static final String UNABLE_TO_ENCRYPT = "Exception occured while encrypting the message.";

    /**
     * Pairs with UNABLE_TO_DECRYPT. Neither DESImpl, DESXImpl nor EncryptorImpl raises this code.
     */
    public static final String ERR_UNABLE_TO_DECRYPT = "UNABLE_TO_DECRYPT";

    /**
     * Exception message if any exception occurs while decrypting
     */
    public static final String UNABLE_TO_DECRYPT = "Exception occured while decrypting the message";

    /**
     * error code in String to indicate that the key could not be created
     */
    public static final String ERR_KEY_CREATION_EXCEPTION = "KEY_CREATION_EXCEPTION";

    /**
     * Exception message if the key could not be created
     */
    public static final String KEY_CREATION_EXCEPTION = "Failed to create the desired Key : THE KEY TYPE MAY NOT BE SUPPORTED";

    /**
     * This is to identify the error message when the decryption has already been done on the message
     */
    public static final String ERR_DECRYPTION_ALREADY_DONE = "DECRYPTION_ALREADY_DONE";
    /**
     * Exception message when decryption has already been done
     */
    public static final String DECRYPTION_ALREADY_DONE = "Can't decrypt the message. The message has already been decrypted.";


    /**
     * This is to identify the error when a message is to be decrypted before it has been encrypted
     */
    public static final String ERR_MESSAGE_NOT_ENCRYPTED = "MESSAGE_NOT_ENCRYPTED";

    /**
     * Exception message when trying to decrypt a message which has not been encrypted
     */
    public static final String MESSAGE_NOT_ENCRYPTED = "Unable to decrypt the message as message has not been encrypted.";

    /**
     * This is to identify the error when the contents of a message are read before it has been decrypted.
     */
    public static final String ERR_MESSAGE_NOT_DECRYPTED = "MESSAGE_NOT_DECRYPTED";

    /**
     * Exception message when trying to read the contents of a message which is in the encrypted form
     */
    public static final String MESSAGE_NOT_DECRYPTED = "Trying to read the contents of an encrypted messages without decrypting it.";
    /**
     * This is to identify the error when there is nothing to decrypt
     */
    public static final String ERR_NOTHING_TO_DECRYPT = "NOTHING_TO_DECRYPT";

    /**
     * Exception message when there is nothing to decrypt
     */
    public static final String NOTHING_TO_DECRYPT = "Nothing to decrypt. Probably, clear body has been used before decrypt";
}
