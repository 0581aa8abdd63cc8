package com.dorvarex.android.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvarex.android.sdk.SDKManager;

/**
 * Tells whether the device has a network connection.
 */
public class InternetConnectivity {

    /**
     * True when the active network is connected (or connecting is done). Needs the
     * ACCESS_NETWORK_STATE permission.
     */
    public static boolean hasConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager) SDKManager.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
