package com.dorvarex.android.sdk.models;

/**
 * Account chosen for a debit card. Not the same as the core SDK's AccountType.
 */
public enum AccountType {
    UNSPECIFIED,
    OTHER,
    CHECKING,
    SAVINGS
}
