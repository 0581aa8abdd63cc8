package com.dorvarex.android.sdk;

/**
 * Thrown by operations that have no implementation.
 */
public class NotImplementedException extends RuntimeException {
    public NotImplementedException() {
        super();
    }

    public NotImplementedException(String message) {
        super(message);
    }
}
