package com.dorvarex.android.sdk.endpoints.dorvarex;

/**
 * Body of a device registration: which reader is used on which terminal (written by Gson).
 */
public class DeviceRegistrationRequest {
    public String terminalId;
    public String deviceModel;
    public String deviceSerialNumber;
}
