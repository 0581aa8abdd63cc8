/*
 * Holds a terminal's capability switches as exchanged with the admin REST API: ten boxed Boolean
 * flags plus two nested settings objects. Gson maps each of these to the JSON key in its
 * SERIALIZED_NAME constant. Values arrive through the chaining methods, the plain setters or
 * deserialization, and are read back through the getters. Nothing is validated or derived, so each
 * flag may be true, false or null. equals, hashCode and toString cover the same twelve fields, and
 * toString delegates nested objects to their own toString, indenting their lines with
 * toIndentedString.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Terminal supported features.
 */
@ApiModel(description = "Terminal supported features.")

public class TerminalFeatures {
  /**
   * JSON key constant for the field below; callers can use the public constant to refer to the key
   * without repeating the literal.
   */
  public static final String SERIALIZED_NAME_ALLOW_APPLE_PAY = "allowApplePay";
  @SerializedName(SERIALIZED_NAME_ALLOW_APPLE_PAY)
  private Boolean allowApplePay;

  public static final String SERIALIZED_NAME_ALLOW_EMV = "allowEmv";
  @SerializedName(SERIALIZED_NAME_ALLOW_EMV)
  private Boolean allowEmv;

  public static final String SERIALIZED_NAME_ALLOW_GOOGLE_PAY = "allowGooglePay";
  @SerializedName(SERIALIZED_NAME_ALLOW_GOOGLE_PAY)
  private Boolean allowGooglePay;

  public static final String SERIALIZED_NAME_ALLOW_KEYED = "allowKeyed";
  @SerializedName(SERIALIZED_NAME_ALLOW_KEYED)
  private Boolean allowKeyed;

  public static final String SERIALIZED_NAME_ALLOW_MAG_STRIPE = "allowMagStripe";
  @SerializedName(SERIALIZED_NAME_ALLOW_MAG_STRIPE)
  private Boolean allowMagStripe;

  /**
   * Held separately from allowMagStripe; nothing in this class makes either flag depend on the
   * other.
   */
  public static final String SERIALIZED_NAME_ALLOW_MAG_STRIPE_FALLBACK = "allowMagStripeFallback";
  @SerializedName(SERIALIZED_NAME_ALLOW_MAG_STRIPE_FALLBACK)
  private Boolean allowMagStripeFallback;

  /**
   * Fields are declared in alphabetical order of their JSON keys, while equals, hashCode and
   * toString list them in a different order; of these, only hashCode's numeric result depends on
   * that order.
   */
  public static final String SERIALIZED_NAME_ALLOW_OFFLINE_SALES = "allowOfflineSales";
  @SerializedName(SERIALIZED_NAME_ALLOW_OFFLINE_SALES)
  private Boolean allowOfflineSales;

  public static final String SERIALIZED_NAME_ALLOW_PARTIAL_REFUND = "allowPartialRefund";
  @SerializedName(SERIALIZED_NAME_ALLOW_PARTIAL_REFUND)
  private Boolean allowPartialRefund;

  public static final String SERIALIZED_NAME_ALLOW_TAX = "allowTax";
  @SerializedName(SERIALIZED_NAME_ALLOW_TAX)
  private Boolean allowTax;

  public static final String SERIALIZED_NAME_ALLOW_TIP = "allowTip";
  @SerializedName(SERIALIZED_NAME_ALLOW_TIP)
  private Boolean allowTip;

  /**
   * A nested object rather than a flag; its JSON object is mapped into SecureCredentialsSettings,
   * and the field stays null when the key is absent.
   */
  public static final String SERIALIZED_NAME_SECURE_CREDENTIALS = "secureCredentials";
  @SerializedName(SERIALIZED_NAME_SECURE_CREDENTIALS)
  private SecureCredentialsSettings secureCredentials;

  /**
   * Same pattern as secureCredentials: a nested SurchargeSettings object that may be null.
   */
  public static final String SERIALIZED_NAME_SURCHARGE = "surcharge";
  @SerializedName(SERIALIZED_NAME_SURCHARGE)
  private SurchargeSettings surcharge;


  /**
   * Chaining setter for building instances fluently; it and the plain setter below make the same
   * assignment and differ only in returning this.
   */
  public TerminalFeatures allowOfflineSales(Boolean allowOfflineSales) {
    this.allowOfflineSales = allowOfflineSales;
    return this;
  }

   /**
   * Indicates whether the terminal allows offline sales.
   * @return allowOfflineSales
  **/
  @ApiModelProperty(required = true, value = "Indicates whether the terminal allows offline sales.")
  public Boolean getAllowOfflineSales() {
    // Annotated as required, but the annotation only documents the schema; a missing key leaves
    // this null, so a caller unboxing it to boolean must handle null first.
    return allowOfflineSales;
  }

  public void setAllowOfflineSales(Boolean allowOfflineSales) {
    this.allowOfflineSales = allowOfflineSales;
  }

