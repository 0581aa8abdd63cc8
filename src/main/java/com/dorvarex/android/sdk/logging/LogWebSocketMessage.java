package com.dorvarex.android.sdk.logging;

import com.dorvarex.android.sdk.models.WebSocketMessage;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * A log line sent over the log websocket; logs carries the entry's metadata (time, identifier,
 * descriptor, transaction and support key).
 */
public class LogWebSocketMessage extends WebSocketMessage {
    public String message;
    public HashMap<String, Object> logs;

    public LogWebSocketMessage(String formattedText) {
        super("LOG");
        this.message = formattedText;
    }

    @Override
    public String toJson() {
        return new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC).create().toJson(this);
    }
}
