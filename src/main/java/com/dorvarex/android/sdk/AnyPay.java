package com.dorvarex.android.sdk;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorvarex.android.sdk.endpoints.dorvarex.CloudAPI;
import com.dorvarex.android.sdk.geolocation.GeolocationController;
import com.dorvarex.android.sdk.models.CloudPosSupportKey;
import com.dorvarex.android.sdk.util.CryptoUtility;

/**
 * Entry point for initializing the SDK and managing its support key.
 */
public class AnyPay {

    /**
     * Initializes the SDK system for use.
     * @param application The Android Application object for your app, typically accessed from your Activity using "getApplication()"
     */
    public static void initialize(Application application) {
        // A null flavor leaves the CloudAPI flavor as it already is.
        initialize (application, null);
    }

    /**
     * Initializes the SDK system for use.
     * @param application The Android Application object for your app, typically accessed from your Activity using "getApplication()"
     * @param flavor        (Optional) The CloudAPI flavor to use
     */
    private static void initialize(Application application, String flavor) {
        // This must run first. getSupportKey below reads preferences through
        // SDKManager.getAppContext().
        SDKManager.initialize(application);
        GeolocationController.getInstance(application).startLocationSearch();

        // apply the flavor, if one was given
        if (!TextUtils.isEmpty(flavor)) {
            CloudAPI.setFlavor(flavor);
        }

        final CloudPosTerminal terminalObject = CloudPosTerminal.fromJsonFile(R.raw.terminal);

        // kick off logging
        if (!LogStream.isConfigurationApplied) {
            LogStream.applyConfiguration(terminalObject);
        }

        // With no passphrase, a stored key is reused without a request when device, server and
        // descriptor are unchanged.
        getSupportKey(null, new RequestListener<String>() {
            @Override
            public void onRequestComplete(String supportKey) {
                if (!TextUtils.isEmpty(supportKey)) {
                    LogStream.addEventProperty("supportKey", supportKey);
                    // The mode falls back to "App" when the terminal file gives no terminalMode.
                    String appMode = terminalObject.getAppliedConfigurationPropertyAs("terminalMode", "App", String.class);
                    LogStream.getLogger("default").applyWebsocketAppender(supportKey, appMode);
                    // The endpoint and device loggers are optional. The default logger is used
                    // without a check.
                    if (LogStream.getLogger("endpoint") != null) {
                        LogStream.getLogger("endpoint").applyWebsocketAppender(supportKey, appMode);
                    }
                    if (LogStream.getLogger("device") != null) {
                        LogStream.getLogger("device").applyWebsocketAppender(supportKey, appMode);
                    }
                }
            }

            // On failure no websocket appenders are attached, and initialization carries on.
            @Override
            public void onRequestFailed(MeaningfulError meaningfulError) {
            }
        });
    }

    /**
     * @param passPhrase (Optional) the passphrase for the support key
     * @param requestListener the listener to receive the support key
     */
    public static void getSupportKey(String passPhrase, RequestListener<String> requestListener) {
        getSupportKey(passPhrase, null, requestListener);
    }

    /**
     * Allows the retrieval and optional modification of the currently persisted SDK Support Key
     * @param requestListener the listener to receive the support key
     * @param passPhrase (Optional) The passphrase to request the support key with
     */
    public static void getSupportKey(String passPhrase, String descriptor, RequestListener<String> requestListener) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SDKManager.getAppContext());
        // The same editor serves both the immediate passphrase reset and the asynchronous save in
        // the callback.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        final String udid = SDKManager.getDeviceId();
        final String sk = sharedPreferences.getString("skey", null);
        final String savedInstallationId = sharedPreferences.getString("udid", null);
        final String skPasswordHash = sharedPreferences.getString("passphrase", null);
        final String skLogServer = sharedPreferences.getString("loggingServer", null);
        final String sdkDescriptor = sharedPreferences.getString("descriptor", null);

        // the logging server has changed, so reset the saved passphrase
        if (!CloudAPI.LOG_API_BASE_URL.equalsIgnoreCase(skLogServer)) {
            editor.putString("passphrase", "");
            editor.apply();
        }

        // An empty incoming passphrase or descriptor never forces a new key on its own. Only a
        // missing key, a new device id, a changed server, or a new or different passphrase or
        // descriptor does.
        boolean needToGenerateNewKey = TextUtils.isEmpty(sk) || !udid.equalsIgnoreCase(savedInstallationId) || // no support key, or changed installations
                // or there is no saved passphrase hash but an incoming passphrase
                (TextUtils.isEmpty(skPasswordHash) && !TextUtils.isEmpty(passPhrase)) ||
                // or the saved passphrase hash doesnt match the incoming passphrase
                (!TextUtils.isEmpty(passPhrase) && !TextUtils.isEmpty(skPasswordHash)
                    && !CryptoUtility.generateSha256(passPhrase).equalsIgnoreCase(skPasswordHash)
                ) || !CloudAPI.LOG_API_BASE_URL.equalsIgnoreCase(skLogServer) || // server endpoint has changed
                (TextUtils.isEmpty(sdkDescriptor) && !TextUtils.isEmpty(descriptor)) || // the saved descriptor is null but a new one is specified
                (!TextUtils.isEmpty(descriptor) && !TextUtils.isEmpty(sdkDescriptor) && !descriptor.equals(sdkDescriptor)); // or the descriptor changed

        // This path completes synchronously on the calling thread.
        if (!needToGenerateNewKey) {
            // we dont need to generate a new key, just return the persisted support key
            if (requestListener != null) {
                requestListener.onRequestComplete(sk);
            }
            return;
        }

        // retrieve and persist the support key
        CloudAPI.getSupportKey(passPhrase, descriptor, new RequestListener<CloudPosSupportKey>() {
            @Override
            public void onRequestComplete(CloudPosSupportKey response) {
                // A null response persists nothing, and the listener is never called.
                if (response == null) return;
                // An empty key keeps the old stored key. The listener still receives the empty
                // value.
                if (!TextUtils.isEmpty(response.supportKey)) {
                    editor.putString("skey", response.supportKey);
                }
                if (!TextUtils.isEmpty(passPhrase)) {
                    editor.putString("passphrase", CryptoUtility.getSha256HashInHex(passPhrase));
                }
                if (!TextUtils.isEmpty(descriptor)) {
                    editor.putString("descriptor", descriptor);
                }
                // The device id and server are saved so the next call can detect changes to
                // either.
                editor.putString("udid", udid);
                editor.putString("loggingServer", CloudAPI.LOG_API_BASE_URL);
                editor.apply();
                if (requestListener != null) {
                    requestListener.onRequestComplete(response.supportKey);
                }
            }

            @Override
            public void onRequestFailed(MeaningfulError error) {
                // Nothing is persisted on failure. The earlier passphrase reset still stands.
                if (requestListener != null) {
                    requestListener.onRequestFailed(error);
                }
            }
        });
    }

    /**
     * Allows the retrieval the currently persisted SDK Support Key
     * @return the stored support key, if one exists
     */
    public static String getSavedSupportKey() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SDKManager.getAppContext());
        // Returns null if no key was ever stored. No request is made.
        return sharedPreferences.getString("skey", null);
    }

    /**
     * A direct access method for saving a passphrase for a support key to use
     * @param passphrase The passphrase to request the support key with
     */
    public static void setSupportKeyPassphrase(String passphrase) {
        // An empty passphrase is ignored. With no listener, the result is only persisted.
        if (!TextUtils.isEmpty(passphrase)) {
            getSupportKey(passphrase, null);
        }
    }
}
