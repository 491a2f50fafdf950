/*
 * Pairs of string constants for compression failures: each ERR_ constant is a code key whose value
 * is the name of the message constant that follows it. CompressionManagerImpl implements this
 * interface, so it uses these keys unqualified when it builds a PelvibexException.
 */
package pelvibex.jms.services.msg.compression.def;

/**
 * An interface that defines the error codes specific to
 * compression manager plug-in
 *
 */
public interface CompressionErrorCodes
{
    /**
     * Code for a failure while turning compression on for a message; its readable text is
     * UNABLE_TO_ENABLE_COMPRESSION just below.
     */
    public static final String ERR_UNABLE_TO_ENABLE_COMPRESSION =
	                                                                                                                                                                                 "UNABLE_TO_ENABLE_COMPRESSION";

    public static final String UNABLE_TO_ENABLE_COMPRESSION =
	                                                                                                                                                                                 "Exception occured while enabling compression on the message.";

    /**
     * compress() throws this code for any exception raised while deflating, including a null input
     * array.
     */
    public static final String ERR_UNABLE_TO_COMPRESS =
	                                                                                                                                                                                 "UNABLE_TO_COMPRESS";

    public static final String UNABLE_TO_COMPRESS =
	                                                                                                                                                                                 "Exception occured while compressing the message.";

    /**
     * decompress() throws this code with the caught exception attached, for example when the input
     * is not valid zlib data.
     */
    public static final String ERR_UNABLE_TO_DECOMPRESS =
	                                                                                                                                                                                 "UNABLE_TO_DECOMPRESS";

    public static final String UNABLE_TO_DECOMPRESS =
	                                                                                                                                                                                 "Exception occured while de-compressing the message.";

    /**
     * Code for a manager object that does not implement ICompressionManager; its text is
     * INCORRECT_COMPRESSION_MANAGER.
     */
    public static final String ERR_INCORRECT_COMPRESSION_MANAGER =
	                                                                                                                                                                                 "INCORRECT_COMPRESSION_MANAGER";

    public static final String INCORRECT_COMPRESSION_MANAGER =
	                                                                                                                                                                                 "CompressionManager is not an instance of ICompressionManager.";

    /**
     * Code for a manager that could not be created; its text follows.
     */
    public static final String ERR_UNABLE_TO_CREATE_COMPRESSION_MANAGER =
	                                                                                                                                                                                 "UNABLE_TO_CREATE_COMPRESSION_MANAGER";

    public static final String UNABLE_TO_CREATE_COMPRESSION_MANAGER =
	                                                                                                                                                                                 "CompressionManager could not be created.";
}
