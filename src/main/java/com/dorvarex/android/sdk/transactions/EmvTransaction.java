package com.dorvarex.android.sdk.transactions;

import com.dorvarex.android.sdk.models.TerminalResponse;

/**
 * A card transaction read from the chip (or by tap), with the EMV data exchanged between reader
 * and gateway.
 */
public interface EmvTransaction extends CardTransaction {

    /**
     * The reader's TLV data to send to the gateway for online authorisation.
     */
    String getOnlineTransactionEmvPayload();

    void setOnlineTransactionEmvPayload(String payload);

    /**
     * The reader's TLV data after the transaction ended (batch data).
     */
    String getOfflineTransactionEmvPayload();

    void setOfflineTransactionEmvPayload(String payload);

    TerminalResponse getTerminalResponse();

    void applyTerminalResponse(TerminalResponse terminalResponse);

    /**
     * Switches the transaction to a swipe after the chip could not be read.
     */
    void fallbackToSwipe();

    boolean isFallbackEngaged();
}
