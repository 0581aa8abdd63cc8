/*
 * Forwards Logback events to a websocket endpoint as JSON log messages, and answers control
 * requests that arrive on the same socket. A single shared instance counts start and stop calls:
 * the first start opens the socket and starts the layout, and the stop that balances the last
 * start tears both down. While the socket is open, a daemon thread sends a PING every 30 seconds.
 * Incoming INFO messages either ask for a terminal status reply or switch three named loggers to
 * VERBOSE for five minutes before restoring their earlier levels. Connection URL, headers and
 * terminal mode must be set before start, because both connecting and layout creation read them.
 */
package com.dorvarex.android.sdk.logging;

import android.text.TextUtils;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.AppenderBase;
import ch.qos.logback.core.Layout;

import com.dorvarex.android.sdk.CloudPosTerminalMessageQueue;
import com.dorvarex.android.sdk.GenericEventListenerWithParam;
import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.devices.CardReaderController;
import com.dorvarex.android.sdk.models.CloudPosTerminalConnectionStatus;
import com.dorvarex.android.sdk.models.InfoWebsocketMessage;
import com.dorvarex.android.sdk.models.Origin;
import com.dorvarex.android.sdk.models.WebSocketMessage;
import com.dorvarex.android.sdk.services.WebSocketClient;
import com.dorvarex.android.sdk.services.WebSocketClientListener;
import com.bbpos.bbdevice.BBDeviceController;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import okio.ByteString;

/**
 * Logback Appender for sending logging events to a WebSocket endpoint.
 */
public class WebSocketAppender<E> extends AppenderBase<E> {

    /**
     * Built during class initialization, while INSTANCE is still null, so the constructor guard
     * passes only for this first construction.
     */
    private static final WebSocketAppender INSTANCE = new WebSocketAppender();

    private String pattern;
    /**
     * True only when ensureLayout built the layout itself; stop uses it to decide whether to stop
     * and discard the layout.
     */
    protected boolean layoutCreatedImplicitly = false;
    /**
     * Used by createLayout whenever getPattern returns null; renders the event time in UTC with a
     * literal Z suffix.
     */
    public final String DEFAULT_LAYOUT_PATTERN = "%d{\"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'\",UTC} %-5level %logger: %m%n";
    /**
     * Start calls minus stop calls, so several owners can share the singleton; only the first
     * start connects and only a stop seen at count 1 disconnects.
     */
    private int refCount = 0;

    private WebSocketClient webSocketClient;
    /**
     * Written from listener callbacks on the client's threads and read by startWSConnection to
     * decide whether an existing client can be kept.
     */
    private CloudPosTerminalConnectionStatus connectionStatus;
    private Map<String, String> connectionHeaders;
    private String terminalMode;
    private String connectionUrl;

    private GenericEventListenerWithParam<CloudPosTerminalConnectionStatus> OnConnectionStatusChanged;

    // lifecycle
    private ScheduledFuture<?> futureTask;
    private ScheduledExecutorService scheduledExecutor;

    // verbose logging window
    private final Object verboseLoggingLock = new Object();
    /**
     * Non-null while a verbose window is active; the expiry task compares its own timer with this
     * field by identity to tell whether it is still the current window.
     */
    private Timer verboseLoggingTimer;
    /**
     * These three levels are captured only when a window opens from the non-verbose state, so
     * extending a window still restores the levels from before the first request.
     */
    private String savedDefaultLogLevel;
    private String savedDeviceLogLevel;
    private String savedEndpointLogLevel;

    protected Layout<E> layout;


