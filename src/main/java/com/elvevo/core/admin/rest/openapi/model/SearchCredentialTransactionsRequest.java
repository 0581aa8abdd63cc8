package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Request body for searching transactions made with stored credentials. terminal and
 * customerAccount are marked required only in the API description; the class accepts null for
 * both.
 */
public class SearchCredentialTransactionsRequest {
  /**
   * JSON key used by Gson. Keep it identical to the API field name, since the Java field name
   * plays no part on the wire.
   */
  public static final String SERIALIZED_NAME_TERMINAL = "terminal";
  @SerializedName(SERIALIZED_NAME_TERMINAL)
  private String terminal;

  public static final String SERIALIZED_NAME_OPERATOR = "operator";
  @SerializedName(SERIALIZED_NAME_OPERATOR)
  private String operator;

  public static final String SERIALIZED_NAME_IP_ADDRESS = "ipAddress";
  @SerializedName(SERIALIZED_NAME_IP_ADDRESS)
  private IpAddress ipAddress;

  /**
   * Declared as the Payload base type, so a SecureCredentialsPayload or another subclass can be
   * passed in.
   */
  public static final String SERIALIZED_NAME_CUSTOMER_ACCOUNT = "customerAccount";
  @SerializedName(SERIALIZED_NAME_CUSTOMER_ACCOUNT)
  private Payload customerAccount;

  public SearchCredentialTransactionsRequest() {
  }

  public SearchCredentialTransactionsRequest terminal(String terminal) {

    this.terminal = terminal;
    return this;
  }

  /**
   * The terminal number assigned by the gateway. This field indicates the terminal that owns the credentials, even though, it is possible to share credentials with other terminals. See the *Secure Card* section in Integration Settings for more details about secure credentials sharing feature.
   * @return terminal
  **/
  @ApiModelProperty(required = true, value = "The terminal number assigned by the gateway. This field indicates the terminal that owns the credentials, even though, it is possible to share credentials with other terminals. See the *Secure Card* section in [Integration Settings](https://docs.gateway.example/doku.php?id=developer:important_integration_settings) for more details about secure credentials sharing feature.")
  public String getTerminal() {
    return terminal;
  }

  public void setTerminal(String terminal) {
    this.terminal = terminal;
  }


  public SearchCredentialTransactionsRequest operator(String operator) {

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


  public SearchCredentialTransactionsRequest ipAddress(IpAddress ipAddress) {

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


  public SearchCredentialTransactionsRequest customerAccount(Payload customerAccount) {

    this.customerAccount = customerAccount;
    return this;
  }

  /**
   * Get customerAccount
   * @return customerAccount
  **/
  @ApiModelProperty(required = true, value = "")
  public Payload getCustomerAccount() {
    return customerAccount;
  }

  public void setCustomerAccount(Payload customerAccount) {
    this.customerAccount = customerAccount;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SearchCredentialTransactionsRequest searchCredentialTransactionsRequest = (SearchCredentialTransactionsRequest) o;
    // Field set matches hashCode. Any field added here must also be added there, or equal requests
    // could hash differently.
    return Objects.equals(this.terminal, searchCredentialTransactionsRequest.terminal) &&
        Objects.equals(this.operator, searchCredentialTransactionsRequest.operator) &&
        Objects.equals(this.ipAddress, searchCredentialTransactionsRequest.ipAddress) &&
        Objects.equals(this.customerAccount, searchCredentialTransactionsRequest.customerAccount);
  }

  @Override
  public int hashCode() {
    // Objects.hash tolerates null fields, so a freshly built request with nothing set still hashes
    // without error.
    return Objects.hash(terminal, operator, ipAddress, customerAccount);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SearchCredentialTransactionsRequest {\n");
    sb.append("    terminal: ").append(toIndentedString(terminal)).append("\n");
    sb.append("    operator: ").append(toIndentedString(operator)).append("\n");
    sb.append("    ipAddress: ").append(toIndentedString(ipAddress)).append("\n");
    sb.append("    customerAccount: ").append(toIndentedString(customerAccount)).append("\n");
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
    // Null prints as "null". Otherwise each embedded newline gains four spaces so nested objects
    // line up, e.g. "x\ny" becomes "x\n    y".
    return o.toString().replace("\n", "\n    ");
  }

}
