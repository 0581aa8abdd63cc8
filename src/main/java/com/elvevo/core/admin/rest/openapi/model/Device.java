/*
 * The reading device's type and optional serial number, mapped by Gson to the keys type and
 * serialNumber. Fluent methods and setters store values as given, and equals, hashCode and
 * toString all use both fields.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * The device that read the card.
 */
@ApiModel(description = "The device that read the card.")
public class Device {
    public static final String SERIALIZED_NAME_TYPE = "type";
    @SerializedName(SERIALIZED_NAME_TYPE)
    private String type;

    public static final String SERIALIZED_NAME_SERIAL_NUMBER = "serialNumber";
    @SerializedName(SERIALIZED_NAME_SERIAL_NUMBER)
    private String serialNumber;


    public Device() {
    }

    /**
     * The API description marks type as required, but null is accepted here.
     */
    public Device type(String type) {
        this.type = type;
        return this;
    }

    /**
     * Device type.
     *
     * @return type
     **/
    @ApiModelProperty(required = true, value = "Device type.")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Device serialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    /**
     * Device serial number.
     *
     * @return serialNumber
     **/
    @Nullable
    @ApiModelProperty(value = "Device serial number.")
    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Device device = (Device) o;
        // Two devices of the same type are unequal unless their serial numbers also match; two
        // null serials count as matching.
        return Objects.equals(this.type, device.type) &&
                Objects.equals(this.serialNumber, device.serialNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, serialNumber);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Device {\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    serialNumber: ").append(toIndentedString(serialNumber)).append("\n");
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
        // A single-line string comes back unchanged; only nested line breaks gain the four-space
        // indent.
        return o.toString().replace("\n", "\n    ");
    }

}
