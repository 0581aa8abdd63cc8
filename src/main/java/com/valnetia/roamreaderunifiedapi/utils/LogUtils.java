package com.valnetia.roamreaderunifiedapi.utils;

import android.util.Log;

/**
 * Debug log of the reader API.
 */
public final class LogUtils {

    private LogUtils() {
    }

    /**
     * Logs a message, or any object (for example a map of card data) by its text form.
     */
    public static void write(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }
}
