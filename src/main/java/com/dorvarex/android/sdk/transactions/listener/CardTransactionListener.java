package com.dorvarex.android.sdk.transactions.listener;

import com.dorvarex.android.sdk.MeaningfulMessage;

/**
 * Also told what the card reader shows or asks for while the transaction runs.
 */
public interface CardTransactionListener extends TransactionListener {
    void onCardReaderEvent(MeaningfulMessage message);
}
