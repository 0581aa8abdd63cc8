/*
 * Holds the keyed-entry card fields (cardholder name, card details, PIN details and EBT details)
 * in a plain mutable bean that Gson maps to and from JSON under the keys in the SERIALIZED_NAME
 * constants. Each field can be set through a fluent method that returns this, so calls chain, or
 * through a void setter. Both forms write the same field, and no call order is required. equals,
 * hashCode and toString all read the same four fields, so a new field has to be added to all three
 * to keep equal objects hashing alike.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class KeyedPayloadAllOf {


  /**
   * Gson reads and writes the field below under this key, so changing the string changes the JSON
   * name while the Java field name stays the same.
   */
  public static final String SERIALIZED_NAME_CARDHOLDER_NAME = "cardholderName";
  
  @SerializedName(SERIALIZED_NAME_CARDHOLDER_NAME)
  private String cardholderName;

  public static final String SERIALIZED_NAME_CARD_DETAILS = "cardDetails";
  
  @SerializedName(SERIALIZED_NAME_CARD_DETAILS)
  private KeyedDataFormat cardDetails;

  public static final String SERIALIZED_NAME_PIN_DETAILS = "pinDetails";
  
  @SerializedName(SERIALIZED_NAME_PIN_DETAILS)
  private DukptPinDetails pinDetails;

  public static final String SERIALIZED_NAME_EBT_DETAILS = "ebtDetails";
  
  @SerializedName(SERIALIZED_NAME_EBT_DETAILS)
  private EbtDetails ebtDetails;


  /**
   * Stores the value, null included, and returns this so a chain such as new
   * KeyedPayloadAllOf().cardholderName(n).pinDetails(p) can continue.
   */
  public KeyedPayloadAllOf cardholderName(String cardholderName) {
    
    this.cardholderName = cardholderName;
    return this;
  }

   /**
   * The cardholder&#39;s name as it appears on the card.
   * @return cardholderName
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "The cardholder's name as it appears on the card.")

  public String getCardholderName() {
    return cardholderName;
  }


  public void setCardholderName(String cardholderName) {
    this.cardholderName = cardholderName;
  }


  public KeyedPayloadAllOf cardDetails(KeyedDataFormat cardDetails) {
    
    this.cardDetails = cardDetails;
    return this;
  }

   /**
   * Get cardDetails
   * @return cardDetails
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "")

  public KeyedDataFormat getCardDetails() {
    return cardDetails;
  }


  public void setCardDetails(KeyedDataFormat cardDetails) {
    this.cardDetails = cardDetails;
  }


  public KeyedPayloadAllOf pinDetails(DukptPinDetails pinDetails) {
    
    this.pinDetails = pinDetails;
    return this;
  }

   /**
   * Get pinDetails
   * @return pinDetails
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "")

  public DukptPinDetails getPinDetails() {
    return pinDetails;
  }


  public void setPinDetails(DukptPinDetails pinDetails) {
    this.pinDetails = pinDetails;
  }


  public KeyedPayloadAllOf ebtDetails(EbtDetails ebtDetails) {
    
    this.ebtDetails = ebtDetails;
    return this;
  }

   /**
   * Get ebtDetails
   * @return ebtDetails
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "")

  public EbtDetails getEbtDetails() {
    return ebtDetails;
  }


  public void setEbtDetails(EbtDetails ebtDetails) {
    this.ebtDetails = ebtDetails;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() instead of using instanceof means a subclass instance is never equal to
    // a plain KeyedPayloadAllOf, even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    KeyedPayloadAllOf keyedPayloadAllOf = (KeyedPayloadAllOf) o;
    // Objects.equals treats two nulls as equal, so two fresh instances with nothing set compare
    // equal.
    return Objects.equals(this.cardholderName, keyedPayloadAllOf.cardholderName) &&
        Objects.equals(this.cardDetails, keyedPayloadAllOf.cardDetails) &&
        Objects.equals(this.pinDetails, keyedPayloadAllOf.pinDetails) &&
        Objects.equals(this.ebtDetails, keyedPayloadAllOf.ebtDetails);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so any two objects that equals accepts
    // produce the same hash.
    return Objects.hash(cardholderName, cardDetails, pinDetails, ebtDetails);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class KeyedPayloadAllOf {\n");
    
    sb.append("    cardholderName: ").append(toIndentedString(cardholderName)).append("\n");
    sb.append("    cardDetails: ").append(toIndentedString(cardDetails)).append("\n");
    sb.append("    pinDetails: ").append(toIndentedString(pinDetails)).append("\n");
    sb.append("    ebtDetails: ").append(toIndentedString(ebtDetails)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // A nested value printing as "class X {\n    a: 1\n}" comes back as "class X {\n        a: 1\n
    // }", so its inner lines sit under the four-space field label.
    return o.toString().replace("\n", "\n    ");
  }

}
