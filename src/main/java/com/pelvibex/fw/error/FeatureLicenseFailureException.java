/*
 * An unchecked exception that carries only a message string.
 */
package com.pelvibex.fw.error;

public class FeatureLicenseFailureException extends RuntimeException
{
    public FeatureLicenseFailureException(String message)
    {
        super(message);
    }
}
