/*
 * Keeps a WebSocket control channel to the cloud open for this terminal and delivers each incoming
 * terminal message to the listeners registered for its message type. start builds the socket URL
 * from the API base URL, portfolio and terminal id, and attaches a listener that updates
 * connectionStatus and reports each change through OnConnectionStatusChanged. Once the socket
 * opens, a ping is sent every 30 seconds. Each TERMINAL_MESSAGE frame goes through
 * processIncomingMessage, which saves the message to SharedPreferences before dispatch and clears
 * it afterwards; if the clearing save is never reached, the next constructor reloads that message
 * into currentMessage. The listener map, the lock and the ping executor are static, and
 * subscription changes and dispatch all run under that one fair lock. Outgoing updates and pings
 * go through sendMessage, which needs start to have created the client first.
 */
package com.dorvarex.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorvarex.android.sdk.endpoints.dorvarex.CloudAPI;
import com.dorvarex.android.sdk.logging.TransactionSequenceState;
import com.dorvarex.android.sdk.models.CloudPosTerminalConnectionStatus;
import com.dorvarex.android.sdk.models.Origin;
import com.dorvarex.android.sdk.models.TerminalWebSocketMessage;
import com.dorvarex.android.sdk.models.WebSocketMessage;
import com.dorvarex.android.sdk.services.WebSocketClient;
import com.dorvarex.android.sdk.services.WebSocketClientListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import okio.ByteString;

/**
 * Obtained through getInstance, which creates one instance lazily; the protected constructor
 * reloads any persisted in-flight message.
 */
public class CloudPosTerminalMessageQueue {
    private static CloudPosTerminalMessageQueue instance;
    private static ScheduledExecutorService scheduledExecutor;
    /**
     * Handle to the repeating ping task; stopPinging cancels it and sets it back to null.
     */
    private static ScheduledFuture<?> futureTask;
    private WebSocketClient webSocketClient;
    /**
     * Set only while processIncomingMessage dispatches a message. It is also set when restoreState
     * finds a saved message that an earlier run never cleared.
     */
    CloudPosTerminalMessage currentMessage;
    public CloudPosTerminalConnectionStatus connectionStatus;
    public GenericEventListenerWithParam<CloudPosTerminalConnectionStatus> OnConnectionStatusChanged;

    /**
     * Maps a message type to its listeners. Keys are matched case-sensitively against message.type
     * in dispatch, unlike the case-insensitive NEW_TRANSACTION checks. Only
     * GenericEventListenerWithParam entries ever receive events.
     */
    private static HashMap<String, ArrayList<Object>> specificEventListeners = new HashMap<>();
    /**
     * Passing true makes the lock fair, so waiting threads acquire it in arrival order. Because it
     * is reentrant, a listener running inside dispatch can subscribe or unsubscribe on the same
     * thread.
     */
    private static ReentrantLock reentrantLock = new ReentrantLock(true);

    LogStream logStream = LogStream.withContext("CloudPosTerminalMessageQueue");

    protected CloudPosTerminalMessageQueue() {
        restoreState();
    }

    public static CloudPosTerminalMessageQueue getInstance() {
        if (instance == null) {
            instance = new CloudPosTerminalMessageQueue();
        }
        return instance;
    }

    public void subscribeToMessagesOfType(String messageType, Object listener) {
        reentrantLock.lock();

        // Lookup list of subscribed listeners and add this one to it
        ArrayList<Object> listeners = specificEventListeners.get(messageType);

        // Init if it did not exist and add
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // contains uses equals, so subscribing the same listener twice for a type leaves a single
        // entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        // Update our subscribers
        specificEventListeners.put(messageType, listeners);
        reentrantLock.unlock();
    }

    // Stop listening for messages of the given type
    public void unsubscribeToMessagesOfType(String messageType, Object listener) {
        reentrantLock.lock();

        // Lookup list of subscribed listeners and remove this one from it
        ArrayList<Object> listeners = specificEventListeners.get(messageType);
        // Nothing was ever registered for this type. The lock must be released before this early
        // return, or later callers would block.
        if (listeners == null) {
            reentrantLock.unlock();
            return;
        }

        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
        reentrantLock.unlock();
    }

