/*
 * Holds where a terminal is based as two free-form strings, a country and a time zone, each mapped
 * to a JSON key by a SERIALIZED_NAME constant. Both are marked required in the API annotations,
 * but the setters accept null and no format is checked, so any string is stored. equals, hashCode
 * and toString each cover both fields.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Terminal location details.
 */
@ApiModel(description = "Terminal location details.")
public class TerminalLocationDetails {
  public static final String SERIALIZED_NAME_COUNTRY = "country";
  @SerializedName(SERIALIZED_NAME_COUNTRY)
  private String country;

  public static final String SERIALIZED_NAME_TIME_ZONE = "timeZone";
  @SerializedName(SERIALIZED_NAME_TIME_ZONE)
  private String timeZone;

  /**
   * Assigns and returns this so it chains, e.g. new
   * TerminalLocationDetails().country(c).timeZone(z).
   */
  public TerminalLocationDetails country(String country) {

    this.country = country;
    return this;
  }

  /**
   * Country where the terminal is based.
   * @return country
  **/
  @ApiModelProperty(required = true, value = "Country where the terminal is based.")
  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public TerminalLocationDetails timeZone(String timeZone) {

    this.timeZone = timeZone;
    return this;
  }

  /**
   * Terminal&#39;s preferred time-zone.
   * @return timeZone
  **/
  @ApiModelProperty(required = true, value = "Terminal's preferred time-zone.")
  public String getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TerminalLocationDetails terminalLocationDetails = (TerminalLocationDetails) o;
    // Compared with String.equals, so "US" and "us", or two spellings of the same time zone, count
    // as different locations.
    return Objects.equals(this.country, terminalLocationDetails.country) &&
        Objects.equals(this.timeZone, terminalLocationDetails.timeZone);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal objects hash alike.
    return Objects.hash(country, timeZone);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TerminalLocationDetails {\n");
    
    sb.append("    country: ").append(toIndentedString(country)).append("\n");
    sb.append("    timeZone: ").append(toIndentedString(timeZone)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the text null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, e.g. "A\nB" becomes "A\n    B".
    return o.toString().replace("\n", "\n    ");
  }

}
