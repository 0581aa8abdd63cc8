/*
 * Carries keyed card data as a Payload: the required card details in some KeyedDataFormat, plus an
 * optional cardholder name, PIN details and EBT details. The constructor records the runtime class
 * name in the inherited payloadType. The fluent methods then fill the four fields in any order,
 * each returning this. equals, hashCode and toString combine these fields with the Payload
 * superclass's own results, and toString nests each part's text under an extra indent.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

public class KeyedPayload extends Payload {
    public static final String SERIALIZED_NAME_CARDHOLDER_NAME = "cardholderName";
    @SerializedName(SERIALIZED_NAME_CARDHOLDER_NAME)
    private String cardholderName;

    public static final String SERIALIZED_NAME_CARD_DETAILS = "cardDetails";
    /**
     * Typed as the KeyedDataFormat base, so it can hold a FullyEncryptedKeyedDataFormat or another
     * subclass. Equality then uses that object's own exact-class equals.
     */
    @SerializedName(SERIALIZED_NAME_CARD_DETAILS)
    private KeyedDataFormat cardDetails;

    public static final String SERIALIZED_NAME_PIN_DETAILS = "pinDetails";
    @SerializedName(SERIALIZED_NAME_PIN_DETAILS)
    private DukptPinDetails pinDetails;

    public static final String SERIALIZED_NAME_EBT_DETAILS = "ebtDetails";
    @SerializedName(SERIALIZED_NAME_EBT_DETAILS)
    private EbtDetails ebtDetails;


    public KeyedPayload() {
        super();
        // getSimpleName is taken from the runtime class, so a plain instance stores KeyedPayload.
        // Nothing else in this class changes payloadType afterwards.
        this.payloadType = this.getClass().getSimpleName();
    }


    public KeyedPayload cardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
        return this;
    }

    /**
     * The cardholder's name as it appears on the card.
     *
     * @return cardholderName
     **/
    @Nullable
    @ApiModelProperty(value = "The cardholder's name as it appears on the card.")
    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }


    public KeyedPayload cardDetails(KeyedDataFormat cardDetails) {
        this.cardDetails = cardDetails;
        return this;
    }

    /**
     * Get cardDetails
     *
     * @return cardDetails
     **/
    @ApiModelProperty(required = true, value = "")
    public KeyedDataFormat getCardDetails() {
        return cardDetails;
    }

    public void setCardDetails(KeyedDataFormat cardDetails) {
        this.cardDetails = cardDetails;
    }


    public KeyedPayload pinDetails(DukptPinDetails pinDetails) {
        this.pinDetails = pinDetails;
        return this;
    }

    /**
     * Get pinDetails
     *
     * @return pinDetails
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public DukptPinDetails getPinDetails() {
        return pinDetails;
    }

    public void setPinDetails(DukptPinDetails pinDetails) {
        this.pinDetails = pinDetails;
    }


    public KeyedPayload ebtDetails(EbtDetails ebtDetails) {
        this.ebtDetails = ebtDetails;
        return this;
    }

    /**
     * Get ebtDetails
     *
     * @return ebtDetails
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public EbtDetails getEbtDetails() {
        return ebtDetails;
    }

    public void setEbtDetails(EbtDetails ebtDetails) {
        this.ebtDetails = ebtDetails;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            // Because of the exact-class test, a KeyedPayload never equals an instance of Payload
            // or of another Payload subclass.
            return false;
        }
        KeyedPayload keyedPayload = (KeyedPayload) o;
        // The four fields are compared before super.equals, so inherited fields such as
        // payloadType must also match. A cardDetails of a different KeyedDataFormat subclass makes
        // the whole comparison false.
        return Objects.equals(this.cardholderName, keyedPayload.cardholderName) && Objects.equals(this.cardDetails,
                keyedPayload.cardDetails) && Objects.equals(this.pinDetails, keyedPayload.pinDetails) &&
                Objects.equals(this.ebtDetails, keyedPayload.ebtDetails) && super.equals(o);
    }

    @Override
    public int hashCode() {
        // The superclass hash is the fifth element, matching the super.equals term, so equal
        // payloads hash alike.
        return Objects.hash(cardholderName, cardDetails, pinDetails, ebtDetails, super.hashCode());
    }


    @Override
    public String toString() {

        // For example, with cardDetails set to a FullyEncryptedKeyedDataFormat, its header prints
        // after cardDetails:. Each newline inside it gains four spaces, so its device line lands
        // eight spaces in.
        return "class KeyedPayload {\n" + "    " + toIndentedString(super.toString()) + "\n" +
                "    cardholderName: " + toIndentedString(cardholderName) + "\n" + "    cardDetails: " + toIndentedString(cardDetails) + "\n" + "    pinDetails: " + toIndentedString(pinDetails) + "\n" + "    ebtDetails: " + toIndentedString(ebtDetails) + "\n" + "}";
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
