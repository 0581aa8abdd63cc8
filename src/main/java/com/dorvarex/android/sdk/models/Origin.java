package com.dorvarex.android.sdk.models;

import com.dorvarex.android.sdk.SDKManager;

/**
 * Where a message or log entry comes from: the host device, the app and the SDK versions. Filled
 * in when created and serialized with Gson.
 */
public class Origin {
    public String host;
    public String app;
    public String appVersion;
    public String sdkVersion;

    public Origin() {
        host = SDKManager.getHostInfo();
        app = SDKManager.getAppName();
        appVersion = SDKManager.getAppVersion();
        sdkVersion = SDKManager.getSdkVersion();
    }
}
