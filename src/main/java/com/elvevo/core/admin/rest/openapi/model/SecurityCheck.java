/*
 * Carries the outcome of a card security code check and an address verification as two nullable
 * single-letter codes, each held in its own enum. Gson reads and writes each enum through its
 * nested Adapter, which converts between the constant and its letter via getValue and fromValue. A
 * letter outside the listed set makes fromValue throw IllegalArgumentException, so reading JSON
 * with an unknown code fails rather than yielding null. The outer class offers fluent and plain
 * setters, and equals, hashCode and toString all use both result fields.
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

import javax.annotation.Nullable;

/**
 * Results of the card security code and address checks.
 */
@ApiModel(description = "Results of the card security code and address checks.")
public class SecurityCheck {
    /**
     * Result of the card security code check.
     */
    @JsonAdapter(CvvResultEnum.Adapter.class)
    public enum CvvResultEnum {
        /**
         * The value of each constant equals its own name; the string, not the Java name, is what
         * goes into the JSON.
         */
        M("M"),

        N("N"),

        P("P"),

        S("S"),

        U("U");

        private String value;

        CvvResultEnum(String value) {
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
         * Linear search over the five constants that compares the stored string exactly, so
         * matching is case-sensitive: "m" or null finds nothing and falls through to the
         * exception.
         */
        public static CvvResultEnum fromValue(String value) {
            for (CvvResultEnum b : CvvResultEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        /**
         * Linked to the enum by the JsonAdapter annotation above; write emits the letter as a JSON
         * string, and read parses it back.
         */
        public static class Adapter extends TypeAdapter<CvvResultEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final CvvResultEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public CvvResultEnum read(final JsonReader jsonReader) throws IOException {
                // nextString consumes the next token as text, and fromValue then checks it against
                // the known letters.
                String value = jsonReader.nextString();
                return CvvResultEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_CVV_RESULT = "cvvResult";
    @SerializedName(SERIALIZED_NAME_CVV_RESULT)
    private CvvResultEnum cvvResult;

    /**
     * Result of the address verification.
     */
    @JsonAdapter(AvsResultEnum.Adapter.class)
    public enum AvsResultEnum {
        A("A"),

        B("B"),

        C("C"),

        D("D"),

        F("F"),

        G("G"),

        I("I"),

        M("M"),

        N("N"),

        P("P"),

        R("R"),

        S("S"),

        U("U"),

        W("W"),

        X("X"),

        Y("Y"),

        Z("Z");

        private String value;

        AvsResultEnum(String value) {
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
         * Same exact, case-sensitive lookup as CvvResultEnum.fromValue, here over seventeen
         * letters; for example "Y" returns Y, while "E" throws.
         */
        public static AvsResultEnum fromValue(String value) {
            for (AvsResultEnum b : AvsResultEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        public static class Adapter extends TypeAdapter<AvsResultEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final AvsResultEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public AvsResultEnum read(final JsonReader jsonReader) throws IOException {
                String value = jsonReader.nextString();
                return AvsResultEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_AVS_RESULT = "avsResult";
    @SerializedName(SERIALIZED_NAME_AVS_RESULT)
    private AvsResultEnum avsResult;


    public SecurityCheck() {
    }

    /**
     * Fluent setter that returns this for chaining; passing null clears the result.
     */
    public SecurityCheck cvvResult(CvvResultEnum cvvResult) {
        this.cvvResult = cvvResult;
        return this;
    }

    /**
     * Result of the card security code check.
     *
     * @return cvvResult
     **/
    @Nullable
    @ApiModelProperty(value = "Result of the card security code check.")
    public CvvResultEnum getCvvResult() {
        return cvvResult;
    }

    public void setCvvResult(CvvResultEnum cvvResult) {
        this.cvvResult = cvvResult;
    }

    public SecurityCheck avsResult(AvsResultEnum avsResult) {
        this.avsResult = avsResult;
        return this;
    }

    /**
     * Result of the address verification.
     *
     * @return avsResult
     **/
    @Nullable
    @ApiModelProperty(value = "Result of the address verification.")
    public AvsResultEnum getAvsResult() {
        return avsResult;
    }

    public void setAvsResult(AvsResultEnum avsResult) {
        this.avsResult = avsResult;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares class identity, so a subclass instance never compares equal to a SecurityCheck.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SecurityCheck securityCheck = (SecurityCheck) o;
        // Enum constants are singletons, so Objects.equals here amounts to an identity comparison,
        // with two nulls counting as equal.
        return Objects.equals(this.cvvResult, securityCheck.cvvResult) &&
                Objects.equals(this.avsResult, securityCheck.avsResult);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cvvResult, avsResult);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SecurityCheck {\n");
        // toIndentedString on an enum uses its toString, which prints the letter, for example
        // cvvResult: M.
        sb.append("    cvvResult: ").append(toIndentedString(cvvResult)).append("\n");
        sb.append("    avsResult: ").append(toIndentedString(avsResult)).append("\n");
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
