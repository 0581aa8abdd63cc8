/*
 * Holds one page of the gateway's transaction list as a count, a summary text and the
 * transactions, each written through its own setter.
 */
package com.dorvarex.android.sdk.endpoints.worldnet.models;

import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;

import java.util.ArrayList;

/**
 * One page of the gateway's transaction list.
 */
public class FetchTransactionResponse {
    private int totalCount;
    private String totalSummary;
    /**
     * Null until setTransactions is called.
     */
    private ArrayList<AnyPayTransaction> transactions;

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalSummary(String totalSummary) {
        this.totalSummary = totalSummary;
    }

    public void setTransactions(ArrayList<AnyPayTransaction> transactions) {
        this.transactions = transactions;
    }
}
