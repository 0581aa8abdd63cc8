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
 * List of terminal-level volume limits.
 */
@ApiModel(description = "List of terminal-level volume limits.")
public class TerminalLevelLimit {
  /**
   * The period of time in which this limit is enforced.
   */
  @JsonAdapter(LimitScopeEnum.Adapter.class)
  public enum LimitScopeEnum {
    /**
     * Each constant's JSON value is its own name. fromValue matches on that string, so renaming a
     * constant without keeping its value changes what is accepted on the wire.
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
     * The match is exact and case-sensitive against the three values. Input such as "daily" or
     * null throws IllegalArgumentException instead of returning null, and the exception propagates
     * out of the Gson read.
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
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public LimitScopeEnum read(final JsonReader jsonReader) throws IOException {
        // nextString also accepts a JSON number and returns its text, for example "5", which then
        // fails the lookup in fromValue.
        String value = jsonReader.nextString();
        return LimitScopeEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * currentValue is a BigDecimal while limitThreshold is an Integer. This class neither links the
   * two nor checks one against the other.
   */
  public static final String SERIALIZED_NAME_CURRENT_VALUE = "currentValue";
  @SerializedName(SERIALIZED_NAME_CURRENT_VALUE)
  private BigDecimal currentValue;

  public static final String SERIALIZED_NAME_LIMIT_SCOPE = "limitScope";
  @SerializedName(SERIALIZED_NAME_LIMIT_SCOPE)
  private LimitScopeEnum limitScope;

  public static final String SERIALIZED_NAME_LIMIT_THRESHOLD = "limitThreshold";
  @SerializedName(SERIALIZED_NAME_LIMIT_THRESHOLD)
  private Integer limitThreshold;

  public static final String SERIALIZED_NAME_WITHOUT_AVS_ONLY = "withoutAvsOnly";
  @SerializedName(SERIALIZED_NAME_WITHOUT_AVS_ONLY)
  private Boolean withoutAvsOnly;

  public static final String SERIALIZED_NAME_WITHOUT_CVV_ONLY = "withoutCvvOnly";
  @SerializedName(SERIALIZED_NAME_WITHOUT_CVV_ONLY)
  private Boolean withoutCvvOnly;

  public TerminalLevelLimit limitScope(LimitScopeEnum limitScope) {

    this.limitScope = limitScope;
    return this;
  }

  /**
   * The period of time in which this limit is enforced.
   * @return limitScope
  **/
  @ApiModelProperty(required = true, value = "")
  public LimitScopeEnum getLimitScope() {
    return limitScope;
  }

  public void setLimitScope(LimitScopeEnum limitScope) {
    this.limitScope = limitScope;
  }

  public TerminalLevelLimit limitThreshold(Integer limitThreshold) {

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

  /**
   * The flag is stored for any limitScope. The restriction to SINGLE_TRANSACTION given in its
   * description is not enforced here.
   */
  public TerminalLevelLimit withoutCvvOnly(Boolean withoutCvvOnly) {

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
    return withoutCvvOnly;
  }

  public void setWithoutCvvOnly(Boolean withoutCvvOnly) {
    this.withoutCvvOnly = withoutCvvOnly;
  }

  public TerminalLevelLimit withoutAvsOnly(Boolean withoutAvsOnly) {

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

  public TerminalLevelLimit currentValue(BigDecimal currentValue) {

    this.currentValue = currentValue;
    return this;
  }

  /**
   * The sum of all transactions performed by the terminal within the period described in the &#x60;limitScope&#x60; attribute.&lt;br /&gt;At the end of each period, this value is reset.
   * @return currentValue
  **/
  @ApiModelProperty(value = "The sum of all transactions performed by the terminal within the period described in the `limitScope` attribute.<br />At the end of each period, this value is reset.")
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
    TerminalLevelLimit terminalLevelLimit = (TerminalLevelLimit) o;
    // currentValue is compared with BigDecimal.equals, which takes scale into account, so 10.0 and
    // 10.00 make two otherwise identical limits unequal.
    return Objects.equals(this.limitScope, terminalLevelLimit.limitScope) &&
        Objects.equals(this.limitThreshold, terminalLevelLimit.limitThreshold) &&
        Objects.equals(this.withoutCvvOnly, terminalLevelLimit.withoutCvvOnly) &&
        Objects.equals(this.withoutAvsOnly, terminalLevelLimit.withoutAvsOnly) &&
        Objects.equals(this.currentValue, terminalLevelLimit.currentValue);
  }

  /**
   * Hashes the same five fields that equals compares; keep the two lists matched.
   */
  @Override
  public int hashCode() {
    return Objects.hash(limitScope, limitThreshold, withoutCvvOnly, withoutAvsOnly, currentValue);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TerminalLevelLimit {\n");
    
    sb.append("    limitScope: ").append(toIndentedString(limitScope)).append("\n");
    sb.append("    limitThreshold: ").append(toIndentedString(limitThreshold)).append("\n");
    sb.append("    withoutCvvOnly: ").append(toIndentedString(withoutCvvOnly)).append("\n");
    sb.append("    withoutAvsOnly: ").append(toIndentedString(withoutAvsOnly)).append("\n");
    sb.append("    currentValue: ").append(toIndentedString(currentValue)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as null, which cannot be told apart from the string "null".
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