    /**
     * Singleton constructor.  Use only the static getInstance method to get an instance of this class.
     */
    private WebSocketAppender() {
        // Any second construction, for example through reflection, fails here because INSTANCE is
        // already assigned.
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    /**
     * Gets the active Instance of this class
     * @return The static instance
     */
    public static WebSocketAppender getInstance() {
        return INSTANCE;
    }

    /**
     * Placeholder method to prevent cloning of the class.  If called it will throw a CloneNotSupportedException
     * @throws CloneNotSupportedException Always thrown to prevent cloning
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException ("Cannot clone instance of this class");
    }

    /**
     * Sends the log message to the WebSocket Endpoint based on the Log Configuration
     * @param eventObject The LoggingEvent Object
     */
    @Override
    protected void append(E eventObject) {
        // Relies on the layout set up by ensureLayout in start; the formatted line becomes the
        // message text.
        String formattedMessage = layout.doLayout(eventObject);
        LogWebSocketMessage message = new LogWebSocketMessage(formattedMessage);

        LoggingEvent event = ((LoggingEvent) eventObject);
        // Expects the event's first argument to be a HashMap of detail fields; keys that are
        // missing or map to null are skipped below.
        HashMap<String, Object> map = ((HashMap<String, Object>) event.getArgumentArray()[0]);
        message.logs = new HashMap<>();

        // Second precision with a numeric zone offset such as +0000 in the device's default time
        // zone; the fixed locale keeps the format independent of device settings.
        final String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK).format(event.getTimeStamp());

        // Every message carries "t"; the other keys are added only when present.
        HashMap<String, Object> logDetails = new HashMap<String, Object>() {{
            put("t", timestamp);
        }};
        // Keys are shortened (identifier to i, descriptor to d, transactionID to uuid, supportKey
        // to skey); these and error are sent as strings, while origin, reader and endpoint keep
        // their objects for the JSON serializer.
        if (map.get("identifier") != null) logDetails.put("i", map.get("identifier").toString());
        if (map.get("descriptor") != null) logDetails.put("d", map.get("descriptor").toString());
        if (map.get("transactionID") != null) logDetails.put("uuid", map.get("transactionID").toString());
        if (map.get("supportKey") != null) logDetails.put("skey", map.get("supportKey").toString());
        if (map.get("error") != null) logDetails.put("error", map.get("error").toString());
        if (map.get("origin") != null) logDetails.put("origin", map.get("origin"));
        if (map.get("reader") != null) logDetails.put("reader", map.get("reader"));
        if (map.get("endpoint") != null) logDetails.put("endpoint", map.get("endpoint"));

        // Replaces the empty map assigned earlier.
        message.logs = logDetails;

        // send the log data to the websocket endpoint
        sendMessage(message);
    }

    /**
     * Start this appender; this method starts the associated layout, and subsequently flags this appender as started.
     */
    @Override
    public void start() {
        // Locking on the instance keeps refCount, the connection and the layout consistent across
        // concurrent start and stop calls.
        synchronized (this) {
            refCount++;
            // The count is raised before this check, so every start, even a redundant one, needs a
            // matching stop. Example: start, start, stop leaves refCount 1 and the socket open;
            // the next stop sees 1 and tears down.
            if (isStarted()) {
                return;
            }

            // start the websocket client
            startWSConnection();

            // Layout creation reads terminalMode, so setTerminalMode must run before the first
            // start.
            ensureLayout();
            if (!layout.isStarted())
                layout.start();
            super.start();
        }
    }

    /**
     * Stop this appender; this method flags this appender as stopped, and also stops the associated helper.
     */
    @Override
    public void stop() {
        synchronized (this) {
            // A stop with refCount already 0 skips teardown and drives the count negative.
            if (refCount == 1) {
                // stop the websocket connection
                stopWSConnection();

                // A layout supplied from elsewhere is left running; one built here is stopped and
                // cleared so the next start rebuilds it with the current terminal mode.
                if (layoutCreatedImplicitly) {
                    try {
                        layout.stop();
                    } finally {
                        layout = null;
                        layoutCreatedImplicitly = false;
                    }
                }
                super.stop();
            }
            refCount--;
        }
    }

    /**
     * Builds the layout only when none is set, and attaches this appender's Logback context to it
     * if the layout has none.
     */
    protected final void ensureLayout() {
        if (layout == null) {
            layout = createLayout();
            layoutCreatedImplicitly = true;
        }
        if (layout != null && layout.getContext() == null) {
            layout.setContext(getContext());
        }
    }

