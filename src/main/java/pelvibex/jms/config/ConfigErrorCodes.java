/*
 * String error codes for configuration failures, passed to PelvibexException; Config uses
 * ERR_CONFIG_STORE_ERROR when addAttribute fails and ERR_CLONE_NOT_SUPPORTED when cloning fails,
 * and the codes inherited from CommonErrorCodes are also available.
 */
package pelvibex.jms.config;

import pelvibex.jms.common.CommonErrorCodes;

public interface ConfigErrorCodes extends CommonErrorCodes {
	
    public static final String ERR_CLONE_NOT_SUPPORTED     = "CLONE_NOT_SUPPORTED";
    public static final String ERR_INVALID_CONFIGURATION_OBJECT = "INVALID_CONFIGURATION_OBJECT";
    public static final String ERR_XML_PARSER_ERROR  ="XML_PARSER_ERROR";
    public static final String ERR_CONFIG_STORE_ERROR  = "CONFIG_STORE_ERROR";
    public static final String ERR_INVALID_CLASS_NAME ="INVALID_CLASS_NAME";
    public static final String ERR_INSTANTIATION_EXCEPTION ="INSTANTIATION_EXCEPTION";
    public static final String ERR_ERROR_LOADING_CONFIG ="ERROR_LOADING_CONFIG";
    public static final String ERR_FILE_NOT_FOUND ="FILE_NOT_FOUND";
    public static final String ERR_ILLEGAL_ACCESS_EXCEPTION ="ILLEGAL_ACCESS_EXCEPTION";
}
