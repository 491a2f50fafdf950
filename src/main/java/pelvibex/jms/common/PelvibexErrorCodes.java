/*
 * Unlike CommonErrorCodes, these constants hold readable message text, not codes.
 */
package pelvibex.jms.common;

public interface PelvibexErrorCodes
{
    final String KERNEL_IO_ERROR = "Kernel IO Error encountered. Try reconnecting again";
    final String INVALID_MESSAGE_SELECTOR = "Invalid message selector";
}
