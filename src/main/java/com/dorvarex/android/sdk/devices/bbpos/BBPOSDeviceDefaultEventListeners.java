/*
 * Holds shared, package-visible default listeners that only log: shouldntHappenEventListener logs
 * an error, while the device error, unanticipated error, interruption and timeout listeners write
 * trace lines. They keep no state, so one instance can serve any number of devices.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.GenericEventListener;
import com.dorvarex.android.sdk.Logger;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.MeaningfulErrorListener;

public class BBPOSDeviceDefaultEventListeners {
    static GenericEventListener shouldntHappenEventListener = new GenericEventListener() {
        @Override
        public void onEvent() {
            Logger.logError("This event should not have happened.");
        }
    };

    /**
     * error.toString() is called directly, so a null error throws NullPointerException instead of
     * being logged.
     */
    static MeaningfulErrorListener defaultDeviceErrorEvent = new MeaningfulErrorListener() {
        @Override
        public void onError(MeaningfulError error) {
            Logger.trace("defaultDeviceErrorEvent " + error.toString());
        }
    };

    static MeaningfulErrorListener defaultUnanticipatedErrorListener = new MeaningfulErrorListener() {
        @Override
        public void onError(MeaningfulError error) {
            Logger.trace("defaultUnanticipatedErrorListener " + error.toString());
        }
    };

    static GenericEventListener defaultInterruptionListener = new GenericEventListener() {
        @Override
        public void onEvent() {
            Logger.trace("defaultInterruptionListener");
        }
    };

    static GenericEventListener defaultTimeoutEvent = new GenericEventListener() {
        @Override
        public void onEvent() {
            Logger.trace("defaultTimeoutEvent");
        }
    };
}
