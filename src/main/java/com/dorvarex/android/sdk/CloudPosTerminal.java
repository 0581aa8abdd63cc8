package com.dorvarex.android.sdk;

import android.text.TextUtils;

import com.dorvarex.android.sdk.configuration.Configuration;
import com.dorvarex.android.sdk.util.CryptoUtility;
import com.dorvarex.android.sdk.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * A terminal as the cloud knows it: its ids, its session and its configuration.
 */
public class CloudPosTerminal extends CloudPosEntity {
    protected String activationCode;
    protected String sessionKey;

    /**
     * Reads a terminal description from a raw JSON resource, for example
     * {"configuration": {"terminalMode": "App", "logging": {...}}}.
     * @param rawResId the raw resource id, for example R.raw.terminal
     * @return the terminal, or null if the resource cannot be read or parsed
     */
    public static CloudPosTerminal fromJsonFile(int rawResId) {
        return fromJsonFile(rawResId, CloudPosTerminal.class);
    }

    protected static <T extends CloudPosTerminal> T fromJsonFile(int rawResId, Class<T> cls) {
        try {
            String json = FileUtils.readAllText(rawResId);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return gson().fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    protected static Gson gson() {
        return new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC).create();
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * The configuration in force for this terminal. Never null: a terminal without one gets an
     * empty configuration.
     */
    public Configuration getAppliedConfiguration() {
        if (configuration == null) {
            configuration = new Configuration();
        }
        return configuration;
    }

    /**
     * Reads a value of the applied configuration by path (for example "cardReader.logging") and
     * converts it to the given class, the way Configuration.getPropertyAs does.
     */
    public <T> T getAppliedConfigurationPropertyAs(String key, T defaultValue, Class<T> cls) {
        return getAppliedConfiguration().getPropertyAs(key, defaultValue, cls);
    }

    public String getActivationCode() {
        return activationCode;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Headers that authenticate this terminal with the cloud: Timestamp, TerminalKey and Hash,
     * computed from the terminal id the same way the log server's headers are, plus Session when
     * the terminal has a session key.
     */
    public Map<String, String> generateAuthenticationHeaders() {
        final String key = id != null ? id : "";
        final String ts = Long.toString(System.currentTimeMillis());
        final String tk = CryptoUtility.getSha256HashInHex(key + ":" + CryptoUtility.getSha256HashInHex(key) + ":" + ts);
        final String h = CryptoUtility.getSha256HashInHex(tk + ":" + ts + ":" + key);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Timestamp", ts);
        headers.put("TerminalKey", tk);
        headers.put("Hash", h);
        if (!TextUtils.isEmpty(sessionKey)) {
            headers.put("Session", sessionKey);
        }
        return headers;
    }

    public String toJson() {
        return gson().toJson(this);
    }
}
