package pelvibex.jms.cfgmgr;

import pelvibex.jms.common.CommonErrorCodes;

/**
 * Error code strings for the cfgmgr package, added to those inherited from CommonErrorCodes;
 * unlike CfgErrorCodes, no message texts are paired with them.
 */
public interface CfgmgrErrorCodes extends CommonErrorCodes
{
    public static final String ERR_FAILED_TO_CREATE_STORE_FILE = "FAILED_TO_CREATE_STORE_FILE";
    public static final String ERR_UNABLE_TO_LOAD_CONFIG = "UNABLE_TO_LOAD_CONFIG";
    public static final String ERR_INVALID_CONFIG_NAME = "INVALID_CONFIG_NAME";
    public static final String ERR_UNABLE_TO_LOAD = "UNABLE_TO_LOAD";
}
