package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * The list of terminal&#39;s supported taxes.
 */
@ApiModel(description = "The list of terminal's supported taxes.")
public class TerminalTax {
  /**
   * name and rate are marked required but are nullable boxed fields. Per its description,
   * uniqueReference is assigned by the gateway and identifies an existing tax when updating it.
   */
  public static final String SERIALIZED_NAME_NAME = "name";
  @SerializedName(SERIALIZED_NAME_NAME)
  private String name;

  public static final String SERIALIZED_NAME_RATE = "rate";
  @SerializedName(SERIALIZED_NAME_RATE)
  private Double rate;

  public static final String SERIALIZED_NAME_UNIQUE_REFERENCE = "uniqueReference";
  @SerializedName(SERIALIZED_NAME_UNIQUE_REFERENCE)
  private String uniqueReference;

  public TerminalTax uniqueReference(String uniqueReference) {

    this.uniqueReference = uniqueReference;
    return this;
  }

  /**
   * Unique reference number assigned by the gateway. This field must be used when trying to update an existing terminal&#39;s tax.
   * @return uniqueReference
  **/
  @ApiModelProperty(value = "Unique reference number assigned by the gateway. This field must be used when trying to update an existing terminal's tax.")
  @Nullable
  public String getUniqueReference() {
    return uniqueReference;
  }

  public void setUniqueReference(String uniqueReference) {
    this.uniqueReference = uniqueReference;
  }

  public TerminalTax name(String name) {

    this.name = name;
    return this;
  }

  /**
   * Tax Name.
   * @return name
  **/
  @ApiModelProperty(required = true, value = "Tax Name.")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public TerminalTax rate(Double rate) {

    this.rate = rate;
    return this;
  }

  /**
   * The ratio expressed as a percentage at which a transaction is taxed.
   * @return rate
  **/
  @ApiModelProperty(required = true, value = "The ratio expressed as a percentage at which a transaction is taxed.")
  public Double getRate() {
    return rate;
  }

  public void setRate(Double rate) {
    this.rate = rate;
  }


  /**
   * uniqueReference takes part in equality, so a tax with a reference never equals a tax with the
   * same name and rate but no reference.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TerminalTax terminalTax = (TerminalTax) o;
    // rate is compared with Double.equals, so 0.0 and -0.0 are unequal and NaN equals NaN.
    return Objects.equals(this.uniqueReference, terminalTax.uniqueReference) &&
        Objects.equals(this.name, terminalTax.name) &&
        Objects.equals(this.rate, terminalTax.rate);
  }

  /**
   * Hashes the same three fields that equals compares; keep the two matched.
   */
  @Override
  public int hashCode() {
    return Objects.hash(uniqueReference, name, rate);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TerminalTax {\n");
    
    sb.append("    uniqueReference: ").append(toIndentedString(uniqueReference)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    rate: ").append(toIndentedString(rate)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as null, the same output as the string "null".
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
