package com.dorvarex.android.sdk;

/**
 * Thrown by operations that are not supported in the current setup.
 */
public class NotSupportedException extends RuntimeException {
    public NotSupportedException(String message) {
        super(message);
    }
}
