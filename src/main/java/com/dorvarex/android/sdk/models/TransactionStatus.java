package com.dorvarex.android.sdk.models;

/**
 * Status of a transaction in the SDK. Not the same as the core SDK's TransactionStatus.
 */
public enum TransactionStatus {
    UNKNOWN,
    PENDING,
    APPROVED,
    PARTIALLY_APPROVED,
    DECLINED,
    FAILED,
    CANCELLED,
    DEFERRED,
    DELETED,
    REVERSED,
    SUSPENDED;

    /**
     * True for an approval of any kind.
     */
    public boolean isApprovalRelatedStatus() {
        return this == APPROVED || this == PARTIALLY_APPROVED;
    }

    /**
     * True when the gateway turned the transaction down or it was reversed.
     */
    public boolean isReversalOrDeclineStatus() {
        return this == DECLINED || this == REVERSED;
    }
}
