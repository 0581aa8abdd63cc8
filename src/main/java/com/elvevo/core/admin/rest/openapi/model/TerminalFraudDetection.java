/*
 * Holds a terminal's fraud-detection settings in a mutable bean that Gson reads from and writes to
 * JSON, with each SERIALIZED_NAME constant fixing the JSON key of one field. Callers either chain
 * the fluent setters, each of which assigns one field and returns this, or use the plain getters
 * and setters. Both paths write the same fields, so the last call wins. Four scalar settings are
 * marked required in the API annotations and the three nested objects are optional, yet nothing
 * here checks either, so any field may be null. equals, hashCode and toString all cover the same
 * seven fields.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Terminal fraud detection tools.
 */
@ApiModel(description = "Terminal fraud detection tools.")
public class TerminalFraudDetection {
  /**
   * Each SERIALIZED_NAME constant is the JSON key of the field declared just below it; renaming
   * the Java field leaves the wire format unchanged, while changing the constant changes it for
   * every client.
   */
  public static final String SERIALIZED_NAME_ADDRESS_VERIFICATION = "addressVerification";
  @SerializedName(SERIALIZED_NAME_ADDRESS_VERIFICATION)
  private AddressVerificationSystem addressVerification;

  /**
   * A boxed Boolean has three states: true, false, and null when the key was absent from the JSON.
   * Code that unboxes it into a plain boolean must handle null first.
   */
  public static final String SERIALIZED_NAME_ALLOW_CARDHOLDER_SIGNATURE_BYPASS = "allowCardholderSignatureBypass";
  @SerializedName(SERIALIZED_NAME_ALLOW_CARDHOLDER_SIGNATURE_BYPASS)
  private Boolean allowCardholderSignatureBypass;

  public static final String SERIALIZED_NAME_ALLOW_UNREFERENCED_REFUNDS = "allowUnreferencedRefunds";
  @SerializedName(SERIALIZED_NAME_ALLOW_UNREFERENCED_REFUNDS)
  private Boolean allowUnreferencedRefunds;

  public static final String SERIALIZED_NAME_CVV_VERIFICATION = "cvvVerification";
  @SerializedName(SERIALIZED_NAME_CVV_VERIFICATION)
  private CardSecurityCodeVerification cvvVerification;

  /**
   * A Double, so a fractional value such as 99.5 is kept as sent; being boxed it can also be null.
   */
  public static final String SERIALIZED_NAME_REFUND_PERCENTAGE_LIMIT = "refundPercentageLimit";
  @SerializedName(SERIALIZED_NAME_REFUND_PERCENTAGE_LIMIT)
  private Double refundPercentageLimit;

  public static final String SERIALIZED_NAME_THREE_D_SECURE = "threeDSecure";
  @SerializedName(SERIALIZED_NAME_THREE_D_SECURE)
  private ThreeDSecure threeDSecure;

  /**
   * An Integer rather than a decimal type, so a JSON amount with a fractional part cannot be held
   * here; null means no value was sent.
   */
  public static final String SERIALIZED_NAME_UNREFERENCED_REFUND_AMOUNT_LIMIT = "unreferencedRefundAmountLimit";
  @SerializedName(SERIALIZED_NAME_UNREFERENCED_REFUND_AMOUNT_LIMIT)
  private Integer unreferencedRefundAmountLimit;

  /**
   * Assigns and returns this so calls chain, e.g. new
   * TerminalFraudDetection().allowCardholderSignatureBypass(true).allowUnreferencedRefunds(false)
   * yields one object with both flags set.
   */
  public TerminalFraudDetection allowCardholderSignatureBypass(Boolean allowCardholderSignatureBypass) {

    this.allowCardholderSignatureBypass = allowCardholderSignatureBypass;
    return this;
  }

  /**
   * Indicates whether cardholder signature requirement should be relaxed.
   * @return allowCardholderSignatureBypass
  **/
  @ApiModelProperty(required = true, value = "Indicates whether cardholder signature requirement should be relaxed.")
  public Boolean getAllowCardholderSignatureBypass() {
    return allowCardholderSignatureBypass;
  }

  public void setAllowCardholderSignatureBypass(Boolean allowCardholderSignatureBypass) {
    this.allowCardholderSignatureBypass = allowCardholderSignatureBypass;
  }

  public TerminalFraudDetection allowUnreferencedRefunds(Boolean allowUnreferencedRefunds) {

    this.allowUnreferencedRefunds = allowUnreferencedRefunds;
    return this;
  }

  /**
   * Indicates whether the terminal allows unreferenced refunds.&lt;br /&gt;This type of refunds do not require a prior payment transaction to be referenced.
   * @return allowUnreferencedRefunds
  **/
  @ApiModelProperty(required = true, value = "Indicates whether the terminal allows unreferenced refunds.<br />This type of refunds do not require a prior payment transaction to be referenced.")
  public Boolean getAllowUnreferencedRefunds() {
    return allowUnreferencedRefunds;
  }

  public void setAllowUnreferencedRefunds(Boolean allowUnreferencedRefunds) {
    this.allowUnreferencedRefunds = allowUnreferencedRefunds;
  }

  /**
   * Stored independently of allowUnreferencedRefunds, so a limit set while that flag is false is
   * kept, serialized and compared in equals all the same.
   */
  public TerminalFraudDetection unreferencedRefundAmountLimit(Integer unreferencedRefundAmountLimit) {

    this.unreferencedRefundAmountLimit = unreferencedRefundAmountLimit;
    return this;
  }

