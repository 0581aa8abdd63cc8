/*
 * Pinpoints where in an HTTP request an invalid value was found. It holds a required location from
 * the nested LocationEnum, plus an optional resource, property, offending value and a hint of the
 * expected form. The fluent methods each set one field and return this, so a source can be built
 * in one chain, and Gson reads and writes the fields by their @SerializedName keys. LocationEnum
 * has its own Gson TypeAdapter, so the location goes over the wire as its plain string value, and
 * an unknown string fails while parsing. equals, hashCode and toString cover all five fields.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nullable;

public class ErrorSource {
    public static final String SERIALIZED_NAME_LOCATION = "location";
    @SerializedName(SERIALIZED_NAME_LOCATION)
    private LocationEnum location;

    public static final String SERIALIZED_NAME_RESOURCE = "resource";
    @SerializedName(SERIALIZED_NAME_RESOURCE)
    private String resource;

    public static final String SERIALIZED_NAME_PROPERTY = "property";
    @SerializedName(SERIALIZED_NAME_PROPERTY)
    private String property;

    public static final String SERIALIZED_NAME_VALUE = "value";
    @SerializedName(SERIALIZED_NAME_VALUE)
    private String value;

    public static final String SERIALIZED_NAME_EXPECTED = "expected";
    @SerializedName(SERIALIZED_NAME_EXPECTED)
    private String expected;


    public ErrorSource location(LocationEnum location) {
        this.location = location;
        return this;
    }

    /**
     * The HTTP message element that contains the invalid value.
     *
     * @return location
     **/
    @ApiModelProperty(required = true, value = "The HTTP message element that contains the invalid value.")
    public LocationEnum getLocation() {
        return location;
    }

    public void setLocation(LocationEnum location) {
        this.location = location;
    }


    public ErrorSource resource(String resource) {
        this.resource = resource;
        return this;
    }

    /**
     * For errors in the request body, this field points to the object that contains the invalid property.
     *
     * @return resource
     **/
    @Nullable
    @ApiModelProperty(value = "For errors in the request body, this field points to the object that contains the " +
            "invalid property.")
    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }


    public ErrorSource property(String property) {
        this.property = property;
        return this;
    }

    /**
     * The field or parameter that carries the invalid value.
     *
     * @return property
     **/
    @Nullable
    @ApiModelProperty(value = "The field or parameter that carries the invalid value.")
    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }


    public ErrorSource value(String value) {
        this.value = value;
        return this;
    }

    /**
     * Invalid value sent by the client.
     *
     * @return value
     **/
    @Nullable
    @ApiModelProperty(value = "Invalid value sent by the client.")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public ErrorSource expected(String expected) {
        this.expected = expected;
        return this;
    }

    /**
     * Here the server gives a hint of how the client should fix the issue.
     *
     * @return expected
     **/
    @Nullable
    @ApiModelProperty(value = "Here the server gives a hint of how the client should fix the issue.")
    public String getExpected() {
        return expected;
    }

    public void setExpected(String expected) {
        this.expected = expected;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // With the exact-class test, an instance of a subclass never equals a plain ErrorSource.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ErrorSource errorSource = (ErrorSource) o;
        // Enum constants are singletons, so location compares by identity. The four strings
        // compare by content, and two nulls count as equal.
        return Objects.equals(this.location, errorSource.location) && Objects.equals(this.resource,
                errorSource.resource) && Objects.equals(this.property, errorSource.property) && Objects.equals(this.value,
                errorSource.value) && Objects.equals(this.expected, errorSource.expected);
    }

    @Override
    public int hashCode() {
        return Objects.hash(location, resource, property, value, expected);
    }


    @Override
    public String toString() {

        // location prints through LocationEnum.toString, so a BODY source shows the line location:
        // BODY, and an unset location shows null.
        return "class ErrorSource {\n" + "    location: " + toIndentedString(location) + "\n" +
                "    resource: " + toIndentedString(resource) + "\n" + "    property: " + toIndentedString(property) + "\n" + "    value: " + toIndentedString(value) + "\n" + "    expected: " + toIndentedString(expected) + "\n" + "}";
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }


    /**
     * The HTTP message element that contains the invalid value.
     */
    @JsonAdapter(LocationEnum.Adapter.class)
    public enum LocationEnum {
        /**
         * Each constant stores its wire text apart from its Java name. fromValue and the adapter
         * look only at that text, so renaming a constant leaves the JSON unchanged as long as its
         * string stays the same.
         */
        HEADER("HEADER"),

        BODY("BODY"),

        PATH("PATH"),

        QUERY("QUERY");

        private String value;

        LocationEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // String.valueOf yields the same text as getValue for each declared constant.
            return String.valueOf(value);
        }

        /**
         * Scans the four constants in a linear loop and compares each stored value with equals, so
         * matching is case-sensitive. For example, BODY returns BODY, while body or a null input
         * falls through and throws IllegalArgumentException.
         */
        public static LocationEnum fromValue(String input) {
            for (LocationEnum b : LocationEnum.values()) {
                if (b.value.equals(input)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + input + "'");
        }

        /**
         * Both directions go through the string value rather than name(), so fromValue stays the
         * single parse path.
         */
        public static class Adapter extends TypeAdapter<LocationEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final LocationEnum enumeration) throws IOException {
                // Writes the constant's string, so QUERY becomes the JSON string QUERY.
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public LocationEnum read(final JsonReader jsonReader) throws IOException {
                // nextString accepts a JSON string or number token, and a JSON null or object
                // throws IllegalStateException before fromValue runs. An unrecognised string
                // surfaces as the IllegalArgumentException from fromValue.
                String value = jsonReader.nextString();
                return LocationEnum.fromValue(value);
            }
        }
    }
}
