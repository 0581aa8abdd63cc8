/*
 * Carries the same swipe-card fields as MagStripePayload (downgrade mode, cardholder name and
 * signature, card details, PIN and EBT details, TLV data) as a standalone bean with no parent
 * class and no payloadType. Gson maps each field to the key held in its SERIALIZED_NAME constant.
 * Values are set through chaining methods or void setters in any order. equals, hashCode and
 * toString read exactly these seven fields, so a new field must be added to all three to keep
 * equal objects hashing alike.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.Objects;

public class MagStripePayloadAllOf {


  /**
   * JSON key for downgradeTo; the nested enum's Adapter controls the text written under it.
   */
  public static final String SERIALIZED_NAME_DOWNGRADE_TO = "downgradeTo";
  
  @SerializedName(SERIALIZED_NAME_DOWNGRADE_TO)
  private DowngradeToEnum downgradeTo;

  /**
   * This field gives clients the ability to reprocess offline transactions that were not approved initially in a different entry mode.<br />For instance, &#x60;MAG_STRIPE&#x60; transactions are allowed to be downgraded to &#x60;KEYED&#x60;.
   */
  @JsonAdapter(DowngradeToEnum.Adapter.class)
  public enum DowngradeToEnum {
    /**
     * This DowngradeToEnum is a separate type from MagStripePayload.DowngradeToEnum even though
     * the constants match. Moving a value between the two classes needs a conversion such as
     * fromValue(other.getValue()).
     */
    MAG_STRIPE("MAG_STRIPE"),
    
    KEYED("KEYED");

    private String value;

    DowngradeToEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    /**
     * Scans the two constants in declaration order and returns the first whose value equals the
     * input exactly. Input "MAG_STRIPE" returns MAG_STRIPE on the first step, while "Keyed"
     * matches neither and throws IllegalArgumentException.
     */
    public static DowngradeToEnum fromValue(String value) {
      for (DowngradeToEnum b : DowngradeToEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<DowngradeToEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final DowngradeToEnum enumeration) throws IOException {
        // Writes only the string from getValue(), which is the same text fromValue accepts on
        // read, so a value written here reads back as the same constant.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public DowngradeToEnum read(final JsonReader jsonReader) throws IOException {
        // Any string other than the two known codes ends deserialization with
        // IllegalArgumentException from fromValue.
        String value = jsonReader.nextString();
        return DowngradeToEnum.fromValue(value);
      }
    }

  }

  public static final String SERIALIZED_NAME_CARDHOLDER_NAME = "cardholderName";
  
  @SerializedName(SERIALIZED_NAME_CARDHOLDER_NAME)
  private String cardholderName;

  public static final String SERIALIZED_NAME_CARDHOLDER_SIGNATURE = "cardholderSignature";
  
  @SerializedName(SERIALIZED_NAME_CARDHOLDER_SIGNATURE)
  private String cardholderSignature;

  public static final String SERIALIZED_NAME_CARD_DETAILS = "cardDetails";
  
  @SerializedName(SERIALIZED_NAME_CARD_DETAILS)
  private MagStripeDataFormat cardDetails;

  public static final String SERIALIZED_NAME_PIN_DETAILS = "pinDetails";
  
  @SerializedName(SERIALIZED_NAME_PIN_DETAILS)
  private DukptPinDetails pinDetails;

  public static final String SERIALIZED_NAME_EBT_DETAILS = "ebtDetails";
  
  @SerializedName(SERIALIZED_NAME_EBT_DETAILS)
  private EbtDetails ebtDetails;

  public static final String SERIALIZED_NAME_ADDITIONAL_TLV_DATA = "additionalTlvData";
  
  @SerializedName(SERIALIZED_NAME_ADDITIONAL_TLV_DATA)
  private String additionalTlvData;


  /**
   * Returns this so several fields can be set in one chained expression; passing null clears the
   * mode.
   */
  public MagStripePayloadAllOf downgradeTo(DowngradeToEnum downgradeTo) {
    
    this.downgradeTo = downgradeTo;
    return this;
  }

   /**
   * This field gives clients the ability to reprocess offline transactions that were not approved initially in a different entry mode.&lt;br /&gt;For instance, &#x60;MAG_STRIPE&#x60; transactions are allowed to be downgraded to &#x60;KEYED&#x60;.
   * @return downgradeTo
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "This field gives clients the ability to reprocess offline transactions that were not approved initially in a different entry mode.<br />For instance, `MAG_STRIPE` transactions are allowed to be downgraded to `KEYED`.")

  public DowngradeToEnum getDowngradeTo() {
    return downgradeTo;
  }


  public void setDowngradeTo(DowngradeToEnum downgradeTo) {
    this.downgradeTo = downgradeTo;
  }


  public MagStripePayloadAllOf cardholderName(String cardholderName) {
    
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


  public MagStripePayloadAllOf cardholderSignature(String cardholderSignature) {
    
    this.cardholderSignature = cardholderSignature;
    return this;
  }

   /**
   * Cardholder&#39;s signature in the format described in the Special Fields and Parameters section.
   * @return cardholderSignature
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "Cardholder's signature in the format described in the [Special Fields and Parameters](https://docs.gateway.example/doku.php?id=developer:api_specification:special_fields_and_parameters#the_signature_field_format) section.")

  public String getCardholderSignature() {
    return cardholderSignature;
  }


  public void setCardholderSignature(String cardholderSignature) {
    this.cardholderSignature = cardholderSignature;
  }


  /**
   * Unlike the same property on MagStripePayload, this cardDetails is annotated nullable and not
   * required, and it is stored without any check.
   */
  public MagStripePayloadAllOf cardDetails(MagStripeDataFormat cardDetails) {
    
    this.cardDetails = cardDetails;
    return this;
  }

   /**
   * Get cardDetails
   * @return cardDetails
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "")

  public MagStripeDataFormat getCardDetails() {
    return cardDetails;
  }


  public void setCardDetails(MagStripeDataFormat cardDetails) {
    this.cardDetails = cardDetails;
  }


  public MagStripePayloadAllOf pinDetails(DukptPinDetails pinDetails) {
    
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


  public MagStripePayloadAllOf ebtDetails(EbtDetails ebtDetails) {
    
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


  public MagStripePayloadAllOf additionalTlvData(String additionalTlvData) {
    
    this.additionalTlvData = additionalTlvData;
    return this;
  }

   /**
   * Additional TLV (Tag-Length-Value) data which is sometimes required for contactless transactions.
   * @return additionalTlvData
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "Additional TLV (Tag-Length-Value) data which is sometimes required for contactless transactions.")

  public String getAdditionalTlvData() {
    return additionalTlvData;
  }


  public void setAdditionalTlvData(String additionalTlvData) {
    this.additionalTlvData = additionalTlvData;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing exact runtime classes means a subclass instance never equals a
    // MagStripePayloadAllOf, even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MagStripePayloadAllOf magStripePayloadAllOf = (MagStripePayloadAllOf) o;
    // Every field goes through Objects.equals, which treats two nulls as equal, so two fresh
    // instances with nothing set compare equal.
    return Objects.equals(this.downgradeTo, magStripePayloadAllOf.downgradeTo) &&
        Objects.equals(this.cardholderName, magStripePayloadAllOf.cardholderName) &&
        Objects.equals(this.cardholderSignature, magStripePayloadAllOf.cardholderSignature) &&
        Objects.equals(this.cardDetails, magStripePayloadAllOf.cardDetails) &&
        Objects.equals(this.pinDetails, magStripePayloadAllOf.pinDetails) &&
        Objects.equals(this.ebtDetails, magStripePayloadAllOf.ebtDetails) &&
        Objects.equals(this.additionalTlvData, magStripePayloadAllOf.additionalTlvData);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the seven fields that equals compares, keeping the two consistent for use as
    // map keys.
    return Objects.hash(downgradeTo, cardholderName, cardholderSignature, cardDetails, pinDetails, ebtDetails, additionalTlvData);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MagStripePayloadAllOf {\n");
    
    sb.append("    downgradeTo: ").append(toIndentedString(downgradeTo)).append("\n");
    sb.append("    cardholderName: ").append(toIndentedString(cardholderName)).append("\n");
    sb.append("    cardholderSignature: ").append(toIndentedString(cardholderSignature)).append("\n");
    sb.append("    cardDetails: ").append(toIndentedString(cardDetails)).append("\n");
    sb.append("    pinDetails: ").append(toIndentedString(pinDetails)).append("\n");
    sb.append("    ebtDetails: ").append(toIndentedString(ebtDetails)).append("\n");
    sb.append("    additionalTlvData: ").append(toIndentedString(additionalTlvData)).append("\n");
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
    // Each embedded line break gains four spaces, so a nested object such as cardDetails prints
    // its inner lines indented under its field label.
    return o.toString().replace("\n", "\n    ");
  }

}
