/*
 * Pairs error codes with message texts: each ERR_ constant is a code, and the constant with the
 * same name minus the prefix is its text. The five pairs cover configuration manager creation,
 * properties loading and XML handling.
 */
package pelvibex.jms.cfg;

public interface CfgErrorCodes
{
    /**
     * ConfigurationManagerHome passes this code but builds its own message naming the rejected
     * class rather than using INVALID_CLASSNAME_ERROR.
     */
    public static final String ERR_INVALID_CLASSNAME_ERROR     =     "INVALID_CLASSNAME_ERROR";
    public static final String INVALID_CLASSNAME_ERROR         =     "Error encountered while creating ConfigurationManager";

    public static final String ERR_SERVER_PROPERTIES_LOAD_FAILURE  =     "SERVER_PROPERTIES_LOAD_FAILURE";
    public static final String SERVER_PROPERTIES_LOAD_FAILURE      =     "Error encountered while trying to load the properties file";

    public static final String ERR_INVALID_XML_FILE = "INVALID_XML_FILE";
    public static final String INVALID_XML_FILE = "Error while parsing the specified xml.";

    public static final String ERR_XML_PARSE_ERROR = "XML_PARSE_ERROR";
    public static final String XML_PARSE_ERROR = "Probably dmxl classes are not in the ClassPath.";

    public static final String ERR_INCORRECT_XML_CONFIG = "INCORRECT_XML_CONFIG";
    /**
     * The text asks for unique connection factory names and a restart.
     */
    public static final String INCORRECT_XML_CONFIG = "Connection factory names specified in the ConnectionManager.xml are not unique. Please ensure ConnectionFactory names are unique and restart server." ;
}
