/*
 * Base for plugins that hold an Android context and can ask the system connectivity service
 * whether a connected network exists.
 */
package com.elvevo.core.admin;

import android.content.Context;
import android.net.ConnectivityManager;

public abstract class AndroidPlugin extends Plugin {

    protected final Context context;

    /**
     * @param context Activity or application context for use in
     *                checking internet connectivity
     */
    protected AndroidPlugin(Context context) {
        this.context = context;
    }

    /**
     * Queries the context passed in here, not the stored field.
     */
    public boolean isInternetAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when no active network is reported; otherwise that network's connected state.
        return (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected());
    }
}
