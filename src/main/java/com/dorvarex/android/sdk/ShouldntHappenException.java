package com.dorvarex.android.sdk;

/**
 * Thrown where the code reaches a state it does not expect.
 */
public class ShouldntHappenException extends RuntimeException {
    public ShouldntHappenException() {
        super();
    }
}
