/*
 * Carries the dataFormat discriminator for magnetic-stripe card data, with a chaining setter, a
 * plain setter, and equals, hashCode and toString built from that one field. On construction the
 * field takes the simple name of the runtime class, so subclasses start out self-labelled and
 * callers may overwrite the value afterwards.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Card details read from the magnetic stripe. dataFormat selects the subclass when read.
 */
@ApiModel(description = "Card details read from the magnetic stripe. dataFormat selects the subclass when read.")
public class MagStripeDataFormat {
    public static final String SERIALIZED_NAME_DATA_FORMAT = "dataFormat";
    @SerializedName(SERIALIZED_NAME_DATA_FORMAT)
    protected String dataFormat;


    /**
     * A direct instance starts with dataFormat "MagStripeDataFormat"; an instance of a subclass
     * starts with that subclass's simple name instead.
     */
    public MagStripeDataFormat() {
        this.dataFormat = this.getClass().getSimpleName();
    }

    /**
     * Returns this, so calls chain, as in new MagStripeDataFormat().dataFormat("ENCRYPTED").
     */
    public MagStripeDataFormat dataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
        return this;
    }

    /**
     * Format of the track data: ENCRYPTED or PLAIN_TEXT.
     *
     * @return dataFormat
     **/
    @ApiModelProperty(required = true, value = "Format of the track data: ENCRYPTED or PLAIN_TEXT.")
    public String getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }


    /**
     * Equality needs the exact same runtime class and an equal dataFormat; two instances whose
     * dataFormat is null on both sides are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MagStripeDataFormat magStripeDataFormat = (MagStripeDataFormat) o;
        return Objects.equals(this.dataFormat, magStripeDataFormat.dataFormat);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataFormat);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class MagStripeDataFormat {\n");
        sb.append("    dataFormat: ").append(toIndentedString(dataFormat)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Null prints as "null"; every newline in o's text is followed by four spaces so nested
        // lines stay indented.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
