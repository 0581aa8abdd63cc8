/*
 * Carries a postal address as six optional strings, mapped to JSON keys through the SerializedName
 * constants. Each field has a fluent method that returns this for chaining, plus a plain getter
 * and setter; none of them validates or trims input. equals, hashCode and toString all walk the
 * six fields in the same order, so adding or removing a field means updating all three.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * A postal address.
 */
@ApiModel(description = "A postal address.")
public class Address {
    /**
     * Each SERIALIZED_NAME constant is the JSON key of the field below it, kept public so other
     * code can refer to the wire name without repeating the literal.
     */
    public static final String SERIALIZED_NAME_LINE1 = "line1";
    @SerializedName(SERIALIZED_NAME_LINE1)
    private String line1;

    public static final String SERIALIZED_NAME_LINE2 = "line2";
    @SerializedName(SERIALIZED_NAME_LINE2)
    private String line2;

    public static final String SERIALIZED_NAME_CITY = "city";
    @SerializedName(SERIALIZED_NAME_CITY)
    private String city;

    public static final String SERIALIZED_NAME_STATE = "state";
    @SerializedName(SERIALIZED_NAME_STATE)
    private String state;

    public static final String SERIALIZED_NAME_POSTAL_CODE = "postalCode";
    @SerializedName(SERIALIZED_NAME_POSTAL_CODE)
    private String postalCode;

    public static final String SERIALIZED_NAME_COUNTRY = "country";
    @SerializedName(SERIALIZED_NAME_COUNTRY)
    private String country;


    public Address() {
    }

    /**
     * Fluent setter: new Address().line1("1 Main St").city("Springfield") yields one object with
     * those two fields set and the other four null.
     */
    public Address line1(String line1) {
        this.line1 = line1;
        return this;
    }

    /**
     * First line.
     *
     * @return line1
     **/
    @Nullable
    @ApiModelProperty(value = "First line.")
    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public Address line2(String line2) {
        this.line2 = line2;
        return this;
    }

    /**
     * Second line.
     *
     * @return line2
     **/
    @Nullable
    @ApiModelProperty(value = "Second line.")
    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public Address city(String city) {
        this.city = city;
        return this;
    }

    /**
     * City.
     *
     * @return city
     **/
    @Nullable
    @ApiModelProperty(value = "City.")
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * State is free text; nothing here checks it against a list of codes.
     */
    public Address state(String state) {
        this.state = state;
        return this;
    }

    /**
     * State or region.
     *
     * @return state
     **/
    @Nullable
    @ApiModelProperty(value = "State or region.")
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Address postalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    /**
     * Postal code.
     *
     * @return postalCode
     **/
    @Nullable
    @ApiModelProperty(value = "Postal code.")
    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public Address country(String country) {
        this.country = country;
        return this;
    }

    /**
     * ISO 3166 country code.
     *
     * @return country
     **/
    @Nullable
    @ApiModelProperty(value = "ISO 3166 country code.")
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means a subclass instance never equals an Address, which keeps the
        // comparison symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Address address = (Address) o;
        // Compares field by field with Objects.equals, so two nulls match but null and an empty
        // string do not: line2 null against line2 "" makes the addresses unequal.
        return Objects.equals(this.line1, address.line1) &&
                Objects.equals(this.line2, address.line2) &&
                Objects.equals(this.city, address.city) &&
                Objects.equals(this.state, address.state) &&
                Objects.equals(this.postalCode, address.postalCode) &&
                Objects.equals(this.country, address.country);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal addresses hash alike; null
        // fields are allowed.
        return Objects.hash(line1, line2, city, state, postalCode, country);
    }

    @Override
    public String toString() {
        // Builds a block with one field per line; fields that are not set print as the word null.
        StringBuilder sb = new StringBuilder();
        sb.append("class Address {\n");
        sb.append("    line1: ").append(toIndentedString(line1)).append("\n");
        sb.append("    line2: ").append(toIndentedString(line2)).append("\n");
        sb.append("    city: ").append(toIndentedString(city)).append("\n");
        sb.append("    state: ").append(toIndentedString(state)).append("\n");
        sb.append("    postalCode: ").append(toIndentedString(postalCode)).append("\n");
        sb.append("    country: ").append(toIndentedString(country)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // The null check must come first because calling toString on null would throw.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
