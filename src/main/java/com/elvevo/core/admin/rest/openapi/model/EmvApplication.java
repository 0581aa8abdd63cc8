/*
 * Describes one EMV application that a device accepts: a required application identifier plus an
 * optional card brand, version and match type. Gson maps each of these to the JSON key in its
 * SERIALIZED_NAME constant. The nested MatchTypeEnum has its own Gson adapter, so the match type
 * is written as its string value and read back through fromValue, which rejects strings it does
 * not know. Fields are filled through the chaining methods or the setters, and equals, hashCode
 * and toString all use the same four fields.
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
 * An EMV application the device accepts.
 */
@ApiModel(description = "An EMV application the device accepts.")
public class EmvApplication {
    public static final String SERIALIZED_NAME_CARD = "card";
    @SerializedName(SERIALIZED_NAME_CARD)
    private String card;

    public static final String SERIALIZED_NAME_IDENTIFIER = "identifier";
    @SerializedName(SERIALIZED_NAME_IDENTIFIER)
    private String identifier;

    /**
     * Kept as a free-form string; nothing here parses or compares versions beyond plain string
     * equality.
     */
    public static final String SERIALIZED_NAME_VERSION = "version";
    @SerializedName(SERIALIZED_NAME_VERSION)
    private String version;

    /**
     * How the AID is matched.
     */
    @JsonAdapter(MatchTypeEnum.Adapter.class)
    public enum MatchTypeEnum {
        FULL("FULL"),

        PARTIAL_VISA("PARTIAL_VISA"),

        PARTIAL_EUROPAY("PARTIAL_EUROPAY");

        /**
         * The string used on the wire. fromValue and the adapter match on this field, not on the
         * constant's name().
         */
        private String value;

        MatchTypeEnum(String value) {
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
         * Exact, case-sensitive lookup over the three constants. "PARTIAL_VISA" returns that
         * constant, while "partial_visa" throws IllegalArgumentException. A null argument also
         * throws, because no constant's value equals null.
         */
        public static MatchTypeEnum fromValue(String value) {
            for (MatchTypeEnum b : MatchTypeEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        public static class Adapter extends TypeAdapter<MatchTypeEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final MatchTypeEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public MatchTypeEnum read(final JsonReader jsonReader) throws IOException {
                // A JSON value that names no constant makes this read throw
                // IllegalArgumentException from fromValue.
                String value = jsonReader.nextString();
                return MatchTypeEnum.fromValue(value);
            }
        }
    }

    /**
     * Declared after the enum it uses. It stays null when the JSON has no matchType key.
     */
    public static final String SERIALIZED_NAME_MATCH_TYPE = "matchType";
    @SerializedName(SERIALIZED_NAME_MATCH_TYPE)
    private MatchTypeEnum matchType;


    public EmvApplication() {
    }

    /**
     * Each fluent method assigns one field and returns this, so an application can be built in one
     * expression ending with matchType(...).
     */
    public EmvApplication card(String card) {
        this.card = card;
        return this;
    }

    /**
     * Card brand.
     *
     * @return card
     **/
    @Nullable
    @ApiModelProperty(value = "Card brand.")
    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public EmvApplication identifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    /**
     * Application identifier (AID).
     *
     * @return identifier
     **/
    @ApiModelProperty(required = true, value = "Application identifier (AID).")
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public EmvApplication version(String version) {
        this.version = version;
        return this;
    }

    /**
     * Application version.
     *
     * @return version
     **/
    @Nullable
    @ApiModelProperty(value = "Application version.")
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public EmvApplication matchType(MatchTypeEnum matchType) {
        this.matchType = matchType;
        return this;
    }

    /**
     * How the AID is matched.
     *
     * @return matchType
     **/
    @Nullable
    @ApiModelProperty(value = "How the AID is matched.")
    public MatchTypeEnum getMatchType() {
        return matchType;
    }

    public void setMatchType(MatchTypeEnum matchType) {
        this.matchType = matchType;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EmvApplication emvApplication = (EmvApplication) o;
        // Every field is compared null-safely, so two instances with only an identifier set are
        // equal when their identifiers match.
        return Objects.equals(this.card, emvApplication.card) &&
                Objects.equals(this.identifier, emvApplication.identifier) &&
                Objects.equals(this.version, emvApplication.version) &&
                Objects.equals(this.matchType, emvApplication.matchType);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, in a fixed order, which keeps hashCode consistent
        // with equals.
        return Objects.hash(card, identifier, version, matchType);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class EmvApplication {\n");
        sb.append("    card: ").append(toIndentedString(card)).append("\n");
        sb.append("    identifier: ").append(toIndentedString(identifier)).append("\n");
        sb.append("    version: ").append(toIndentedString(version)).append("\n");
        sb.append("    matchType: ").append(toIndentedString(matchType)).append("\n");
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
        // Replacing each newline with a newline plus four spaces keeps the text of a multi-line
        // value indented under its label.
        return o.toString().replace("\n", "\n    ");
    }

}
