/*
 * Holds card details entered by hand: holder name, card number, cvv and expiry date. All are kept
 * as strings exactly as set, with no format or range checks.
 */
package com.elvevo.core;

public class CoreKeyedSecureCard {

    private String cardHolderName;
    private String cardNumber;
    private String cvv;
    /**
     * A plain string, so the date format is whatever the caller sets and expects to read back.
     */
    private String expiryDate;

    public CoreKeyedSecureCard() {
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

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
}
