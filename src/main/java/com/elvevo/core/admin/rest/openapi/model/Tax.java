/*
 * Models a named tax with a percentage rate as a Gson-mapped object. The SERIALIZED_NAME constants
 * give the JSON keys, and the fluent methods and setters fill the two fields. equals, hashCode and
 * toString all read both fields, so two Tax objects with the same name and rate compare equal and
 * hash alike.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * A tax applied to the order.
 */
@ApiModel(description = "A tax applied to the order.")
public class Tax {
    public static final String SERIALIZED_NAME_NAME = "name";
    @SerializedName(SERIALIZED_NAME_NAME)
    private String name;

    /**
     * Stored as a boxed Double, so an unset rate is null and is compared, hashed and printed as
     * null.
     */
    public static final String SERIALIZED_NAME_RATE = "rate";
    @SerializedName(SERIALIZED_NAME_RATE)
    private Double rate;


    public Tax() {
    }

    public Tax name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Name of the tax.
     *
     * @return name
     **/
    @Nullable
    @ApiModelProperty(value = "Name of the tax.")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns this so calls chain, as in new Tax().name("VAT").rate(20.0), which leaves rate at
     * 20.0.
     */
    public Tax rate(Double rate) {
        this.rate = rate;
        return this;
    }

    /**
     * Rate of the tax in percent.
     *
     * @return rate
     **/
    @ApiModelProperty(required = true, value = "Rate of the tax in percent.")
    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() rather than using instanceof means an instance of any subclass is
        // never equal to a plain Tax.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Tax tax = (Tax) o;
        // Objects.equals on Double uses Double.equals, so NaN equals NaN while 0.0 and -0.0
        // differ.
        return Objects.equals(this.name, tax.name) &&
                Objects.equals(this.rate, tax.rate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, rate);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Tax {\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    rate: ").append(toIndentedString(rate)).append("\n");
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
        // Indents every line after the first, so "a\nb" becomes "a\n    b" and a nested multi-line
        // value lines up under its key.
        return o.toString().replace("\n", "\n    ");
    }

}
