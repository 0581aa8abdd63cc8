/*
 * Holds a customer IP address as optional IPv4 and IPv6 strings, which Gson maps to the JSON keys
 * "ipv4" and "ipv6". Either field, both or neither may be set, and nothing checks the address
 * format. Values are stored as given through the chaining methods or the setters, and equals,
 * hashCode and toString cover both fields.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * IP address of the customer.
 */
@ApiModel(description = "IP address of the customer.")
public class IpAddress {
    public static final String SERIALIZED_NAME_IPV4 = "ipv4";
    @SerializedName(SERIALIZED_NAME_IPV4)
    private String ipv4;

    public static final String SERIALIZED_NAME_IPV6 = "ipv6";
    @SerializedName(SERIALIZED_NAME_IPV6)
    private String ipv6;


    public IpAddress() {
    }

    /**
     * Setting ipv4 leaves ipv6 untouched; the two fields are independent.
     */
    public IpAddress ipv4(String ipv4) {
        this.ipv4 = ipv4;
        return this;
    }

    /**
     * IPv4 address.
     *
     * @return ipv4
     **/
    @Nullable
    @ApiModelProperty(value = "IPv4 address.")
    public String getIpv4() {
        return ipv4;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public IpAddress ipv6(String ipv6) {
        this.ipv6 = ipv6;
        return this;
    }

    /**
     * IPv6 address.
     *
     * @return ipv6
     **/
    @Nullable
    @ApiModelProperty(value = "IPv6 address.")
    public String getIpv6() {
        return ipv6;
    }

    public void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class check keeps a subclass instance from ever equalling an IpAddress.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IpAddress ipAddress = (IpAddress) o;
        // Addresses compare as plain strings, so two spellings of the same address are not equal.
        return Objects.equals(this.ipv4, ipAddress.ipv4) &&
                Objects.equals(this.ipv6, ipAddress.ipv6);
    }

    @Override
    public int hashCode() {
        // Both fields may be null; Objects.hash accepts nulls, so an empty IpAddress still gets a
        // stable hash.
        return Objects.hash(ipv4, ipv6);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class IpAddress {\n");
        sb.append("    ipv4: ").append(toIndentedString(ipv4)).append("\n");
        sb.append("    ipv6: ").append(toIndentedString(ipv6)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A missing address prints as "null" instead of throwing from toString().
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
