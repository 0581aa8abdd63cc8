/*
 * Holds only the properties that the encrypted magnetic-stripe format adds, namely device,
 * encrypted data, first digit of the card number, fallback flag and fallback reason, without any
 * superclass. Each property can be set through a fluent method that returns this for chaining or
 * through a plain setter, and read through its getter. Unlike the subclass variant, every getter
 * here is marked nullable and none is marked required. equals, hashCode and toString are built
 * from the same five fields, so two instances with matching values compare equal and hash alike.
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
 * EncryptedMagStripeDataFormatAllOf
 */

public class EncryptedMagStripeDataFormatAllOf {
  /**
   * The reason that caused the fallback.
   */
  @JsonAdapter(FallbackReasonEnum.Adapter.class)
  public enum FallbackReasonEnum {
    /**
     * This enum is a separate nested type from the one in EncryptedMagStripeDataFormat with the
     * same constants; moving a value between the two requires getValue() on one side and fromValue
     * on the other.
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
     * Case-sensitive search by wire string; any unknown text, or null, finds no match and throws
     * IllegalArgumentException naming the rejected value.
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

  /**
   * Each SERIALIZED_NAME constant fixes the JSON key that its field maps to, independent of the
   * Java field name.
   */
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
   * A Boolean rather than a boolean, so an unset flag remains null instead of defaulting to false.
   */
  @SerializedName(SERIALIZED_NAME_FALLBACK)
  private Boolean fallback;

  public static final String SERIALIZED_NAME_FALLBACK_REASON = "fallbackReason";
  @SerializedName(SERIALIZED_NAME_FALLBACK_REASON)
  private FallbackReasonEnum fallbackReason;


  /**
   * Fluent setters assign and return this, so calls can be chained, e.g. new
   * EncryptedMagStripeDataFormatAllOf().encryptedData(d).fallback(true).
   */
  public EncryptedMagStripeDataFormatAllOf device(EncryptionCapableDevice device) {
    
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


  /**
   * Accepts null as well; this class enforces no required fields.
   */
  public EncryptedMagStripeDataFormatAllOf encryptedData(String encryptedData) {
    
    this.encryptedData = encryptedData;
    return this;
  }

   /**
   * The encrypted data captured by the magnetic stripe reader.
   * @return encryptedData
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "The encrypted data captured by the magnetic stripe reader.")

  public String getEncryptedData() {
    return encryptedData;
  }


  public void setEncryptedData(String encryptedData) {
    this.encryptedData = encryptedData;
  }


  public EncryptedMagStripeDataFormatAllOf firstDigitOfPan(String firstDigitOfPan) {
    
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


  public EncryptedMagStripeDataFormatAllOf fallback(Boolean fallback) {
    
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


  public EncryptedMagStripeDataFormatAllOf fallbackReason(FallbackReasonEnum fallbackReason) {
    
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
    // Requires the exact same runtime class, so a subclass instance never compares equal here.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EncryptedMagStripeDataFormatAllOf encryptedMagStripeDataFormatAllOf = (EncryptedMagStripeDataFormatAllOf) o;
    // All five fields must match under Objects.equals, which treats two nulls as equal, so two
    // empty instances are equal.
    return Objects.equals(this.device, encryptedMagStripeDataFormatAllOf.device) &&
        Objects.equals(this.encryptedData, encryptedMagStripeDataFormatAllOf.encryptedData) &&
        Objects.equals(this.firstDigitOfPan, encryptedMagStripeDataFormatAllOf.firstDigitOfPan) &&
        Objects.equals(this.fallback, encryptedMagStripeDataFormatAllOf.fallback) &&
        Objects.equals(this.fallbackReason, encryptedMagStripeDataFormatAllOf.fallbackReason);
  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals, so equal objects always give the same hash.
    return Objects.hash(device, encryptedData, firstDigitOfPan, fallback, fallbackReason);
  }


  @Override
  public String toString() {
    
    StringBuilder sb = new StringBuilder();
    sb.append("class EncryptedMagStripeDataFormatAllOf {\n");
    // Nested objects such as the device print over several lines, kept aligned by
    // toIndentedString.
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
    // Null fields print as the literal text null.
    if (o == null) {
      return "null";
    }
    // Only lines after the first gain four spaces: "x\ny" turns into "x\n    y".
    return o.toString().replace("\n", "\n    ");
  }

}
