/*
 * Holds the body of a refund call as three JSON properties, which Gson reads and writes under the
 * names held in the SERIALIZED_NAME constants. Callers fill it either through the chaining
 * methods, which set one field and return the same instance, or through the plain setters; both
 * write the same field, so the last call wins. equals, hashCode and toString each read all three
 * fields, so a field added later must be added to each of them.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.Objects;

import javax.annotation.Nullable;

public class RefundPaymentRequest {
  /**
   * Gson maps the JSON key from this constant, so renaming the Java field alone leaves the wire
   * name unchanged.
   */
  public static final String SERIALIZED_NAME_OPERATOR = "operator";
  @SerializedName(SERIALIZED_NAME_OPERATOR)
  private String operator;

  public static final String SERIALIZED_NAME_REFUND_AMOUNT = "refundAmount";
  @SerializedName(SERIALIZED_NAME_REFUND_AMOUNT)
  private BigDecimal refundAmount;

  public static final String SERIALIZED_NAME_REFUND_REASON = "refundReason";
  @SerializedName(SERIALIZED_NAME_REFUND_REASON)
  private String refundReason;

  public RefundPaymentRequest() {
  }

  public RefundPaymentRequest operator(String operator) {

    this.operator = operator;
    return this;
  }

  /**
   * The operator who initiated the transaction. If not sent in the request, this field will be automatically populated with the API Key alias.
   * @return operator
  **/
  @ApiModelProperty(value = "The operator who initiated the transaction. If not sent in the request, this field will be automatically populated with the API Key alias.")
  @Nullable
  public String getOperator() {
    return operator;
  }

  public void setOperator(String operator) {
    this.operator = operator;
  }


  /**
   * Stored as given; BigDecimal keeps its scale, so an amount of 10.0 stays distinct from 10.00.
   */
  public RefundPaymentRequest refundAmount(BigDecimal refundAmount) {

    this.refundAmount = refundAmount;
    return this;
  }

  /**
   * The amount to return to the customer&#x27;s account.
   * @return refundAmount
  **/
  @ApiModelProperty(required = true, value = "The amount to return to the customer's account.")
  public BigDecimal getRefundAmount() {
    return refundAmount;
  }

  public void setRefundAmount(BigDecimal refundAmount) {
    this.refundAmount = refundAmount;
  }


  /**
   * The schema annotation marks this required, yet nothing in the class checks it: a new instance
   * holds null here until this method or the setter runs.
   */
  public RefundPaymentRequest refundReason(String refundReason) {

    this.refundReason = refundReason;
    return this;
  }

  /**
   * The reason why the transaction is being refunded.
   * @return refundReason
  **/
  @ApiModelProperty(required = true, value = "The reason why the transaction is being refunded.")
  public String getRefundReason() {
    return refundReason;
  }

  public void setRefundReason(String refundReason) {
    this.refundReason = refundReason;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass is used rather than instanceof, so an instance of a subclass never equals an
    // instance of this class, even with the same field values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RefundPaymentRequest refundPaymentRequest = (RefundPaymentRequest) o;
    // Objects.equals counts two nulls as equal; for refundAmount it calls BigDecimal.equals, which
    // also compares scale, so 5.0 and 5.00 make two requests unequal.
    return Objects.equals(this.operator, refundPaymentRequest.operator) &&
        Objects.equals(this.refundAmount, refundPaymentRequest.refundAmount) &&
        Objects.equals(this.refundReason, refundPaymentRequest.refundReason);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal requests always share a hash code.
    return Objects.hash(operator, refundAmount, refundReason);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class RefundPaymentRequest {\n");
    sb.append("    operator: ").append(toIndentedString(operator)).append("\n");
    sb.append("    refundAmount: ").append(toIndentedString(refundAmount)).append("\n");
    sb.append("    refundReason: ").append(toIndentedString(refundReason)).append("\n");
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
    // Indents nested multi-line output: a value that prints as the two lines a and b comes out as
    // a, a newline, four spaces, then b, lining up under the field labels.
    return o.toString().replace("\n", "\n    ");
  }

}
