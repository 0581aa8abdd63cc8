package com.dorvarex.android.sdk.logging;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Logging settings of one logger, as read from the "logging" nodes of the terminal configuration.
 * The Boolean fields are null when a configuration leaves them unset. The numeric fields start at
 * the values LogStream treats as "not set" (15, 180, 50000).
 */
public class LogConfigurationProperties implements Serializable {
    public String logLevel;
    public String streamLogTo;
    public Boolean remoteLoggingEnabled;
    public Boolean realtimeLoggingEnabled;
    public Boolean skipSequentialDuplicates;
    public Boolean batchingEnabled;
    public Boolean logToFile;
    /**
     * Seconds between two HTTP batches.
     */
    public int batchingInterval = 15;
    /**
     * Seconds after which realtime logging falls back to batching.
     */
    public int realtimeLoggingTimeoutInterval = 180;
    public int maxPayloadSize = 50000;
    private HashMap<String, Object> customFields = new HashMap<>();

    public LogConfigurationProperties() {
    }

    /**
     * The settings used when the terminal configuration has no "logging" node: INFO to logcat
     * only.
     */
    public void applyDefaultConfig() {
        logLevel = "INFO";
        logToFile = false;
        remoteLoggingEnabled = false;
        realtimeLoggingEnabled = false;
        skipSequentialDuplicates = false;
        batchingEnabled = false;
    }

    /**
     * Adds a value that goes with every entry of the logger (for example "mode" or "supportKey").
     */
    public void addCustomField(String name, Object value) {
        if (customFields == null) {
            customFields = new HashMap<>();
        }
        customFields.put(name, value);
    }

    public HashMap<String, Object> getCustomFields() {
        if (customFields == null) {
            customFields = new HashMap<>();
        }
        return customFields;
    }
}
