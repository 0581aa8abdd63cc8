package com.dorvarex.android.sdk.devices.bbpos;

/**
 * Target versions to set on the over-the-air update server for the connected reader. A null
 * version is left as the server has it.
 */
public class BBPOSOTAConfiguration {
    private String firmwareVersion;
    private String deviceSettingVersion;
    private String terminalSettingVersion;

    public BBPOSOTAConfiguration(String firmwareVersion, String deviceSettingVersion, String terminalSettingVersion) {
        this.firmwareVersion = firmwareVersion;
        this.deviceSettingVersion = deviceSettingVersion;
        this.terminalSettingVersion = terminalSettingVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getDeviceSettingVersion() {
        return deviceSettingVersion;
    }

    public String getTerminalSettingVersion() {
        return terminalSettingVersion;
    }
}
