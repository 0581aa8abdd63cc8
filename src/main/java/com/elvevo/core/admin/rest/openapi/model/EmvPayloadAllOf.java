package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * EmvPayloadAllOf
 */

public class EmvPayloadAllOf {
  /**
   * This field gives clients the ability to reprocess offline transactions that were not approved initially in a different entry mode.<br />For instance, &#x60;EMV&#x60; transactions are allowed to be downgraded to &#x60;MAG_STRIPE&#x60; or &#x60;KEYED&#x60;.
   */
  @JsonAdapter(DowngradeToEnum.Adapter.class)
  public enum DowngradeToEnum {
    /**
     * Each constant carries its wire string, and the Adapter writes and reads that string rather
     * than the constant name. A constant can be renamed only if its string is kept.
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
     * Matching is exact and case-sensitive. Input such as "keyed", or null, finds no constant and
     * throws IllegalArgumentException, which propagates out of deserialization instead of leaving
     * downgradeTo null.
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
        // Writes the wire string kept in the constant, so the JSON matches what fromValue accepts
        // on the way back.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public DowngradeToEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return DowngradeToEnum.fromValue(value);
      }
    }
  }

  /**
   * All six fields are optional and start null. Nothing here checks how they combine, such as tags
   * being needed when tlv is absent.
   */
  public static final String SERIALIZED_NAME_DOWNGRADE_TO = "downgradeTo";
  @SerializedName(SERIALIZED_NAME_DOWNGRADE_TO)
  private DowngradeToEnum downgradeTo;

  public static final String SERIALIZED_NAME_DEVICE = "device";
  @SerializedName(SERIALIZED_NAME_DEVICE)
  private EncryptionCapableDevice device;

  public static final String SERIALIZED_NAME_TLV = "tlv";
  @SerializedName(SERIALIZED_NAME_TLV)
  private String tlv;

  public static final String SERIALIZED_NAME_TAGS = "tags";
  /**
   * Starts null rather than empty, and equals treats null and an empty list as different.
   */
  @SerializedName(SERIALIZED_NAME_TAGS)
  private List<EmvTag> tags = null;

  public static final String SERIALIZED_NAME_FIRST_DIGIT_OF_PAN = "firstDigitOfPan";
  @SerializedName(SERIALIZED_NAME_FIRST_DIGIT_OF_PAN)
  private String firstDigitOfPan;

  public static final String SERIALIZED_NAME_CARDHOLDER_SIGNATURE = "cardholderSignature";
  @SerializedName(SERIALIZED_NAME_CARDHOLDER_SIGNATURE)
  private String cardholderSignature;


  public EmvPayloadAllOf downgradeTo(DowngradeToEnum downgradeTo) {
    
    this.downgradeTo = downgradeTo;
    return this;
  }

