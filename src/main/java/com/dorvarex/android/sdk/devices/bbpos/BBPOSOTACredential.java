/*
 * Holds the five values needed to reach the reader vendor's over-the-air update server. They are
 * read back unchanged through getters, with no checks, so null is kept as given.
 */
package com.dorvarex.android.sdk.devices.bbpos;

/**
 * Credentials for the reader vendor's over-the-air update server.
 */
public class BBPOSOTACredential {
    private String vendorID;
    private String appID;
    private String vendorSecret;
    private String appSecret;
    private String otaServerURL;

    /**
     * The argument order is vendor id, vendor secret, app id, app secret, URL. Both ids precede
     * their secrets, unlike the field order.
     */
    public BBPOSOTACredential(String vendorID, String vendorSecret, String appID, String appSecret, String otaServerURL) {
        this.vendorID = vendorID;
        this.vendorSecret = vendorSecret;
        this.appID = appID;
        this.appSecret = appSecret;
        this.otaServerURL = otaServerURL;
    }

    public String getVendorID() {
        return vendorID;
    }

    public String getAppID() {
        return appID;
    }

    public String getVendorSecret() {
        return vendorSecret;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getOtaServerURL() {
        return otaServerURL;
    }
}
