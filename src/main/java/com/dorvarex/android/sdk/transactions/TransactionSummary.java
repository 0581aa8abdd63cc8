package com.dorvarex.android.sdk.transactions;

import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.models.TransactionType;
import com.dorvarex.android.sdk.models.TransmissionStatus;

import java.util.Date;

/**
 * The searchable part of a stored transaction. Database makes one TEXT column per field, named
 * like the field, so the field types are limited to String, boxed numbers and booleans, enums and
 * Date. There is no field named "id" (the table already has an ID column) and none named
 * "_Keywords". type holds the summary's class name, which Database writes into the Type column.
 */
public class TransactionSummary {
    protected String internalId;
    protected String externalId;
    protected String orderId;
    protected String type;
    protected TransactionType transactionType;
    protected TransactionStatus currentStatus;
    protected TransactionStatus pendingStatus;
    protected TransmissionStatus transmissionStatus;
    protected Date transactionTime;
    protected String totalAmount;
    protected String currency;
    protected String approvalCode;
    protected String responseText;
    protected String operator;

    public TransactionSummary() {
    }

    /**
     * Copies the searchable fields of the transaction. transactionTime falls back to now, since the
     * store needs it.
     */
    public void mapTransactionFields(Transaction transaction) {
        internalId = transaction.getInternalId();
        externalId = transaction.getExternalId();
        orderId = transaction.getOrderId();
        transactionType = transaction.getTransactionType();
        currentStatus = transaction.getCurrentStatus();
        pendingStatus = transaction.getPendingStatus();
        transmissionStatus = transaction.getTransmissionStatus();
        transactionTime = transaction.getTransactionTime() != null ? transaction.getTransactionTime() : new Date();
        totalAmount = transaction.getTotalAmount() != null ? transaction.getTotalAmount().toString() : null;
        currency = transaction.getCurrency();
        approvalCode = transaction.getApprovalCode();
        responseText = transaction.getResponseText();
        operator = transaction.getOperator();
    }

    public String getInternalId() {
        return internalId;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getType() {
        return type;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public TransactionStatus getCurrentStatus() {
        return currentStatus;
    }

    public TransactionStatus getPendingStatus() {
        return pendingStatus;
    }

    public TransmissionStatus getTransmissionStatus() {
        return transmissionStatus;
    }

    public Date getTransactionTime() {
        return transactionTime;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getResponseText() {
        return responseText;
    }

    public String getOperator() {
        return operator;
    }
}