    // Remove every listener for messages of the given type
    public void unsubscribeAllToMessagesOfType(String messageType) {
        reentrantLock.lock();

        // Lookup list of subscribed listeners and clear it
        ArrayList<Object> listeners = specificEventListeners.get(messageType);
        if (listeners == null) {
            reentrantLock.unlock();
            return;
        }

        // The emptied list stays in the map under its key, so a later dispatch sees size 0 and
        // only logs a trace.
        listeners.clear();
        reentrantLock.unlock();
    }

    /**
     * Clears ALL listeners for event changes
     */
    public void unsubscribeAllListeners() {
        reentrantLock.lock();
        // This also drops the connection-status listener, so status changes go unreported until
        // OnConnectionStatusChanged is assigned again.
        if (specificEventListeners != null) {
            specificEventListeners.clear();
        }
        if (OnConnectionStatusChanged != null) {
            OnConnectionStatusChanged = null;
        }
        reentrantLock.unlock();
    }

    private void dispatchIncomingMessage(final CloudPosTerminalMessage message) {
        // Messages without a type are dropped before any logging or listener lookup.
        if (TextUtils.isEmpty(message.type)) {
            logStream.error("Incoming message has no type.  Discarding.");
            return;
        }

        logStream.verbose("CloudPosTerminalMessageQueue: " + message.type);
        HashMap<String, Object> messageLog = new HashMap<>();
        messageLog.put("endpoint", Terminal.getInstance().getEndpoint().toSecureObject());
        messageLog.put("origin", new Origin());
        // For NEW_TRANSACTION, this tags later log events with the transaction id.
        // message.transaction is dereferenced here, so such messages must carry a transaction.
        if (message.type.equalsIgnoreCase("NEW_TRANSACTION")) {
            LogStream.addEventProperty("transactionID", message.transaction.getUuid());
            messageLog.put("descriptor", TransactionSequenceState.CLOUD_TRANSACTION_MESSAGE_RECEIVED.getValue());
        }
        messageLog.put("Cloud Message", message.toJson());
        this.logStream.debugWithParams("Cloud Terminal Message", messageLog);

        reentrantLock.lock();
        try {
            // Find listeners for the event
            ArrayList<Object> listeners = specificEventListeners.get(message.type);
            // If never subscribed or no current subscriptions exist, then don't broadcast the change
            if (listeners != null && listeners.size() > 0) {
                Logger.trace("Found listener for message " + message.type + " with " + listeners.size() + " listeners");

                // Enumerate the subscribers and send events to them, ignore failures on subscriber side
                for (final Object listener : new ArrayList<>(listeners)) {
                    try {
                        // The cast is unchecked. A listener registered with a different parameter
                        // type would fail inside onEvent and be caught below.
                        if (listener instanceof GenericEventListenerWithParam<?>) {
                            ((GenericEventListenerWithParam<CloudPosTerminalMessage>) listener).onEvent(message);

                        } else {
                            // Something wrong with this subscription, warn and continue
                            Logger.logError("Could not fire message event for " + message.type + ".  Unexpected listener type " + listener.getClass().getName());
                        }
                    } catch (Exception ex) {
                        // A failing listener is logged and the loop moves on, so the remaining
                        // listeners still receive the message.
                        Logger.logException(ex);
                    }
                }
            } else {
                Logger.trace("No listener registered for message " + message.type);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        reentrantLock.unlock();
    }

    private void processIncomingMessage(CloudPosTerminalMessage message) {
		// Saving before dispatch means a process that dies inside a listener leaves the message
		// stored for restoreState. Listeners run synchronously, so the second save happens only
		// after all of them have returned.
		this.currentMessage = message;
		saveState();
		this.dispatchIncomingMessage(message);
		this.currentMessage = null;
		saveState();
    }

    private void saveState() {
		SharedPreferences preferences = SDKManager.getAppContext().getSharedPreferences("CloudPosTerminalMessageQueue", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// clear removes every key in this preferences file, but currentMessage is the only key
		// written to it.
		if (this.currentMessage == null) {
			editor.clear();
		} else {
			editor.putString("currentMessage", new Gson().toJson(this.currentMessage));
		}
		// commit writes synchronously and blocks until the write finishes, so the message is
		// stored before dispatch begins.
		editor.commit();
    }

    private void restoreState() {
		SharedPreferences preferences = SDKManager.getAppContext().getSharedPreferences("CloudPosTerminalMessageQueue", Context.MODE_PRIVATE);
		String currentMessageJson = preferences.getString("currentMessage", null);
		if (currentMessageJson != null) {
			// This only reloads the message into currentMessage; nothing in this class dispatches
			// it again.
			this.currentMessage = new Gson().fromJson(currentMessageJson, CloudPosTerminalMessage.class);
		}
    }

    /**
     * The early return applies only when a client exists and the status is CONNECTED. In
     * CONNECTING, RECONNECTING or any other state, the old client is stopped and replaced.
     */
    public void start() {
        // Don't start if already connected
        if (webSocketClient != null &&
                connectionStatus == CloudPosTerminalConnectionStatus.CONNECTED) {
            return;
        }

        if (null != webSocketClient) {
            stop();
        }

        webSocketClient = null;

        String wsURL = CloudAPI.API_BASE_URL.replace("https://", "wss://") +
                Terminal.getInstance().getPortfolio() +
                "/terminals/" +
                Terminal.getInstance().getId() +
                "/channels/control";


        OkHttpClient client = new OkHttpClient().newBuilder().retryOnConnectionFailure(true).build();

        // needReconnect(true) lets WebSocketClient reconnect on its own; each attempt is reported
        // through onReconnect below.
        webSocketClient = new WebSocketClient.Builder()
                .wsUrl(wsURL)
                .setHeaders(Terminal.getInstance().generateAuthenticationHeaders())
                .needReconnect(true)
                .client(client)
                .build();

        webSocketClient.setListener(new WebSocketClientListener() {

            @Override
            public void onOpen(Response response) {

                logStream.debug("WebSocket Connected");

                connectionStatus = CloudPosTerminalConnectionStatus.CONNECTED;
                notifyConnectionChange(connectionStatus);
                // Pinging starts only once the socket is open. startPinging discards any earlier
                // schedule, so repeated opens never stack ping tasks.
                startPinging();
            }

            @Override
            public void onMessage(String text) {
                try {
                    // Transient and static fields are left out when the frame is mapped onto
                    // TerminalWebSocketMessage.
                    Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC).create();

                    JsonObject object = gson.fromJson(text, JsonObject.class);

                    // Frames that are not JSON objects with a type field are ignored silently. Of
                    // the remaining frames, only type TERMINAL_MESSAGE (any letter case) is
                    // handled.
                    if (object == null || object.get("type") == null ) {
                        return;
                    }

                    String type = object.get("type").getAsString();

                    if (type.equalsIgnoreCase("TERMINAL_MESSAGE")) {
                        TerminalWebSocketMessage message;
                        try {
                            message = gson.fromJson(object, TerminalWebSocketMessage.class);
                        } catch (JsonParseException parseException) {
                            message = null;
                        }

                        // This branch catches both a frame that failed to deserialize and an inner
                        // message with an empty type.
                        if (message == null || message.message == null || TextUtils.isEmpty(message.message.type)) {
                            logStream.debug("WebSocket Message Received - " + text);
                            // Reject messages that could not be deserialized but still carry an id and uuid
                            if (!object.get("message").isJsonNull() && !object.get("message").getAsJsonObject().get("id").isJsonNull() && !object.get("message").getAsJsonObject().get("uuid").isJsonNull()) {
                                CloudPosTerminalMessage msg = new CloudPosTerminalMessage();
                                msg.id = object.get("message").getAsJsonObject().get("id").getAsString();
                                msg.uuid = object.get("message").getAsJsonObject().get("uuid").getAsString();
                                msg.reason = "Unable to deserialize terminal message";
                                msg.reject();
                            }
                            return;
                        } else {
                            // Processing runs inside this callback, so every listener has returned
                            // before onMessage does.
                            processIncomingMessage(message.message);
                        }
                    }
                } catch (Exception e) {
                    // Other parse failures, including a missing message, id or uuid field, end here
                    // and are only logged.
                    logStream.error(e.getMessage());
                }
            }

            @Override
            public void onMessage(ByteString bytes) {

            }

            @Override
            public void onReconnect() {
                // RECONNECTING is reported while WebSocketClient retries; a later onOpen sets
                // CONNECTED again.
                connectionStatus = CloudPosTerminalConnectionStatus.RECONNECTING;
                notifyConnectionChange(connectionStatus);
                logStream.debug("WebSocket tring to reconnect");
            }

            @Override
            public void onClosing(int code, String reason) {

                connectionStatus = CloudPosTerminalConnectionStatus.DISCONNECTING;
                notifyConnectionChange(connectionStatus);
                logStream.errorWithParams("WebSocket Closing", new Object[]{reason});

            }

            @Override
            public void onClosed(int code, String reason) {
                connectionStatus = CloudPosTerminalConnectionStatus.DISCONNECTED;
                notifyConnectionChange(connectionStatus);
                logStream.errorWithParams("WebSocket Closed", new Object[]{reason});

            }

            @Override
            public void onFailure(Throwable t, Response response) {

                // A failure is reported as DISCONNECTED, the same status as a normal close; only
                // the log line differs.
                connectionStatus = CloudPosTerminalConnectionStatus.DISCONNECTED;
                notifyConnectionChange(connectionStatus);

                logStream.errorWithParams("WebSocket Failure", new Object[0]);

            }
        });

        // CONNECTING is set and announced before startConnect is called, so observers see it ahead
        // of any open or failure status from this attempt.
        connectionStatus = CloudPosTerminalConnectionStatus.CONNECTING;

        notifyConnectionChange(connectionStatus);

        logStream.debug("Starting WebSocket");
        webSocketClient.startConnect();

    }

    public void stop() {
        logStream.debug("WebSocket Stop called");
        // This status is not announced through OnConnectionStatusChanged. Because the listener is
        // detached next, close callbacks from this client no longer change it either.
        connectionStatus = CloudPosTerminalConnectionStatus.DISCONNECTING;
        stopPinging();
        if (null != webSocketClient) {
            // Detaching first stops callbacks from the old client from overwriting the status of a
            // replacement that start may build right after.
            webSocketClient.setListener(null);
            webSocketClient.stopConnect();
        }
    }

    public void updateMessageOnCloud(CloudPosTerminalMessage message) {
        HashMap<String, Object> messageLog = new HashMap<>();
        // Uses the same transaction tagging as dispatchIncomingMessage, but with the UPDATE
        // descriptor, so received and sent messages can be told apart in logs.
        if (message.type.equalsIgnoreCase("NEW_TRANSACTION")) {
            LogStream.addEventProperty("transactionID", message.transaction.getUuid());
            messageLog.put("descriptor", TransactionSequenceState.CLOUD_TRANSACTION_MESSAGE_UPDATE.getValue());
        }
        messageLog.put("Message", message.toJson());
        this.logStream.debugWithParams("Sending Terminal Message Update", messageLog);
        TerminalWebSocketMessage terminalMessage = new TerminalWebSocketMessage(message);
        sendMessage(terminalMessage);
    }

    private void startPinging() {

        stopPinging();

        // The ping thread is a daemon named websocket-ping, so it never keeps the process alive by
        // itself.
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread result = Executors.defaultThreadFactory().newThread(runnable);
                result.setName("websocket-ping");
                result.setDaemon(true);
                return result;
            }
        });

