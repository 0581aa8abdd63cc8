package com.dorvarex.android.sdk.models;

/**
 * Progress of the payment while a transaction runs. It is transient on the transaction and is not
 * stored.
 */
public enum PaymentStatus {
    UNKNOWN,
    PROCESSING,
    COMPLETED,
    FAILED
}
