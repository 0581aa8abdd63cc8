package com.dorvarex.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvarex.android.sdk.util.AbstractClassTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

/**
 * The terminal this app runs as: its configuration, its payment endpoint and its operator.
 * There is one instance; getInstance never returns null, but until initialize runs it holds an
 * empty configuration and no endpoint, and isInitialized is false.
 */
public class Terminal extends CloudPosTerminal {
    private static final String PREFERENCES_NAME = "Terminal";
    private static Terminal instance;
    private static boolean initialized;

    protected Endpoint endpoint;
    protected CloudPosTerminalUser operator;

    public static synchronized Terminal getInstance() {
        if (instance == null) {
            instance = new Terminal();
        }
        return instance;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Builds the terminal from R.raw.terminal, sets its endpoint and makes it the active terminal.
     * @param endpoint the gateway transactions are submitted to
     * @return the active terminal
     */
    public static Terminal initialize(Endpoint endpoint) {
        Terminal terminal = fromJsonFile(R.raw.terminal, Terminal.class);
        if (terminal == null) {
            terminal = new Terminal();
        }
        terminal.setEndpoint(endpoint);
        return initialize(terminal);
    }

    /**
     * Makes the given terminal the active one and saves it. A terminal in "Cloud" mode starts
     * its control channel to the cloud.
     * @param terminal the terminal to use
     * @return the active terminal
     */
    public static Terminal initialize(Terminal terminal) {
        synchronized (Terminal.class) {
            instance = terminal;
            initialized = true;
        }
        terminal.saveState();
        if ("Cloud".equalsIgnoreCase(gacStr("terminalMode", "App"))) {
            CloudPosTerminalMessageQueue.getInstance().start();
        }
        return terminal;
    }

    /**
     * Saves this terminal, with its endpoint and operator, to the app's preferences. A terminal
     * that cannot be serialized is not saved; the failure is logged.
     */
    public void saveState() {
        try {
            SharedPreferences preferences = SDKManager.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            preferences.edit().putString("terminal", toJson()).apply();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Serializes the endpoint together with its class name.
     */
    private static Gson stateGson() {
        return new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC)
                .registerTypeAdapter(Endpoint.class, new AbstractClassTypeAdapter())
                .create();
    }

    @Override
    public String toJson() {
        return stateGson().toJson(this);
    }

    /**
     * A string value of the active terminal's configuration ("get applied configuration").
     */
    public static String gacStr(String key) {
        return gacStr(key, null);
    }

    public static String gacStr(String key, String defaultValue) {
        return getInstance().getAppliedConfigurationPropertyAs(key, defaultValue, String.class);
    }

    public static boolean gacBool(String key, boolean defaultValue) {
        Boolean value = getInstance().getAppliedConfigurationPropertyAs(key, defaultValue, Boolean.class);
        return value != null ? value : defaultValue;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    /**
     * @return the endpoint as the given class, or null if the endpoint is of another class
     */
    public <T> T getEndpoint(Class<T> cls) {
        return cls.isInstance(endpoint) ? cls.cast(endpoint) : null;
    }

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public CloudPosTerminalUser getOperator() {
        return operator;
    }

    public void setOperator(CloudPosTerminalUser operator) {
        this.operator = operator;
    }
}
