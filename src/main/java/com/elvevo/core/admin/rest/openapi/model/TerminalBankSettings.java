/*
 * Holds a terminal's bank settings for JSON exchange through Gson: a base currency restricted to a
 * fixed enum of currency codes, and a nullable flag for automatic settlement. The enum's nested
 * adapter maps each constant to and from its code string, and unknown codes fail on reading.
 * Fluent methods and setters write the same two fields, which equals, hashCode and toString then
 * read.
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
 * Bank settings of the terminal.
 */
@ApiModel(description = "Bank settings of the terminal.")
public class TerminalBankSettings {
    /**
     * ISO 4217 currency of the terminal.
     */
    @JsonAdapter(BaseCurrencyEnum.Adapter.class)
    public enum BaseCurrencyEnum {
        /**
         * Each constant's value string equals its name, so getValue, toString and the JSON form
         * all give the same code, for example EUR.
         */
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

        BaseCurrencyEnum(String value) {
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
         * Matches the stored string exactly, so lowercase "eur" or any code outside these 23
         * constants throws IllegalArgumentException naming the value.
         */
        public static BaseCurrencyEnum fromValue(String value) {
            for (BaseCurrencyEnum b : BaseCurrencyEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        public static class Adapter extends TypeAdapter<BaseCurrencyEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final BaseCurrencyEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public BaseCurrencyEnum read(final JsonReader jsonReader) throws IOException {
                String value = jsonReader.nextString();
                return BaseCurrencyEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_BASE_CURRENCY = "baseCurrency";
    @SerializedName(SERIALIZED_NAME_BASE_CURRENCY)
    private BaseCurrencyEnum baseCurrency;

    /**
     * A boxed Boolean has three states: true, false, or null when never set. A null flag prints as
     * "null" in toString.
     */
    public static final String SERIALIZED_NAME_ENABLE_AUTOMATIC_SETTLE = "enableAutomaticSettle";
    @SerializedName(SERIALIZED_NAME_ENABLE_AUTOMATIC_SETTLE)
    private Boolean enableAutomaticSettle;


    public TerminalBankSettings() {
    }

    /**
     * Returns this so settings chain, as in new
     * TerminalBankSettings().baseCurrency(BaseCurrencyEnum.USD).enableAutomaticSettle(true).
     */
    public TerminalBankSettings baseCurrency(BaseCurrencyEnum baseCurrency) {
        this.baseCurrency = baseCurrency;
        return this;
    }

    /**
     * ISO 4217 currency of the terminal.
     *
     * @return baseCurrency
     **/
    @Nullable
    @ApiModelProperty(value = "ISO 4217 currency of the terminal.")
    public BaseCurrencyEnum getBaseCurrency() {
        return baseCurrency;
    }

    public void setBaseCurrency(BaseCurrencyEnum baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public TerminalBankSettings enableAutomaticSettle(Boolean enableAutomaticSettle) {
        this.enableAutomaticSettle = enableAutomaticSettle;
        return this;
    }

    /**
     * Whether the batch is settled automatically.
     *
     * @return enableAutomaticSettle
     **/
    @Nullable
    @ApiModelProperty(value = "Whether the batch is settled automatically.")
    public Boolean getEnableAutomaticSettle() {
        return enableAutomaticSettle;
    }

    public void setEnableAutomaticSettle(Boolean enableAutomaticSettle) {
        this.enableAutomaticSettle = enableAutomaticSettle;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() keeps equality symmetric, since a subclass instance is never equal
        // to an instance of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TerminalBankSettings terminalBankSettings = (TerminalBankSettings) o;
        // Both fields compare with Objects.equals, so two instances with both fields null are
        // equal. hashCode hashes the same two fields in the same order.
        return Objects.equals(this.baseCurrency, terminalBankSettings.baseCurrency) &&
                Objects.equals(this.enableAutomaticSettle, terminalBankSettings.enableAutomaticSettle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(baseCurrency, enableAutomaticSettle);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class TerminalBankSettings {\n");
        sb.append("    baseCurrency: ").append(toIndentedString(baseCurrency)).append("\n");
        sb.append("    enableAutomaticSettle: ").append(toIndentedString(enableAutomaticSettle)).append("\n");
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
        // Indents continuation lines by four spaces; the enum and Boolean here print on one line,
        // so they pass through unchanged.
        return o.toString().replace("\n", "\n    ");
    }

}
