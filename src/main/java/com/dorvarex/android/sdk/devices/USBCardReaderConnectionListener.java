package com.dorvarex.android.sdk.devices;

/**
 * Connects to a reader over USB.
 */
public interface USBCardReaderConnectionListener<T extends CardReader> extends CardReaderConnectionListener<T> {
}
