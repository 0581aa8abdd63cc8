/*
 * Describes an unreferenced refund request: channel, terminal, operator, order id, currency,
 * amount, reason and the customer's card payload. The constructor writes the runtime class name
 * into channel, which subclasses such as PosRefundRequest inherit. All other fields start null and
 * are set by fluent methods or setters. The nested CurrencyEnum and its Gson adapter write the
 * currency as its three-letter code and map it back on read, rejecting any code not in the list.
 * equals, hashCode and toString all cover the same eight fields.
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
 * An unreferenced refund. channel (POS or MOTO) selects the subclass when read.
 */
@ApiModel(description = "An unreferenced refund. channel (POS or MOTO) selects the subclass when read.")
public class RefundRequest {
    /**
     * The field is protected, unlike the others, so subclass constructors can set the
     * discriminator directly.
     */
    public static final String SERIALIZED_NAME_CHANNEL = "channel";
    @SerializedName(SERIALIZED_NAME_CHANNEL)
    protected String channel;

    public static final String SERIALIZED_NAME_TERMINAL = "terminal";
    @SerializedName(SERIALIZED_NAME_TERMINAL)
    private String terminal;

    public static final String SERIALIZED_NAME_OPERATOR = "operator";
    @SerializedName(SERIALIZED_NAME_OPERATOR)
    private String operator;

    public static final String SERIALIZED_NAME_ORDER_ID = "orderId";
    @SerializedName(SERIALIZED_NAME_ORDER_ID)
    private String orderId;

    /**
     * ISO 4217 currency of the refund.
     */
    @JsonAdapter(CurrencyEnum.Adapter.class)
    public enum CurrencyEnum {
        /**
         * Each constant's value equals its name, and the value, not the name, is what the adapter
         * writes and fromValue matches.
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

        /**
         * Holds the wire code and is set once, by the constructor.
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
            // Prints the code, e.g. EUR, which is also what RefundRequest.toString shows for
            // currency.
            return String.valueOf(value);
        }

        public static CurrencyEnum fromValue(String value) {
            // Scans all 23 constants in order and needs an exact, case-sensitive match, so "GBP"
            // returns GBP.
            for (CurrencyEnum b : CurrencyEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            // Any other input fails: "gbp" gives Unexpected value 'gbp', and null gives Unexpected
            // value 'null', because b.value.equals(null) is false for every constant.
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        public static class Adapter extends TypeAdapter<CurrencyEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final CurrencyEnum enumeration) throws IOException {
                // Writes the code as a JSON string, e.g. "EUR".
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public CurrencyEnum read(final JsonReader jsonReader) throws IOException {
                // nextString reads the current token as a string. The IllegalArgumentException
                // that fromValue throws for an unknown code is not caught here, so it ends the
                // read.
                String value = jsonReader.nextString();
                return CurrencyEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_CURRENCY = "currency";
    @SerializedName(SERIALIZED_NAME_CURRENCY)
    private CurrencyEnum currency;

    public static final String SERIALIZED_NAME_REFUND_AMOUNT = "refundAmount";
    /**
     * BigDecimal keeps the exact decimal amount. equals below also compares scale, so amounts of
     * 10.0 and 10.00 make two otherwise identical requests unequal.
     */
    @SerializedName(SERIALIZED_NAME_REFUND_AMOUNT)
    private BigDecimal refundAmount;

    public static final String SERIALIZED_NAME_REFUND_REASON = "refundReason";
    @SerializedName(SERIALIZED_NAME_REFUND_REASON)
    private String refundReason;

    public static final String SERIALIZED_NAME_CUSTOMER_ACCOUNT = "customerAccount";
    /**
     * Typed as the Payload base, so it can hold any Payload subclass, such as
     * RawDeviceOutputPayload, whose payloadType then names the subclass in JSON.
     */
    @SerializedName(SERIALIZED_NAME_CUSTOMER_ACCOUNT)
    private Payload customerAccount;


