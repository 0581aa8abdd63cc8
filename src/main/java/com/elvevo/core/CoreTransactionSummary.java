/*
 * One row of a transaction list as plain fields, mostly strings; CoreTransactions keeps a list of
 * these per page. Every field starts null and each setter stores its argument unchecked, so a
 * field the source left out reads back as null.
 */
package com.elvevo.core;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One transaction of a transaction list.
 */
public class CoreTransactionSummary {

    private String terminalId;
    private String uniqueRef;
    /**
     * amount is a BigDecimal for exact decimal values, while currency is kept as a String here
     * rather than the Currency enum used by CoreSurcharge and CoreTerminal.
     */
    private BigDecimal amount;
    private String currency;
    private String cardHolderName;
    /**
     * cardNumber is stored exactly as given; nothing here masks or checks it.
     */
    private String cardNumber;
    private String orderId;
    /**
     * transactionDate is a Date held by reference, so changing the object returned by the getter
     * changes the stored one.
     */
    private Date transactionDate;
    /**
     * transactionStatus, transactionType, code and transactionState are raw strings, not enums
     * like the CoreTransactionState that CoreTransactionFilter searches by, so any value the
     * source sends is kept as it is.
     */
    private String transactionStatus;
    private String transactionType;
    private String description;
    private String code;
    private String transactionState;
    /**
     * expiryDate is a String, not a Date, so its format is whatever the source sent.
     */
    private String expiryDate;
    private String cardType;
    private String approvalCode;

    public CoreTransactionSummary() {
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getUniqueRef() {
        return uniqueRef;
    }

    public void setUniqueRef(String uniqueRef) {
        this.uniqueRef = uniqueRef;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTransactionState() {
        return transactionState;
    }

    public void setTransactionState(String transactionState) {
        this.transactionState = transactionState;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }
}
