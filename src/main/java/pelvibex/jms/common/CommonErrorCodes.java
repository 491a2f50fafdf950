package pelvibex.jms.common;

/**
 * Shared error-code strings; each constant's value is its own name without the ERR_ prefix, so
 * ERR_CLASS_NOT_FOUND holds "CLASS_NOT_FOUND". Interface fields are implicitly public, static and
 * final, so implementing classes see them unqualified.
 */
public interface CommonErrorCodes
{
    final String ERR_INVALID_ARGUMENTS              = "INVALID_ARGUMENTS";
    final String ERR_TODO                           = "TODO";
    final String ERR_UNABLE_TO_CREATE_OBJECTNAME    = "UNABLE_TO_CREATE_OBJECTNAME";
    final String ERR_LIST_NODE_ALREADY_EXISTS       = "LIST_NODE_ALREADY_EXISTS";
    final String ERR_CLASS_NOT_FOUND                = "CLASS_NOT_FOUND";
    final String ERR_NULL_POINTER_EXCEPTION         = "NULL_POINTER_EXCEPTION";
    final String ERR_MALFORMED_OBJECT_NAME          = "MALFORMED_OBJECT_NAME";
    final String ERR_ILLEGAL_ACCESS_EXCEPTION       = "ILLEGAL_ACCESS_EXCEPTION";
}
