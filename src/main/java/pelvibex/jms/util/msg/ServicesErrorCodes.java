/*
 * Holds string constants used to report errors in the messaging layer, grouped into message
 * handling, property, security and compression errors. Most come in pairs: an ERR_ constant holds
 * a short upper-case code, and a partner constant with the same name minus the prefix holds a
 * readable sentence. There is no behavior here, and classes read the values by implementing or
 * referencing the interface.
 */
package pelvibex.jms.util.msg;

/**
 * Fields declared in an interface are implicitly public, static and final, so "final static" and
 * "static final" below mean the same thing. Each String is a compile-time constant that the
 * compiler inlines into classes that reference it, so changing a value means recompiling those
 * classes as well.
 */
public interface ServicesErrorCodes
{
    //JMS related errors
    public final static String ERR_INVALID_MESSAGE					= "INVALID_MESSAGE";
    public final static String ERR_INVALID_ARGUMENTS				= "INVALID_ARGUMENTS";
    public final static String ERR_SET_PROPERTY_FAILURE				= "SET_PROPERTY_FAILURE";
    public final static String ERR_INVALID_PROPERTY					= "INVALID_PROPERTY";
    public final static String ERR_OBJECT_READ_FAILURE				= "OBJECT_READ_FAILURE";
    /**
     * This code pairs with the sentence INVALID_PROPERTY_CONVERSION in the block of readable
     * messages below, as do most codes in this block.
     */
    public static final String ERR_INVALID_PROPERTY_CONVERSION      = "INVALID_PROPERTY_CONVERSION";
    public final static String ERR_OBJECT_WRITE_FAILURE				= "OBJECT_WRITE_FAILURE";
    public final static String ERR_INVALID_MESSAGE_WRITE			= "INVALID_MESSAGE_WRITE";
    public final static String ERR_LM_UNABLE_TO_SAVETO_FILE			= "LM_UNABLE_TO_SAVETO_FILE";
    public final static String ERR_LM_UNABLE_TO_RESUME_SEND			= "LM_UNABLE_TO_RESUME_SEND";
    public final static String ERR_LM_TRANSFER_NOT_STARTED			= "LM_TRANSFER_NOT_STARTED";
    public final static String ERR_INVALID_MESSAGE_NULL				= "INVALID_MESSAGE_NULL";
    public final static String ERR_INVALID_CONVERSION				= "INVALID_CONVERSION";
    public final static String ERR_ENCRYPTION_EXCEPTION_IN_DESIMPL  = "ENCRYPTION_EXCEPTION_IN_DESIMPL";
    public final static String ERR_PADDING_EXCEPTION                = "PADDING_EXCEPTION";
    public final static String ERR_LOAD_HEADER_FAILURE              = "LOAD_HEADER_FAILURE";
    public final static String ERR_DECRYPTION_EXCEPTION_IN_DESIMPL  = "DECRYPTION_EXCEPTION_IN_DESIMPL";
    public final static String ERR_ENCRYPTION_EXCEPTION_IN_DESXIMPL = "ENCRYPTION_EXCEPTION_IN_DESXIMPL";
    public final static String ERR_EXECUTE_JOB_ERROR                = "EXECUTE_JOB_ERROR";
    /**
     * The sentence ends in a trailing space, so text appended directly after it stays separated by
     * that space.
     */
    public final static String EXECUTE_JOB_ERROR                    = "Error encountered while tryng to execute SendJob. ";
    /**
     * This code and its sentence are distinct from ERR_OBJECT_WRITE_FAILURE and
     * OBJECT_WRITE_FAILURE, which carry different wording. The same split applies to the
     * object-read pair, so pick the pair deliberately when reporting a failure.
     */
    public static final String ERR_OBJECT_WRITE_FAILURE_ERROR		= "OBJECT_WRITE_FAILURE_ERROR";
    public static final String OBJECT_WRITE_FAILURE_ERROR			= "Error encountered while trying to write the object";
    public static final String ERR_OBJECT_READ_FAILURE_ERROR		= "OBJECT_READ_FAILURE_ERROR";
    public static final String OBJECT_READ_FAILURE_ERROR			= "Error encountered while trying to read the object";
    public static final String ERR_MESSAGE_WRITE_ERROR              = "MESSAGE_WRITE_ERROR";
    public static final String MESSAGE_WRITE_ERROR                  = "Error encountered while trying to write the message";
    public static final String ERR_MESSAGE_READ_ERROR               = "MESSAGE_READ_ERROR";
    public static final String MESSAGE_READ_ERROR                   = "Error encountered while trying to read the message";
    public static final String ERR_INVALID_ARGUMENTS_ERROR          = "INVALID_ARGUMENTS_ERROR";
    public static final String INVALID_ARGUMENTS_ERROR              = "Arguments passed to the method are not valid";
    /**
     * INVALID_STATE_ERROR is the general code for an object used while not in a usable state. The
     * more specific read-only and write-only sentences appear further down.
     */
    public static final String ERR_INVALID_STATE_ERROR              = "INVALID_STATE_ERROR";
    public static final String INVALID_STATE_ERROR                  = "Object not in its valid state";
    public static final String ERR_INVALID_CONVERSION_ERROR         = "INVALID_CONVERSION_ERROR";
    public static final String INVALID_CONVERSION_ERROR             = "Illegal conversion encountered, Can't convert to specified type.";
    public static final String ERR_IO_ERROR                         = "IO_ERROR";
    public static final String IO_ERROR                             = "IO Error encountered during some operation";
    

