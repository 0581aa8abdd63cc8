/*
 * Describes one tip option of a terminal as a Gson-mapped object whose type decides which other
 * fields apply: a PERCENTAGE tip uses percentage, and a FIXED_AMOUNT tip uses amount with
 * currency. The class stores each field independently, so setting one leaves the others as they
 * were. Two nested enums carry wire strings and adapters, so Gson writes their codes and rejects
 * unknown ones on reading. equals, hashCode and toString cover all five fields.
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
import java.math.BigDecimal;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * A tip option of the terminal.
 */
@ApiModel(description = "A tip option of the terminal.")
public class TerminalTip {
    /**
     * Optional string identifying the option. It takes part in equals like every other field, so
     * two options differing only here are unequal.
     */
    public static final String SERIALIZED_NAME_UNIQUE_REFERENCE = "uniqueReference";
    @SerializedName(SERIALIZED_NAME_UNIQUE_REFERENCE)
    private String uniqueReference;

    /**
     * Selects how the tip is expressed; among this class's fields, only this one is marked
     * required in the API model.
     */
    @JsonAdapter(TypeEnum.Adapter.class)
    public enum TypeEnum {
        PERCENTAGE("PERCENTAGE"),

        FIXED_AMOUNT("FIXED_AMOUNT");

        private String value;

        TypeEnum(String value) {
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
         * Exact, case-sensitive lookup. A null argument compares false against every constant and
         * so also throws IllegalArgumentException.
         */
        public static TypeEnum fromValue(String value) {
            for (TypeEnum b : TypeEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        public static class Adapter extends TypeAdapter<TypeEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final TypeEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public TypeEnum read(final JsonReader jsonReader) throws IOException {
                String value = jsonReader.nextString();
                return TypeEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_TYPE = "type";
    @SerializedName(SERIALIZED_NAME_TYPE)
    private TypeEnum type;

    /**
     * A boxed Double compared through Double.equals, so NaN equals NaN and 0.0 differs from -0.0
     * when two tips are compared.
     */
    public static final String SERIALIZED_NAME_PERCENTAGE = "percentage";
    @SerializedName(SERIALIZED_NAME_PERCENTAGE)
    private Double percentage;

    /**
     * BigDecimal keeps an exact decimal amount, but its equals also compares scale, so 5.0 and
     * 5.00 make two TerminalTip objects unequal and normally hash differently.
     */
    public static final String SERIALIZED_NAME_AMOUNT = "amount";
    @SerializedName(SERIALIZED_NAME_AMOUNT)
    private BigDecimal amount;

    /**
     * ISO 4217 currency of a FIXED_AMOUNT tip.
     */
    @JsonAdapter(CurrencyEnum.Adapter.class)
    public enum CurrencyEnum {
        AUD("AUD"),

        BRL("BRL"),

        CAD("CAD"),

        CHF("CHF"),

        CNY("CNY"),

        CZK("CZK"),

        DKK("DKK"),

        EUR("EUR"),

        GBP("GBP"),

        HKD("HKD"),

        HUF("HUF"),

        INR("INR"),

        ISK("ISK"),

        JPY("JPY"),

        KRW("KRW"),

        MXN("MXN"),

        NOK("NOK"),

        NZD("NZD"),

        PLN("PLN"),

        SEK("SEK"),

        SGD("SGD"),

        USD("USD"),

        ZAR("ZAR");

        private String value;

        CurrencyEnum(String value) {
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
         * Same exact-match lookup as TypeEnum.fromValue, over the 23 currency codes listed above;
         * "eur" or null throws.
         */
        public static CurrencyEnum fromValue(String value) {
            for (CurrencyEnum b : CurrencyEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        /**
         * Writes the constant's code string and reads one back through fromValue, so a currency
         * outside the list fails during Gson parsing.
         */
        public static class Adapter extends TypeAdapter<CurrencyEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final CurrencyEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public CurrencyEnum read(final JsonReader jsonReader) throws IOException {
                String value = jsonReader.nextString();
                return CurrencyEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_CURRENCY = "currency";
    @SerializedName(SERIALIZED_NAME_CURRENCY)
    private CurrencyEnum currency;


    public TerminalTip() {
    }

    public TerminalTip uniqueReference(String uniqueReference) {
        this.uniqueReference = uniqueReference;
        return this;
    }

    /**
     * Reference of the tip option.
     *
     * @return uniqueReference
     **/
    @Nullable
    @ApiModelProperty(value = "Reference of the tip option.")
    public String getUniqueReference() {
        return uniqueReference;
    }

    public void setUniqueReference(String uniqueReference) {
        this.uniqueReference = uniqueReference;
    }

    public TerminalTip type(TypeEnum type) {
        this.type = type;
        return this;
    }

    /**
     * Get type
     *
     * @return type
     **/
    @ApiModelProperty(required = true, value = "")
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    /**
     * Setting percentage does not clear amount or currency, so a tip switched from FIXED_AMOUNT to
     * PERCENTAGE keeps its old amount until that field is set to null.
     */
    public TerminalTip percentage(Double percentage) {
        this.percentage = percentage;
        return this;
    }

    /**
     * Used when the tip is of type PERCENTAGE.
     *
     * @return percentage
     **/
    @Nullable
    @ApiModelProperty(value = "Used when the tip is of type PERCENTAGE.")
    public Double getPercentage() {
        return percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    public TerminalTip amount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    /**
     * Used when the tip is of type FIXED_AMOUNT.
     *
     * @return amount
     **/
    @Nullable
    @ApiModelProperty(value = "Used when the tip is of type FIXED_AMOUNT.")
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Returns this so a fixed tip builds in one expression, as in new
     * TerminalTip().type(TypeEnum.FIXED_AMOUNT).amount(new
     * BigDecimal("2.50")).currency(CurrencyEnum.EUR).
     */
    public TerminalTip currency(CurrencyEnum currency) {
        this.currency = currency;
        return this;
    }

    /**
     * ISO 4217 currency of a FIXED_AMOUNT tip.
     *
     * @return currency
     **/
    @Nullable
    @ApiModelProperty(value = "ISO 4217 currency of a FIXED_AMOUNT tip.")
    public CurrencyEnum getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyEnum currency) {
        this.currency = currency;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means only exact TerminalTip instances can be equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TerminalTip terminalTip = (TerminalTip) o;
        return Objects.equals(this.uniqueReference, terminalTip.uniqueReference) &&
                Objects.equals(this.type, terminalTip.type) &&
                Objects.equals(this.percentage, terminalTip.percentage) &&
                Objects.equals(this.amount, terminalTip.amount) &&
                Objects.equals(this.currency, terminalTip.currency);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, in the same order, so equal tips
        // always hash alike.
        return Objects.hash(uniqueReference, type, percentage, amount, currency);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class TerminalTip {\n");
        sb.append("    uniqueReference: ").append(toIndentedString(uniqueReference)).append("\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    percentage: ").append(toIndentedString(percentage)).append("\n");
        sb.append("    amount: ").append(toIndentedString(amount)).append("\n");
        sb.append("    currency: ").append(toIndentedString(currency)).append("\n");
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
        // Prints null fields as "null" and indents any line after the first by four spaces; every
        // field here prints on one line.
        return o.toString().replace("\n", "\n    ");
    }

}
