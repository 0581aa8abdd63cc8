/*
 * Runs a transaction without a card reader. execute submits it to the transaction's own endpoint
 * and copies the gateway reply into it on success. On failure it marks the workflow interrupted
 * and keeps the error as a warning.
 */
package com.dorvarex.android.sdk.devices;

import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.transactions.Transaction;

/**
 * Workflow of a transaction whose card data is already held (keyed or deferred): it is submitted
 * to the endpoint without a reader.
 */
public class KeyedTransactionWorkflow extends TransactionWorkflow {

    public KeyedTransactionWorkflow(Transaction transaction) {
        super(transaction);
    }

    @Override
    public void execute() {
        // Set before the request so that isCancellable stays true while it is in flight.
        status = ActionStatus.EXECUTING;
        transaction.getEndpoint().submitTransaction(transaction, new RequestListener<GatewayResponse>() {
            @Override
            public void onRequestComplete(GatewayResponse response) {
                // Applied before the listeners fire, so they see the updated transaction.
                transaction.applyGatewayResponse(response);
                fireTransactionComplete();
            }

            @Override
            public void onRequestFailed(MeaningfulError error) {
                status = ActionStatus.INTERRUPTED;
                // A null error still reaches fireTransactionFailed but is not added as a warning.
                if (error != null) {
                    transaction.addWarning(error);
                }
                fireTransactionFailed(error);
            }
        });
    }

    @Override
    public boolean isCancellable() {
        // True while IDLE, EXECUTING or PAUSED.
        return status != ActionStatus.COMPLETED && status != ActionStatus.INTERRUPTED;
    }
}
