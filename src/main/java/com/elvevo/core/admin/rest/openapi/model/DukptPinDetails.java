/*
 * Holds a PIN block and its key serial number as two strings that Gson maps to the JSON keys "pin"
 * and "pinKsn", and the Swagger annotations mark both as required. Values are set by chaining the
 * fluent methods, which return this, or through the plain setters. Nothing here checks format or
 * presence, so either field stays null until set.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * PIN block encrypted under DUKPT.
 */
@ApiModel(description = "PIN block encrypted under DUKPT.")
public class DukptPinDetails {
    /**
     * Being public, the constant lets other code use the same JSON key that the annotation on the
     * field uses.
     */
    public static final String SERIALIZED_NAME_PIN = "pin";
    @SerializedName(SERIALIZED_NAME_PIN)
    private String pin;

    public static final String SERIALIZED_NAME_PIN_KSN = "pinKsn";
    @SerializedName(SERIALIZED_NAME_PIN_KSN)
    private String pinKsn;


    public DukptPinDetails() {
    }

    /**
     * Returns this so calls chain, as in new DukptPinDetails().pin(p).pinKsn(k).
     */
    public DukptPinDetails pin(String pin) {
        this.pin = pin;
        return this;
    }

    /**
     * Encrypted PIN block.
     *
     * @return pin
     **/
    @ApiModelProperty(required = true, value = "Encrypted PIN block.")
    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public DukptPinDetails pinKsn(String pinKsn) {
        this.pinKsn = pinKsn;
        return this;
    }

    /**
     * Key serial number of the PIN block.
     *
     * @return pinKsn
     **/
    @ApiModelProperty(required = true, value = "Key serial number of the PIN block.")
    public String getPinKsn() {
        return pinKsn;
    }

    public void setPinKsn(String pinKsn) {
        this.pinKsn = pinKsn;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() rather than using instanceof means a subclass instance is never
        // equal to a plain DukptPinDetails, even when the fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DukptPinDetails dukptPinDetails = (DukptPinDetails) o;
        return Objects.equals(this.pin, dukptPinDetails.pin) &&
                Objects.equals(this.pinKsn, dukptPinDetails.pinKsn);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pin, pinKsn);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DukptPinDetails {\n");
        sb.append("    pin: ").append(toIndentedString(pin)).append("\n");
        sb.append("    pinKsn: ").append(toIndentedString(pinKsn)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Null fields print as "null". A value whose text spans lines gets four spaces after each
        // newline, so "a\nb" becomes "a\n    b" and stays nested under its label.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
