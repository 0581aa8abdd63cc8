package com.dorvarex.android.sdk.models;

import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

/**
 * A message sent over one of the SDK's websockets. type names the message, e.g. "PING".
 */
public class WebSocketMessage {
    public String type;

    public WebSocketMessage(String type) {
        this.type = type;
    }

    public String toJson() {
        return new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC).create().toJson(this);
    }
}
