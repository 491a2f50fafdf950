package com.pelvibex.runtimeexception;

/**
 * Thrown when an operation fails in a way its caller cannot recover from.
 */
public class UnexpectedException extends RuntimeException
{
    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public UnexpectedException(String message)
    {
        super(message);
    }

    public UnexpectedException(Throwable cause)
    {
        super(cause);
    }
}
