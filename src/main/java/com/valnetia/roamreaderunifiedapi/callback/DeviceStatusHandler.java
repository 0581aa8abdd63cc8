package com.valnetia.roamreaderunifiedapi.callback;

/**
 * Told when the reader is plugged in or connected, removed, or reports an error.
 */
public interface DeviceStatusHandler {

    void onConnected();

    void onDisconnected();

    void onError(String message);
}
