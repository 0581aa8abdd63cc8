/*
 * Holds one ConnectionStatus, set by the constructor, and on each setStatus marks itself changed
 * before notifying Observable observers, since notifyObservers sends nothing otherwise.
 */
package com.dorvarex.android.sdk.devices;

import java.util.Observable;

public class BluetoothConnection extends Observable {
    ConnectionStatus deviceConnectionStatus = ConnectionStatus.UNKNOWN;

    public BluetoothConnection(ConnectionStatus status) {
        deviceConnectionStatus = status;
    }

    public ConnectionStatus getStatus() {
        return deviceConnectionStatus;
    }

    public void setStatus(ConnectionStatus status) {
        deviceConnectionStatus = status;
        setChanged();
        notifyObservers();
    }
}
