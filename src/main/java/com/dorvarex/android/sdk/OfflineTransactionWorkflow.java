/*
 * Submits a transaction through its endpoint when the device has connectivity and reports the
 * outcome as workflow events. When the request fails, the transaction is marked DEFERRED and
 * persisted before the failure is reported.
 */
package com.dorvarex.android.sdk;

import com.dorvarex.android.sdk.devices.TransactionWorkflow;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.dorvarex.android.sdk.util.InternetConnectivity;
import com.elvevo.core.common.enums.CoreDeviceError;

public class OfflineTransactionWorkflow extends TransactionWorkflow {

    public OfflineTransactionWorkflow(Transaction transaction) {
        super(transaction);
    }

    RequestListener<GatewayResponse> requestListener = new RequestListener<GatewayResponse>() {
        @Override
        public void onRequestComplete(GatewayResponse response) {
            transaction.applyGatewayResponse(response);
            fireTransactionComplete();
        }

        @Override
        public void onRequestFailed(MeaningfulError error) {
            // The warning is recorded and both status fields are set before persist(), so the
            // saved copy already holds DEFERRED by the time listeners hear of the failure.
            transaction.addWarning(error);
            ((AnyPayTransaction)transaction).setCurrentStatus(TransactionStatus.DEFERRED);
            ((AnyPayTransaction)transaction).setStatus(TransactionStatus.DEFERRED);
            transaction.persist();
            fireTransactionFailed(error);
        }
    };

    @Override
    public void execute() {
        AnyPayTransaction trx = (AnyPayTransaction)this.transaction;

        if (trx.isCancelled()) {
            // A cancelled transaction ends here without firing any completion or failure event.
            return;
        }

        Endpoint endpoint = trx.getEndpoint();
        if (InternetConnectivity.hasConnectivity()) {
            endpoint.submitTransaction(trx, requestListener);
        } else {
            // With no connectivity the endpoint is never called. Unlike a failed request, this
            // path neither marks the transaction DEFERRED nor persists it.
            fireTransactionFailed(new MeaningfulError(CoreDeviceError.NETWORK_NOT_AVAILABLE));
        }
    }

    @Override
    public boolean isCancellable() {
        return true;
    }
}
