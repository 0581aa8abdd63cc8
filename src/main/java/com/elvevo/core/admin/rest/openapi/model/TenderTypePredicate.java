/*
 * Describes a predicate on the tender type, adding an operator field and a value field to
 * ProcessingRulePredicate, each held as a Gson-mapped enum. Each enum carries its wire string and
 * a nested TypeAdapter, so Gson writes and reads that string rather than the constant's name and
 * rejects any string outside the set. The constructor stamps the inherited when field with the
 * class's simple name. equals, hashCode and toString combine both fields with the superclass's
 * results.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.Objects;

/**
 * Matches on the tender type. The fields are those of TenderTypePredicateAllOf.
 */
@ApiModel(description = "Matches on the tender type. The fields are those of TenderTypePredicateAllOf.")
public class TenderTypePredicate extends ProcessingRulePredicate {
    /**
     * Only one operator constant exists, so a valid is value is always EQUALS on the wire.
     */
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
         * Linear scan over values() with an exact, case-sensitive match, so "equals" or a null
         * argument both end in IllegalArgumentException naming the value.
         */
        public static IsEnum fromValue(String value) {
            for (IsEnum b : IsEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        public static class Adapter extends TypeAdapter<IsEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final IsEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public IsEnum read(final JsonReader jsonReader) throws IOException {
                String value = jsonReader.nextString();
                return IsEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_IS = "is";
    @SerializedName(SERIALIZED_NAME_IS)
    private IsEnum is;

    /**
     * The two tender types a predicate can match, written to JSON as exactly CREDIT_DEBIT or EBT.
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

        public static ValueEnum fromValue(String value) {
            for (ValueEnum b : ValueEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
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
     * getClass() is the runtime class, so when becomes "TenderTypePredicate" for this class and a
     * subclass's own simple name for any subclass.
     */
    public TenderTypePredicate() {
        super();
        this.when = this.getClass().getSimpleName();
    }

    public TenderTypePredicate is(IsEnum is) {
        this.is = is;
        return this;
    }

    /**
     * Get is
     *
     * @return is
     **/
    @ApiModelProperty(required = true, value = "")
    public IsEnum getIs() {
        return is;
    }

    public void setIs(IsEnum is) {
        this.is = is;
    }

    /**
     * Fluent form of setValue. It returns this so operator and value chain, as in new
     * TenderTypePredicate().is(IsEnum.EQUALS).value(ValueEnum.EBT).
     */
    public TenderTypePredicate value(ValueEnum value) {
        this.value = value;
        return this;
    }

    /**
     * Get value
     *
     * @return value
     **/
    @ApiModelProperty(required = true, value = "")
    public ValueEnum getValue() {
        return value;
    }

    public void setValue(ValueEnum value) {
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
        TenderTypePredicate tenderTypePredicate = (TenderTypePredicate) o;
        // super.equals(o) runs last, so the state held by ProcessingRulePredicate must match too.
        // hashCode mixes in super.hashCode() to stay consistent with this.
        return Objects.equals(this.is, tenderTypePredicate.is) &&
                Objects.equals(this.value, tenderTypePredicate.value) &&
                super.equals(o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(is, value, super.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class TenderTypePredicate {\n");
        // The superclass's own toString output is nested as the first entry, with its inner lines
        // pushed four spaces deeper by toIndentedString.
        sb.append("    ").append(toIndentedString(super.toString())).append("\n");
        sb.append("    is: ").append(toIndentedString(is)).append("\n");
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
        return o.toString().replace("\n", "\n    ");
    }

}
