/*
 * Holds a merchant's profile for JSON exchange: name, category code, phone, email, website, an
 * Address and a list of merchant-level volume limits, each mapped by Gson to the key in its
 * SERIALIZED_NAME constant. Values are set through chaining methods or void setters. The limits
 * list can also be grown one item at a time, which creates it on first use. equals, hashCode and
 * toString read all seven fields, and none of the setters validates input, so fields marked
 * required may still be null.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Basic information about the merchant.
 */
@ApiModel(description = "Basic information about the merchant.")

public class MerchantDetails {


  public static final String SERIALIZED_NAME_NAME = "name";
  
  @SerializedName(SERIALIZED_NAME_NAME)
  private String name;

  /**
   * mcc is kept as a String, so a code with leading zeros keeps them, and nothing here checks that
   * it has four digits.
   */
  public static final String SERIALIZED_NAME_MCC = "mcc";
  
  @SerializedName(SERIALIZED_NAME_MCC)
  private String mcc;

  public static final String SERIALIZED_NAME_PHONE = "phone";
  
  @SerializedName(SERIALIZED_NAME_PHONE)
  private String phone;

  public static final String SERIALIZED_NAME_EMAIL = "email";
  
  @SerializedName(SERIALIZED_NAME_EMAIL)
  private String email;

  public static final String SERIALIZED_NAME_WEBSITE = "website";
  
  @SerializedName(SERIALIZED_NAME_WEBSITE)
  private String website;

  public static final String SERIALIZED_NAME_ADDRESS = "address";
  
  @SerializedName(SERIALIZED_NAME_ADDRESS)
  private Address address;

  public static final String SERIALIZED_NAME_MERCHANT_VOLUME_LIMITS = "merchantVolumeLimits";
  
  /**
   * Starts as null instead of an empty list, so a merchant with no limits set is distinguishable
   * from one given an empty list, and equals treats the two as different.
   */
  @SerializedName(SERIALIZED_NAME_MERCHANT_VOLUME_LIMITS)
  private List<MerchantLevelLimit> merchantVolumeLimits = null;


  public MerchantDetails name(String name) {
    
    this.name = name;
    return this;
  }

   /**
   * Merchant&#39;s DBA (Doing Business As). This information will appear on transaction receipts.
   * @return name
  **/
  @ApiModelProperty(required = true, value = "Merchant's DBA (Doing Business As). This information will appear on transaction receipts.")

  public String getName() {
    return name;
  }


  public void setName(String name) {
    this.name = name;
  }


  public MerchantDetails mcc(String mcc) {
    
    this.mcc = mcc;
    return this;
  }

   /**
   * Merchant Category Code. It is a four-digit number listed in ISO 18245 for retail financial services. An MCC is used to classify a business by the types of goods or services it provides.
   * @return mcc
  **/
  @ApiModelProperty(required = true, value = "Merchant Category Code. It is a four-digit number listed in ISO 18245 for retail financial services. An MCC is used to classify a business by the types of goods or services it provides.")

  public String getMcc() {
    return mcc;
  }


  public void setMcc(String mcc) {
    this.mcc = mcc;
  }


  public MerchantDetails phone(String phone) {
    
    this.phone = phone;
    return this;
  }

   /**
   * Merchant&#39;s phone number. This information will appear on transaction receipts.
   * @return phone
  **/
  @ApiModelProperty(required = true, value = "Merchant's phone number. This information will appear on transaction receipts.")

  public String getPhone() {
    return phone;
  }


  public void setPhone(String phone) {
    this.phone = phone;
  }


  public MerchantDetails email(String email) {
    
    this.email = email;
    return this;
  }

   /**
   * Merchant&#39;s email address. This information will appear on transaction receipts.
   * @return email
  **/
  @ApiModelProperty(required = true, value = "Merchant's email address. This information will appear on transaction receipts.")

  public String getEmail() {
    return email;
  }


