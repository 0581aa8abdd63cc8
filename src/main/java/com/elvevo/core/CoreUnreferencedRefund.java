/*
 * Describes a refund with no earlier sale to point to, as a mutable bean: amount and order id,
 * then card data in one of several forms, plus device details. The three constructors set nothing,
 * the amount, or the amount and order id; everything else goes through setters, which store values
 * unchecked. CoreUnreferencedRefundEbt extends it with EBT fields.
 */
package com.elvevo.core;

import com.elvevo.core.common.enums.CoreTransactionInputMethod;
import com.elvevo.core.common.enums.TerminalCategory;

import java.math.BigDecimal;

/**
 * A refund that references no earlier sale. The card comes as plain card data, encrypted
 * track data or EMV TLV data; without a card number it is read on the connected device.
 */
public class CoreUnreferencedRefund {

    /**
     * amount stays null with the no-argument constructor until setAmount is called.
     */
    private BigDecimal amount;
    private String orderId;
    private String reason;
    private String operator;
    /**
     * The plain-card form spreads over cardNumber, cardCvv, expiryDate, cardHolderName and
     * cardType, all strings stored as given.
     */
    private String cardNumber;
    private String cardCvv;
    private String expiryDate;
    private String cardHolderName;
    private String cardType;
    /**
     * encryptedPAN and maskedPAN are separate fields, so an encrypted card number can travel with
     * a masked copy of it.
     */
    private String encryptedPAN;
    private String maskedPAN;
    /**
     * ksn goes with encryptedTrackData, the encrypted-track form of the card.
     */
    private String encryptedTrackData;
    private String ksn;
    /**
     * tlvString carries the whole EMV form as one string.
     */
    private String tlvString;
    /**
     * Boolean, not boolean, so fallback can be left unset as null.
     */
    private Boolean fallback;
    /**
     * A primitive int, so it reads 0 when never set, which cannot be told apart from a set 0.
     */
    private int firstDigitOfPan;
    /**
     * deviceType, serial and terminalCategory are stored as given alongside the card data.
     */
    private String deviceType;
    private String serial;
    private TerminalCategory terminalCategory;
    /**
     * Starts null; nothing here derives it from which card fields are set.
     */
    private CoreTransactionInputMethod transactionInputMethod;

    public CoreUnreferencedRefund() {
    }

    /**
     * Leaves orderId null; use the two-argument form or setOrderId to give one.
     */
    public CoreUnreferencedRefund(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Sets only amount and orderId; every other field stays null and firstDigitOfPan stays 0.
     */
    public CoreUnreferencedRefund(BigDecimal amount, String orderId) {
        this.amount = amount;
        this.orderId = orderId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardCvv() {
        return cardCvv;
    }

    public void setCardCvv(String cardCvv) {
        this.cardCvv = cardCvv;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getEncryptedPAN() {
        return encryptedPAN;
    }

    public void setEncryptedPAN(String encryptedPAN) {
        this.encryptedPAN = encryptedPAN;
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
    }

    public String getEncryptedTrackData() {
        return encryptedTrackData;
    }

    public void setEncryptedTrackData(String encryptedTrackData) {
        this.encryptedTrackData = encryptedTrackData;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getTlvString() {
        return tlvString;
    }

    public void setTlvString(String tlvString) {
        this.tlvString = tlvString;
    }

    public Boolean getFallback() {
        return fallback;
    }

    public void setFallback(Boolean fallback) {
        this.fallback = fallback;
    }

    public int getFirstDigitOfPan() {
        return firstDigitOfPan;
    }

    public void setFirstDigitOfPan(int firstDigitOfPan) {
        this.firstDigitOfPan = firstDigitOfPan;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public TerminalCategory getTerminalCategory() {
        return terminalCategory;
    }

    public void setTerminalCategory(TerminalCategory terminalCategory) {
        this.terminalCategory = terminalCategory;
    }

    public CoreTransactionInputMethod getTransactionInputMethod() {
        return transactionInputMethod;
    }

    public void setTransactionInputMethod(CoreTransactionInputMethod transactionInputMethod) {
        this.transactionInputMethod = transactionInputMethod;
    }
}
