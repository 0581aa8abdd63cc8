/*
 * Whether an EMV transaction is processed online or offline.
 */
package com.dorvarex.android.sdk.models;

public enum EmvTransactionMode {
    ONLINE,
    OFFLINE
}
