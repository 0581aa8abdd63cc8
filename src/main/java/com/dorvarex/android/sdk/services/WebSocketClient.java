/*
 * Keeps one OkHttp websocket open and hands each of its events to a listener that can be swapped
 * at any time. The instance monitor guards the socket, the attempt counter and the reconnect
 * scheduling, and the OkHttp callbacks take the same lock when they touch that state. When a
 * socket closes or fails, tryReconnect schedules connect on a single daemon thread unless
 * reconnecting is off, stopConnect has run, or that socket is no longer the current one. Each
 * scheduled attempt checks manualClose again before it connects.
 */
package com.dorvarex.android.sdk.services;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * A websocket connection on OkHttp that connects again after a drop when needReconnect is set.
 * The wait before each new attempt doubles from 1 s up to 30 s, and starts over once a
 * connection opens.
 */
public class WebSocketClient {
    private static final long RECONNECT_BASE_DELAY_MILLIS = 1000;
    private static final long RECONNECT_MAX_DELAY_MILLIS = 30000;

    private final String wsUrl;
    private final Map<String, String> headers;
    private final boolean needReconnect;
    private final OkHttpClient client;

    private WebSocket webSocket;
    private volatile WebSocketClientListener listener;
    private volatile boolean manualClose;
    private int reconnectCount = 0;
    private ScheduledExecutorService reconnectExecutor;
    private ScheduledFuture<?> reconnectTask;

    private WebSocketClient(Builder builder) {
        this.wsUrl = builder.wsUrl;
        // A null map becomes empty, so connect can iterate it without a check.
        this.headers = builder.headers != null ? builder.headers : new HashMap<String, String>();
        this.needReconnect = builder.needReconnect;
        this.client = builder.client != null ? builder.client : new OkHttpClient();
    }

    public void setListener(WebSocketClientListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the connection; events go to the listener.
     */
    public synchronized void startConnect() {
        // Clearing the flag lets a client that was stopped earlier connect and reconnect again.
        manualClose = false;
        connect();
    }

    /**
     * Closes the connection for good: no reconnect follows.
     */
    public synchronized void stopConnect() {
        manualClose = true;
        if (reconnectTask != null) {
            // cancel(false) does not interrupt an attempt that has already started, but that
            // attempt either finishes first, leaving a socket that is closed below, or waits for
            // this lock and then sees manualClose set.
            reconnectTask.cancel(false);
            reconnectTask = null;
        }
        if (reconnectExecutor != null) {
            reconnectExecutor.shutdown();
            reconnectExecutor = null;
        }
        if (webSocket != null) {
            webSocket.close(1000, "normal close");
            // With the field null, the closing socket's own onClosed no longer matches webSocket,
            // so it cannot schedule a reconnect.
            webSocket = null;
        }
    }

    /**
     * Queues a text message; messages sent before the connection opens go out once it does.
     * @return false if there is no connection to send it on
     */
    public synchronized boolean sendMessage(String message) {
        // OkHttp's send also returns false when the socket is closing or its outgoing queue is
        // full.
        return webSocket != null && webSocket.send(message);
    }

    /**
     * Each call replaces webSocket, so callbacks from an older socket fail the identity check in
     * tryReconnect.
     */
    private synchronized void connect() {
        Request.Builder request = new Request.Builder().url(wsUrl);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Entries with a null key or value are skipped rather than passed to addHeader.
            if (header.getKey() != null && header.getValue() != null) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        webSocket = client.newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                synchronized (WebSocketClient.this) {
                    // The counter is reset under the lock because tryReconnect reads and
                    // increments it while holding the lock.
                    reconnectCount = 0;
                }
                // The volatile listener is read once into a local, so a setListener(null) between
                // the check and the call cannot cause a NullPointerException.
                WebSocketClientListener l = listener;
                if (l != null) l.onOpen(response);
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                WebSocketClientListener l = listener;
                if (l != null) l.onMessage(text);
            }

            @Override
            public void onMessage(WebSocket socket, ByteString bytes) {
                WebSocketClientListener l = listener;
                if (l != null) l.onMessage(bytes);
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                WebSocketClientListener l = listener;
                if (l != null) l.onClosing(code, reason);
                // Answering the peer's close completes the handshake, after which onClosed runs
                // and leads to tryReconnect.
                socket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                WebSocketClientListener l = listener;
                if (l != null) l.onClosed(code, reason);
                tryReconnect(socket);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                WebSocketClientListener l = listener;
                if (l != null) l.onFailure(t, response);
                tryReconnect(socket);
            }
        });
    }

    private synchronized void tryReconnect(WebSocket droppedSocket) {
        // Only the current socket may reconnect, and never after stopConnect.
        if (!needReconnect || manualClose || droppedSocket != webSocket) {
            return;
        }
        WebSocketClientListener l = listener;
        if (l != null) l.onReconnect();

        // The shift is capped at 5, so the delay stops growing: a count of 0 gives 1000 ms, 3
        // gives 8000 ms, and 5 or more gives 32000 ms, which is cut to 30000.
        long delay = Math.min(RECONNECT_BASE_DELAY_MILLIS << Math.min(reconnectCount, 5), RECONNECT_MAX_DELAY_MILLIS);
        reconnectCount++;
        // The executor is created on the first drop and then reused; stopConnect shuts it down and
        // nulls it, so a drop after a restart builds a new one.
        if (reconnectExecutor == null) {
            reconnectExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                    thread.setName("websocket-reconnect");
                    // A daemon thread does not keep the process alive while an attempt is pending.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        reconnectTask = reconnectExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (WebSocketClient.this) {
                    // stopConnect may have run after this task was scheduled, so the flag is
                    // checked again under the lock.
                    if (!manualClose) {
                        connect();
                    }
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private String wsUrl;
        private Map<String, String> headers;
        private boolean needReconnect = true;
        private OkHttpClient client;

        public Builder wsUrl(String wsUrl) {
            this.wsUrl = wsUrl;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder needReconnect(boolean needReconnect) {
            this.needReconnect = needReconnect;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public WebSocketClient build() {
            return new WebSocketClient(this);
        }
    }
}
