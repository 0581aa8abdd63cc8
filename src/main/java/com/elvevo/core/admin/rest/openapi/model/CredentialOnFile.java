package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Use this element to indicate that the customer&#39;s account details should be stored as part of the authorization.  **Note:** The secure credentials will only be created if the transaction is approved.
 */
@ApiModel(description = "Use this element to indicate that the customer's account details should be stored as part of the authorization.  **Note:** The secure credentials will only be created if the transaction is approved.")

public class CredentialOnFile {
  /**
   * tokenize is the only field marked required in the API metadata. Nothing here enforces that,
   * and merchantReference and usageAgreement may stay null.
   */
  public static final String SERIALIZED_NAME_TOKENIZE = "tokenize";
  @SerializedName(SERIALIZED_NAME_TOKENIZE)
  private Boolean tokenize;

  public static final String SERIALIZED_NAME_MERCHANT_REFERENCE = "merchantReference";
  /**
   * The description says a reference is generated when tokenizing without one. This class leaves
   * the field null until a value is set.
   */
  @SerializedName(SERIALIZED_NAME_MERCHANT_REFERENCE)
  private String merchantReference;

  public static final String SERIALIZED_NAME_USAGE_AGREEMENT = "usageAgreement";
  @SerializedName(SERIALIZED_NAME_USAGE_AGREEMENT)
  private UsageAgreementEnum usageAgreement;

  /**
   * It has been a Card Scheme requirement since 14th October 2017 that you must establish an agreement with a new customer before storing their card details for future standing Merchant Initiated Transactions (MITs).  - **UNSCHEDULED**: Transactions that are for a fixed or variable amount that don’t occur on a scheduled or regularly occurring transaction date, but when a pre-defined event happens. - **RECURRING**: Transactions that are processed on a regular fixed interval for a pre agreed or advised amount, where applicable. Recurring transactions don’t have a fixed duration and will continue to be processed until the cardholder cancels the agreement. - **INSTALLMENT**: Transactions that are processed on a regular fixed interval for a pre agreed amount for a single purchase of good or services. Unlike recurring transactions, they do have a fixed duration and must not continue to be processed after the end of the agreed instalment period 
   */
  @JsonAdapter(UsageAgreementEnum.Adapter.class)
  public enum UsageAgreementEnum {
    /**
     * The adapter writes getValue, which equals the constant name for all three values, so the
     * JSON carries "UNSCHEDULED", "RECURRING" or "INSTALLMENT".
     */
    UNSCHEDULED("UNSCHEDULED"),
    
    RECURRING("RECURRING"),
    
    INSTALLMENT("INSTALLMENT");

    private String value;

    UsageAgreementEnum(String value) {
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
     * Exact, case-sensitive match. "Recurring", "INSTALMENT" or null raise
     * IllegalArgumentException and never return null, so a misspelt value fails the whole read.
     */
    public static UsageAgreementEnum fromValue(String input) {
      for (UsageAgreementEnum b : UsageAgreementEnum.values()) {
        if (b.value.equals(input)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + input + "'");
    }

    public static class Adapter extends TypeAdapter<UsageAgreementEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final UsageAgreementEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public UsageAgreementEnum read(final JsonReader jsonReader) throws IOException {
        return UsageAgreementEnum.fromValue(jsonReader.nextString());
      }
    }
  }

  /**
   * Boolean, not boolean: null means the flag was not sent and differs from false. Unboxing a null
   * in an if test throws NullPointerException.
   */
  public CredentialOnFile tokenize(Boolean tokenize) {
    this.tokenize = tokenize;
    return this;
  }

   /**
   * Set this flag if you want to store the customer&#39;s payment details using our _Secure Credentials_ tokenization mechanism.
   * @return tokenize
  **/
  @ApiModelProperty(required = true, value = "Set this flag if you want to store the customer's payment details using our _Secure Credentials_ tokenization mechanism.")
  public Boolean getTokenize() {
    return tokenize;
  }

  public void setTokenize(Boolean tokenize) {
    this.tokenize = tokenize;
  }

