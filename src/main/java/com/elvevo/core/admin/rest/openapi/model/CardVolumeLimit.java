package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * List of limits to be applied to transactions using the brand specified in the property &#x60;card&#x60;.
 */
@ApiModel(description = "List of limits to be applied to transactions using the brand specified in the property `card`.")

public class CardVolumeLimit {
  /**
   * limitScope and limitThreshold are marked required in the API metadata, but this class accepts
   * null for both.
   */
  public static final String SERIALIZED_NAME_LIMIT_SCOPE = "limitScope";
  @SerializedName(SERIALIZED_NAME_LIMIT_SCOPE)
  private LimitScopeEnum limitScope;

  public static final String SERIALIZED_NAME_LIMIT_THRESHOLD = "limitThreshold";
  /**
   * An Integer, so a threshold has no fractional part, while currentValue is a BigDecimal.
   * Comparing the two needs a conversion such as new BigDecimal(threshold).
   */
  @SerializedName(SERIALIZED_NAME_LIMIT_THRESHOLD)
  private Integer limitThreshold;

  public static final String SERIALIZED_NAME_WITHOUT_CVV_ONLY = "withoutCvvOnly";
  /**
   * The description limits this filter to SINGLE_TRANSACTION scope, but this class stores it
   * alongside any scope.
   */
  @SerializedName(SERIALIZED_NAME_WITHOUT_CVV_ONLY)
  private Boolean withoutCvvOnly;

  public static final String SERIALIZED_NAME_WITHOUT_AVS_ONLY = "withoutAvsOnly";
  @SerializedName(SERIALIZED_NAME_WITHOUT_AVS_ONLY)
  private Boolean withoutAvsOnly;

  public static final String SERIALIZED_NAME_CURRENT_VALUE = "currentValue";
  /**
   * equals compares this through BigDecimal.equals, which counts scale. 10.0 and 10.00 make two
   * otherwise identical limits unequal, and they usually hash differently.
   */
  @SerializedName(SERIALIZED_NAME_CURRENT_VALUE)
  private BigDecimal currentValue;

  /**
   * Gets or Sets limitScope
   */
  @JsonAdapter(LimitScopeEnum.Adapter.class)
  public enum LimitScopeEnum {
    /**
     * Wire values match the constant names exactly. The adapter writes and reads getValue rather
     * than the Java name, so renaming a constant alone does not change the JSON.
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
     * Case-sensitive exact match. "daily" or null raises IllegalArgumentException, so an unknown
     * scope in JSON fails the whole read.
     */
    public static LimitScopeEnum fromValue(String input) {
      for (LimitScopeEnum b : LimitScopeEnum.values()) {
        if (b.value.equals(input)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + input + "'");
    }

    public static class Adapter extends TypeAdapter<LimitScopeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final LimitScopeEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public LimitScopeEnum read(final JsonReader jsonReader) throws IOException {
        return LimitScopeEnum.fromValue(jsonReader.nextString());
      }
    }
  }

  public CardVolumeLimit limitScope(LimitScopeEnum limitScope) {
    this.limitScope = limitScope;
    return this;
  }

   /**
   * Get limitScope
   * @return limitScope
  **/
  @ApiModelProperty(required = true, value = "")
  public LimitScopeEnum getLimitScope() {
    return limitScope;
  }

  public void setLimitScope(LimitScopeEnum limitScope) {
    this.limitScope = limitScope;
  }

  public CardVolumeLimit limitThreshold(Integer limitThreshold) {
    this.limitThreshold = limitThreshold;
    return this;
  }

   /**
   * The maximum amount allowed within the period described in the &#x60;limitScope&#x60; attribute.
   * @return limitThreshold
  **/
  @ApiModelProperty(required = true, value = "The maximum amount allowed within the period described in the `limitScope` attribute.")
  public Integer getLimitThreshold() {
    return limitThreshold;
  }

  public void setLimitThreshold(Integer limitThreshold) {
    this.limitThreshold = limitThreshold;
  }

  public CardVolumeLimit withoutCvvOnly(Boolean withoutCvvOnly) {
    this.withoutCvvOnly = withoutCvvOnly;
    return this;
  }

