/*
 * Models a Gson-mapped condition that pairs an operator (`is`) with a tender-type `value`, each
 * held as an enum. Each enum stores its wire string, and a nested `TypeAdapter`, bound through
 * `@JsonAdapter`, reads and writes that string. `fromValue` maps a JSON string back to a constant
 * and throws on any string it does not know. Fluent methods and setters both assign the same two
 * fields, while `equals`, `hashCode` and `toString` are all built from just those two fields.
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

/**
 * Condition on the tender type, made of a comparison operator and a required value.
 */
public class TenderTypePredicateAllOf {

    @JsonAdapter(IsEnum.Adapter.class)
    public enum IsEnum {
        EQUALS("EQUALS");

        private String value;

        IsEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Scans `values()` in declaration order and compares strings exactly, so case matters:
         * "EQUALS" returns EQUALS, while "equals" or a null input matches nothing and throws.
         */
        public static IsEnum fromValue(String input) {
            for (IsEnum b : IsEnum.values()) {
                if (b.value.equals(input)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + input + "'");
        }

        public static class Adapter extends TypeAdapter<IsEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final IsEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public IsEnum read(final JsonReader jsonReader) throws IOException {
                // Any `IllegalArgumentException` from `fromValue` is not caught here, so an
                // unknown operator string aborts deserialization of the whole object.
                String value = jsonReader.nextString();
                return IsEnum.fromValue(value);
            }
        }
    }

    /**
     * The JSON key is exposed as a public constant, so callers can name the key without repeating
     * the literal.
     */
    public static final String SERIALIZED_NAME_IS = "is";
    @SerializedName(SERIALIZED_NAME_IS)
    private IsEnum is;

    /**
     * Mirrors `IsEnum`: each constant keeps the exact string that appears in JSON.
     */
    @JsonAdapter(ValueEnum.Adapter.class)
    public enum ValueEnum {
        CREDIT_DEBIT("CREDIT_DEBIT"),
        EBT("EBT");

        private String value;

        ValueEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * The same exact-match lookup applies, so "EBT" gives EBT, while "ebt" or "CREDIT" throws
         * `IllegalArgumentException`.
         */
        public static ValueEnum fromValue(String input) {
            for (ValueEnum b : ValueEnum.values()) {
                if (b.value.equals(input)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + input + "'");
        }

        public static class Adapter extends TypeAdapter<ValueEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final ValueEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public ValueEnum read(final JsonReader jsonReader) throws IOException {
                String value = jsonReader.nextString();
                return ValueEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_VALUE = "value";
    @SerializedName(SERIALIZED_NAME_VALUE)
    private ValueEnum value;

    /**
     * The comparison operator.
     *
     * @param is the comparison operator
     * @return this instance
     */
    public TenderTypePredicateAllOf is(IsEnum is) {
        // Returning `this` lets calls chain, e.g. `new
        // TenderTypePredicateAllOf().is(IsEnum.EQUALS).value(ValueEnum.EBT)`.
        this.is = is;
        return this;
    }

    /**
     * The comparison operator.
     *
     * @return is
     */
    @ApiModelProperty("The comparison operator.")
    @Nullable
    public IsEnum getIs() {
        return is;
    }

    /**
     * The comparison operator.
     *
     * @param is
     */
    public void setIs(IsEnum is) {
        this.is = is;
    }

    /**
     * The required value for the condition to be met.
     *
     * @param value the required value
     * @return this instance
     */
    public TenderTypePredicateAllOf value(ValueEnum value) {
        this.value = value;
        return this;
    }

    /**
     * The required value for the condition to be met.
     *
     * @return value
     */
    @ApiModelProperty("The required value for the condition to be met.")
    @Nullable
    public ValueEnum getValue() {
        return value;
    }

    /**
     * The required value for the condition to be met.
     *
     * @param value
     */
    public void setValue(ValueEnum value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing with `getClass()` instead of `instanceof` means an instance of a subclass
        // never equals an instance of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TenderTypePredicateAllOf tenderTypePredicateAllOf = (TenderTypePredicateAllOf) o;
        // `Objects.equals` treats two null fields as equal, so two freshly built, empty predicates
        // compare equal.
        return Objects.equals(this.is, tenderTypePredicateAllOf.is) &&
                Objects.equals(this.value, tenderTypePredicateAllOf.value);
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as `equals`, so equal objects always produce equal
        // hashes.
        return Objects.hash(is, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class TenderTypePredicateAllOf {\n");

        sb.append("    is: ").append(toIndentedString(is)).append("\n");
        sb.append("    value: ").append(toIndentedString(value)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Nested multi-line output gets every line after the first shifted four spaces, so it
        // lines up under its field label in the enclosing `toString`.
        return o.toString().replace("\n", "\n    ");
    }
}
