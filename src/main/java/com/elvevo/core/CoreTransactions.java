package com.elvevo.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page of a transaction list, built from the TRANSACTIONS_RETRIEVED event data: the
 * "transactions" list and the "next" cursor, which is null on the last page.
 */
public class CoreTransactions {

    private ArrayList<CoreTransactionSummary> transactionSummary;
    private String next;

    @SuppressWarnings("unchecked")
    public CoreTransactions(HashMap<String, Object> eventData) {
        transactionSummary = new ArrayList<>();
        if (eventData != null) {
            Object transactions = eventData.get("transactions");
            if (transactions != null) {
                transactionSummary = (ArrayList<CoreTransactionSummary>) transactions;
            }
            next = (String) eventData.get("next");
        }
    }

    public ArrayList<CoreTransactionSummary> getTransactionSummary() {
        return transactionSummary;
    }

    public String getNext() {
        return next;
    }
}
