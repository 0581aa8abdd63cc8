/*
 * Standalone holder for just the credentialsNumber property, mapped by Gson to the
 * credentialsNumber key. Unlike SecureCredentialsPayload it extends no base class and sets no
 * payloadType, and its getter is marked nullable rather than required. equals, hashCode and
 * toString all depend on that one field alone.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

public class SecureCredentialsPayloadAllOf {
  public static final String SERIALIZED_NAME_CREDENTIALS_NUMBER = "credentialsNumber";
  @SerializedName(SERIALIZED_NAME_CREDENTIALS_NUMBER)
  private String credentialsNumber;

  /**
   * Sets the field and returns this same instance so calls can be chained; passing null clears it.
   */
  public SecureCredentialsPayloadAllOf credentialsNumber(String credentialsNumber) {

    this.credentialsNumber = credentialsNumber;
    return this;
  }

  /**
   * The unique number assigned by the gateway that should be used to reference the payment credentials when performing transactions.
   * @return credentialsNumber
  **/
  @ApiModelProperty(value = "The unique number assigned by the gateway that should be used to reference the payment credentials when performing transactions.")
  @Nullable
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
    // getClass rather than instanceof, so this never equals a SecureCredentialsPayload, even with
    // the same credentialsNumber.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SecureCredentialsPayloadAllOf secureCredentialsPayloadAllOf = (SecureCredentialsPayloadAllOf) o;
    // Two instances whose numbers are both null compare equal, since Objects.equals treats two
    // nulls as a match.
    return Objects.equals(this.credentialsNumber, secureCredentialsPayloadAllOf.credentialsNumber);
  }

  @Override
  public int hashCode() {
    return Objects.hash(credentialsNumber);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SecureCredentialsPayloadAllOf {\n");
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
    // A value printing as the two lines p and q becomes p, a newline, four spaces, then q.
    return o.toString().replace("\n", "\n    ");
  }

}
