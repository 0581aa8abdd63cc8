/*
 * Carries a balance-inquiry request made of a terminal, an optional operator, a currency limited
 * to a fixed set of codes, and the customer account payload. Gson maps each field to its JSON key,
 * and the nested CurrencyEnum has its own adapter, so the currency travels as its plain code
 * string and an unknown code fails when read. Callers fill the object through fluent methods or
 * setters. The required markers on the getters only feed the API description; nothing here checks
 * that those fields are set.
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
 * Asks for the balance of a card.
 */
@ApiModel(description = "Asks for the balance of a card.")
public class BalanceInquiryRequest {
    /**
     * Gson reads and writes the keys held in these constants; the Java field names do not appear
     * on the wire.
     */
    public static final String SERIALIZED_NAME_TERMINAL = "terminal";
    @SerializedName(SERIALIZED_NAME_TERMINAL)
    private String terminal;

    public static final String SERIALIZED_NAME_OPERATOR = "operator";
    @SerializedName(SERIALIZED_NAME_OPERATOR)
    private String operator;

    /**
     * ISO 4217 currency.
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

        /**
         * The code string written to and read from JSON; each constant's value equals its own
         * name, e.g. EUR holds "EUR".
         */
        private String value;

        CurrencyEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Returns the code, so toString and the JSON form match.
            return String.valueOf(value);
        }

        public static CurrencyEnum fromValue(String value) {
            // Linear scan over the constants with a case-sensitive match: "EUR" returns EUR, while
            // "eur", an unlisted code or null reaches the throw below.
            for (CurrencyEnum b : CurrencyEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            // The message quotes the bad input, e.g. Unexpected value 'XYZ'.
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        /**
         * The JsonAdapter annotation on the enum registers this adapter, so Gson uses it for any
         * CurrencyEnum field instead of its default enum handling.
         */
        public static class Adapter extends TypeAdapter<CurrencyEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final CurrencyEnum enumeration) throws IOException {
                // Writes the bare code as a JSON string, e.g. "GBP".
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public CurrencyEnum read(final JsonReader jsonReader) throws IOException {
                // Reads the next token as a string and passes it to fromValue, so an unknown code
                // becomes an IllegalArgumentException during parsing.
                String value = jsonReader.nextString();
                return CurrencyEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_CURRENCY = "currency";
    @SerializedName(SERIALIZED_NAME_CURRENCY)
    private CurrencyEnum currency;

    public static final String SERIALIZED_NAME_CUSTOMER_ACCOUNT = "customerAccount";
    @SerializedName(SERIALIZED_NAME_CUSTOMER_ACCOUNT)
    private Payload customerAccount;


    public BalanceInquiryRequest() {
    }

    public BalanceInquiryRequest terminal(String terminal) {
        this.terminal = terminal;
        return this;
    }

    /**
     * The terminal number.
     *
     * @return terminal
     **/
    @ApiModelProperty(required = true, value = "The terminal number.")
    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public BalanceInquiryRequest operator(String operator) {
        this.operator = operator;
        return this;
    }

    /**
     * The operator who asks.
     *
     * @return operator
     **/
    @Nullable
    @ApiModelProperty(value = "The operator who asks.")
    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public BalanceInquiryRequest currency(CurrencyEnum currency) {
        this.currency = currency;
        return this;
    }

    /**
     * ISO 4217 currency.
     *
     * @return currency
     **/
    @ApiModelProperty(required = true, value = "ISO 4217 currency.")
    public CurrencyEnum getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyEnum currency) {
        this.currency = currency;
    }

    /**
     * Stores the given payload object itself, so changes made to it later show in this request.
     */
    public BalanceInquiryRequest customerAccount(Payload customerAccount) {
        this.customerAccount = customerAccount;
        return this;
    }

    /**
     * Get customerAccount
     *
     * @return customerAccount
     **/
    @ApiModelProperty(required = true, value = "")
    public Payload getCustomerAccount() {
        return customerAccount;
    }

    public void setCustomerAccount(Payload customerAccount) {
        this.customerAccount = customerAccount;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BalanceInquiryRequest balanceInquiryRequest = (BalanceInquiryRequest) o;
        // All four fields take part and the currency compares by enum identity, so two requests
        // that differ only in operator are not equal.
        return Objects.equals(this.terminal, balanceInquiryRequest.terminal) &&
                Objects.equals(this.operator, balanceInquiryRequest.operator) &&
                Objects.equals(this.currency, balanceInquiryRequest.currency) &&
                Objects.equals(this.customerAccount, balanceInquiryRequest.customerAccount);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, so equal requests hash alike.
        return Objects.hash(terminal, operator, currency, customerAccount);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class BalanceInquiryRequest {\n");
        sb.append("    terminal: ").append(toIndentedString(terminal)).append("\n");
        sb.append("    operator: ").append(toIndentedString(operator)).append("\n");
        sb.append("    currency: ").append(toIndentedString(currency)).append("\n");
        sb.append("    customerAccount: ").append(toIndentedString(customerAccount)).append("\n");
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
