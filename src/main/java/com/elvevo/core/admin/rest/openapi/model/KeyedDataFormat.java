/*
 * Holds one string discriminator, dataFormat, for keyed card data. It offers a chaining setter, a
 * plain setter, and equals, hashCode and toString built from that field. The constructor seeds
 * dataFormat from the runtime class name, so each subclass instance starts out carrying its own
 * simple name until a setter replaces it.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Card details entered by key. dataFormat selects the subclass when read.
 */
@ApiModel(description = "Card details entered by key. dataFormat selects the subclass when read.")
public class KeyedDataFormat {
    public static final String SERIALIZED_NAME_DATA_FORMAT = "dataFormat";
    @SerializedName(SERIALIZED_NAME_DATA_FORMAT)
    protected String dataFormat;


    /**
     * getClass() returns the runtime class, so a plain instance starts with "KeyedDataFormat" and
     * a subclass named X starts with "X". dataFormat(...) or setDataFormat(...) can then overwrite
     * it with any string, null included.
     */
    public KeyedDataFormat() {
        this.dataFormat = this.getClass().getSimpleName();
    }

    /**
     * Returns this, so the call can be chained straight onto the constructor.
     */
    public KeyedDataFormat dataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
        return this;
    }

    /**
     * Format of the keyed data: PLAIN_TEXT, PARTIALLY_ENCRYPTED or FULLY_ENCRYPTED.
     *
     * @return dataFormat
     **/
    @ApiModelProperty(required = true, value = "Format of the keyed data: PLAIN_TEXT, PARTIALLY_ENCRYPTED or FULLY_ENCRYPTED.")
    public String getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }


    /**
     * Because of the getClass() comparison, a subclass instance never equals a KeyedDataFormat
     * instance, even when both hold the same dataFormat.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        KeyedDataFormat keyedDataFormat = (KeyedDataFormat) o;
        return Objects.equals(this.dataFormat, keyedDataFormat.dataFormat);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataFormat);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class KeyedDataFormat {\n");
        sb.append("    dataFormat: ").append(toIndentedString(dataFormat)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null value prints as "null". Otherwise each newline gets four spaces after it, so
        // "a\nb" becomes "a\n    b" and nested output lines up under the field label.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
