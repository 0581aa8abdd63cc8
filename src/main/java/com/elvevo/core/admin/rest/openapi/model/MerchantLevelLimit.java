package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * List of merchant-level volume limits.
 */
@io.swagger.annotations.ApiModel(description = "List of merchant-level volume limits." )


public class MerchantLevelLimit {

  /**
   * The period that the `limitThreshold` value is evaluated against.
   */
  @JsonAdapter(LimitScopeEnum.Adapter.class)
  public enum LimitScopeEnum {
    
    /**
     * The string passed to each constant is what goes into and comes out of JSON. Renaming a
     * constant while keeping its string leaves the wire format unchanged.
     */
    DAILY("DAILY"),
    
    MONTHLY("MONTHLY"),
    
    SINGLE_TRANSACTION("SINGLE_TRANSACTION");

    private String value;

    LimitScopeEnum(String value) {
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
     * The match is exact and case-sensitive, so "daily" or "WEEKLY" throws
     * IllegalArgumentException. A null argument never matches and also throws.
     */
    public static LimitScopeEnum fromValue(String value) {
      for (LimitScopeEnum b : LimitScopeEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<LimitScopeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final LimitScopeEnum enumeration) throws IOException {
        // This writes the wire string from getValue(), not name(), so the JSON does not depend on
        // the Java constant name.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public LimitScopeEnum read(final JsonReader jsonReader) throws IOException {
        // Any string outside the three known values fails the parse through fromValue's
        // IllegalArgumentException.
        String value = jsonReader.nextString();
        return LimitScopeEnum.fromValue(value);
      }
    }
  }

  /**
   * The annotation uses the constant declared below. This compiles because it is a compile-time
   * constant. The constant, not the field name, fixes the JSON key, so renaming the field keeps
   * the key.
   */
  @SerializedName(SERIALIZED_NAME_LIMIT_SCOPE)
  private LimitScopeEnum limitScope;

  public static final String SERIALIZED_NAME_LIMIT_SCOPE = "limitScope";
  /**
   * Integer allows null even though the property is marked required. Nothing in this class checks
   * that it is present. A JSON number outside the int range cannot be stored here.
   */
  @SerializedName(SERIALIZED_NAME_LIMIT_THRESHOLD)
  private Integer limitThreshold;

  public static final String SERIALIZED_NAME_LIMIT_THRESHOLD = "limitThreshold";
  /**
   * Boolean has three states: null (absent), false and true. equals treats null and false as
   * different.
   */
  @SerializedName(SERIALIZED_NAME_WITHOUT_CVV_ONLY)
  private Boolean withoutCvvOnly;

  public static final String SERIALIZED_NAME_WITHOUT_CVV_ONLY = "withoutCvvOnly";
  @SerializedName(SERIALIZED_NAME_WITHOUT_AVS_ONLY)
  private Boolean withoutAvsOnly;

  public static final String SERIALIZED_NAME_WITHOUT_AVS_ONLY = "withoutAvsOnly";

  /**
   * This fluent form sets the same field as setLimitScope and returns this for chaining.
   */
  public MerchantLevelLimit limitScope(LimitScopeEnum limitScope) {
    this.limitScope = limitScope;
    return this;
  }

   /**
   * The period that the &#x60;limitThreshold&#x60; value is evaluated against.
   * @return limitScope
  **/
  @io.swagger.annotations.ApiModelProperty(required = true, value = "")

  public LimitScopeEnum getLimitScope() {
    return limitScope;
  }


  public void setLimitScope(LimitScopeEnum limitScope) {
    this.limitScope = limitScope;
  }


  public MerchantLevelLimit limitThreshold(Integer limitThreshold) {
    this.limitThreshold = limitThreshold;
    return this;
  }

   /**
   * The maximum amount allowed within the period described in the &#x60;limitScope&#x60; attribute.
   * @return limitThreshold
  **/
  @io.swagger.annotations.ApiModelProperty(required = true, value = "The maximum amount allowed within the period described in the `limitScope` attribute." )

  public Integer getLimitThreshold() {
    return limitThreshold;
  }


  public void setLimitThreshold(Integer limitThreshold) {
    this.limitThreshold = limitThreshold;
  }


  public MerchantLevelLimit withoutCvvOnly(Boolean withoutCvvOnly) {
    this.withoutCvvOnly = withoutCvvOnly;
    return this;
  }

   /**
   * If enabled, the limit will only take transactions without CVV into account. This is specially useful for merchants who are looking for a way to add thresholds for transactions that may lead to chargebacks.&lt;br /&gt;This filter only applies to limits within &#x60;SINGLE_TRANSACTION&#x60; scope.
   * @return withoutCvvOnly
  **/
  @io.swagger.annotations.ApiModelProperty(value = "If enabled, the limit will only take transactions without CVV into account. This is specially useful for merchants who are looking for a way to add thresholds for transactions that may lead to chargebacks.<br />This filter only applies to limits within `SINGLE_TRANSACTION` scope." )

  @Nullable

  public Boolean getWithoutCvvOnly() {
    return withoutCvvOnly;
  }


  public void setWithoutCvvOnly(Boolean withoutCvvOnly) {
    this.withoutCvvOnly = withoutCvvOnly;
  }


  public MerchantLevelLimit withoutAvsOnly(Boolean withoutAvsOnly) {
    this.withoutAvsOnly = withoutAvsOnly;
    return this;
  }

   /**
   * If enabled, the limit will only take transactions without AVS into account. This is specially useful for merchants who are looking for a way to add thresholds for transactions that may lead to chargebacks.&lt;br /&gt;This filter only applies to limits within &#x60;SINGLE_TRANSACTION&#x60; scope.
   * @return withoutAvsOnly
  **/
  @io.swagger.annotations.ApiModelProperty(value = "If enabled, the limit will only take transactions without AVS into account. This is specially useful for merchants who are looking for a way to add thresholds for transactions that may lead to chargebacks.<br />This filter only applies to limits within `SINGLE_TRANSACTION` scope." )

  @Nullable

  public Boolean getWithoutAvsOnly() {
    return withoutAvsOnly;
  }


  public void setWithoutAvsOnly(Boolean withoutAvsOnly) {
    this.withoutAvsOnly = withoutAvsOnly;
  }


  /**
   * getClass() is used rather than instanceof, so an instance of a subclass never equals an
   * instance of this class.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MerchantLevelLimit merchantLevelLimit = (MerchantLevelLimit) o;
    return Objects.equals(this.limitScope, merchantLevelLimit.limitScope) &&
        Objects.equals(this.limitThreshold, merchantLevelLimit.limitThreshold) &&
        Objects.equals(this.withoutCvvOnly, merchantLevelLimit.withoutCvvOnly) &&
        Objects.equals(this.withoutAvsOnly, merchantLevelLimit.withoutAvsOnly);
  }

  @Override
  public int hashCode() {
    // This hashes the same four fields that equals compares. Changing a field after the object is
    // placed in a HashSet or used as a HashMap key makes it unreachable there.
    return Objects.hash(limitScope, limitThreshold, withoutCvvOnly, withoutAvsOnly);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MerchantLevelLimit {\n");
    
    sb.append("    limitScope: ").append(toIndentedString(limitScope)).append("\n");
    sb.append("    limitThreshold: ").append(toIndentedString(limitThreshold)).append("\n");
    sb.append("    withoutCvvOnly: ").append(toIndentedString(withoutCvvOnly)).append("\n");
    sb.append("    withoutAvsOnly: ").append(toIndentedString(withoutAvsOnly)).append("\n");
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
    // Continuation lines of a nested multi-line value get four extra spaces, so "a\nb" becomes
    // "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
