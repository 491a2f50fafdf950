package pelvibex.esb.util;

/**
 * Message keys passed with Bundle.class to FrameWorkException; the values are lookup keys, not
 * display text.
 */
public interface Bundle {

    String ERROR_GENERATING_ERROR_XML = "error_generating_error_xml";

    String ERROR_SETTING_MESSAGE = "error_setting_message";

    String ERROR_SENDING_MESSAGE = "error_sending_message";

    String ERROR_FETCHING_DATA = "error_fetching_data";

    String ERROR_SETTING_EVENT_PROPERTIES = "error_setting_event_properties";

    /**
     * Raised when there is no producer to send the message with.
     */
    String NULL_VALUE_DEST_OR_PROD = "null_value_dest_or_prod"; // NOI18N

}
