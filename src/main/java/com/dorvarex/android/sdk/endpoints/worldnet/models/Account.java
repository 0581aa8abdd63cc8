package com.dorvarex.android.sdk.endpoints.worldnet.models;

/**
 * Terminal credentials sent in the body of the gateway's own REST calls.
 */
public class Account {
    private String terminalId;
    private TerminalType terminalType;
    private String secret;

    public Account(String terminalId, TerminalType terminalType, String secret) {
        this.terminalId = terminalId;
        this.terminalType = terminalType;
        this.secret = secret;
    }
}