   /**
   * This field gives clients the ability to reprocess offline transactions that were not approved initially in a different entry mode.<br />For instance, &#x60;EMV&#x60; transactions are allowed to be downgraded to &#x60;MAG_STRIPE&#x60; or &#x60;KEYED&#x60;.
   * @return downgradeTo
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "This field gives clients the ability to reprocess offline transactions that were not approved initially in a different entry mode.<br />For instance, `EMV` transactions are allowed to be downgraded to `MAG_STRIPE` or `KEYED`.")

  public DowngradeToEnum getDowngradeTo() {
    return downgradeTo;
  }


  public void setDowngradeTo(DowngradeToEnum downgradeTo) {
    this.downgradeTo = downgradeTo;
  }


  public EmvPayloadAllOf device(EncryptionCapableDevice device) {
    
    this.device = device;
    return this;
  }

   /**
   * Get device
   * @return device
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "")

  public EncryptionCapableDevice getDevice() {
    return device;
  }


  public void setDevice(EncryptionCapableDevice device) {
    this.device = device;
  }


  public EmvPayloadAllOf tlv(String tlv) {
    
    this.tlv = tlv;
    return this;
  }

   /**
   * The EMV tags in TLV (Tag-Length-Value) format.<br />For clients not familiar with this format, the API also offer the possibility of sending the list of tags in the &#x60;tags&#x60; fields.
   * @return tlv
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "The EMV tags in TLV (Tag-Length-Value) format.<br />For clients not familiar with this format, the API also offer the possibility of sending the list of tags in the `tags` fields.")

  public String getTlv() {
    return tlv;
  }


  public void setTlv(String tlv) {
    this.tlv = tlv;
  }


  public EmvPayloadAllOf tags(List<EmvTag> tags) {
    
    // Keeps the caller's list itself, not a copy, so later changes the caller makes to that list
    // show through here.
    this.tags = tags;
    return this;
  }

  public EmvPayloadAllOf addTagsItem(EmvTag tagsItem) {
    // Creates the list on the first add only. If a list was already given through tags() or
    // setTags(), new items go into that caller-owned list.
    if (this.tags == null) {
      this.tags = new ArrayList<EmvTag>();
    }
    this.tags.add(tagsItem);
    return this;
  }

   /**
   * The list of EMV tags. Not required unless the &#x60;tlv&#x60; field is absent.
   * @return tags
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "The list of EMV tags. Not required unless the `tlv` field is absent.")

  public List<EmvTag> getTags() {
    return tags;
  }


  public void setTags(List<EmvTag> tags) {
    this.tags = tags;
  }


  public EmvPayloadAllOf firstDigitOfPan(String firstDigitOfPan) {
    
    this.firstDigitOfPan = firstDigitOfPan;
    return this;
  }

   /**
   * The first digit of the primary account number (PAN) / card number.
   * @return firstDigitOfPan
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "The first digit of the primary account number (PAN) / card number.")

  public String getFirstDigitOfPan() {
    return firstDigitOfPan;
  }


  public void setFirstDigitOfPan(String firstDigitOfPan) {
    this.firstDigitOfPan = firstDigitOfPan;
  }


  public EmvPayloadAllOf cardholderSignature(String cardholderSignature) {
    
    this.cardholderSignature = cardholderSignature;
    return this;
  }

   /**
   * Cardholder&#39;s signature in the format described in the Special Fields and Parameters section.
   * @return cardholderSignature
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "Cardholder's signature in the format described in the [Special Fields and Parameters](https://docs.payments.example/doku.php?id=developer:api_specification:special_fields_and_parameters#the_signature_field_format) section.")

  public String getCardholderSignature() {
    return cardholderSignature;
  }


  public void setCardholderSignature(String cardholderSignature) {
    this.cardholderSignature = cardholderSignature;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass() rather than instanceof, so an instance of a subclass never equals a plain
    // EmvPayloadAllOf.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EmvPayloadAllOf emvPayloadAllOf = (EmvPayloadAllOf) o;
    // The tags lists are compared element by element in order, so the same tags in a different
    // order are unequal.
    return Objects.equals(this.downgradeTo, emvPayloadAllOf.downgradeTo) &&
        Objects.equals(this.device, emvPayloadAllOf.device) &&
        Objects.equals(this.tlv, emvPayloadAllOf.tlv) &&
        Objects.equals(this.tags, emvPayloadAllOf.tags) &&
        Objects.equals(this.firstDigitOfPan, emvPayloadAllOf.firstDigitOfPan) &&
        Objects.equals(this.cardholderSignature, emvPayloadAllOf.cardholderSignature);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal objects hash alike. A new field
    // must be added to both.
    return Objects.hash(downgradeTo, device, tlv, tags, firstDigitOfPan, cardholderSignature);
  }


  @Override
  public String toString() {
    
    StringBuilder sb = new StringBuilder();
    sb.append("class EmvPayloadAllOf {\n");
    sb.append("    downgradeTo: ").append(toIndentedString(downgradeTo)).append("\n");
    sb.append("    device: ").append(toIndentedString(device)).append("\n");
    sb.append("    tlv: ").append(toIndentedString(tlv)).append("\n");
    sb.append("    tags: ").append(toIndentedString(tags)).append("\n");
    sb.append("    firstDigitOfPan: ").append(toIndentedString(firstDigitOfPan)).append("\n");
    sb.append("    cardholderSignature: ").append(toIndentedString(cardholderSignature)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    if (o == null) {
      return "null";
    }
    // Indents every line after the first. For example, "a\nb" becomes "a\n    b", so a nested
    // object's fields line up under its name.
    return o.toString().replace("\n", "\n    ");
  }

}
