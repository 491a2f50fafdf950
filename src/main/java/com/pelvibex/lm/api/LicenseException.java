package com.pelvibex.lm.api;

/**
 * Description: Exception raised by the license manager
 *
 */
public class LicenseException extends Exception{
    private String errorCode;

    /**
     * Constructs a LicenseException with the specified detail message.
     * A detail message is a String that describes this particular exception.
     * @param message the detail message
     */
    public LicenseException(String message)
    {
        super(message);
    }


    /**
     * Constructs a LicenseException with the specified error code
     * detail message.
     * @param errorCode error code
     * @param message the detail message
     */
    public LicenseException(String errorCode, String message)
    {
        super(errorCode+": "+message);
        this.errorCode = errorCode;
    }

    /**
     * Constructs a LicenseException with the specified cause.
     * @param cause the cause
     */
    public LicenseException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Constructs a LicenseException with the specified detail message
     * and cause.
     * @param message the detail message
     * @param cause the cause
     */
    public LicenseException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Returns the error code
     * @return the error code
     */
    public String getErrorCode()
    {
        return errorCode;
    }
}
