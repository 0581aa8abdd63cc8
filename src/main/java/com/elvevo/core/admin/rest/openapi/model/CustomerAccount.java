/*
 * Card data as the gateway returns it: brand, cardholder name, masked number, expiry and entry
 * method, all optional strings. Each field has a JSON key constant bound by Gson, a fluent method
 * that returns this for chaining, and a getter and setter. The values are plain strings, so no
 * type here enforces the entry method or expiry format described on the getters. equals, hashCode
 * and toString read all five fields in the same order.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * The card as the gateway reports it.
 */
@ApiModel(description = "The card as the gateway reports it.")
public class CustomerAccount {
    public static final String SERIALIZED_NAME_CARD_TYPE = "cardType";
    @SerializedName(SERIALIZED_NAME_CARD_TYPE)
    private String cardType;

    public static final String SERIALIZED_NAME_CARDHOLDER_NAME = "cardholderName";
    @SerializedName(SERIALIZED_NAME_CARDHOLDER_NAME)
    private String cardholderName;

    public static final String SERIALIZED_NAME_MASKED_PAN = "maskedPan";
    @SerializedName(SERIALIZED_NAME_MASKED_PAN)
    private String maskedPan;

    /**
     * Uses the same key as the expiry field in CardDetails; both hold the expiry as a string.
     */
    public static final String SERIALIZED_NAME_EXPIRY_DATE = "expiryDate";
    @SerializedName(SERIALIZED_NAME_EXPIRY_DATE)
    private String expiryDate;

    /**
     * Kept as a free string rather than an enum, so a value outside the listed methods still
     * parses.
     */
    public static final String SERIALIZED_NAME_ENTRY_METHOD = "entryMethod";
    @SerializedName(SERIALIZED_NAME_ENTRY_METHOD)
    private String entryMethod;


    public CustomerAccount() {
    }

    public CustomerAccount cardType(String cardType) {
        this.cardType = cardType;
        return this;
    }

    /**
     * Card brand.
     *
     * @return cardType
     **/
    @Nullable
    @ApiModelProperty(value = "Card brand.")
    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public CustomerAccount cardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
        return this;
    }

    /**
     * Cardholder name.
     *
     * @return cardholderName
     **/
    @Nullable
    @ApiModelProperty(value = "Cardholder name.")
    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    /**
     * Stores the text as given; nothing in this class masks a number.
     */
    public CustomerAccount maskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
        return this;
    }

    /**
     * Masked card number.
     *
     * @return maskedPan
     **/
    @Nullable
    @ApiModelProperty(value = "Masked card number.")
    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public CustomerAccount expiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
        return this;
    }

    /**
     * Card expiry date (MMYY).
     *
     * @return expiryDate
     **/
    @Nullable
    @ApiModelProperty(value = "Card expiry date (MMYY).")
    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public CustomerAccount entryMethod(String entryMethod) {
        this.entryMethod = entryMethod;
        return this;
    }

    /**
     * How the card was read: ICC, KEYED, SWIPED, SWIPED FALLBACK, CONTACTLESS MSR or CONTACTLESS ICC.
     *
     * @return entryMethod
     **/
    @Nullable
    @ApiModelProperty(value = "How the card was read: ICC, KEYED, SWIPED, SWIPED FALLBACK, CONTACTLESS MSR or CONTACTLESS ICC.")
    public String getEntryMethod() {
        return entryMethod;
    }

    public void setEntryMethod(String entryMethod) {
        this.entryMethod = entryMethod;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CustomerAccount customerAccount = (CustomerAccount) o;
        // Compares field by field with Objects.equals, so two accounts with the same masked number
        // but different entry methods are unequal.
        return Objects.equals(this.cardType, customerAccount.cardType) &&
                Objects.equals(this.cardholderName, customerAccount.cardholderName) &&
                Objects.equals(this.maskedPan, customerAccount.maskedPan) &&
                Objects.equals(this.expiryDate, customerAccount.expiryDate) &&
                Objects.equals(this.entryMethod, customerAccount.entryMethod);
    }

    @Override
    public int hashCode() {
        // Argument order matters to Objects.hash, so it follows the field order that equals uses.
        return Objects.hash(cardType, cardholderName, maskedPan, expiryDate, entryMethod);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CustomerAccount {\n");
        // Each field gets its own line, and nested line breaks are indented to stay inside the
        // block.
        sb.append("    cardType: ").append(toIndentedString(cardType)).append("\n");
        sb.append("    cardholderName: ").append(toIndentedString(cardholderName)).append("\n");
        sb.append("    maskedPan: ").append(toIndentedString(maskedPan)).append("\n");
        sb.append("    expiryDate: ").append(toIndentedString(expiryDate)).append("\n");
        sb.append("    entryMethod: ").append(toIndentedString(entryMethod)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Null prints as "null"; "a\nb" becomes "a\n    b".
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
