package com.dorvarex.android.sdk.models;

/**
 * The support key the log server issues for a device.
 */
public class CloudPosSupportKey {
    public String supportKey;
}
