package com.dorvarex.android.sdk.devices;

/**
 * Unchecked, so it can be thrown from listeners and static code.
 */
public class UnsupportedDeviceException extends RuntimeException {
    public UnsupportedDeviceException() {
        super();
    }
}
