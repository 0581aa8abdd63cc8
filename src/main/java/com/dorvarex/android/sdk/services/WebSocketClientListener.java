package com.dorvarex.android.sdk.services;

import okhttp3.Response;

import okio.ByteString;

/**
 * Receives the events of a WebSocketClient. Callbacks arrive on OkHttp's websocket thread.
 */
public interface WebSocketClientListener {
    void onOpen(Response response);

    void onMessage(String text);

    void onMessage(ByteString bytes);

    /**
     * The connection dropped and the client is about to connect again.
     */
    void onReconnect();

    void onClosing(int code, String reason);

    void onClosed(int code, String reason);

    void onFailure(Throwable t, Response response);
}
