package com.dorvarex.android.sdk.devices;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * Called when a Bluetooth scan finds more than one matching reader.
 */
public interface MultipleBluetoothDevicesFoundListener {
    void onMultipleBluetoothDevicesFound(List<BluetoothDevice> bluetoothDevices);
}
