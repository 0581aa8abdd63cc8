/*
 * Collects descriptive values about the host app, the SDK, the OS, the device and two device
 * libraries into one serializable object kept in a static instance. The constructor reads package
 * info, build constants and the locale, and loads or creates a persistent installation identifier
 * in the default shared preferences. The two library versions are filled later by a task posted to
 * the main thread, so they can still be null right after construction.
 */
package com.dorvarex.android.sdk;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.ota.BBDeviceOTAController;

import java.io.Serializable;
import java.util.UUID;

/**
 * Build and configuration properties of the app, the device and the SDK.
 */
public class AppInfo implements Serializable {
    public String appName = SDKManager.getAppContext().getApplicationInfo().loadLabel(SDKManager.getAppContext().getPackageManager()).toString();
    public String appVersion;
    public String sdkVersion;
    public String osVersion;
    public String deviceMake;
    public String deviceModel;
    public String language;
    public String installationID;
    public String bbposSDKVersion;
    public String bbposOTASDKVersion;
    public String worldnetSDKVersion;

    /**
     * Built when the class loads, so SDKManager must already hold an application context before
     * AppInfo is first referenced.
     */
    public static transient AppInfo instance = new AppInfo();

    private AppInfo() {
        // attempt to add the app version, but it should never fail
        try {
            PackageInfo pInfo = SDKManager.getAppContext().getPackageManager().getPackageInfo(SDKManager.getAppContext().getPackageName(), 0);
            // Example: versionName 2.1 and versionCode 12 give "2.1 (12)"; any failure leaves
            // appVersion null.
            appVersion = pInfo.versionName + " (" + pInfo.versionCode + ")";
        } catch (Throwable t) { }
        sdkVersion = SDKManager.getSdkVersion();
        osVersion = "Android " + android.os.Build.VERSION.RELEASE;
        deviceModel = android.os.Build.MODEL;
        deviceMake = android.os.Build.MANUFACTURER;

        // Joins language and country with a dash, e.g. en and US give en-US.
        this.language = SDKManager.getAppResources().getConfiguration().locale.getLanguage() + "-" + SDKManager.getAppResources().getConfiguration().locale.getCountry();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SDKManager.getAppContext());
        installationID = sharedPreferences.getString("InstallationID", null);
        // The ID is generated only when none is stored and is reused on later launches; commit
        // writes it synchronously.
        if (TextUtils.isEmpty(installationID)) {
            installationID = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("InstallationID", installationID);
            editor.commit();
        }

        // perform these particular operations on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                bbposSDKVersion = BBDeviceController.getApiVersion();
                bbposOTASDKVersion = BBDeviceOTAController.getApiVersion();
            }
        });
    }

    public void refresh() {
        // Replaces the shared static instance instead of updating this object, so holders of the
        // old reference keep its values.
        instance = new AppInfo();
    }

}
