package com.dorvarex.android.sdk.models;

/**
 * Kind of transaction sent to an endpoint. Not the same as the core SDK's TransactionType.
 */
public enum TransactionType {
    SALE,
    AUTHONLY,
    CAPTURE,
    REFUND,
    VOID,
    REVERSEAUTH
}
