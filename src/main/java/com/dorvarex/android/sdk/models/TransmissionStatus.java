package com.dorvarex.android.sdk.models;

/**
 * How far a transaction has got on its way to the gateway.
 */
public enum TransmissionStatus {
    UNSENT,
    SENDING,
    SENT,
    COMPLETED
}
