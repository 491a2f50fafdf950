/*
 * Pairs each error code with its readable message: the ERR_ constant holds the code and the
 * unprefixed constant holds the text.
 */
package pelvibex.jms.mm;

public interface MmErrorCodes
{
	public static final String ERR_INVALID_CLASS_NAME = "INVALID_CLASS_NAME";
	public static final String INVALID_CLASS_NAME = "The Class-Name is not a valid className.";
	
	
	public static final String ERR_UNSUPPORTED_METHOD_EXCEPTION = "UNSUPPORTED_METHOD_EXCEPTION";
	public static final String UNSUPPORTED_METHOD_EXCEPTION = "This API is not supported in current version of PelvibexMQ.Either get a newer version or contact our support team";
	
}
