/*
 * Represents one EMV tag as a pair of strings, the tag and its value, which Gson reads and writes
 * under the JSON keys "hex" and "value". Instances go into EmvPayload's tags list, so comparing
 * two payloads' tags relies on this equals. Both strings are stored as given, with no hex check.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * An EMV tag.
 */
@ApiModel(description = "An EMV tag.")
public class EmvTag {
    public static final String SERIALIZED_NAME_HEX = "hex";
    @SerializedName(SERIALIZED_NAME_HEX)
    private String hex;

    public static final String SERIALIZED_NAME_VALUE = "value";
    @SerializedName(SERIALIZED_NAME_VALUE)
    private String value;


    public EmvTag() {
    }

    public EmvTag hex(String hex) {
        this.hex = hex;
        return this;
    }

    /**
     * Tag in hex.
     *
     * @return hex
     **/
    @ApiModelProperty(required = true, value = "Tag in hex.")
    public String getHex() {
        return hex;
    }

    public void setHex(String hex) {
        this.hex = hex;
    }

    /**
     * Shares its name with the field it assigns and returns this, so hex(...).value(...) chains.
     */
    public EmvTag value(String value) {
        this.value = value;
        return this;
    }

    /**
     * Tag value in hex.
     *
     * @return value
     **/
    @ApiModelProperty(required = true, value = "Tag value in hex.")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EmvTag emvTag = (EmvTag) o;
        // String comparison is case-sensitive, so "9F02" and "9f02" count as different tags even
        // if they name the same hex.
        return Objects.equals(this.hex, emvTag.hex) &&
                Objects.equals(this.value, emvTag.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps equal tags in the same hash
        // bucket.
        return Objects.hash(hex, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class EmvTag {\n");
        sb.append("    hex: ").append(toIndentedString(hex)).append("\n");
        sb.append("    value: ").append(toIndentedString(value)).append("\n");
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
        // Returns "null" for a missing field. Otherwise it indents every line after the first by
        // four spaces.
        return o.toString().replace("\n", "\n    ");
    }

}
