/*
 * Contract a payment gateway implements. Authentication reports through AuthenticationListener.
 * Submission, update, receipts and history all report asynchronously through a listener rather
 * than a return value.
 */
package com.dorvarex.android.sdk;

import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.transactions.Transaction;

import java.util.Date;
import java.util.HashMap;

/**
 * A payment gateway that transactions are submitted to.
 */
public interface Endpoint {
    String getUrl();

    void setUrl(String url);

    String getFlavor();

    String getProvider();

    void authenticate(AuthenticationListener listener);

    /**
     * KeyedTransactionWorkflow applies the GatewayResponse to the transaction on success and
     * treats onRequestFailed as an interruption.
     */
    void submitTransaction(Transaction transaction, RequestListener<GatewayResponse> requestListener);

    void updateTransaction(Transaction transaction, RequestListener<GatewayResponse> requestListener);

    void sendReceipt(String address, Transaction transaction, RequestListener requestListener);

    void fetchTransactions(int page, int pageSize, String query, Date from, Date to, RequestListener requestListener);

    /**
     * @return the endpoint's settings with secrets masked, safe to log
     */
    HashMap<String, Object> toSecureObject();

    Boolean allowMSRWithoutTrack2();

    HashMap<String, Object> getMerchantDetails();
}
