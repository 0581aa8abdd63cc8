/*
 * Whether a payment is taken as credit or as debit.
 */
package com.dorvarex.android.sdk.models;

public enum PaymentMethod {
    CREDIT,
    DEBIT
}
