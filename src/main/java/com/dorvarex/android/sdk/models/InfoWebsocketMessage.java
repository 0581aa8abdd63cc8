package com.dorvarex.android.sdk.models;

import com.dorvarex.android.sdk.devices.CardReader;

import java.util.HashMap;

/**
 * An INFO message on the log websocket; mode says what it is, e.g. "TERMINAL_STATUS_RESPONSE".
 */
public class InfoWebsocketMessage extends WebSocketMessage {
    public String status;
    public String mode;
    public Object endpoint;
    public CardReader reader;
    public Origin origin;
    public HashMap<String, Object> terminal;

    public InfoWebsocketMessage() {
        super("INFO");
    }
}
