package com.dorvarex.android.sdk.devices;

/**
 * Connection state of a card reader.
 */
public enum ConnectionStatus {
    UNKNOWN(0),
    CONNECTING(1),
    CONNECTED(2),
    DISCONNECTING(3),
    DISCONNECTED(4);

    private final int value;

    ConnectionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * A value that matches no status gives UNKNOWN.
     */
    public static ConnectionStatus fromValue(int value) {
        for (ConnectionStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
