/*
 * Payload subtype that carries a single credentialsNumber alongside whatever state the Payload
 * base class holds. Its constructor records the class's simple name in the inherited payloadType
 * field, and equals, hashCode and toString each combine this class's field with the base class
 * result.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class SecureCredentialsPayload extends Payload {
  public static final String SERIALIZED_NAME_CREDENTIALS_NUMBER = "credentialsNumber";
  @SerializedName(SERIALIZED_NAME_CREDENTIALS_NUMBER)
  private String credentialsNumber;

  public SecureCredentialsPayload() {
    // getSimpleName here yields SecureCredentialsPayload, and a subclass would record its own name
    // instead.
    this.payloadType = this.getClass().getSimpleName();
  }

  public SecureCredentialsPayload credentialsNumber(String credentialsNumber) {

    this.credentialsNumber = credentialsNumber;
    return this;
  }

  /**
   * The unique number assigned by the gateway that should be used to reference the payment credentials when performing transactions.
   * @return credentialsNumber
  **/
  @ApiModelProperty(required = true, value = "The unique number assigned by the gateway that should be used to reference the payment credentials when performing transactions.")
  public String getCredentialsNumber() {
    return credentialsNumber;
  }

  public void setCredentialsNumber(String credentialsNumber) {
    this.credentialsNumber = credentialsNumber;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof, so a subclass instance or another Payload subtype never
    // counts as equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SecureCredentialsPayload secureCredentialsPayload = (SecureCredentialsPayload) o;
    // Both the local field and super.equals must match, so two payloads with the same
    // credentialsNumber still differ if the base class reports a difference.
    return Objects.equals(this.credentialsNumber, secureCredentialsPayload.credentialsNumber) &&
        super.equals(o);
  }

  @Override
  public int hashCode() {
    // Folds the base class hash in with credentialsNumber so it agrees with equals, which checks
    // both.
    return Objects.hash(credentialsNumber, super.hashCode());
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SecureCredentialsPayload {\n");
    // The base class text is nested as an indented block ahead of this class's own field.
    sb.append("    ").append(toIndentedString(super.toString())).append("\n");
    sb.append("    credentialsNumber: ").append(toIndentedString(credentialsNumber)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }

}
