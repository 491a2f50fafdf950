package com.pelvibex.util;

/**
 * Thrown when a requested item does not exist.
 */
public class NotFoundException extends RuntimeException {
    public NotFoundException(String message) {
        // Unchecked, so callers need not declare or catch it.
        super(message);
    }
}