    public RefundRequest() {
        // For a plain RefundRequest this stores "RefundRequest"; for a subclass it stores the
        // subclass name, because getClass() is resolved at run time.
        this.channel = this.getClass().getSimpleName();
    }

    /**
     * Lets a caller replace the class-derived value with any string, including one that names no
     * subclass.
     */
    public RefundRequest channel(String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * The channel of the refund: POS or MOTO.
     *
     * @return channel
     **/
    @ApiModelProperty(required = true, value = "The channel of the refund: POS or MOTO.")
    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public RefundRequest terminal(String terminal) {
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

    public RefundRequest operator(String operator) {
        this.operator = operator;
        return this;
    }

    /**
     * The operator who gives the refund.
     *
     * @return operator
     **/
    @Nullable
    @ApiModelProperty(value = "The operator who gives the refund.")
    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public RefundRequest orderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    /**
     * The merchant's order id.
     *
     * @return orderId
     **/
    @ApiModelProperty(required = true, value = "The merchant's order id.")
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public RefundRequest currency(CurrencyEnum currency) {
        this.currency = currency;
        return this;
    }

    /**
     * ISO 4217 currency of the refund.
     *
     * @return currency
     **/
    @ApiModelProperty(required = true, value = "ISO 4217 currency of the refund.")
    public CurrencyEnum getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyEnum currency) {
        this.currency = currency;
    }

    public RefundRequest refundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
        return this;
    }

    /**
     * Amount to refund.
     *
     * @return refundAmount
     **/
    @ApiModelProperty(required = true, value = "Amount to refund.")
    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public RefundRequest refundReason(String refundReason) {
        this.refundReason = refundReason;
        return this;
    }

    /**
     * Why the refund is given.
     *
     * @return refundReason
     **/
    @ApiModelProperty(required = true, value = "Why the refund is given.")
    public String getRefundReason() {
        return refundReason;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    public RefundRequest customerAccount(Payload customerAccount) {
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
            // Needs an exact class match, so a PosRefundRequest never equals a plain RefundRequest
            // even when every field matches.
            return false;
        }
        RefundRequest refundRequest = (RefundRequest) o;
        // Compares all eight fields with Objects.equals: currency by enum identity, and
        // refundAmount by BigDecimal.equals, which is scale-sensitive.
        return Objects.equals(this.channel, refundRequest.channel) &&
                Objects.equals(this.terminal, refundRequest.terminal) &&
                Objects.equals(this.operator, refundRequest.operator) &&
                Objects.equals(this.orderId, refundRequest.orderId) &&
                Objects.equals(this.currency, refundRequest.currency) &&
                Objects.equals(this.refundAmount, refundRequest.refundAmount) &&
                Objects.equals(this.refundReason, refundRequest.refundReason) &&
                Objects.equals(this.customerAccount, refundRequest.customerAccount);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields, so objects that are equal under equals share a hash;
        // BigDecimal's hash also depends on scale.
        return Objects.hash(channel, terminal, operator, orderId, currency, refundAmount, refundReason, customerAccount);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class RefundRequest {\n");
        sb.append("    channel: ").append(toIndentedString(channel)).append("\n");
        sb.append("    terminal: ").append(toIndentedString(terminal)).append("\n");
        sb.append("    operator: ").append(toIndentedString(operator)).append("\n");
        sb.append("    orderId: ").append(toIndentedString(orderId)).append("\n");
        // CurrencyEnum.toString supplies the code here, giving output such as currency: EUR.
        sb.append("    currency: ").append(toIndentedString(currency)).append("\n");
        sb.append("    refundAmount: ").append(toIndentedString(refundAmount)).append("\n");
        sb.append("    refundReason: ").append(toIndentedString(refundReason)).append("\n");
        // The payload's own multi-line text is indented one more level so it nests inside this
        // block.
        sb.append("    customerAccount: ").append(toIndentedString(customerAccount)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the word null instead of throwing.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