   /**
   * If enabled, the limit will only take transactions without CVV into account. This is specially useful for merchants who are looking for a way to add thresholds for transactions that may lead to chargebacks.&lt;br /&gt;This filter only applies to limits within &#x60;SINGLE_TRANSACTION&#x60; scope.
   * @return withoutCvvOnly
  **/
  @ApiModelProperty(value = "If enabled, the limit will only take transactions without CVV into account. This is specially useful for merchants who are looking for a way to add thresholds for transactions that may lead to chargebacks.<br />This filter only applies to limits within `SINGLE_TRANSACTION` scope.")
  @Nullable
  public Boolean getWithoutCvvOnly() {
    // May be null when not sent. Check for null separately from false before unboxing.
    return withoutCvvOnly;
  }

  public void setWithoutCvvOnly(Boolean withoutCvvOnly) {
    this.withoutCvvOnly = withoutCvvOnly;
  }

  public CardVolumeLimit withoutAvsOnly(Boolean withoutAvsOnly) {
    this.withoutAvsOnly = withoutAvsOnly;
    return this;
  }

   /**
   * If enabled, the limit will only take transactions without AVS into account. This is specially useful for merchants who are looking for a way to add thresholds for transactions that may lead to chargebacks.&lt;br /&gt;This filter only applies to limits within &#x60;SINGLE_TRANSACTION&#x60; scope.
   * @return withoutAvsOnly
  **/
  @ApiModelProperty(value = "If enabled, the limit will only take transactions without AVS into account. This is specially useful for merchants who are looking for a way to add thresholds for transactions that may lead to chargebacks.<br />This filter only applies to limits within `SINGLE_TRANSACTION` scope.")
  @Nullable
  public Boolean getWithoutAvsOnly() {
    return withoutAvsOnly;
  }

  public void setWithoutAvsOnly(Boolean withoutAvsOnly) {
    this.withoutAvsOnly = withoutAvsOnly;
  }

  public CardVolumeLimit currentValue(BigDecimal currentValue) {
    this.currentValue = currentValue;
    return this;
  }

   /**
   * The sum of all transactions performed with the &#x60;card&#x60; within the period described in the &#x60;limitScope&#x60; attribute.&lt;br /&gt;At the end of each period, this value is reset.
   * @return currentValue
  **/
  @ApiModelProperty(value = "The sum of all transactions performed with the `card` within the period described in the `limitScope` attribute.<br />At the end of each period, this value is reset.")
  @Nullable
  public BigDecimal getCurrentValue() {
    return currentValue;
  }

  public void setCurrentValue(BigDecimal currentValue) {
    this.currentValue = currentValue;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CardVolumeLimit cardVolumeLimit = (CardVolumeLimit) o;
    // Compares all five fields including currentValue, so two limits with the same settings but
    // different running totals are unequal.
    return Objects.equals(this.limitScope, cardVolumeLimit.limitScope) &&
        Objects.equals(this.limitThreshold, cardVolumeLimit.limitThreshold) &&
        Objects.equals(this.withoutCvvOnly, cardVolumeLimit.withoutCvvOnly) &&
        Objects.equals(this.withoutAvsOnly, cardVolumeLimit.withoutAvsOnly) &&
        Objects.equals(this.currentValue, cardVolumeLimit.currentValue);
  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals. Keep the two lists in step when adding a field.
    return Objects.hash(limitScope, limitThreshold, withoutCvvOnly, withoutAvsOnly, currentValue);
  }


  @Override
  public String toString() {

    return "class CardVolumeLimit {\n" +
        "    limitScope: " + toIndentedString(limitScope) + "\n" +
        "    limitThreshold: " + toIndentedString(limitThreshold) + "\n" +
        "    withoutCvvOnly: " + toIndentedString(withoutCvvOnly) + "\n" +
        "    withoutAvsOnly: " + toIndentedString(withoutAvsOnly) + "\n" +
        "    currentValue: " + toIndentedString(currentValue) + "\n" +
        "}";
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