    protected Layout<E> createLayout() {
        // The terminal mode is passed in at construction, so changing it later has no effect on an
        // existing layout.
        PatternLayout layout = new LoggingLayout(this.terminalMode);
        String pattern = getPattern();
        if (pattern == null) pattern = DEFAULT_LAYOUT_PATTERN;
        layout.setPattern(pattern);
        return (Layout<E>) layout;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Open the WebSocket connection.
     */
    public void startWSConnection() {
        // A connected client is reused; a client in any other state is torn down and replaced with
        // a fresh one.
        if (webSocketClient != null) {
            // do nothing if web socket is already open
            if (connectionStatus == CloudPosTerminalConnectionStatus.CONNECTED) {
                return;
            }

            // if web socket is not in connected state, close existing connection
            stopWSConnection();
        }
        webSocketClient = null;
        // OkHttp retries failed connection attempts, while needReconnect below asks the websocket
        // client to reconnect dropped sockets.
        final OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .retryOnConnectionFailure(true)
                .build();

        // URL and headers are read only here, so later setter calls apply at the next connect.
        webSocketClient = new WebSocketClient.Builder()
                .wsUrl(connectionUrl)
                .setHeaders(connectionHeaders)
                .needReconnect(true)
                .client(client)
                .build();

        webSocketClient.setListener(new WebSocketClientListener() {
            @Override
            public void onOpen(Response response) {
                // startPinging first stops any existing ping executor, so repeated opens after
                // reconnects never leave two ping threads running.
                connectionStatus = CloudPosTerminalConnectionStatus.CONNECTED;
                notifyConnectionChange(connectionStatus);

                // start the ping cycle
                startPinging();

                // send the origin
                final String s = "----- Origin: " + SDKManager.getHostInfo() + " " + SDKManager.getAppName() + " v" + SDKManager.getAppVersion() + ", AnyPay v" + SDKManager.getSdkVersion() + ", BBPoS v" + BBDeviceController.getApiVersion() + " -----\n";
                // Sent through the String overload, so the origin line goes out as a plain log
                // message.
                sendMessage(s);
            }

            // Binary frames are ignored.
            @Override
            public void onMessage(ByteString bytes) {

            }

            @Override
            public void onMessage(String message) {
                try {
                    Gson jsonFormatter = new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC).create();
                    // The reply is parsed into a generic JsonObject; malformed JSON or non-string
                    // fields throw and are swallowed by the catch below.
                    JsonObject response = jsonFormatter.fromJson(message, JsonObject.class);

                    // Only two requests are recognised, both with type INFO compared without case:
                    // TERMINAL_STATUS_REQUEST, and LOGGING_CONFIG_UPDATE_REQUEST with
                    // enableVerboseLogging true; anything else is ignored.
                    if (response != null && response.get("type") != null && response.get("type").getAsString().equalsIgnoreCase("INFO") && response.get("mode") != null && response.get("mode").getAsString().equalsIgnoreCase("TERMINAL_STATUS_REQUEST")) {
                        // respond in kind, and report the terminal status details
                        InfoWebsocketMessage statusResponse = new InfoWebsocketMessage();
                        // Reports the message queue's connection status, not this appender's, with
                        // a null status sent as DISCONNECTED.
                        statusResponse.status = CloudPosTerminalMessageQueue.getInstance().connectionStatus == null ? "DISCONNECTED" : CloudPosTerminalMessageQueue.getInstance().connectionStatus.toString();
                        if (Terminal.isInitialized() && Terminal.getInstance().getEndpoint() != null) {
                            // The endpoint is sent only after passing through toSecureObject.
                            statusResponse.endpoint = Terminal.getInstance().getEndpoint().toSecureObject();
                        }
                        statusResponse.reader = CardReaderController.getConnectedReader();
                        statusResponse.mode = "TERMINAL_STATUS_RESPONSE";
                        statusResponse.origin = new Origin();
                        // terminal info
                        if (Terminal.isInitialized()) {
                            HashMap<String, Object> info = new HashMap<>();
                            info.put("mode", getTerminalMode());
                            // If terminal mode was never set, this call throws and the catch drops
                            // the request without sending a reply.
                            if (getTerminalMode().equalsIgnoreCase("cloud")) {
                                // In cloud mode, id, session and portfolio are each added only
                                // when non-empty.
                                if (!TextUtils.isEmpty(Terminal.getInstance().getId())) {
                                    info.put("id", Terminal.getInstance().getId());
                                }
                                if (!TextUtils.isEmpty(Terminal.getInstance().getSessionKey()))
                                    info.put("session", Terminal.getInstance().getSessionKey());
                                if (!TextUtils.isEmpty(Terminal.getInstance().getPortfolio()))
                                    info.put("portfolio", Terminal.getInstance().getPortfolio());
                            }
                            statusResponse.terminal = info;
                        }

                        sendMessage(statusResponse);
                    } else if (response != null && response.get("type") != null && response.get("type").getAsString().equalsIgnoreCase("INFO") && response.get("mode") != null && response.get("mode").getAsString().equalsIgnoreCase("LOGGING_CONFIG_UPDATE_REQUEST") && response.get("enableVerboseLogging") != null && response.get("enableVerboseLogging").getAsBoolean()) {
                        // enable verbose logging for 5 minutes
                        synchronized (verboseLoggingLock) {
                            // A second request during an active window cancels the old timer and
                            // keeps the levels saved by the first request.
                            if (verboseLoggingTimer != null) {
                                verboseLoggingTimer.cancel();
                            } else {
                                savedDefaultLogLevel = LogStream.getLogger("default").getConfiguration().logLevel;
                                savedDeviceLogLevel = LogStream.getLogger("device").getConfiguration().logLevel;
                                savedEndpointLogLevel = LogStream.getLogger("endpoint").getConfiguration().logLevel;
                            }

                            LogStream.getLogger("device").setLogLevel("VERBOSE");
                            LogStream.getLogger("endpoint").setLogLevel("VERBOSE");
                            LogStream.getLogger("default").setLogLevel("VERBOSE");

                            // Each window gets its own Timer thread; the one-shot task fires after
                            // 300000 ms, which is five minutes.
                            final Timer timer = new Timer();
                            verboseLoggingTimer = timer;
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    synchronized (verboseLoggingLock) {
                                        // Cancelling inside the task ends this Timer's thread once
                                        // the task finishes.
                                        timer.cancel();
                                        // A superseded task that was already waiting on the lock
                                        // returns here without restoring levels, leaving
                                        // restoration to the current window.
                                        if (verboseLoggingTimer != timer) return;
                                        verboseLoggingTimer = null;
                                        LogStream.getLogger("device").setLogLevel(savedDeviceLogLevel);
                                        LogStream.getLogger("endpoint").setLogLevel(savedEndpointLogLevel);
                                        LogStream.getLogger("default").setLogLevel(savedDefaultLogLevel);
                                    }
                                }
                            }, 300000);
                        }
                    }
                } catch (Exception e) {
                    // no need to do anything here
                }
            }

