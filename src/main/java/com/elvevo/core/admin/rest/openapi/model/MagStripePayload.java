/*
 * Describes a magnetic-stripe card payload as a subtype of Payload. It adds the swipe fields
 * (cardholder name and signature, card details, PIN and EBT details, extra TLV data) plus a
 * downgradeTo entry mode, and Gson maps each field to the JSON key held in its SERIALIZED_NAME
 * constant. Construction stamps the inherited payloadType with the class's simple name; after
 * that, fields are filled through chaining methods or void setters in any order. equals, hashCode
 * and toString each combine these fields with the Payload results, so the inherited state takes
 * part in comparison, hashing and printing.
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

public class MagStripePayload extends Payload {


  /**
   * JSON key for downgradeTo; the enum's own Adapter decides how the value inside that key is
   * written and read.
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
     * Each constant carries the exact string used in JSON. fromValue and the Adapter compare
     * against this value rather than name(), so the two could differ without breaking the mapping.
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
     * Finds the constant by a linear scan over values() with a case-sensitive equals. "KEYED" maps
     * to KEYED, while "keyed", an unknown code or null all fall through and raise
     * IllegalArgumentException naming the input.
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
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public DowngradeToEnum read(final JsonReader jsonReader) throws IOException {
        // Reads the next token as a string and hands it to fromValue, so any text outside the two
        // known codes makes deserialization of the whole payload fail with
        // IllegalArgumentException.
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
   * getClass() is resolved at run time. A MagStripePayload records "MagStripePayload" in the
   * inherited payloadType field, while a subclass instance would record its own simple name
   * instead.
   */
  public MagStripePayload() {
    this.payloadType = this.getClass().getSimpleName();
  }

  public MagStripePayload downgradeTo(DowngradeToEnum downgradeTo) {
    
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


  public MagStripePayload cardholderName(String cardholderName) {
    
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


  public MagStripePayload cardholderSignature(String cardholderSignature) {
    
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
   * cardDetails is the one property here flagged required in its ApiModelProperty annotation, yet
   * neither this method nor setCardDetails rejects null; nothing in this class checks the flag.
   */
  public MagStripePayload cardDetails(MagStripeDataFormat cardDetails) {
    
    this.cardDetails = cardDetails;
    return this;
  }

   /**
   * Get cardDetails
   * @return cardDetails
  **/
  @ApiModelProperty(required = true, value = "")

  public MagStripeDataFormat getCardDetails() {
    return cardDetails;
  }


  public void setCardDetails(MagStripeDataFormat cardDetails) {
    this.cardDetails = cardDetails;
  }


  public MagStripePayload pinDetails(DukptPinDetails pinDetails) {
    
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


  public MagStripePayload ebtDetails(EbtDetails ebtDetails) {
    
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


  public MagStripePayload additionalTlvData(String additionalTlvData) {
    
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
    // The getClass() test means a Payload, or any other subclass, with matching inherited state is
    // never equal to a MagStripePayload, which keeps equality symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MagStripePayload magStripePayload = (MagStripePayload) o;
    // Own fields are compared first with null-safe Objects.equals, and super.equals runs last. Two
    // payloads count as equal only when the Payload part matches as well.
    return Objects.equals(this.downgradeTo, magStripePayload.downgradeTo) &&
        Objects.equals(this.cardholderName, magStripePayload.cardholderName) &&
        Objects.equals(this.cardholderSignature, magStripePayload.cardholderSignature) &&
        Objects.equals(this.cardDetails, magStripePayload.cardDetails) &&
        Objects.equals(this.pinDetails, magStripePayload.pinDetails) &&
        Objects.equals(this.ebtDetails, magStripePayload.ebtDetails) &&
        Objects.equals(this.additionalTlvData, magStripePayload.additionalTlvData) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // super.hashCode() is folded in as the last element, so objects that equals accepts, which
    // also agree on the inherited state, produce the same hash.
    return Objects.hash(downgradeTo, cardholderName, cardholderSignature, cardDetails, pinDetails, ebtDetails, additionalTlvData, super.hashCode());
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MagStripePayload {\n");
    // Whatever text Payload.toString returns is embedded first, with any line breaks in it pushed
    // four spaces further in so it nests under this class header.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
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
    // A null field prints as the text null instead of causing a NullPointerException on
    // toString().
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
