/*
 * Holds four optional card details (number, expiry date, security code and issue number), all
 * stored as plain strings that Gson maps to the JSON keys held in the SERIALIZED_NAME constants.
 * Each field has a fluent method that stores the value and returns this for chaining, a plain
 * setter, and a getter that returns null until a value is set. equals and hashCode compare all
 * four fields by value, and toString prints them one per line through toIndentedString.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

public class CardDetailsAllOf {
  public static final String SERIALIZED_NAME_CARD_NUMBER = "cardNumber";
  @SerializedName(SERIALIZED_NAME_CARD_NUMBER)
  private String cardNumber;

  public static final String SERIALIZED_NAME_EXPIRY_DATE = "expiryDate";
  @SerializedName(SERIALIZED_NAME_EXPIRY_DATE)
  private String expiryDate;

  public static final String SERIALIZED_NAME_CVV = "cvv";
  @SerializedName(SERIALIZED_NAME_CVV)
  private String cvv;

  public static final String SERIALIZED_NAME_ISSUE_NUMBER = "issueNumber";
  @SerializedName(SERIALIZED_NAME_ISSUE_NUMBER)
  private String issueNumber;

  /**
   * Stores the value, null included, and returns this so calls can chain, e.g. new
   * CardDetailsAllOf().cardNumber(a).cvv(b).
   */
  public CardDetailsAllOf cardNumber(String cardNumber) {
    this.cardNumber = cardNumber;
    return this;
  }

   /**
   * The card number, as a string without any separators.
   * @return cardNumber
  **/
  @ApiModelProperty(value = "The card number, as a string without any separators.")
  @Nullable
  public String getCardNumber() {
    return cardNumber;
  }

  /**
   * Same assignment as cardNumber(String) but returns nothing, for setter-style callers.
   */
  public void setCardNumber(String cardNumber) {
    this.cardNumber = cardNumber;
  }

  /**
   * The MMYY format is only described in the getter's documentation; no check is made here, so any
   * string is kept as given.
   */
  public CardDetailsAllOf expiryDate(String expiryDate) {
    this.expiryDate = expiryDate;
    return this;
  }

   /**
   * The card&#39;s expiration date in the format &#x60;MMYY&#x60;.
   * @return expiryDate
  **/
  @ApiModelProperty(value = "The card's expiration date in the format `MMYY`.")
  @Nullable
  public String getExpiryDate() {
    return expiryDate;
  }

  public void setExpiryDate(String expiryDate) {
    this.expiryDate = expiryDate;
  }

  public CardDetailsAllOf cvv(String cvv) {
    this.cvv = cvv;
    return this;
  }

   /**
   * The card&#39;s security code.
   * @return cvv
  **/
  @ApiModelProperty(value = "The card's security code.")
  @Nullable
  public String getCvv() {
    return cvv;
  }

  public void setCvv(String cvv) {
    this.cvv = cvv;
  }

  public CardDetailsAllOf issueNumber(String issueNumber) {
    this.issueNumber = issueNumber;
    return this;
  }

   /**
   * The card&#39;s issue number.
   * @return issueNumber
  **/
  @ApiModelProperty(value = "The card's issue number.")
  @Nullable
  public String getIssueNumber() {
    return issueNumber;
  }

  public void setIssueNumber(String issueNumber) {
    this.issueNumber = issueNumber;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() rather than using instanceof means a subclass instance never equals a
    // plain CardDetailsAllOf, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CardDetailsAllOf cardDetailsAllOf = (CardDetailsAllOf) o;
    // Objects.equals treats two nulls as equal, so two freshly created instances with nothing set
    // compare equal.
    return Objects.equals(this.cardNumber, cardDetailsAllOf.cardNumber) &&
        Objects.equals(this.expiryDate, cardDetailsAllOf.expiryDate) &&
        Objects.equals(this.cvv, cardDetailsAllOf.cvv) &&
        Objects.equals(this.issueNumber, cardDetailsAllOf.issueNumber);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, so equal objects always share a hash code.
    return Objects.hash(cardNumber, expiryDate, cvv, issueNumber);
  }


  @Override
  public String toString() {

    return "class CardDetailsAllOf {\n" +
        "    cardNumber: " + toIndentedString(cardNumber) + "\n" +
        "    expiryDate: " + toIndentedString(expiryDate) + "\n" +
        "    cvv: " + toIndentedString(cvv) + "\n" +
        "    issueNumber: " + toIndentedString(issueNumber) + "\n" +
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
    // Indents every line after the first, e.g. "a\nb" becomes "a\n    b", so a multi-line nested
    // value stays aligned under its label; a null value prints as the text "null".
    return o.toString().replace("\n", "\n    ");
  }

}