            @Override
            public void onReconnect() {
                // Like the other callbacks, this only records the new state and passes it to
                // notifyConnectionChange.
                connectionStatus = CloudPosTerminalConnectionStatus.RECONNECTING;
                notifyConnectionChange(connectionStatus);
            }

            @Override
            public void onClosing(int code, String reason) {
                connectionStatus = CloudPosTerminalConnectionStatus.DISCONNECTING;
                notifyConnectionChange(connectionStatus);
            }

            @Override
            public void onClosed(int code, String reason) {
                connectionStatus = CloudPosTerminalConnectionStatus.DISCONNECTED;
                notifyConnectionChange(connectionStatus);
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                // A failure is reported as DISCONNECTED, the same as a normal close.
                connectionStatus = CloudPosTerminalConnectionStatus.DISCONNECTED;
                notifyConnectionChange(connectionStatus);
            }
        });

        // The status is set before startConnect, so a fast onOpen that sets CONNECTED on another
        // thread is not overwritten.
        connectionStatus = CloudPosTerminalConnectionStatus.CONNECTING;
        notifyConnectionChange(connectionStatus);
        webSocketClient.startConnect();
    }

    /**
     * Close the WebSocket connection.
     */
    public void stopWSConnection() {
        // Set before the listener is detached, so no later callback changes it and the status
        // stays DISCONNECTING after teardown.
        connectionStatus = CloudPosTerminalConnectionStatus.DISCONNECTING;
        stopPinging();

        if (webSocketClient != null) {
            // Detaching first keeps the old client's closing callbacks from overwriting the status
            // of a replacement client.
            webSocketClient.setListener(null);
            webSocketClient.stopConnect();
            webSocketClient = null;
        }

    }

    private void notifyConnectionChange(CloudPosTerminalConnectionStatus connectionType) {
    }

    private void startPinging() {
        stopPinging();
        // A named daemon thread, so the ping loop does not keep the process alive.
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                final Thread t = Executors.defaultThreadFactory().newThread(r);
                t.setName("websocket-ping");
                t.setDaemon(true);
                return t;
            }
        });
        Runnable pingNow = new Runnable() {
            @Override
            public void run() {
                sendPing();
            }
        };

        final long PING_INTERVAL_SECONDS = 30;
        // The first ping goes out 30 s after open, and each later one 30 s after the previous send
        // finishes, because the delay is fixed rather than the rate.
        futureTask = scheduledExecutor.scheduleWithFixedDelay(pingNow, PING_INTERVAL_SECONDS, PING_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    private void stopPinging() {

        // cancel(true) interrupts a ping in progress and shutdown lets the thread exit; clearing
        // both fields makes a repeat call do nothing.
        if (futureTask != null)
            futureTask.cancel(true);
        if (scheduledExecutor != null)
            scheduledExecutor.shutdown();
        futureTask = null;
        scheduledExecutor = null;
    }

    /**
     * Send the ping message
     */
    private void sendPing() {
        WebSocketMessage message = new WebSocketMessage("PING");
        sendMessage(message);
    }

    /**
     * Helper method to package and send the WebSocket Message.
     *
     * @param message The message to send.  It is serialized with its toJson method.
     */
    private void sendMessage(WebSocketMessage message) {
        // Requires webSocketClient to be non-null, so it can only be called after
        // startWSConnection has built a client.
        String jsonMessage = message.toJson();
        webSocketClient.sendMessage(jsonMessage);
    }

    private void sendMessage(String message) {
        // Wraps the text in the same LogWebSocketMessage type that append uses, but with no logs
        // map.
        String jsonMessage = new LogWebSocketMessage(message).toJson();
        webSocketClient.sendMessage(jsonMessage);
    }

    /**
     * @param connectionHeaders the connectionHeaders to set
     */
    public void setConnectionHeaders(Map<String, String> connectionHeaders) {
        // Takes effect at the next startWSConnection; an open connection keeps the headers it was
        // built with.
        this.connectionHeaders = connectionHeaders;
    }

    /**
     * @param connectionUrl the connectionUrl to set
     */
    public void setConnectionUrl(String connectionUrl) {
        // Takes effect at the next startWSConnection.
        this.connectionUrl = connectionUrl;
    }

    /**
     * @return the connectionUrl
     */
    public String getConnectionUrl() {
        return connectionUrl;
    }

    /**
     * @return the terminalMode
     */
    public String getTerminalMode() {
        return terminalMode;
    }

    /**
     * @param terminalMode the terminalMode to set
     */
    public void setTerminalMode(String terminalMode) {
        // Read when the layout is created and on each status request; an existing layout keeps the
        // mode it was built with.
        this.terminalMode = terminalMode;
    }
}
