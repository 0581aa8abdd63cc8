/*
 * A name and value pair of strings that Gson binds to the JSON keys name and value. Both are
 * marked required in the API description, but the object accepts null for either. equals and
 * hashCode treat the pair as a unit.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * A named value.
 */
@ApiModel(description = "A named value.")
public class CustomField {
    public static final String SERIALIZED_NAME_NAME = "name";
    @SerializedName(SERIALIZED_NAME_NAME)
    private String name;

    public static final String SERIALIZED_NAME_VALUE = "value";
    @SerializedName(SERIALIZED_NAME_VALUE)
    private String value;


    public CustomField() {
    }

    /**
     * Returns this so calls chain, e.g. new CustomField().name("a").value("b").
     */
    public CustomField name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Name of the field.
     *
     * @return name
     **/
    @ApiModelProperty(required = true, value = "Name of the field.")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CustomField value(String value) {
        this.value = value;
        return this;
    }

    /**
     * Value of the field.
     *
     * @return value
     **/
    @ApiModelProperty(required = true, value = "Value of the field.")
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
        CustomField customField = (CustomField) o;
        // Both name and value must match, so fields with the same name but different values are
        // unequal, and a set of these can hold one name twice.
        return Objects.equals(this.name, customField.name) &&
                Objects.equals(this.value, customField.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CustomField {\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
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
        // Only nested line breaks are indented, e.g. "a\nb" becomes "a\n    b"; null gives "null".
        return o.toString().replace("\n", "\n    ");
    }

}
