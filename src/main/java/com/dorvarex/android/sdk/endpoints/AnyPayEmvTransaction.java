package com.dorvarex.android.sdk.endpoints;

import com.dorvarex.android.sdk.models.EmvTransactionMode;
import com.dorvarex.android.sdk.models.TerminalResponse;
import com.dorvarex.android.sdk.transactions.EmvTransaction;

/**
 * EMV data of a reader transaction: the payloads the reader produced for the online request and
 * for the offline (reversal or final) step, the reader's own decision, and whether the reader fell
 * back to the magnetic stripe.
 */
public class AnyPayEmvTransaction extends AnyPaySwipeTransaction implements EmvTransaction {

    protected String onlineTransactionEmvPayload;
    protected String offlineTransactionEmvPayload;
    protected EmvTransactionMode emvTransactionMode;
    protected TerminalResponse terminalResponse;
    protected boolean fallbackEngaged;

    /**
     * ONLINE once the reader has handed over an online request payload; null otherwise, in which
     * case the offline payload is the one to send.
     */
    public EmvTransactionMode getEmvTransactionMode() {
        return emvTransactionMode;
    }

    @Override
    public String getOnlineTransactionEmvPayload() {
        return onlineTransactionEmvPayload;
    }

    @Override
    public void setOnlineTransactionEmvPayload(String payload) {
        this.onlineTransactionEmvPayload = payload;
        this.emvTransactionMode = EmvTransactionMode.ONLINE;
    }

    @Override
    public String getOfflineTransactionEmvPayload() {
        return offlineTransactionEmvPayload;
    }

    @Override
    public void setOfflineTransactionEmvPayload(String payload) {
        this.offlineTransactionEmvPayload = payload;
    }

    @Override
    public TerminalResponse getTerminalResponse() {
        return terminalResponse;
    }

    @Override
    public void applyTerminalResponse(TerminalResponse response) {
        this.terminalResponse = response;
    }

    /**
     * Marks the card as read by swipe after the chip could not be used.
     */
    @Override
    public void fallbackToSwipe() {
        fallbackEngaged = true;
    }

    public boolean isFallbackEngaged() {
        return fallbackEngaged;
    }
}
