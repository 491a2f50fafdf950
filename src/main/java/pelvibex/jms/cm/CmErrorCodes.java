/*
 * Error-code strings shared by the connection manager. Each value is its constant's name without
 * the ERR_ prefix, and ClientReadJob picks them all up by implementing the interface.
 */
package pelvibex.jms.cm;

public interface CmErrorCodes
{
    /**
     * SocketReadHandlerImpl passes this same text as a string literal when it wraps addSocket and
     * create failures, so editing a value here does not change what it throws.
     */
    public static final String ERR_SOCKET_ADD_ERROR            = "SOCKET_ADD_ERROR";
    public static final String ERR_SOCKET_READ_HANDLER_STARTUP_ERROR = "SOCKET_READ_HANDLER_STARTUP_ERROR";
    public static final String ERR_INVALID_SOCKET_READ_HANDLER_CLASSNAME = "INVALID_SOCKET_READ_HANDLER_CLASSNAME";

    // Configuration related errors
    public static final String ERR_XML_INVALID_CONNMGR_TYPE             = "XML_INVALID_CONNMGR_TYPE";
    public static final String ERR_XML_CTRLSOCKINFO_ABSENT              = "XML_CTRLSOCKINFO_ABSENT";
    public static final String ERR_XML_DUMMYSOCKINFO_ABSENT             = "XML_DUMMYSOCKINFO_ABSENT";
    public static final String ERR_XML_FALLBACK_ABSENT                  = "XML_FALLBACK_ABSENT";
    public static final String ERR_XML_SELECTER_CNT                     = "XML_SELECTER_CNT";
    public static final String ERR_XML_INVALID_FALLBACK                 = "XML_INVALID_FALLBACK";
}
