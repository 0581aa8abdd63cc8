/*
 * Extends the base sale with a card number, a CVV in plain and encrypted form, a KSN, an encrypted
 * data string, and an address line and postcode. Every field is a plain string passed through
 * unchanged.
 */
package com.elvevo.core;

import java.math.BigDecimal;

public class CoreSaleKeyed extends CoreSale {
    private String encryptedData;
    /**
     * cardCvv and cardCvvEncrypted are separate fields. Setting one leaves the other untouched,
     * and nothing here requires either.
     */
    private String cardCvv;
    private String avsAddress1;
    private String avsPostCode;
    private String ksn;
    private String cardNumber;
    private String cardCvvEncrypted;

    /**
     * Like the EMV and track sales, this class has no no-argument constructor, so every instance
     * receives an amount argument, which may still be null.
     */
    public CoreSaleKeyed(BigDecimal amount) {
        super(amount);
    }

    public CoreSaleKeyed(BigDecimal amount, String orderId) {
        super(amount, orderId);
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNumber() {
        return this.cardNumber;
    }

    public void setCardCvv(String cardCvv) {
        this.cardCvv = cardCvv;
    }

    public String getCardCvv() {
        return this.cardCvv;
    }

    public String getAvsAddress1() {
        return avsAddress1;
    }

    public void setAvsAddress1(String avsAddress1) {
        this.avsAddress1 = avsAddress1;
    }

    public String getAvsPostCode() {
        return avsPostCode;
    }

    public void setAvsPostCode(String avsPostCode) {
        this.avsPostCode = avsPostCode;
    }

    public String getEncryptedData() {
        return encryptedData;
    }

    public void setEncryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public void setCardCvvEncrypted(String cardCvvEncrypted) {
        this.cardCvvEncrypted = cardCvvEncrypted;
    }

    public String getCardCvvEncrypted() {
        return this.cardCvvEncrypted;
    }
}