  public TerminalFeatures allowPartialRefund(Boolean allowPartialRefund) {
    this.allowPartialRefund = allowPartialRefund;
    return this;
  }

   /**
   * Indicates whether the terminal allows partial refunds.
   * @return allowPartialRefund
  **/
  @ApiModelProperty(required = true, value = "Indicates whether the terminal allows partial refunds.")
  public Boolean getAllowPartialRefund() {
    return allowPartialRefund;
  }

  public void setAllowPartialRefund(Boolean allowPartialRefund) {
    this.allowPartialRefund = allowPartialRefund;
  }

  public TerminalFeatures allowTax(Boolean allowTax) {
    this.allowTax = allowTax;
    return this;
  }

   /**
   * Indicates whether the terminal is able to process taxes.
   * @return allowTax
  **/
  @ApiModelProperty(required = true, value = "Indicates whether the terminal is able to process taxes.")
  public Boolean getAllowTax() {
    return allowTax;
  }

  public void setAllowTax(Boolean allowTax) {
    this.allowTax = allowTax;
  }

  public TerminalFeatures allowTip(Boolean allowTip) {
    this.allowTip = allowTip;
    return this;
  }

   /**
   * Indicates whether the terminal is able to process tips.
   * @return allowTip
  **/
  @ApiModelProperty(required = true, value = "Indicates whether the terminal is able to process tips.")
  public Boolean getAllowTip() {
    return allowTip;
  }

  public void setAllowTip(Boolean allowTip) {
    this.allowTip = allowTip;
  }

  public TerminalFeatures allowGooglePay(Boolean allowGooglePay) {
    this.allowGooglePay = allowGooglePay;
    return this;
  }

   /**
   * Indicates whether the terminal is able to handle digital wallet payloads from Google Pay.
   * @return allowGooglePay
  **/
  @ApiModelProperty(required = true, value = "Indicates whether the terminal is able to handle digital wallet payloads from Google Pay.")
  public Boolean getAllowGooglePay() {
    return allowGooglePay;
  }

  public void setAllowGooglePay(Boolean allowGooglePay) {
    this.allowGooglePay = allowGooglePay;
  }

  public TerminalFeatures allowApplePay(Boolean allowApplePay) {
    this.allowApplePay = allowApplePay;
    return this;
  }

   /**
   * Indicates whether the terminal is able to handle digital wallet payloads from Apple Pay.
   * @return allowApplePay
  **/
  @ApiModelProperty(required = true, value = "Indicates whether the terminal is able to handle digital wallet payloads from Apple Pay.")
  public Boolean getAllowApplePay() {
    return allowApplePay;
  }

  public void setAllowApplePay(Boolean allowApplePay) {
    this.allowApplePay = allowApplePay;
  }

  public TerminalFeatures allowEmv(Boolean allowEmv) {
    this.allowEmv = allowEmv;
    return this;
  }

   /**
   * Indicates whether the terminal is able to handle card payloads from EMV devices.
   * @return allowEmv
  **/
  @ApiModelProperty(required = true, value = "Indicates whether the terminal is able to handle card payloads from EMV devices.")
  public Boolean getAllowEmv() {
    return allowEmv;
  }

  public void setAllowEmv(Boolean allowEmv) {
    this.allowEmv = allowEmv;
  }

  public TerminalFeatures allowKeyed(Boolean allowKeyed) {
    this.allowKeyed = allowKeyed;
    return this;
  }

   /**
   * Indicates whether the terminal is able to handle manually keyed card details.
   * @return allowKeyed
  **/
  @ApiModelProperty(required = true, value = "Indicates whether the terminal is able to handle manually keyed card details.")
  public Boolean getAllowKeyed() {
    return allowKeyed;
  }

  public void setAllowKeyed(Boolean allowKeyed) {
    this.allowKeyed = allowKeyed;
  }

  public TerminalFeatures allowMagStripe(Boolean allowMagStripe) {
    this.allowMagStripe = allowMagStripe;
    return this;
  }

   /**
   * Indicates whether the terminal is able to handle card payloads from MSR devices.
   * @return allowMagStripe
  **/
  @ApiModelProperty(required = true, value = "Indicates whether the terminal is able to handle card payloads from MSR devices.")
  public Boolean getAllowMagStripe() {
    return allowMagStripe;
  }

  public void setAllowMagStripe(Boolean allowMagStripe) {
    this.allowMagStripe = allowMagStripe;
  }

  public TerminalFeatures allowMagStripeFallback(Boolean allowMagStripeFallback) {
    this.allowMagStripeFallback = allowMagStripeFallback;
    return this;
  }

   /**
   * Indicates whether the terminal allows transactions to fallback to swipe method due to chip card reader failures.
   * @return allowMagStripeFallback
  **/
  @ApiModelProperty(required = true, value = "Indicates whether the terminal allows transactions to fallback to swipe method due to chip card reader failures.")
  public Boolean getAllowMagStripeFallback() {
    return allowMagStripeFallback;
  }

