/*
 * Extends the base sale with operator and device ids, encrypted PAN and track data with their KSN,
 * a plain card number, a cash-back amount, a card account and a voucher. It adds only storage:
 * every value passes straight through its setter and getter. The inherited amount, tip and flags
 * behave as in the base sale.
 */
package com.elvevo.core;

import com.elvevo.core.common.enums.CardAccount;

import java.math.BigDecimal;

public class CoreSaleEbt extends CoreSale {
    private String operator;
    private String deviceId;
    /**
     * This KSN belongs to this class alone. The EMV, keyed and track sales each declare their own
     * ksn field, and the base sale has none.
     */
    private String ksn;
    private String encryptedPAN;
    private String encryptedTrackData;
    private String cardNumber;
    /**
     * Held apart from the inherited amount. Nothing here adds the two together or checks one
     * against the other.
     */
    private BigDecimal cashBackAmount;
    private CardAccount cardAccount;
    private CoreVoucher voucher;
    public CoreSaleEbt() {
    }
    public CoreSaleEbt(BigDecimal amount) {
        super(amount);
    }
    public CoreSaleEbt(BigDecimal amount, String orderId) {
        super(amount, orderId);
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setEncryptedTrackData(String encryptedTrackData) {
        this.encryptedTrackData = encryptedTrackData;
    }

    public String getEncryptedTrackData() {
        return encryptedTrackData;
    }

    public void setEncryptedPAN(String encryptedPAN) {
        this.encryptedPAN = encryptedPAN;
    }

    public String getEncryptedPAN() {
        return encryptedPAN;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getKsn() {
        return ksn;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public CardAccount getCardAccount() {
        return cardAccount;
    }

    public void setCardAccount(CardAccount cardAccount) {
        this.cardAccount = cardAccount;
    }

    public BigDecimal getCashBackAmount() {
        return cashBackAmount;
    }

    public void setCashBackAmount(BigDecimal cashBackAmount) {
        this.cashBackAmount = cashBackAmount;
    }

    public CoreVoucher getVoucher() {
        return voucher;
    }

    public void setVoucher(CoreVoucher voucher) {
        this.voucher = voucher;
    }
}
