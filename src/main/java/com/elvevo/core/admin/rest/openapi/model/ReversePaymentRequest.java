/*
 * Holds the body of a payment reversal call as five JSON properties, which Gson reads and writes
 * under the names in the SERIALIZED_NAME constants. Every getter here is marked nullable and none
 * of the properties is marked required, so any field may be absent after parsing. Values go in
 * through chaining methods that return the same instance or through plain setters, which share one
 * field each. equals, hashCode and toString each walk all five fields in the same order, so adding
 * a field means updating all three.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.Objects;

import javax.annotation.Nullable;

public class ReversePaymentRequest {
  public static final String SERIALIZED_NAME_OPERATOR = "operator";
  @SerializedName(SERIALIZED_NAME_OPERATOR)
  private String operator;

  public static final String SERIALIZED_NAME_REVERSAL_AMOUNT = "reversalAmount";
  @SerializedName(SERIALIZED_NAME_REVERSAL_AMOUNT)
  private BigDecimal reversalAmount;

  public static final String SERIALIZED_NAME_REVERSAL_REASON = "reversalReason";
  @SerializedName(SERIALIZED_NAME_REVERSAL_REASON)
  private String reversalReason;

  /**
   * Declared as the Payload base type, so it can hold a subclass such as SecureCredentialsPayload;
   * comparing and printing it delegates to whatever class the object actually is.
   */
  public static final String SERIALIZED_NAME_CUSTOMER_ACCOUNT = "customerAccount";
  @SerializedName(SERIALIZED_NAME_CUSTOMER_ACCOUNT)
  private Payload customerAccount;

  /**
   * The nested IpAddress object is kept by reference, so changes made to it after this call show
   * up in this request too.
   */
  public static final String SERIALIZED_NAME_IP_ADDRESS = "ipAddress";
  @SerializedName(SERIALIZED_NAME_IP_ADDRESS)
  private IpAddress ipAddress;

  public ReversePaymentRequest() {
  }

  public ReversePaymentRequest operator(String operator) {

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
   * BigDecimal keeps its scale, so 7.5 and 7.50 are stored as different values and make two
   * requests unequal in equals.
   */
  public ReversePaymentRequest reversalAmount(BigDecimal reversalAmount) {

    this.reversalAmount = reversalAmount;
    return this;
  }

  /**
   * The amount to return to the customer&#x27;s account.  **Note:** This field is not required for full amount cancellations.
   * @return reversalAmount
  **/
  @ApiModelProperty(value = "The amount to return to the customer's account.  **Note:** This field is not required for full amount cancellations.")
  @Nullable
  public BigDecimal getReversalAmount() {
    return reversalAmount;
  }

  public void setReversalAmount(BigDecimal reversalAmount) {
    this.reversalAmount = reversalAmount;
  }


  public ReversePaymentRequest reversalReason(String reversalReason) {

    this.reversalReason = reversalReason;
    return this;
  }

  /**
   * The reason why the transaction is being cancelled.
   * @return reversalReason
  **/
  @ApiModelProperty(value = "The reason why the transaction is being cancelled.")
  @Nullable
  public String getReversalReason() {
    return reversalReason;
  }

  public void setReversalReason(String reversalReason) {
    this.reversalReason = reversalReason;
  }


  /**
   * Stores the reference as given, with no copy and no null check; passing null clears the
   * account.
   */
  public ReversePaymentRequest customerAccount(Payload customerAccount) {

    this.customerAccount = customerAccount;
    return this;
  }

  /**
   * Get customerAccount
   * @return customerAccount
  **/
  @ApiModelProperty(value = "")
  @Nullable
  public Payload getCustomerAccount() {
    return customerAccount;
  }

  public void setCustomerAccount(Payload customerAccount) {
    this.customerAccount = customerAccount;
  }


  public ReversePaymentRequest ipAddress(IpAddress ipAddress) {

    this.ipAddress = ipAddress;
    return this;
  }

  /**
   * Get ipAddress
   * @return ipAddress
  **/
  @ApiModelProperty(value = "")
  @Nullable
  public IpAddress getIpAddress() {
    return ipAddress;
  }

  public void setIpAddress(IpAddress ipAddress) {
    this.ipAddress = ipAddress;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof, so a subclass instance never equals a plain
    // ReversePaymentRequest, even with the same fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ReversePaymentRequest reversePaymentRequest = (ReversePaymentRequest) o;
    // Objects.equals treats two nulls as equal, and for customerAccount and ipAddress it hands the
    // comparison to those classes' own equals.
    return Objects.equals(this.operator, reversePaymentRequest.operator) &&
        Objects.equals(this.reversalAmount, reversePaymentRequest.reversalAmount) &&
        Objects.equals(this.reversalReason, reversePaymentRequest.reversalReason) &&
        Objects.equals(this.customerAccount, reversePaymentRequest.customerAccount) &&
        Objects.equals(this.ipAddress, reversePaymentRequest.ipAddress);
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields equals compares, keeping equal requests on equal hash codes.
    return Objects.hash(operator, reversalAmount, reversalReason, customerAccount, ipAddress);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ReversePaymentRequest {\n");
    // Each nested value passes through toIndentedString so that multi-line output from Payload or
    // IpAddress stays indented under its label.
    sb.append("    operator: ").append(toIndentedString(operator)).append("\n");
    sb.append("    reversalAmount: ").append(toIndentedString(reversalAmount)).append("\n");
    sb.append("    reversalReason: ").append(toIndentedString(reversalReason)).append("\n");
    sb.append("    customerAccount: ").append(toIndentedString(customerAccount)).append("\n");
    sb.append("    ipAddress: ").append(toIndentedString(ipAddress)).append("\n");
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
    // A value printing as the lines x and y becomes x, a newline, four spaces, then y; a null
    // prints as the word null.
    return o.toString().replace("\n", "\n    ");
  }

}
