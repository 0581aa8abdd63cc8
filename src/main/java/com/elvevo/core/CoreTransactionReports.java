package com.elvevo.core;

/**
 * The transaction report of a settlement date.
 */
public class CoreTransactionReports {

    public CoreTransactionReports() {
    }
}
