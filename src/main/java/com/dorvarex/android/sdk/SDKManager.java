package com.dorvarex.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Holds the application the SDK runs in. initialize must run before anything else in the SDK,
 * because the static initialisers of Logger, CommonErrors, AppInfo and Database read the context
 * from here.
 */
public class SDKManager {
    private static final String SDK_VERSION = "1.0.0";

    /**
     * The activity in the foreground, or null when none is.
     */
    public static Activity currentActivity;

    private static Application application;
    private static Context appContext;
    private static final ArrayList<GenericEventListener> uncaughtExceptionListeners = new ArrayList<>();
    private static Thread.UncaughtExceptionHandler previousUncaughtExceptionHandler;
    private static boolean uncaughtExceptionHandlerInstalled;

    /**
     * Stores the application context, starts tracking the current activity and installs the
     * uncaught exception handler that notifies the listeners added with addUncaughtExceptionListener.
     * @param app the Android Application object of the app
     */
    public static synchronized void initialize(Application app) {
        if (application != app) {
            application = app;
            appContext = app.getApplicationContext();
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    currentActivity = activity;
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    currentActivity = activity;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    currentActivity = activity;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (currentActivity == activity) {
                        currentActivity = null;
                    }
                }
            });
        }

        if (!uncaughtExceptionHandlerInstalled) {
            uncaughtExceptionHandlerInstalled = true;
            previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    ArrayList<GenericEventListener> listeners;
                    synchronized (uncaughtExceptionListeners) {
                        listeners = new ArrayList<>(uncaughtExceptionListeners);
                    }
                    // A failing listener must not keep the others, or the previous handler, from running.
                    for (GenericEventListener listener : listeners) {
                        try {
                            listener.onEvent();
                        } catch (Throwable ignore) { }
                    }
                    if (previousUncaughtExceptionHandler != null) {
                        previousUncaughtExceptionHandler.uncaughtException(thread, throwable);
                    }
                }
            });
        }
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Resources getAppResources() {
        return appContext != null ? appContext.getResources() : null;
    }

    /**
     * @return the label of the app, as shown in the launcher
     */
    public static String getAppName() {
        if (appContext == null) {
            return null;
        }
        return appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
    }

    /**
     * @return the app's version name, or null when it cannot be read
     */
    public static String getAppVersion() {
        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            return pInfo.versionName;
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * @return the device make, model and OS version, for example "Google Pixel 7 Android 14"
     */
    public static String getHostInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * The id the support key is issued for: the Android ID of the device, or the installation id
     * when the device has none.
     */
    public static String getDeviceId() {
        String deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return !TextUtils.isEmpty(deviceId) ? deviceId : getInstallationId();
    }

    /**
     * The id generated once per installation of the app (kept by AppInfo).
     */
    public static String getInstallationId() {
        return AppInfo.instance.installationID;
    }

    /**
     * @return the simple class name of the current activity, or null when none is known
     */
    public static String getCurrentActivityName() {
        Activity activity = currentActivity;
        return activity != null ? activity.getClass().getSimpleName() : null;
    }

    /**
     * The listener is called when a thread dies of an uncaught exception, before the app's own
     * handler runs.
     */
    public static void addUncaughtExceptionListener(GenericEventListener listener) {
        synchronized (uncaughtExceptionListeners) {
            if (!uncaughtExceptionListeners.contains(listener)) {
                uncaughtExceptionListeners.add(listener);
            }
        }
    }

    public static void removeUncaughtExceptionListeners() {
        synchronized (uncaughtExceptionListeners) {
            uncaughtExceptionListeners.clear();
        }
    }
}
