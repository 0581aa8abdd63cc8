/*
 * Describes a reversal request by unique reference, with optional device type, reason, TLV data,
 * order id, previous transaction time and amount. The shorter constructors delegate to the
 * four-argument one with nulls for what they omit, and the no-argument one leaves every field null
 * for setter-based filling.
 */
package com.elvevo.core;

import java.math.BigDecimal;

public class CoreReversal {

    private String uniqueRef;
    private String reason;
    private String deviceType;
    /**
     * tlvString has no setter, so it can be supplied only through the four-argument constructor or
     * a subclass constructor that forwards to it.
     */
    private String tlvString;
    private String orderId;
    /**
     * Kept as an unparsed string; no date format is checked here.
     */
    private String previousTxnDateTime;
    private BigDecimal amount;

    /**
     * Sets only uniqueRef; deviceType, reason and the other fields stay null.
     */
    public CoreReversal(String uniqueRef) {
        this.uniqueRef = uniqueRef;
    }

    public CoreReversal() {
    }

    public CoreReversal(String deviceType, String uniqueRef, String reason, String tlvString) {
        this.deviceType = deviceType;
        this.uniqueRef = uniqueRef;
        this.reason = reason;
        this.tlvString = tlvString;
    }

    public CoreReversal(String deviceType, String uniqueRef, String reason) {
        this(deviceType, uniqueRef, reason, null);
    }

    public CoreReversal(String deviceType, String uniqueRef) {
        this(deviceType, uniqueRef, null, null);
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getUniqueRef() {
        return uniqueRef;
    }

    public void setUniqueRef(String uniqueRef) {
        this.uniqueRef = uniqueRef;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getTlvString() {
        return tlvString;
    }

    public String getOrderId() {
        return orderId;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPreviousTxnDateTime() {
        return previousTxnDateTime;
    }
    public void setPreviousTxnDateTime(final String previousTxnDateTime) {
        this.previousTxnDateTime = previousTxnDateTime;
    }

    public BigDecimal getAmount() {
        return amount;
    }
    public void setAmount(final BigDecimal amount) {
        this.amount = amount;
    }
}
