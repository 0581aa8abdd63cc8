package com.dorvarex.android.sdk.endpoints;

import com.dorvarex.android.sdk.GenericEventListenerWithParam;
import com.dorvarex.android.sdk.GenericEventListenerWithTwoParams;

import java.util.ArrayList;
import java.util.Date;

/**
 * Link of a transaction to an earlier one: a reversal, refund or capture points
 * back to the original by the gateway's id, by the internal id and time, or by a unique reference.
 */
public class AnyPayReferenceTransaction extends AnyPayEmvTransaction {

    protected String uniqueRef;
    protected String refTransactionId;
    protected String refTransactionInternalId;
    protected Date refTransactionTime;

    /**
     * Lets the app choose among the EMV applications on the card; it is called with the list and a
     * listener that takes the chosen name, or null to cancel.
     */
    protected transient GenericEventListenerWithTwoParams<ArrayList<String>, GenericEventListenerWithParam<String>> selectApplicationRequiredListener;

    /**
     * The gateway's unique reference of the original transaction when it came with the
     * transaction (for example from the cloud); refTransactionId takes precedence over it.
     */
    public String getUniqueRef() {
        return uniqueRef;
    }

    /**
     * The gateway's id (external id) of the referenced transaction.
     */
    public String getRefTransactionId() {
        return refTransactionId;
    }

    public void setRefTransactionId(String refTransactionId) {
        this.refTransactionId = refTransactionId;
    }

    /**
     * The internal id of the referenced transaction.
     */
    public String getRefTransactionInternalId() {
        return refTransactionInternalId;
    }

    public void setRefTransactionInternalId(String refTransactionInternalId) {
        this.refTransactionInternalId = refTransactionInternalId;
    }

    public Date getRefTransactionTime() {
        return refTransactionTime;
    }

    public void setRefTransactionTime(Date refTransactionTime) {
        this.refTransactionTime = refTransactionTime;
    }

    public void setOnSelectApplicationRequiredListener(GenericEventListenerWithTwoParams<ArrayList<String>, GenericEventListenerWithParam<String>> listener) {
        this.selectApplicationRequiredListener = listener;
    }
}
