package com.pelvibex.util;

/**
 * Thrown when an operation is not supported for the given input.
 */
public class NotImplementedException extends RuntimeException {
    public NotImplementedException(String message) {
        // Unchecked, so callers need not declare or catch it.
        super(message);
    }
}
