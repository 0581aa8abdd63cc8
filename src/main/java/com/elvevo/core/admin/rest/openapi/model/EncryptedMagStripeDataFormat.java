/*
 * Models an encrypted magnetic-stripe card read as a subtype of MagStripeDataFormat, adding the
 * reader device, the encrypted stripe data, the first digit of the card number and the fallback
 * flag and reason. Each property has a fluent method that sets it and returns this for chaining,
 * plus a plain getter and setter over the same field. The nested enum and its Gson adapter convert
 * the fallback reason to and from its exact JSON string. equals, hashCode and toString each
 * combine this class's five fields with the superclass result, so inherited state also takes part
 * in comparison and printing.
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

/**
 * EncryptedMagStripeDataFormat
 */

public class EncryptedMagStripeDataFormat extends MagStripeDataFormat
 {
  /**
   * The reason that caused the fallback.
   */
  @JsonAdapter(FallbackReasonEnum.Adapter.class)
  public enum FallbackReasonEnum {
    /**
     * Each constant carries its wire string, which both fromValue and the adapter match exactly,
     * so a new constant added here is read and written without further changes.
     */
    TECHNICAL("TECHNICAL"),
    
    EMPTY_CANDIDATE_LIST("EMPTY_CANDIDATE_LIST");

    private String value;

    FallbackReasonEnum(String value) {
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
     * Linear scan comparing wire strings case-sensitively; "technical" or a null value matches no
     * constant and ends in IllegalArgumentException, which read() below passes straight to the
     * Gson caller.
     */
    public static FallbackReasonEnum fromValue(String value) {
      for (FallbackReasonEnum b : FallbackReasonEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<FallbackReasonEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final FallbackReasonEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public FallbackReasonEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        return FallbackReasonEnum.fromValue(value);
      }
    }
  }

  public static final String SERIALIZED_NAME_DEVICE = "device";
  @SerializedName(SERIALIZED_NAME_DEVICE)
  private EncryptionCapableDevice device;

  public static final String SERIALIZED_NAME_ENCRYPTED_DATA = "encryptedData";
  @SerializedName(SERIALIZED_NAME_ENCRYPTED_DATA)
  private String encryptedData;

  public static final String SERIALIZED_NAME_FIRST_DIGIT_OF_PAN = "firstDigitOfPan";
  @SerializedName(SERIALIZED_NAME_FIRST_DIGIT_OF_PAN)
  private String firstDigitOfPan;

  public static final String SERIALIZED_NAME_FALLBACK = "fallback";
  /**
   * Boxed, so an unset flag stays null and can be told apart from an explicit false.
   */
  @SerializedName(SERIALIZED_NAME_FALLBACK)
  private Boolean fallback;

  public static final String SERIALIZED_NAME_FALLBACK_REASON = "fallbackReason";
  @SerializedName(SERIALIZED_NAME_FALLBACK_REASON)
  private FallbackReasonEnum fallbackReason;

  /**
   * Stores the runtime class's simple name in the inherited dataFormat field; because getClass()
   * is used, an instance of a subclass records the subclass's own name instead of
   * "EncryptedMagStripeDataFormat".
   */
  public EncryptedMagStripeDataFormat () {
    this.dataFormat = this.getClass().getSimpleName();
 }

  public EncryptedMagStripeDataFormat device(EncryptionCapableDevice device) {
    
    this.device = device;
    return this;
  }

   /**
   * Get device
   * @return device
  **/
  @ApiModelProperty(required = true, value = "")

  public EncryptionCapableDevice getDevice() {
    // The required flag on the annotation only documents the API; no method here rejects null, so
    // code that builds this model has to set device itself.
    return device;
  }


  public void setDevice(EncryptionCapableDevice device) {
    this.device = device;
  }


  public EncryptedMagStripeDataFormat encryptedData(String encryptedData) {
    
    this.encryptedData = encryptedData;
    return this;
  }

   /**
   * The encrypted data captured by the magnetic stripe reader.
   * @return encryptedData
  **/
  @ApiModelProperty(required = true, value = "The encrypted data captured by the magnetic stripe reader.")

  public String getEncryptedData() {
    // Also marked required, and likewise not checked here.
    return encryptedData;
  }


  public void setEncryptedData(String encryptedData) {
    this.encryptedData = encryptedData;
  }


  public EncryptedMagStripeDataFormat firstDigitOfPan(String firstDigitOfPan) {
    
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


  public EncryptedMagStripeDataFormat fallback(Boolean fallback) {
    
    this.fallback = fallback;
    return this;
  }

   /**
   * Indicates that the chip of the card could not be read due to a technical issue which resulted in the technology “falling back” to a magnetic stripe transaction.
   * @return fallback
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "Indicates that the chip of the card could not be read due to a technical issue which resulted in the technology “falling back” to a magnetic stripe transaction.")

  public Boolean getFallback() {
    return fallback;
  }


  public void setFallback(Boolean fallback) {
    this.fallback = fallback;
  }


  public EncryptedMagStripeDataFormat fallbackReason(FallbackReasonEnum fallbackReason) {
    
    this.fallbackReason = fallbackReason;
    return this;
  }

   /**
   * The reason that caused the fallback.
   * @return fallbackReason
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "The reason that caused the fallback.")

  public FallbackReasonEnum getFallbackReason() {
    return fallbackReason;
  }


  public void setFallbackReason(FallbackReasonEnum fallbackReason) {
    this.fallbackReason = fallbackReason;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Exact class match instead of instanceof, so an instance of any subclass is never equal to an
    // instance of this class, even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EncryptedMagStripeDataFormat encryptedMagStripeDataFormat = (EncryptedMagStripeDataFormat) o;
    // Own fields are compared first and super.equals(o) runs last, so the inherited comparison
    // must also pass before two objects count as equal.
    return Objects.equals(this.device, encryptedMagStripeDataFormat.device) &&
        Objects.equals(this.encryptedData, encryptedMagStripeDataFormat.encryptedData) &&
        Objects.equals(this.firstDigitOfPan, encryptedMagStripeDataFormat.firstDigitOfPan) &&
        Objects.equals(this.fallback, encryptedMagStripeDataFormat.fallback) &&
        Objects.equals(this.fallbackReason, encryptedMagStripeDataFormat.fallbackReason) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // super.hashCode() goes in as one more element, keeping the hash in step with the fields that
    // equals checks.
    return Objects.hash(device, encryptedData, firstDigitOfPan, fallback, fallbackReason, super.hashCode());
  }


  @Override
  public String toString() {
    
    StringBuilder sb = new StringBuilder();
    sb.append("class EncryptedMagStripeDataFormat {\n");
    // The superclass rendering is nested first, with its inner lines pushed right by
    // toIndentedString.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    device: ").append(toIndentedString(device)).append("\n");
    sb.append("    encryptedData: ").append(toIndentedString(encryptedData)).append("\n");
    sb.append("    firstDigitOfPan: ").append(toIndentedString(firstDigitOfPan)).append("\n");
    sb.append("    fallback: ").append(toIndentedString(fallback)).append("\n");
    sb.append("    fallbackReason: ").append(toIndentedString(fallbackReason)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the word null instead of failing on toString.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first, so "a\nb" becomes "a\n    b" and nested objects line up
    // under their field label.
    return o.toString().replace("\n", "\n    ");
  }

}
