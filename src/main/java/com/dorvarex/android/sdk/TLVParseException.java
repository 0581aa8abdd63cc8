package com.dorvarex.android.sdk;

/**
 * Thrown when TLV data cannot be parsed.
 */
public class TLVParseException extends Exception {
    public TLVParseException(String message) {
        super(message);
    }
}