        Runnable command = new Runnable() {
            public void run() {
                sendPing();
            }
        };

        // PING every 30 seconds
        long secs = 30;

        // The first ping is sent 30 seconds after scheduling. Each later ping follows 30 seconds
        // after the previous one finishes, because the delay is fixed rather than the rate.
        futureTask = scheduledExecutor.scheduleWithFixedDelay(command, secs, secs, TimeUnit.SECONDS);

    }

    private void stopPinging() {
        if (null != futureTask) {
            // cancel(true) interrupts a ping already in progress, and shutdown prevents the
            // executor from accepting further tasks.
            futureTask.cancel(true);
        }

        if (null != scheduledExecutor) {
            scheduledExecutor.shutdown();
        }

        futureTask = null;
        scheduledExecutor = null;
    }

    /**
     * Send a PING requests
     */
    private void sendPing() {
        WebSocketMessage pingMessage = new WebSocketMessage("PING");
        sendMessage(pingMessage);
    }

    /**
     * webSocketClient is dereferenced without a check, so start must have run before any update or
     * ping is sent.
     */
    private void sendMessage(WebSocketMessage terminalMessage) {
        String jsonMessage = terminalMessage.toJson();
        webSocketClient.sendMessage(jsonMessage);

    }

    private void notifyConnectionChange(CloudPosTerminalConnectionStatus status) {
        // The listener runs on whatever thread invoked this, including the WebSocket callback
        // thread for socket events.
        if (null != OnConnectionStatusChanged) {
            OnConnectionStatusChanged.onEvent(status);
        }
    }

}
