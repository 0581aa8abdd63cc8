package com.dorvarex.android.sdk.devices;

/**
 * Connects to a reader on the serial port.
 */
public interface SerialCardReaderConnectionListener<T extends CardReader> extends CardReaderConnectionListener<T> {
}