  public CredentialOnFile merchantReference(String merchantReference) {
    this.merchantReference = merchantReference;
    return this;
  }

   /**
   * Unique merchant reference that identifies the stored credentials on both merchant&#39;s and gateway&#39;s sides.&lt;br /&gt;If not provided when tokenizing the payment details, we will assign an auto-generated value to the credentials and returns it in the response.
   * @return merchantReference
  **/
  @ApiModelProperty(value = "Unique merchant reference that identifies the stored credentials on both merchant's and gateway's sides.<br />If not provided when tokenizing the payment details, we will assign an auto-generated value to the credentials and returns it in the response.")
  @Nullable
  public String getMerchantReference() {
    return merchantReference;
  }

  public void setMerchantReference(String merchantReference) {
    this.merchantReference = merchantReference;
  }

  /**
   * Returns this so it chains after tokenize and merchantReference.
   */
  public CredentialOnFile usageAgreement(UsageAgreementEnum usageAgreement) {
    this.usageAgreement = usageAgreement;
    return this;
  }

   /**
   * It has been a Card Scheme requirement since 14th October 2017 that you must establish an agreement with a new customer before storing their card details for future standing Merchant Initiated Transactions (MITs).  - **UNSCHEDULED**: Transactions that are for a fixed or variable amount that don’t occur on a scheduled or regularly occurring transaction date, but when a pre-defined event happens. - **RECURRING**: Transactions that are processed on a regular fixed interval for a pre agreed or advised amount, where applicable. Recurring transactions don’t have a fixed duration and will continue to be processed until the cardholder cancels the agreement. - **INSTALLMENT**: Transactions that are processed on a regular fixed interval for a pre agreed amount for a single purchase of good or services. Unlike recurring transactions, they do have a fixed duration and must not continue to be processed after the end of the agreed instalment period 
   * @return usageAgreement
  **/
  @javax.annotation.Nullable
  @ApiModelProperty(value = "It has been a Card Scheme requirement since 14th October 2017 that you must establish an agreement with a new customer before storing their card details for future standing Merchant Initiated Transactions (MITs).  - **UNSCHEDULED**: Transactions that are for a fixed or variable amount that don’t occur on a scheduled or regularly occurring transaction date, but when a pre-defined event happens. - **RECURRING**: Transactions that are processed on a regular fixed interval for a pre agreed or advised amount, where applicable. Recurring transactions don’t have a fixed duration and will continue to be processed until the cardholder cancels the agreement. - **INSTALLMENT**: Transactions that are processed on a regular fixed interval for a pre agreed amount for a single purchase of good or services. Unlike recurring transactions, they do have a fixed duration and must not continue to be processed after the end of the agreed instalment period ")

  public UsageAgreementEnum getUsageAgreement() {
    // Null when no agreement type was sent. Handle that before switching on the value, since a
    // switch on a null enum throws NullPointerException.
    return usageAgreement;
  }


  public void setUsageAgreement(UsageAgreementEnum usageAgreement) {
    this.usageAgreement = usageAgreement;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CredentialOnFile credentialOnFile = (CredentialOnFile) o;
    // Compares all three fields. merchantReference is matched case-sensitively, so "ref1" and
    // "REF1" differ.
    return Objects.equals(this.tokenize, credentialOnFile.tokenize) &&
        Objects.equals(this.merchantReference, credentialOnFile.merchantReference) &&
        Objects.equals(this.usageAgreement, credentialOnFile.usageAgreement);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal objects hash alike.
    return Objects.hash(tokenize, merchantReference, usageAgreement);
  }


  @Override
  public String toString() {

    // The enum field prints through its toString, which returns the wire value, e.g. "RECURRING".
    return "class CredentialOnFile {\n" +
        "    tokenize: " + toIndentedString(tokenize) + "\n" +
        "    merchantReference: " + toIndentedString(merchantReference) + "\n" +
        "    usageAgreement: " + toIndentedString(usageAgreement) + "\n" +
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
    // Indents each line after the first by four spaces, and a null field prints as "null".
    return o.toString().replace("\n", "\n    ");
  }

}
