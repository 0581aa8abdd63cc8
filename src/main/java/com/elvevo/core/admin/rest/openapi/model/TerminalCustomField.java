/*
 * Holds one custom data field definition as exchanged with the admin REST API. Gson maps each
 * private field to the JSON key in its SERIALIZED_NAME constant, and the nested TypeEnum converts
 * the field's data type to and from its text form. Values enter through the chaining methods, the
 * plain setters or deserialization, and leave through the getters or serialization. No method
 * checks a value, so every field may be null, including those documented as required. equals and
 * hashCode compare all eight fields, and toString prints them through toIndentedString.
 */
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

/**
 * List of additional data fields that can be used when performing transactions or storing secure credentials.
 */
@ApiModel(description = "List of additional data fields that can be used when performing transactions or storing secure credentials.<br />For more information about custom fields, see [Special Fields and Parameters](https://docs.paygateway.example/doku.php?id=developer:api_specification:special_fields_and_parameters#the_custom_fields).")

public class TerminalCustomField {
  public static final String SERIALIZED_NAME_DISPLAY_NAME = "displayName";
  @SerializedName(SERIALIZED_NAME_DISPLAY_NAME)
  private String displayName;

  /**
   * Boxed Integer rather than int, so an absent key deserializes to null instead of 0.
   */
  public static final String SERIALIZED_NAME_DISPLAY_ORDER = "displayOrder";
  @SerializedName(SERIALIZED_NAME_DISPLAY_ORDER)
  private Integer displayOrder;

  /**
   * The Boolean flags here and below are boxed, giving three states: true, false, and null when
   * the JSON omitted the key.
   */
  public static final String SERIALIZED_NAME_MANDATORY = "mandatory";
  @SerializedName(SERIALIZED_NAME_MANDATORY)
  private Boolean mandatory;

  public static final String SERIALIZED_NAME_NAME = "name";
  @SerializedName(SERIALIZED_NAME_NAME)
  private String name;

  public static final String SERIALIZED_NAME_PAYMENT_PAGE = "paymentPage";
  @SerializedName(SERIALIZED_NAME_PAYMENT_PAGE)
  private Boolean paymentPage;

  public static final String SERIALIZED_NAME_SECURE_CREDENTIALS_ONLY = "secureCredentialsOnly";
  @SerializedName(SERIALIZED_NAME_SECURE_CREDENTIALS_ONLY)
  private Boolean secureCredentialsOnly;

  public static final String SERIALIZED_NAME_SUBSCRIPTION = "subscription";
  @SerializedName(SERIALIZED_NAME_SUBSCRIPTION)
  private Boolean subscription;

  /**
   * Typed as TypeEnum, so Gson routes this field through TypeEnum.Adapter instead of matching
   * constant names itself.
   */
  public static final String SERIALIZED_NAME_TYPE = "type";
  @SerializedName(SERIALIZED_NAME_TYPE)
  private TypeEnum type;

  /**
   * The type of the data the custom field is configured to carry.
   */
  @JsonAdapter(TypeEnum.Adapter.class)
  public enum TypeEnum {
    /**
     * Each constant's wire text equals its name, so STRING serializes as "STRING"; fromValue
     * compares against this text, not the constant name.
     */
    STRING("STRING"),
    
    NUMERIC("NUMERIC"),
    
    BOOLEAN("BOOLEAN");

    /**
     * Wire text for the constant, set once by the constructor and returned by getValue and
     * toString.
     */
    private String value;

    TypeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      // Returns the wire text, so concatenation and toIndentedString show the same value that goes
      // into JSON.
      return String.valueOf(value);
    }

    /**
     * Linear search over the three constants using case-sensitive equals: "NUMERIC" returns
     * NUMERIC, while "numeric" or null matches nothing and falls through to the exception.
     */
    public static TypeEnum fromValue(String value) {
      for (TypeEnum b : TypeEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    public static class Adapter extends TypeAdapter<TypeEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final TypeEnum enumeration) throws IOException {
        // Writes the wire text as a JSON string; for example, BOOLEAN becomes "BOOLEAN".
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public TypeEnum read(final JsonReader jsonReader) throws IOException {
        // Reads the current token as text and resolves it with fromValue, so an unrecognised value
        // aborts deserialization of the whole object with IllegalArgumentException.
        String value = jsonReader.nextString();
        return TypeEnum.fromValue(value);
      }
    }
  }

  /**
   * Chaining variant of setType: it assigns and returns this, so several fields can be set in one
   * expression, such as new TerminalCustomField().type(TypeEnum.STRING).name(n).
   */
  public TerminalCustomField type(TypeEnum type) {
    this.type = type;
    return this;
  }

   /**
   * The type of the data the custom field is configured to carry.
   * @return type
  **/
  @ApiModelProperty(required = true, value = "The type of the data the custom field is configured to carry.")
  public TypeEnum getType() {
    // required = true only documents the schema; this returns null when the JSON lacked the key or
    // nothing set it.
    return type;
  }

  public void setType(TypeEnum type) {
    this.type = type;
  }

  public TerminalCustomField name(String name) {
    this.name = name;
    return this;
  }

