/*
 * Pairs error-code keys, which start with ERR_, with readable messages for the trace package.
 * TraceManagerHome uses ERR_INVLID_CLASS_NAME_ERROR when it cannot create a trace manager class.
 */
package pelvibex.jms.trc;

import pelvibex.jms.common.PelvibexErrorCodes;

public interface TrcErrorCodes extends PelvibexErrorCodes  {

    public static final String ERR_INVLID_CLASS_NAME_ERROR = "INVLID_CLASS_NAME_ERROR";
    public static final String INVLID_CLASS_NAME_ERROR = "Name of the class passed is Invalid.";

    public static final String ERR_CLASS_LOAD_ERROR = "CLASS_LOAD_ERROR";
    public static final String CLASS_LOAD_ERROR = "Unable to load the class";

    public static final String ERR_INVALID_COMPONENT_ERROR = "INVALID_COMPONENT_ERROR";
    public static final String INVALID_COMPONENT_ERROR = "Error encountered because of wrong component name." ;

    /**
     * ERR_CONFIGURATION_FILE has no matching message constant here, unlike the other codes.
     */
    public static final String ERR_CONFIGURATION_FILE = "TRACE_CONFIGURATION_FILE_PARSING_ERROR";
    public static final String ERR_CONFIGURATION_FILE_SAVE_ERROR = "CONFIGURATION_FILE_SAVE_ERROR";
    public static final String CONFIGURATION_FILE_SAVE_ERROR = "Unable to Save the Trace Configurations ..." ;


}
