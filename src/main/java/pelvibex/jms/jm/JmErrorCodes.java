/*
 * Error-code strings for the job manager package, added to the common codes so implementers such
 * as the factory can use them unqualified.
 */
package pelvibex.jms.jm;

import pelvibex.jms.common.CommonErrorCodes;

public interface JmErrorCodes extends CommonErrorCodes
{
	public static final String ERR_INVALID_CLASSNAME_ERROR = "INVALID_CLASSNAME_ERROR";
	public static final String ERR_ATTEMPT_FAILED = "ATTEMPT_FAILED";
	public static final String ERR_XML_CLASSNAME_ERROR="XML_CLASSNAME_ERROR";
	public static final String ERR_XML_CONFIG_ERROR = "XML_CONFIG_ERROR";
}