    /**
     * Readable sentences for the upper-case codes declared above are collected from here on. Their
     * names match those codes without the ERR_ prefix.
     */
    public static final String INVALID_PROPERTY_CONVERSION = "Invalid property conversion attempted";
    public static final String INVALID_ARGUMENTS = "Invalid Arguments supplied to JMS method invocation";
    public static final String OBJECT_READ_FAILURE = "Unable to retrieve object from the InputStream";
    public static final String OBJECT_WRITE_FAILURE = "Unable to write object to OutputStream";
    public static final String SET_PROPERTY_FAILURE = "Unable to set the property for a message. Check that you haven't used any provider specific property names";
    public static final String LOAD_HEADER_FAILURE          = "Unable to load header of the message from the InputStream";
    /**
     * DUMP_HEADER_FAILURE, INVALID_MESSAGE_READ, END_OF_FILE and MESSAGE_FIELD_READ_ERROR are
     * sentence-only constants, with no ERR_ code carrying their names in this interface.
     */
    public static final String DUMP_HEADER_FAILURE          = "Unable to dump header of the message onto the OutputStream";
    public static final String INVALID_MESSAGE_WRITE 		= "Attempt to write to a read-only message";
    public static final String INVALID_MESSAGE_READ 		= "Attempt to read a write-only message";
    public static final String INVALID_MESSAGE				= "InValid Message";
    public static final String INVALID_MESSAGE_NULL         = "Invalid attempt to set a null value in the message";
    public static final String END_OF_FILE                  = "End of file encountered";
    public static final String INVALID_CONVERSION           = "Invalid type conversion attempted for a Map/Stream Message";
	/**
	 * This code pairs with the sentence MESSAGE_CONVERSION_FAILURE on the next line, which covers
	 * converting a message of another type into this layer's own message type.
	 */
	public static final String ERR_MESSAGE_CONVERSION_FAILURE = "MESSAGE_CONVERSION_FAILURE";
    public static final String MESSAGE_CONVERSION_FAILURE   = "Error encountered while tryng to convert a non-pelvibex JMSMessage to PelvibexMessage.";
    public static final String MESSAGE_FIELD_READ_ERROR     = "Attempt to read next field before reading the full value of the present field";
    public static final String ERR_INVALID_XML                      = "INVALID_XML";
    public static final String INVALID_XML                          = "Invalid input XML";

    //pelvibex property related errors
    public static final String SIZE_OF_STRING_ERROR        = "Unable to set the property.The size of String is greater than the UTF limit";
    /**
     * Unlike the other ERR_ constants, this one holds a sentence rather than an upper-case code,
     * so it reads as message text wherever it is used.
     */
    public static final String ERR_CANNOT_SET_PROPERTY     = "The message is in read only mode";