  /**
   * Amount threshold for unreferenced refunds.
   * @return unreferencedRefundAmountLimit
  **/
  @ApiModelProperty(required = true, value = "Amount threshold for unreferenced refunds.")
  public Integer getUnreferencedRefundAmountLimit() {
    return unreferencedRefundAmountLimit;
  }

  public void setUnreferencedRefundAmountLimit(Integer unreferencedRefundAmountLimit) {
    this.unreferencedRefundAmountLimit = unreferencedRefundAmountLimit;
  }

  public TerminalFraudDetection refundPercentageLimit(Double refundPercentageLimit) {

    this.refundPercentageLimit = refundPercentageLimit;
    return this;
  }

  /**
   * The percentage limit for referenced refunds. This is usually configured at 100% of the original transaction&#39;s amount.
   * @return refundPercentageLimit
  **/
  @ApiModelProperty(required = true, value = "The percentage limit for referenced refunds. This is usually configured at 100% of the original transaction's amount.")
  public Double getRefundPercentageLimit() {
    return refundPercentageLimit;
  }

  public void setRefundPercentageLimit(Double refundPercentageLimit) {
    this.refundPercentageLimit = refundPercentageLimit;
  }

  /**
   * Stores the reference as given, so later changes made through the caller's
   * AddressVerificationSystem object also show up in this object and its JSON.
   */
  public TerminalFraudDetection addressVerification(AddressVerificationSystem addressVerification) {

    this.addressVerification = addressVerification;
    return this;
  }

  /**
   * Get addressVerification
   * @return addressVerification
  **/
  @ApiModelProperty(value = "")
  @Nullable
  public AddressVerificationSystem getAddressVerification() {
    return addressVerification;
  }

  public void setAddressVerification(AddressVerificationSystem addressVerification) {
    this.addressVerification = addressVerification;
  }

  public TerminalFraudDetection cvvVerification(CardSecurityCodeVerification cvvVerification) {

    this.cvvVerification = cvvVerification;
    return this;
  }

  /**
   * Get cvvVerification
   * @return cvvVerification
  **/
  @ApiModelProperty(value = "")
  @Nullable
  public CardSecurityCodeVerification getCvvVerification() {
    return cvvVerification;
  }

  public void setCvvVerification(CardSecurityCodeVerification cvvVerification) {
    this.cvvVerification = cvvVerification;
  }

  public TerminalFraudDetection threeDSecure(ThreeDSecure threeDSecure) {

    this.threeDSecure = threeDSecure;
    return this;
  }

  /**
   * Get threeDSecure
   * @return threeDSecure
  **/
  @ApiModelProperty(value = "")
  @Nullable
  public ThreeDSecure getThreeDSecure() {
    return threeDSecure;
  }

  public void setThreeDSecure(ThreeDSecure threeDSecure) {
    this.threeDSecure = threeDSecure;
  }


  /**
   * Objects are equal only when both have exactly the same runtime class, because getClass() is
   * compared rather than instanceof, so a subclass instance never equals a plain one.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TerminalFraudDetection terminalFraudDetection = (TerminalFraudDetection) o;
    // Objects.equals counts two nulls as equal and uses Double.equals for refundPercentageLimit,
    // so NaN equals NaN while 0.0 and -0.0 compare as different.
    return Objects.equals(this.allowCardholderSignatureBypass, terminalFraudDetection.allowCardholderSignatureBypass) &&
        Objects.equals(this.allowUnreferencedRefunds, terminalFraudDetection.allowUnreferencedRefunds) &&
        Objects.equals(this.unreferencedRefundAmountLimit, terminalFraudDetection.unreferencedRefundAmountLimit) &&
        Objects.equals(this.refundPercentageLimit, terminalFraudDetection.refundPercentageLimit) &&
        Objects.equals(this.addressVerification, terminalFraudDetection.addressVerification) &&
        Objects.equals(this.cvvVerification, terminalFraudDetection.cvvVerification) &&
        Objects.equals(this.threeDSecure, terminalFraudDetection.threeDSecure);
  }

  @Override
  public int hashCode() {
    // Hashes the same seven fields that equals compares, which keeps equal objects hashing alike;
    // a field added to one of the two methods must be added to the other.
    return Objects.hash(allowCardholderSignatureBypass, allowUnreferencedRefunds, unreferencedRefundAmountLimit, refundPercentageLimit, addressVerification, cvvVerification, threeDSecure);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TerminalFraudDetection {\n");
    
    // Values go through toIndentedString so that a nested object's own multi-line output sits one
    // level deeper under its label.
    sb.append("    allowCardholderSignatureBypass: ").append(toIndentedString(allowCardholderSignatureBypass)).append("\n");
    sb.append("    allowUnreferencedRefunds: ").append(toIndentedString(allowUnreferencedRefunds)).append("\n");
    sb.append("    unreferencedRefundAmountLimit: ").append(toIndentedString(unreferencedRefundAmountLimit)).append("\n");
    sb.append("    refundPercentageLimit: ").append(toIndentedString(refundPercentageLimit)).append("\n");
    sb.append("    addressVerification: ").append(toIndentedString(addressVerification)).append("\n");
    sb.append("    cvvVerification: ").append(toIndentedString(cvvVerification)).append("\n");
    sb.append("    threeDSecure: ").append(toIndentedString(threeDSecure)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the text null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, e.g. "A\nB" becomes "A\n    B"; the first
    // line needs no indent because it follows the label on the same line.
    return o.toString().replace("\n", "\n    ");
  }

}
