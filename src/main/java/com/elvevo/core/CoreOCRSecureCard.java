/*
 * Holds a card holder name, number and expiry date as plain strings set through accessors; unlike
 * CoreKeyedSecureCard, it carries no cvv.
 */
package com.elvevo.core;

public class CoreOCRSecureCard {

    private String cardHolderName;
    private String cardNumber;
    private String expiryDate;

    public CoreOCRSecureCard() {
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

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
}
