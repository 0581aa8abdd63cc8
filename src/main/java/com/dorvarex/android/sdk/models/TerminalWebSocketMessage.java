package com.dorvarex.android.sdk.models;

import com.dorvarex.android.sdk.CloudPosTerminalMessage;

/**
 * Carries a cloud terminal message over the control channel.
 */
public class TerminalWebSocketMessage extends WebSocketMessage {
    public CloudPosTerminalMessage message;

    public TerminalWebSocketMessage() {
        super("TERMINAL_MESSAGE");
    }

    public TerminalWebSocketMessage(CloudPosTerminalMessage message) {
        this();
        this.message = message;
    }
}
