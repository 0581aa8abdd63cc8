package com.dorvarex.android.sdk.models;

/**
 * State of a websocket connection to the cloud. toString() is what is reported as the status.
 */
public enum CloudPosTerminalConnectionStatus {
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    DISCONNECTING,
    DISCONNECTED
}
