package com.dorvarex.android.sdk.devices;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * Connects over Bluetooth. When several readers are found, the caller picks one and passes it to
 * CardReader.connect(BluetoothDevice, listener).
 */
public interface BluetoothCardReaderConnectionListener<T extends CardReader> extends CardReaderConnectionListener<T> {
    void onMultipleBluetoothDevicesFound(List<BluetoothDevice> bluetoothDevices);
}
