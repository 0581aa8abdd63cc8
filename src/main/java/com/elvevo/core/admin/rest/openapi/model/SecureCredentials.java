package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * The secure credentials containing the customer&#x27;s account details stored as part of the authorization.  **Note:** Automatic tokenization feature is optional and it is not available for all accounts. Therefore, merchants who are interested in having this feature must get in touch with our support team to check availability.
 */
@ApiModel(description = "The secure credentials containing the customer's account details stored as part of the authorization.  **Note:** Automatic tokenization feature is optional and it is not available for all accounts. Therefore, merchants who are interested in having this feature must get in touch with our support team to check availability.")

public class SecureCredentials {
  public static final String SERIALIZED_NAME_TERMINAL = "terminal";
  @SerializedName(SERIALIZED_NAME_TERMINAL)
  private String terminal;

  public static final String SERIALIZED_NAME_MERCHANT_REFERENCE = "merchantReference";
  @SerializedName(SERIALIZED_NAME_MERCHANT_REFERENCE)
  private String merchantReference;

  /**
   * credentialsNumber and maskedPan are plain strings with no format checks here, and toString
   * prints both as stored.
   */
  public static final String SERIALIZED_NAME_CREDENTIALS_NUMBER = "credentialsNumber";
  @SerializedName(SERIALIZED_NAME_CREDENTIALS_NUMBER)
  private String credentialsNumber;

  public static final String SERIALIZED_NAME_MASKED_PAN = "maskedPan";
  @SerializedName(SERIALIZED_NAME_MASKED_PAN)
  private String maskedPan;

  /**
   * The result of the security checks performed via account verification to determine if the account is valid and in good standing. Depending on the Payment Processor used by the Terminal, the account verification can be performed in two distinct ways:  - A 0.00 (zero) amount transaction or, - A 1.00 (one) currency unit amount transaction followed, when successful, by its voiding (both transactions will appear in your batch).  **Note:** If the account verification fails, the payment credentials are not stored.
   */
  @JsonAdapter(SecurityCheckEnum.Adapter.class)
  public enum SecurityCheckEnum {
    /**
     * Constant names and wire strings are identical today, but fromValue matches the string, not
     * the name, so the two can diverge safely.
     */
    NOT_VALIDATED("NOT_VALIDATED"),
    
    CVV_VALIDATED("CVV_VALIDATED"),
    
    ISSUE_NO_VALIDATED("ISSUE_NO_VALIDATED"),
    
    VALIDATION_FAILED("VALIDATION_FAILED"),
    
    CARD_NUMBER_VALIDATED("CARD_NUMBER_VALIDATED");

    /**
     * The exact wire string that the adapter writes and accepts.
     */
    private String value;

    SecurityCheckEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      // Returns the wire string rather than the constant name; every constant sets one, so this
      // never yields "null".
      return String.valueOf(value);
    }

    /**
     * Exact, case-sensitive match against the wire string. "cvv_validated" or a null input matches
     * nothing and throws.
     */
    public static SecurityCheckEnum fromValue(String value) {
      for (SecurityCheckEnum b : SecurityCheckEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      // Also thrown out of Adapter.read, so an unknown securityCheck value fails deserialization
      // of the whole SecureCredentials instead of becoming null.
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<SecurityCheckEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final SecurityCheckEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public SecurityCheckEnum read(final JsonReader jsonReader) throws IOException {
        // nextString also accepts a JSON number token and returns its text, which then fails
        // fromValue.
        String value = jsonReader.nextString();
        return SecurityCheckEnum.fromValue(value);
      }
    }
  }

  public static final String SERIALIZED_NAME_SECURITY_CHECK = "securityCheck";
  @SerializedName(SERIALIZED_NAME_SECURITY_CHECK)
  private SecurityCheckEnum securityCheck;

  public static final String SERIALIZED_NAME_ADDITIONAL_DATA_FIELDS = "additionalDataFields";
  /**
   * Starts null, not empty. The getter returns null until something is set or added, and equals
   * treats null and an empty list as different.
   */
  @SerializedName(SERIALIZED_NAME_ADDITIONAL_DATA_FIELDS)
  private List<CustomField> additionalDataFields = null;

