package com.dorvarex.android.sdk.models;

import com.dorvarex.android.sdk.MeaningfulMessage;

import java.io.Serializable;

/**
 * The card reader's own result for an EMV transaction: its status and whether the card approved,
 * plus the batch data (TLV) and its KSN to send on to the gateway.
 */
public class TerminalResponse implements Serializable {
    public String status;
    public MeaningfulMessage detail;
    public boolean approved;
    public String batchData;
    public String batchDataKsn;

    public TerminalResponse() {
    }
}
