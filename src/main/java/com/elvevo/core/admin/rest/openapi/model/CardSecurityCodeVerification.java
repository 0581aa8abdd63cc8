/*
 * Holds a terminal's card security code check settings: two nullable Boolean flags and an optional
 * set of decline codes, all mapped to JSON by Gson. The nested DeclineCodesEnum carries its own
 * Gson adapter, so each code is written and read as its string value, and reading an unknown
 * string fails with IllegalArgumentException from fromValue. declineCodes starts as null rather
 * than empty; addDeclineCodesItem creates an insertion-ordered set on first use, while
 * declineCodes(Set) and setDeclineCodes replace the set with the caller's own. equals, hashCode
 * and toString all cover the three fields.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

public class CardSecurityCodeVerification {
  public static final String SERIALIZED_NAME_ENABLE = "enable";
  @SerializedName(SERIALIZED_NAME_ENABLE)
  private Boolean enable;

  public static final String SERIALIZED_NAME_AUTO_DECLINE_ON_FAILURE = "autoDeclineOnFailure";
  @SerializedName(SERIALIZED_NAME_AUTO_DECLINE_ON_FAILURE)
  private Boolean autoDeclineOnFailure;

  public static final String SERIALIZED_NAME_DECLINE_CODES = "declineCodes";
  /**
   * Stays null until a set is assigned or a first code is added, so callers of getDeclineCodes
   * must handle null as well as an empty set.
   */
  @SerializedName(SERIALIZED_NAME_DECLINE_CODES)
  private Set<DeclineCodesEnum> declineCodes = null;

  /**
   * Gets or Sets declineCodes
   */
  @JsonAdapter(DeclineCodesEnum.Adapter.class)
  public enum DeclineCodesEnum {
    /**
     * Each constant carries the exact string used on the wire; matching in fromValue is
     * case-sensitive, so "m" is rejected while "M" maps to M.
     */
    M("M"),
    
    N("N"),
    
    P("P"),
    
    U("U");

    /**
     * Assigned once in the constructor; toString returns it, so a code prints as its wire string,
     * e.g. "N".
     */
    private String value;

    DeclineCodesEnum(String value) {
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
     * Scans values() in declaration order and compares with String.equals; a null input matches no
     * constant and ends in IllegalArgumentException reading "Unexpected value 'null'".
     */
    public static DeclineCodesEnum fromValue(String input) {
      for (DeclineCodesEnum b : DeclineCodesEnum.values()) {
        if (b.value.equals(input)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + input + "'");
    }

    public static class Adapter extends TypeAdapter<DeclineCodesEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final DeclineCodesEnum enumeration) throws IOException {
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public DeclineCodesEnum read(final JsonReader jsonReader) throws IOException {
        // An unknown code in the JSON fails the whole read rather than being skipped, because the
        // exception from fromValue propagates out of the adapter.
        return DeclineCodesEnum.fromValue(jsonReader.nextString());
      }
    }
  }

  public CardSecurityCodeVerification enable(Boolean enable) {
    this.enable = enable;
    return this;
  }

   /**
   * Indicates whether CVV check is available for the terminal.
   * @return enable
  **/
  @ApiModelProperty(value = "Indicates whether CVV check is available for the terminal.")
  @Nullable
  public Boolean getEnable() {
    return enable;
  }

  public void setEnable(Boolean enable) {
    this.enable = enable;
  }

  public CardSecurityCodeVerification autoDeclineOnFailure(Boolean autoDeclineOnFailure) {
    this.autoDeclineOnFailure = autoDeclineOnFailure;
    return this;
  }

   /**
   * Indicates that all CVV codes listed in &#x60;cvvDeclineCodes&#x60; property will lead to a transaction decline.This is sometimes desirable as not all card issuers will decline a transaction that has failed a CVV check.
   * @return autoDeclineOnFailure
  **/
  @ApiModelProperty(value = "Indicates that all CVV codes listed in `cvvDeclineCodes` property will lead to a transaction decline.This is sometimes desirable as not all card issuers will decline a transaction that has failed a CVV check.")
  @Nullable
  public Boolean getAutoDeclineOnFailure() {
    return autoDeclineOnFailure;
  }

  public void setAutoDeclineOnFailure(Boolean autoDeclineOnFailure) {
    this.autoDeclineOnFailure = autoDeclineOnFailure;
  }

  /**
   * Keeps the caller's set reference as is, so later changes to that set show through this object;
   * passing null returns the field to its unset state.
   */
  public CardSecurityCodeVerification declineCodes(Set<DeclineCodesEnum> declineCodes) {
    this.declineCodes = declineCodes;
    return this;
  }

  public CardSecurityCodeVerification addDeclineCodesItem(DeclineCodesEnum declineCodesItem) {
    // Creates the set lazily on the first add; if a set was assigned earlier, the code is added
    // into that set instead.
    if (this.declineCodes == null) {
      this.declineCodes = new LinkedHashSet<DeclineCodesEnum>();
    }
    // LinkedHashSet keeps insertion order and drops duplicates: adding N, then M, then N again
    // leaves [N, M].
    this.declineCodes.add(declineCodesItem);
    return this;
  }

   /**
   * List of CVV result codes that will lead to a transaction decline when &#x60;autoDeclineTransactionsOnCvvFailures&#x60; is enabled.
   * @return declineCodes
  **/
  @ApiModelProperty(value = "List of CVV result codes that will lead to a transaction decline when `autoDeclineTransactionsOnCvvFailures` is enabled.")
  @Nullable
  public Set<DeclineCodesEnum> getDeclineCodes() {
    return declineCodes;
  }

  public void setDeclineCodes(Set<DeclineCodesEnum> declineCodes) {
    this.declineCodes = declineCodes;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass() equality keeps a subclass from ever equalling this type, keeping equals
    // symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CardSecurityCodeVerification cardSecurityCodeVerification = (CardSecurityCodeVerification) o;
    // Set equality ignores order, so {M, N} equals {N, M}; a null declineCodes does not equal an
    // empty set.
    return Objects.equals(this.enable, cardSecurityCodeVerification.enable) &&
        Objects.equals(this.autoDeclineOnFailure, cardSecurityCodeVerification.autoDeclineOnFailure) &&
        Objects.equals(this.declineCodes, cardSecurityCodeVerification.declineCodes);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal objects share a hash code.
    return Objects.hash(enable, autoDeclineOnFailure, declineCodes);
  }


  @Override
  public String toString() {

    return "class CardSecurityCodeVerification {\n" +
        "    enable: " + toIndentedString(enable) + "\n" +
        "    autoDeclineOnFailure: " + toIndentedString(autoDeclineOnFailure) + "\n" +
        "    declineCodes: " + toIndentedString(declineCodes) + "\n" +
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
    // Indents nested lines by four spaces so multi-line values stay aligned; null prints as the
    // text "null".
    return o.toString().replace("\n", "\n    ");
  }

}
