/*
 * Holds keyed card details as plain strings for JSON binding through Gson field names: card
 * number, expiry date (MMYY), an optional security code and an optional device. The constructor
 * stamps the inherited dataFormat field with this class's simple name. Fluent methods and setters
 * both fill the same fields. equals, hashCode and toString combine these four fields with the
 * KeyedDataFormat part through super calls.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Keyed card details in clear text.
 */
@ApiModel(description = "Keyed card details in clear text.")
public class PlainTextKeyedDataFormat extends KeyedDataFormat {
    public static final String SERIALIZED_NAME_CARD_NUMBER = "cardNumber";
    @SerializedName(SERIALIZED_NAME_CARD_NUMBER)
    private String cardNumber;

    public static final String SERIALIZED_NAME_EXPIRY_DATE = "expiryDate";
    @SerializedName(SERIALIZED_NAME_EXPIRY_DATE)
    private String expiryDate;

    public static final String SERIALIZED_NAME_CVV = "cvv";
    @SerializedName(SERIALIZED_NAME_CVV)
    private String cvv;

    public static final String SERIALIZED_NAME_DEVICE = "device";
    @SerializedName(SERIALIZED_NAME_DEVICE)
    private Device device;


    public PlainTextKeyedDataFormat() {
        super();
        // dataFormat is inherited, and getClass() is the runtime class, so a new instance carries
        // "PlainTextKeyedDataFormat" here.
        this.dataFormat = this.getClass().getSimpleName();
    }

    /**
     * Stores the value just as setCardNumber does but returns this, so calls chain, e.g. new
     * PlainTextKeyedDataFormat().cardNumber(n).expiryDate(e).cvv(c).
     */
    public PlainTextKeyedDataFormat cardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    /**
     * The card number.
     *
     * @return cardNumber
     **/
    @ApiModelProperty(required = true, value = "The card number.")
    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public PlainTextKeyedDataFormat expiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
        return this;
    }

    /**
     * The card expiry date (MMYY).
     *
     * @return expiryDate
     **/
    @ApiModelProperty(required = true, value = "The card expiry date (MMYY).")
    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public PlainTextKeyedDataFormat cvv(String cvv) {
        this.cvv = cvv;
        return this;
    }

    /**
     * The card security code.
     *
     * @return cvv
     **/
    @Nullable
    @ApiModelProperty(value = "The card security code.")
    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public PlainTextKeyedDataFormat device(Device device) {
        this.device = device;
        return this;
    }

    /**
     * Get device
     *
     * @return device
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Needs an exact class match, so a KeyedDataFormat or another subclass with the same
        // values is never equal to this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PlainTextKeyedDataFormat plainTextKeyedDataFormat = (PlainTextKeyedDataFormat) o;
        // All four local fields must match under Objects.equals, where two nulls count as equal,
        // and then the superclass comparison must also agree.
        return Objects.equals(this.cardNumber, plainTextKeyedDataFormat.cardNumber) &&
                Objects.equals(this.expiryDate, plainTextKeyedDataFormat.expiryDate) &&
                Objects.equals(this.cvv, plainTextKeyedDataFormat.cvv) &&
                Objects.equals(this.device, plainTextKeyedDataFormat.device) &&
                super.equals(o);
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields plus the superclass hash, which keeps hashCode consistent
        // with equals.
        return Objects.hash(cardNumber, expiryDate, cvv, device, super.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PlainTextKeyedDataFormat {\n");
        // The superclass text goes first, and toIndentedString pushes each of its inner lines in
        // by four spaces so it nests under this block.
        sb.append("    ").append(toIndentedString(super.toString())).append("\n");
        sb.append("    cardNumber: ").append(toIndentedString(cardNumber)).append("\n");
        sb.append("    expiryDate: ").append(toIndentedString(expiryDate)).append("\n");
        sb.append("    cvv: ").append(toIndentedString(cvv)).append("\n");
        sb.append("    device: ").append(toIndentedString(device)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the word null instead of throwing.
        if (o == null) {
            return "null";
        }
        // Only the first line stays flush, e.g. "class X {\n    a: 1\n}" becomes "class X {\n
        // a: 1\n    }", which lines up under the field label.
        return o.toString().replace("\n", "\n    ");
    }

}
