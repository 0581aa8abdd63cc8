package com.dorvarex.android.sdk.devices;

/**
 * Base of every device attached to the terminal. Holds the facts the device reports about
 * itself.
 */
public abstract class PeripheralDevice {
    public String firmwareVersion;
    public String batteryLevel;
    public String batteryPercentage;
    public String productID;
    /**
     * Readers that cannot be updated over the air clear this.
     */
    public boolean supportsOTAFirmwareUpdate = true;

    public PeripheralDevice() {
    }
}
