package com.dorvarex.android.sdk.endpoints.worldnet.models;

import android.text.TextUtils;

import com.dorvarex.android.sdk.endpoints.AnyPayReferenceTransaction;
import com.dorvarex.android.sdk.util.DateUtils;

/**
 * Body of a referenced refund sent to the gateway's REST refund call. The original transaction is
 * named by its order id (the internal id it was sent with) and its time.
 */
public class RefRefundRequest {
    private Account account;
    private String orderId;
    private String transactionDate;
    private String amount;
    private String reason;

    public RefRefundRequest(Account account, AnyPayReferenceTransaction transaction) {
        this.account = account;
        this.orderId = transaction.getRefTransactionInternalId();
        this.transactionDate = transaction.getRefTransactionTime() != null ? DateUtils.getDateInISODateFormat(transaction.getRefTransactionTime()) : null;
        this.amount = transaction.getTotalAmount() != null ? transaction.getTotalAmount().toString() : null;
        this.reason = TextUtils.isEmpty(transaction.getNotes()) ? "not provided" : transaction.getNotes();
    }
}
