/*
 * Card-present variant of RefundRequest that adds no fields. It keeps the inherited channel set to
 * its class name and otherwise relies on RefundRequest for equality, hashing and printing.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * A card present unreferenced refund.
 */
@ApiModel(description = "A card present unreferenced refund.")
public class PosRefundRequest extends RefundRequest {

    public PosRefundRequest() {
        super();
        // RefundRequest's constructor already stored getClass().getSimpleName(), which for this
        // runtime class is "PosRefundRequest", so this line stores that same value again.
        this.channel = this.getClass().getSimpleName();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PosRefundRequest {\n");
        // The whole RefundRequest block is nested inside this class's braces and indented four
        // spaces.
        sb.append("    ").append(toIndentedString(super.toString())).append("\n");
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