  public void setEmail(String email) {
    this.email = email;
  }


  public MerchantDetails website(String website) {
    
    this.website = website;
    return this;
  }

   /**
   * Merchant&#39;s web page. This information will appear on transaction receipts.
   * @return website
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "Merchant's web page. This information will appear on transaction receipts.")

  public String getWebsite() {
    return website;
  }


  public void setWebsite(String website) {
    this.website = website;
  }


  public MerchantDetails address(Address address) {
    
    this.address = address;
    return this;
  }

   /**
   * Get address
   * @return address
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "")

  public Address getAddress() {
    return address;
  }


  public void setAddress(Address address) {
    this.address = address;
  }


  /**
   * Stores the caller's list reference as it is. Later addMerchantVolumeLimitsItem calls append to
   * that same list, and if it is unmodifiable, such as one from List.of, the add throws
   * UnsupportedOperationException.
   */
  public MerchantDetails merchantVolumeLimits(List<MerchantLevelLimit> merchantVolumeLimits) {
    
    this.merchantVolumeLimits = merchantVolumeLimits;
    return this;
  }

  /**
   * Creates an ArrayList only when the field is still null, then appends. For example, two calls
   * on a new instance yield a list of size 2, and a null item is appended like any other.
   */
  public MerchantDetails addMerchantVolumeLimitsItem(MerchantLevelLimit merchantVolumeLimitsItem) {
    if (this.merchantVolumeLimits == null) {
      this.merchantVolumeLimits = new ArrayList<>();
    }
    this.merchantVolumeLimits.add(merchantVolumeLimitsItem);
    return this;
  }

   /**
   * List of merchant-level volume limits.
   * @return merchantVolumeLimits
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "List of merchant-level volume limits.")

  public List<MerchantLevelLimit> getMerchantVolumeLimits() {
    // Returns the internal list itself, so changes a caller makes through it alter this object's
    // state, equality and hash.
    return merchantVolumeLimits;
  }


  public void setMerchantVolumeLimits(List<MerchantLevelLimit> merchantVolumeLimits) {
    this.merchantVolumeLimits = merchantVolumeLimits;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      // The exact-class check means a subclass of MerchantDetails never equals a plain instance.
      return false;
    }
    MerchantDetails merchantDetails = (MerchantDetails) o;
    // Objects.equals on the list defers to List.equals, so limits compare element by element in
    // order, and a null list does not match an empty one.
    return Objects.equals(this.name, merchantDetails.name) &&
        Objects.equals(this.mcc, merchantDetails.mcc) &&
        Objects.equals(this.phone, merchantDetails.phone) &&
        Objects.equals(this.email, merchantDetails.email) &&
        Objects.equals(this.website, merchantDetails.website) &&
        Objects.equals(this.address, merchantDetails.address) &&
        Objects.equals(this.merchantVolumeLimits, merchantDetails.merchantVolumeLimits);
  }

  @Override
  public int hashCode() {
    // Hashes the same seven fields equals compares; the list contributes its element-based hash,
    // so mutating it after use as a map key changes the hash.
    return Objects.hash(name, mcc, phone, email, website, address, merchantVolumeLimits);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MerchantDetails {\n");
    
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    mcc: ").append(toIndentedString(mcc)).append("\n");
    sb.append("    phone: ").append(toIndentedString(phone)).append("\n");
    sb.append("    email: ").append(toIndentedString(email)).append("\n");
    sb.append("    website: ").append(toIndentedString(website)).append("\n");
    sb.append("    address: ").append(toIndentedString(address)).append("\n");
    sb.append("    merchantVolumeLimits: ").append(toIndentedString(merchantVolumeLimits)).append("\n");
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
    // For the limits list, each line break inside its text is indented, so multi-line limit
    // objects stay under the merchantVolumeLimits label.
    return o.toString().replace("\n", "\n    ");
  }

}