  public static final String SERIALIZED_NAME_LINKS = "links";
  /**
   * Same null-until-set rule as additionalDataFields.
   */
  @SerializedName(SERIALIZED_NAME_LINKS)
  private Set<HypermediaLink> links = null;

  public SecureCredentials() {
  }

  public SecureCredentials terminal(String terminal) {

    this.terminal = terminal;
    return this;
  }

  /**
   * The terminal which is the credentials&#x27; owner. It means that even though the credentials can be shared to perform transactions, update and delete operations can only be requested by owners.
   * @return terminal
  **/
  @ApiModelProperty(required = true, value = "The terminal which is the credentials' owner. It means that even though the credentials can be shared to perform transactions, update and delete operations can only be requested by owners.")
  public String getTerminal() {
    return terminal;
  }

  public void setTerminal(String terminal) {
    this.terminal = terminal;
  }


  public SecureCredentials merchantReference(String merchantReference) {

    this.merchantReference = merchantReference;
    return this;
  }

  /**
   * Unique merchant reference that identifies the stored credentials on both merchant&#x27;s and gateway&#x27;s sides.  **Note:** Clients must be able to store this value in order to eventually retrieve, update and delete the stored credentials.
   * @return merchantReference
  **/
  @ApiModelProperty(required = true, value = "Unique merchant reference that identifies the stored credentials on both merchant's and gateway's sides.  **Note:** Clients must be able to store this value in order to eventually retrieve, update and delete the stored credentials.")
  public String getMerchantReference() {
    return merchantReference;
  }

  public void setMerchantReference(String merchantReference) {
    this.merchantReference = merchantReference;
  }


  public SecureCredentials credentialsNumber(String credentialsNumber) {

    this.credentialsNumber = credentialsNumber;
    return this;
  }

  /**
   * The unique number that should be used to identify the credentials when performing transactions.&lt;br /&gt;This token is assigned by the gateway and follows the same format of regular card numbers:  - A six-digit identification number which is &#x60;296753&#x60;. - A variable length (up to 12 digits) individual identifier. - A single check digit calculated using the Luhn algorithm.
   * @return credentialsNumber
  **/
  @ApiModelProperty(required = true, value = "The unique number that should be used to identify the credentials when performing transactions.<br />This token is assigned by the gateway and follows the same format of regular card numbers:  - A six-digit identification number which is `296753`. - A variable length (up to 12 digits) individual identifier. - A single check digit calculated using the Luhn algorithm.")
  public String getCredentialsNumber() {
    return credentialsNumber;
  }

  public void setCredentialsNumber(String credentialsNumber) {
    this.credentialsNumber = credentialsNumber;
  }


  public SecureCredentials maskedPan(String maskedPan) {

    this.maskedPan = maskedPan;
    return this;
  }

  /**
   * The number of the tokenized card/account masked as per PCI requirements.
   * @return maskedPan
  **/
  @ApiModelProperty(required = true, value = "The number of the tokenized card/account masked as per PCI requirements.")
  public String getMaskedPan() {
    return maskedPan;
  }

  public void setMaskedPan(String maskedPan) {
    this.maskedPan = maskedPan;
  }


  public SecureCredentials securityCheck(SecurityCheckEnum securityCheck) {

    this.securityCheck = securityCheck;
    return this;
  }

  /**
   * The result of the security checks performed via account verification to determine if the account is valid and in good standing. Depending on the Payment Processor used by the Terminal, the account verification can be performed in two distinct ways:  - A 0.00 (zero) amount transaction or, - A 1.00 (one) currency unit amount transaction followed, when successful, by its voiding (both transactions will appear in your batch).  **Note:** If the account verification fails, the payment credentials are not stored.
   * @return securityCheck
  **/
  @ApiModelProperty(value = "The result of the security checks performed via account verification to determine if the account is valid and in good standing. Depending on the Payment Processor used by the Terminal, the account verification can be performed in two distinct ways:  - A 0.00 (zero) amount transaction or, - A 1.00 (one) currency unit amount transaction followed, when successful, by its voiding (both transactions will appear in your batch).  **Note:** If the account verification fails, the payment credentials are not stored.")
  @Nullable
  public SecurityCheckEnum getSecurityCheck() {
    return securityCheck;
  }

