/*
 * Models keyed card data whose card number was encrypted by a device, adding to KeyedDataFormat
 * the device, the encrypted and masked card numbers, the expiry date, a clear or encrypted CVV and
 * an issue number. The constructor fills the inherited dataFormat field with the class's simple
 * name, so callers never set it themselves. Fields are filled through chaining methods or setters
 * and mapped by Gson to the keys in the SERIALIZED_NAME constants. equals, hashCode and toString
 * each combine this class's seven fields with the superclass's own result.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import javax.annotation.Nullable;

public class PartiallyEncryptedKeyedDataFormat extends KeyedDataFormat {
  /**
   * Marked required in the API model annotation, but neither the constructor nor the setters
   * enforce it.
   */
  @SerializedName(SERIALIZED_NAME_DEVICE)
  private EncryptionCapableDevice device;

  public static final String SERIALIZED_NAME_DEVICE = "device";
  @SerializedName(SERIALIZED_NAME_ENCRYPTED_PAN)
  private String encryptedPan;

  public static final String SERIALIZED_NAME_ENCRYPTED_PAN = "encryptedPan";
  @SerializedName(SERIALIZED_NAME_MASKED_PAN)
  private String maskedPan;

  public static final String SERIALIZED_NAME_MASKED_PAN = "maskedPan";
  /**
   * Kept as a plain string. Nothing here parses or checks the MMYY layout its documentation asks
   * for.
   */
  @SerializedName(SERIALIZED_NAME_EXPIRY_DATE)
  private String expiryDate;

  public static final String SERIALIZED_NAME_EXPIRY_DATE = "expiryDate";
  /**
   * The clear cvv and cvvEncrypted are independent optional fields. Nothing here stops both, or
   * neither, from being set.
   */
  @SerializedName(SERIALIZED_NAME_CVV)
  private String cvv;

  public static final String SERIALIZED_NAME_CVV = "cvv";
  @SerializedName(SERIALIZED_NAME_CVV_ENCRYPTED)
  private String cvvEncrypted;

  public static final String SERIALIZED_NAME_CVV_ENCRYPTED = "cvvEncrypted";
  @SerializedName(SERIALIZED_NAME_ISSUE_NUMBER)
  private String issueNumber;

  public static final String SERIALIZED_NAME_ISSUE_NUMBER = "issueNumber";

  /**
   * getClass() returns the runtime class, so an instance of a subclass records the subclass's
   * simple name rather than this one.
   */
  public PartiallyEncryptedKeyedDataFormat() { 
    this.dataFormat = this.getClass().getSimpleName();
  }

  public PartiallyEncryptedKeyedDataFormat device(EncryptionCapableDevice device) {
    this.device = device;
    return this;
  }

   /**
   * Get device
   * @return device
  **/
  @io.swagger.annotations.ApiModelProperty(required = true, value = "")

  public EncryptionCapableDevice getDevice() {
    return device;
  }


  public void setDevice(EncryptionCapableDevice device) {
    this.device = device;
  }


  public PartiallyEncryptedKeyedDataFormat encryptedPan(String encryptedPan) {
    this.encryptedPan = encryptedPan;
    return this;
  }

   /**
   * The primary account number (PAN) / card number encrypted by the device.
   * @return encryptedPan
  **/
  @io.swagger.annotations.ApiModelProperty(required = true, value = "The primary account number (PAN) / card number encrypted by the device." )

  public String getEncryptedPan() {
    return encryptedPan;
  }


  public void setEncryptedPan(String encryptedPan) {
    this.encryptedPan = encryptedPan;
  }


  /**
   * Stores the string exactly as given. No masking is done here, so the caller must pass the
   * already-masked form.
   */
  public PartiallyEncryptedKeyedDataFormat maskedPan(String maskedPan) {
    this.maskedPan = maskedPan;
    return this;
  }

   /**
   * The card number masked with the character &#x60;*&#x60;.&lt;br /&gt;According to PCI DSS, only the first six and last four digits may be displayed. For example: &#x60;548010******5929&#x60;
   * @return maskedPan
  **/
  @io.swagger.annotations.ApiModelProperty(required = true, value = "The card number masked with the character `*`.<br />According to PCI DSS, only the first six and last four digits may be displayed. For example: `548010******5929`" )

  public String getMaskedPan() {
    return maskedPan;
  }


  public void setMaskedPan(String maskedPan) {
    this.maskedPan = maskedPan;
  }


  public PartiallyEncryptedKeyedDataFormat expiryDate(String expiryDate) {
    this.expiryDate = expiryDate;
    return this;
  }

   /**
   * The card&#39;s expiration date in the format &#x60;MMYY&#x60;.
   * @return expiryDate
  **/
  @io.swagger.annotations.ApiModelProperty(required = true, value = "The card's expiration date in the format `MMYY`." )

  public String getExpiryDate() {
    return expiryDate;
  }


  public void setExpiryDate(String expiryDate) {
    this.expiryDate = expiryDate;
  }


  public PartiallyEncryptedKeyedDataFormat cvv(String cvv) {
    this.cvv = cvv;
    return this;
  }

   /**
   * The card&#39;s security code.
   * @return cvv
  **/
  @io.swagger.annotations.ApiModelProperty(value = "The card's security code." )

  @Nullable

  public String getCvv() {
    return cvv;
  }


  public void setCvv(String cvv) {
    this.cvv = cvv;
  }


  public PartiallyEncryptedKeyedDataFormat cvvEncrypted(String cvvEncrypted) {
    this.cvvEncrypted = cvvEncrypted;
    return this;
  }

   /**
   * The CVV data encrypted by the device.
   * @return cvvEncrypted
  **/
  @io.swagger.annotations.ApiModelProperty(value = "The CVV data encrypted by the device." )

  @Nullable

  public String getCvvEncrypted() {
    return cvvEncrypted;
  }


  public void setCvvEncrypted(String cvvEncrypted) {
    this.cvvEncrypted = cvvEncrypted;
  }


  public PartiallyEncryptedKeyedDataFormat issueNumber(String issueNumber) {
    this.issueNumber = issueNumber;
    return this;
  }

   /**
   * The card&#39;s issue number.
   * @return issueNumber
  **/
  @io.swagger.annotations.ApiModelProperty(value = "The card's issue number." )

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
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The getClass check above means an instance of a subclass is never equal to a plain instance
    // of this class, even with identical fields.
    PartiallyEncryptedKeyedDataFormat partiallyEncryptedKeyedDataFormat = (PartiallyEncryptedKeyedDataFormat) o;
    // Compares this class's fields first and calls super.equals last. The && short-circuits, so
    // the superclass check runs only when all seven local fields match.
    return Objects.equals(this.device, partiallyEncryptedKeyedDataFormat.device) &&
        Objects.equals(this.encryptedPan, partiallyEncryptedKeyedDataFormat.encryptedPan) &&
        Objects.equals(this.maskedPan, partiallyEncryptedKeyedDataFormat.maskedPan) &&
        Objects.equals(this.expiryDate, partiallyEncryptedKeyedDataFormat.expiryDate) &&
        Objects.equals(this.cvv, partiallyEncryptedKeyedDataFormat.cvv) &&
        Objects.equals(this.cvvEncrypted, partiallyEncryptedKeyedDataFormat.cvvEncrypted) &&
        Objects.equals(this.issueNumber, partiallyEncryptedKeyedDataFormat.issueNumber) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Adds the superclass hash as an eighth element, so inherited state such as dataFormat also
    // affects the result, matching the super.equals call in equals.
    return Objects.hash(device, encryptedPan, maskedPan, expiryDate, cvv, cvvEncrypted, issueNumber, super.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PartiallyEncryptedKeyedDataFormat {\n");
    // Embeds the superclass's whole toString output as the first entry, indented so its lines sit
    // inside this block.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    device: ").append(toIndentedString(device)).append("\n");
    sb.append("    encryptedPan: ").append(toIndentedString(encryptedPan)).append("\n");
    sb.append("    maskedPan: ").append(toIndentedString(maskedPan)).append("\n");
    sb.append("    expiryDate: ").append(toIndentedString(expiryDate)).append("\n");
    sb.append("    cvv: ").append(toIndentedString(cvv)).append("\n");
    sb.append("    cvvEncrypted: ").append(toIndentedString(cvvEncrypted)).append("\n");
    sb.append("    issueNumber: ").append(toIndentedString(issueNumber)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Unset optional fields such as cvv or issueNumber print as null.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, keeping nested output such as the
    // device's lined up under its label.
    return o.toString().replace("\n", "\n    ");
  }

}
