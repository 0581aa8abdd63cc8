package com.dorvarex.android.sdk.devices;

/**
 * Facts about the Bluetooth reader link.
 */
public class BluetoothConnectionManager {
    private static BluetoothConnectionManager instance;

    private BluetoothConnectionManager() {
    }

    public static BluetoothConnectionManager getInstance() {
        if (instance == null) {
            instance = new BluetoothConnectionManager();
        }
        return instance;
    }

    /**
     * Display name of the reader connected over Bluetooth, or null when none is.
     */
    public String connectedReaderName() {
        CardReader reader = CardReaderController.getConnectedReader();
        if (reader == null || reader.getConnectionMethod() != CardReader.ConnectionMethod.BLUETOOTH) {
            return null;
        }
        return reader.getModelDisplayName();
    }
}
