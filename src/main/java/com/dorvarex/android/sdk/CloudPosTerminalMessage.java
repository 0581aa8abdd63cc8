package com.dorvarex.android.sdk;

import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.endpoints.dorvarex.CloudAPI;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

/**
 * A message the cloud sends to a terminal over its control channel, for example a
 * NEW_TRANSACTION carrying the transaction to run.
 */
public class CloudPosTerminalMessage {
    public String type;
    public String id;
    public String uuid;
    public String reason;
    public AnyPayTransaction transaction;

    public String getUuid() {
        return uuid;
    }

    public String toJson() {
        return new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC).create().toJson(this);
    }

    /**
     * Tells the cloud that this terminal will not process the message; the reason goes with it.
     */
    public void reject() {
        CloudAPI.updateCloudMessage(Terminal.getInstance(), this, null);
    }
}