  public void setSecurityCheck(SecurityCheckEnum securityCheck) {
    this.securityCheck = securityCheck;
  }


  public SecureCredentials additionalDataFields(List<CustomField> additionalDataFields) {

    this.additionalDataFields = additionalDataFields;
    return this;
  }

  public SecureCredentials addAdditionalDataFieldsItem(CustomField additionalDataFieldsItem) {
    // Creates the list on first add. A list passed in through additionalDataFields(...) is used as
    // is, so if it is unmodifiable this add throws UnsupportedOperationException.
    if (this.additionalDataFields == null) {
      this.additionalDataFields = new ArrayList<>();
    }
    this.additionalDataFields.add(additionalDataFieldsItem);
    return this;
  }

  /**
   * List of custom fields representing the additional information sent by the merchant and stored along with the credentials.
   * @return additionalDataFields
  **/
  @ApiModelProperty(value = "List of custom fields representing the additional information sent by the merchant and stored along with the credentials.")
  @Nullable
  public List<CustomField> getAdditionalDataFields() {
    // Returns the live list, not a copy, so changes made by the caller show up in this object's
    // equals and hashCode.
    return additionalDataFields;
  }

  public void setAdditionalDataFields(List<CustomField> additionalDataFields) {
    this.additionalDataFields = additionalDataFields;
  }


  public SecureCredentials links(Set<HypermediaLink> links) {

    this.links = links;
    return this;
  }

  public SecureCredentials addLinksItem(HypermediaLink linksItem) {
    if (this.links == null) {
      // LinkedHashSet keeps insertion order for output and drops a link equal to one already
      // present.
      this.links = new LinkedHashSet<>();
    }
    this.links.add(linksItem);
    return this;
  }

  /**
   * List of hypermedia links containing the operations available for the resource.
   * @return links
  **/
  @ApiModelProperty(value = "List of hypermedia links containing the operations available for the resource.")
  @Nullable
  public Set<HypermediaLink> getLinks() {
    return links;
  }

  public void setLinks(Set<HypermediaLink> links) {
    this.links = links;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SecureCredentials secureCredentials = (SecureCredentials) o;
    // List comparison is order-sensitive but set comparison is not: the same custom fields in
    // another order make objects unequal, while the same links in another order do not.
    return Objects.equals(this.terminal, secureCredentials.terminal) &&
        Objects.equals(this.merchantReference, secureCredentials.merchantReference) &&
        Objects.equals(this.credentialsNumber, secureCredentials.credentialsNumber) &&
        Objects.equals(this.maskedPan, secureCredentials.maskedPan) &&
        Objects.equals(this.securityCheck, secureCredentials.securityCheck) &&
        Objects.equals(this.additionalDataFields, secureCredentials.additionalDataFields) &&
        Objects.equals(this.links, secureCredentials.links);
  }

  @Override
  public int hashCode() {
    // Objects.hash accepts the null collections. Keep this field list matching equals.
    return Objects.hash(terminal, merchantReference, credentialsNumber, maskedPan, securityCheck, additionalDataFields, links);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SecureCredentials {\n");
    sb.append("    terminal: ").append(toIndentedString(terminal)).append("\n");
    sb.append("    merchantReference: ").append(toIndentedString(merchantReference)).append("\n");
    sb.append("    credentialsNumber: ").append(toIndentedString(credentialsNumber)).append("\n");
    sb.append("    maskedPan: ").append(toIndentedString(maskedPan)).append("\n");
    sb.append("    securityCheck: ").append(toIndentedString(securityCheck)).append("\n");
    sb.append("    additionalDataFields: ").append(toIndentedString(additionalDataFields)).append("\n");
    sb.append("    links: ").append(toIndentedString(links)).append("\n");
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
    // Nested collections print with their line breaks indented four spaces, e.g. "a\nb" becomes
    // "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
