/*
 * Declares the typed-in card fields, each held as a String, expiry month and year included. It
 * extends Transaction directly, so none of the CardTransaction reader, PIN or signature members
 * apply.
 */
package com.dorvarex.android.sdk.transactions;

/**
 * A card transaction whose card details were typed in.
 */
public interface KeyedTransaction extends Transaction {

    String getCardNumber();

    void setCardNumber(String cardNumber);

    String getCVV2();

    void setCVV2(String CVV2);

    String getAddress();

    void setAddress(String address);

    String getPostalCode();

    void setPostalCode(String postalCode);

    String getCardExpiryMonth();

    void setCardExpiryMonth(String expiryMonth);

    String getCardExpiryYear();

    void setCardExpiryYear(String expiryYear);

    String getCardholderName();

    void setCardholderName(String cardholderName);
}