    //security related errors
    public static final String ERR_UNABLE_TO_ENCRYPT                   ="UNABLE_TO_ENCRYPT";
    public static final String UNABLE_TO_ENCRYPT                    ="Exception occured while encrypting the message.";

    public static final String ERR_UNABLE_TO_DECRYPT                   ="UNABLE_TO_DECRYPT";
    public static final String UNABLE_TO_DECRYPT                    ="Exception occured while decrypting the message";

    public static final String ERR_KEY_CREATION_EXCEPTION              ="KEY_CREATION_EXCEPTION";
    public static final String KEY_CREATION_EXCEPTION               = "Failed to create the desired Key : THE KEY TYPE MAY NOT BE SUPPORTED";

    /**
     * These three pairs cover separate states: decrypting a message twice, decrypting a message
     * that was never encrypted, and reading encrypted content before decrypting it.
     */
    public static final String ERR_DECRYPTION_ALREADY_DONE             ="DECRYPTION_ALREADY_DONE";
    public static final String DECRYPTION_ALREADY_DONE              = "Can't decrypt the message. The message has already been decrypted.";

    public static final String ERR_MESSAGE_NOT_ENCRYPTED               ="MESSAGE_NOT_ENCRYPTED";
    public static final String MESSAGE_NOT_ENCRYPTED                = "Unable to decrypt the message as message has not been encrypted.";

    public static final String ERR_MESSAGE_NOT_DECRYPTED               ="MESSAGE_NOT_DECRYPTED";
    public static final String MESSAGE_NOT_DECRYPTED                = "Trying to read the contents of an encrypted messages without decrypting it.";

    /**
     * DESERIALIZING_EXCEPTION and OBJECT_NOT_SERIALIZABLE are sentence-only constants for
     * object-message failures and have no ERR_ codes here.
     */
    public static final String DESERIALIZING_EXCEPTION                 ="Error in Deserializing Object Message.";

    public static final String OBJECT_NOT_SERIALIZABLE                 = "The object being set in the Object Message is not serializable.";

    //compression errors
    public static final String ERR_UNABLE_TO_ENABLE_COMPRESSION ="UNABLE_TO_ENABLE_COMPRESSION";
    public static final String UNABLE_TO_ENABLE_COMPRESSION  ="Exception occured while enabling compression on the message.";

    public static final String ERR_UNABLE_TO_COMPRESS           ="UNABLE_TO_COMPRESS";
    public static final String UNABLE_TO_COMPRESS            ="Exception occured while compressing the message.";

    public static final String ERR_UNABLE_TO_DECOMPRESS         ="UNABLE_TO_DECOMPRESS";
    public static final String UNABLE_TO_DECOMPRESS          ="Exception occured while de-compressing the message.";

    /**
     * A manager of the wrong type and a manager that could not be created (the pair below) are
     * reported under different codes.
     */
    public static final String ERR_INCORRECT_COMPRESSION_MANAGER ="INCORRECT_COMPRESSION_MANAGER";
    public static final String INCORRECT_COMPRESSION_MANAGER  ="CompressionManager is not an instance of ICompressionManager.";
    
    public static final String ERR_UNABLE_TO_CREATE_COMPRESSION_MANAGER ="UNABLE_TO_CREATE_COMPRESSION_MANAGER";
    public static final String UNABLE_TO_CREATE_COMPRESSION_MANAGER  ="CompressionManager could not be created.";

    /**
     * Although this pair sits after the compression group, it concerns decryption. Its sentence
     * covers a body that was cleared before decrypt was called.
     */
    public static final String ERR_NOTHING_TO_DECRYPT                 ="NOTHING_TO_DECRYPT";
    public static final String NOTHING_TO_DECRYPT                  ="Nothing to decrypt. Probably, clear body has been used before decrypt";

	/**
	 * This pair reports a failure while converting a message to a byte array and follows the same
	 * code-then-sentence pattern.
	 */
	public static final String ERR_TO_BYTE_ARRAY_CONVERSION_FAILURE = "TO_BYTE_ARRAY_CONVERSION_FAILURE";
	public static final String TO_BYTE_ARRAY_CONVERSION_FAILURE      ="Error encountered while trying to convert message to byte array.";
}
