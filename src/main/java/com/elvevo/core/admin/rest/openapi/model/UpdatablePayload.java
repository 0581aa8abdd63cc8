package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Card data that replaces the stored card of secure credentials. source selects the subclass when read.
 */
@ApiModel(description = "Card data that replaces the stored card of secure credentials. source selects the subclass when read.")
public class UpdatablePayload {
    public static final String SERIALIZED_NAME_SOURCE = "source";
    @SerializedName(SERIALIZED_NAME_SOURCE)
    protected String source;


    public UpdatablePayload() {
        this.source = this.getClass().getSimpleName();
    }

    public UpdatablePayload source(String source) {
        this.source = source;
        return this;
    }

    /**
     * Where the new card data comes from: CARD.
     *
     * @return source
     **/
    @ApiModelProperty(required = true, value = "Where the new card data comes from: CARD.")
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UpdatablePayload updatablePayload = (UpdatablePayload) o;
        return Objects.equals(this.source, updatablePayload.source);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class UpdatablePayload {\n");
        sb.append("    source: ").append(toIndentedString(source)).append("\n");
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