   /**
   * Custom field name assigned by the merchant.
   * @return name
  **/
  @ApiModelProperty(required = true, value = "Custom field name assigned by the merchant.")
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public TerminalCustomField displayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

   /**
   * Friendly name that should be used for receipts and pages.
   * @return displayName
  **/
  @ApiModelProperty(required = true, value = "Friendly name that should be used for receipts and pages.")
  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public TerminalCustomField displayOrder(Integer displayOrder) {
    this.displayOrder = displayOrder;
    return this;
  }

   /**
   * Position of the field in relation to other custom fields.
   * @return displayOrder
  **/
  @ApiModelProperty(required = true, value = "Position of the field in relation to other custom fields.")
  public Integer getDisplayOrder() {
    return displayOrder;
  }

  public void setDisplayOrder(Integer displayOrder) {
    this.displayOrder = displayOrder;
  }

  public TerminalCustomField paymentPage(Boolean paymentPage) {
    this.paymentPage = paymentPage;
    return this;
  }

   /**
   * Indicates whether the custom field should be shown on hosted pages.
   * @return paymentPage
  **/
  @ApiModelProperty(required = true, value = "Indicates whether the custom field should be shown on hosted pages.")
  public Boolean getPaymentPage() {
    return paymentPage;
  }

  public void setPaymentPage(Boolean paymentPage) {
    this.paymentPage = paymentPage;
  }

  public TerminalCustomField subscription(Boolean subscription) {
    this.subscription = subscription;
    return this;
  }

   /**
   * Indicates whether the custom field should be considered for Subscriptions which is our payment plan / standing order mechanism.
   * @return subscription
  **/
  @ApiModelProperty(required = true, value = "Indicates whether the custom field should be considered for Subscriptions which is our payment plan / standing order mechanism.")
  public Boolean getSubscription() {
    return subscription;
  }

  public void setSubscription(Boolean subscription) {
    this.subscription = subscription;
  }

  public TerminalCustomField secureCredentialsOnly(Boolean secureCredentialsOnly) {
    this.secureCredentialsOnly = secureCredentialsOnly;
    return this;
  }

   /**
   * Indicates whether the custom field will **only** serve the purpose of adding additional information to secure cards or accounts.
   * @return secureCredentialsOnly
  **/
  @ApiModelProperty(required = true, value = "Indicates whether the custom field will **only** serve the purpose of adding additional information to secure cards or accounts.")
  public Boolean getSecureCredentialsOnly() {
    return secureCredentialsOnly;
  }

  public void setSecureCredentialsOnly(Boolean secureCredentialsOnly) {
    this.secureCredentialsOnly = secureCredentialsOnly;
  }

  public TerminalCustomField mandatory(Boolean mandatory) {
    this.mandatory = mandatory;
    return this;
  }

   /**
   * If enabled, it ensures that a transaction will never be processed without the custom field properly populated.
   * @return mandatory
  **/
  @ApiModelProperty(required = true, value = "If enabled, it ensures that a transaction will never be processed without the custom field properly populated.")
  public Boolean getMandatory() {
    return mandatory;
  }

  public void setMandatory(Boolean mandatory) {
    this.mandatory = mandatory;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Exact class comparison, so a subclass instance is never equal to a plain
    // TerminalCustomField, even with the same field values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TerminalCustomField terminalCustomField = (TerminalCustomField) o;
    // Objects.equals treats two nulls as equal, so two new instances with nothing set compare
    // equal.
    return Objects.equals(this.type, terminalCustomField.type) &&
        Objects.equals(this.name, terminalCustomField.name) &&
        Objects.equals(this.displayName, terminalCustomField.displayName) &&
        Objects.equals(this.displayOrder, terminalCustomField.displayOrder) &&
        Objects.equals(this.paymentPage, terminalCustomField.paymentPage) &&
        Objects.equals(this.subscription, terminalCustomField.subscription) &&
        Objects.equals(this.secureCredentialsOnly, terminalCustomField.secureCredentialsOnly) &&
        Objects.equals(this.mandatory, terminalCustomField.mandatory);
  }

  @Override
  public int hashCode() {
    // Hashes the same eight fields that equals compares, so equal objects get equal hashes; the
    // argument order changes the resulting number but not which objects are equal.
    return Objects.hash(type, name, displayName, displayOrder, paymentPage, subscription, secureCredentialsOnly, mandatory);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TerminalCustomField {\n");
    
    // Fields print in the order used by equals, not in declaration order; the enum shows its wire
    // text through TypeEnum.toString.
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    displayName: ").append(toIndentedString(displayName)).append("\n");
    sb.append("    displayOrder: ").append(toIndentedString(displayOrder)).append("\n");
    sb.append("    paymentPage: ").append(toIndentedString(paymentPage)).append("\n");
    sb.append("    subscription: ").append(toIndentedString(subscription)).append("\n");
    sb.append("    secureCredentialsOnly: ").append(toIndentedString(secureCredentialsOnly)).append("\n");
    sb.append("    mandatory: ").append(toIndentedString(mandatory)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Renders null as the text null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Adds four spaces after every line break, so "a\nb" becomes "a\n    b" and a multi-line value
    // lines up under its label.
    return o.toString().replace("\n", "\n    ");
  }

}
