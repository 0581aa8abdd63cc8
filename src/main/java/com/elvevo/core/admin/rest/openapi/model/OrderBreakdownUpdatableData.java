/*
 * Wraps a single optional tip in a model of its own, with chaining and plain setters, and
 * equality, hash and text all derived from that one field.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * The part of the order breakdown that can change after the payment.
 */
@ApiModel(description = "The part of the order breakdown that can change after the payment.")
public class OrderBreakdownUpdatableData {
    public static final String SERIALIZED_NAME_TIP = "tip";
    @SerializedName(SERIALIZED_NAME_TIP)
    private Tip tip;


    /**
     * tip starts null, so a new instance equals any other instance whose tip is also null.
     */
    public OrderBreakdownUpdatableData() {
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public OrderBreakdownUpdatableData tip(Tip tip) {
        this.tip = tip;
        return this;
    }

    /**
     * Get tip
     *
     * @return tip
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public Tip getTip() {
        return tip;
    }

    public void setTip(Tip tip) {
        this.tip = tip;
    }


    /**
     * Equality requires the exact same class and a tip equal under Tip's own equals, with two
     * nulls counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OrderBreakdownUpdatableData orderBreakdownUpdatableData = (OrderBreakdownUpdatableData) o;
        return Objects.equals(this.tip, orderBreakdownUpdatableData.tip);
    }

    @Override
    public int hashCode() {
        // Hashes only tip, matching equals, so equal instances share a hash.
        return Objects.hash(tip);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class OrderBreakdownUpdatableData {\n");
        sb.append("    tip: ").append(toIndentedString(tip)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Null prints as "null"; a multi-line tip text gets four spaces after each newline.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