  public void setAllowMagStripeFallback(Boolean allowMagStripeFallback) {
    this.allowMagStripeFallback = allowMagStripeFallback;
  }

  /**
   * Stores the reference as given, so the caller and this object share the nested settings, and
   * later changes to it show through getSecureCredentials.
   */
  public TerminalFeatures secureCredentials(SecureCredentialsSettings secureCredentials) {
    this.secureCredentials = secureCredentials;
    return this;
  }

   /**
   * Get secureCredentials
   * @return secureCredentials
  **/
  @ApiModelProperty(value = "")
  @Nullable
  public SecureCredentialsSettings getSecureCredentials() {
    // @Nullable and the absence of a required flag mark this as optional, unlike the Boolean
    // getters; null means no secureCredentials object was supplied.
    return secureCredentials;
  }

  public void setSecureCredentials(SecureCredentialsSettings secureCredentials) {
    this.secureCredentials = secureCredentials;
  }

  public TerminalFeatures surcharge(SurchargeSettings surcharge) {
    this.surcharge = surcharge;
    return this;
  }

   /**
   * Get surcharge
   * @return surcharge
  **/
  @ApiModelProperty(value = "")
  @Nullable
  public SurchargeSettings getSurcharge() {
    // Optional like getSecureCredentials: returns null when no surcharge object was supplied.
    return surcharge;
  }

  public void setSurcharge(SurchargeSettings surcharge) {
    this.surcharge = surcharge;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass equality means only exact TerminalFeatures instances can compare equal; a subclass
    // instance never equals a base instance.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TerminalFeatures terminalFeatures = (TerminalFeatures) o;
    // Compares field by field, with null equal to null; the nested settings objects are compared
    // through their own equals methods, so equality depends on how those classes define it.
    return Objects.equals(this.allowOfflineSales, terminalFeatures.allowOfflineSales) &&
        Objects.equals(this.allowPartialRefund, terminalFeatures.allowPartialRefund) &&
        Objects.equals(this.allowTax, terminalFeatures.allowTax) &&
        Objects.equals(this.allowTip, terminalFeatures.allowTip) &&
        Objects.equals(this.allowGooglePay, terminalFeatures.allowGooglePay) &&
        Objects.equals(this.allowApplePay, terminalFeatures.allowApplePay) &&
        Objects.equals(this.allowEmv, terminalFeatures.allowEmv) &&
        Objects.equals(this.allowKeyed, terminalFeatures.allowKeyed) &&
        Objects.equals(this.allowMagStripe, terminalFeatures.allowMagStripe) &&
        Objects.equals(this.allowMagStripeFallback, terminalFeatures.allowMagStripeFallback) &&
        Objects.equals(this.secureCredentials, terminalFeatures.secureCredentials) &&
        Objects.equals(this.surcharge, terminalFeatures.surcharge);
  }

  @Override
  public int hashCode() {
    // Covers the same twelve fields as equals, so equal instances hash alike; the nested objects
    // contribute their own hashCode values.
    return Objects.hash(allowOfflineSales, allowPartialRefund, allowTax, allowTip, allowGooglePay, allowApplePay, allowEmv, allowKeyed, allowMagStripe, allowMagStripeFallback, secureCredentials, surcharge);
  }


  /**
   * Builds a multi-line description with one labelled line per field, in the same order as equals.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TerminalFeatures {\n");
    
    sb.append("    allowOfflineSales: ").append(toIndentedString(allowOfflineSales)).append("\n");
    sb.append("    allowPartialRefund: ").append(toIndentedString(allowPartialRefund)).append("\n");
    sb.append("    allowTax: ").append(toIndentedString(allowTax)).append("\n");
    sb.append("    allowTip: ").append(toIndentedString(allowTip)).append("\n");
    sb.append("    allowGooglePay: ").append(toIndentedString(allowGooglePay)).append("\n");
    sb.append("    allowApplePay: ").append(toIndentedString(allowApplePay)).append("\n");
    sb.append("    allowEmv: ").append(toIndentedString(allowEmv)).append("\n");
    sb.append("    allowKeyed: ").append(toIndentedString(allowKeyed)).append("\n");
    sb.append("    allowMagStripe: ").append(toIndentedString(allowMagStripe)).append("\n");
    sb.append("    allowMagStripeFallback: ").append(toIndentedString(allowMagStripeFallback)).append("\n");
    // Nested objects may print several lines; toIndentedString shifts their continuation lines
    // right by four spaces so they nest under this object's fields.
    sb.append("    secureCredentials: ").append(toIndentedString(secureCredentials)).append("\n");
    sb.append("    surcharge: ").append(toIndentedString(surcharge)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // null becomes the literal text null, so an unset flag prints as allowTip: null.
    if (o == null) {
      return "null";
    }
    // For example, a nested value printing "class Inner {\n    x: 1\n}" gets four more spaces
    // after each line break, so x sits eight spaces in and the closing brace four.
    return o.toString().replace("\n", "\n    ");
  }

}
