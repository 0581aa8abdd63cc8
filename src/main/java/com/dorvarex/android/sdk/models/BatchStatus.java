package com.dorvarex.android.sdk.models;

/**
 * Batch state of a transaction. The constant names equal the gateway's transactionState values,
 * since they are looked up with valueOf.
 */
public enum BatchStatus {
    OPEN,
    CLOSED
}
