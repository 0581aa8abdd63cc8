/*
 * Declares two outcome callbacks: completion, or failure carrying a MeaningfulError.
 */
package com.dorvarex.android.sdk.transactions.listener;

import com.dorvarex.android.sdk.MeaningfulError;

/**
 * Told how a transaction ended.
 */
public interface TransactionListener {
    void onTransactionCompleted();

    void onTransactionFailed(MeaningfulError error);
}
