/*
 * Carries one transaction's summary for a list of transactions, mapped to JSON through Gson by the
 * SERIALIZED_NAME keys. Terminal and unique reference are marked required; the other ten fields
 * are nullable and cover time, type, outcome, money and card details. Status, result code and
 * currency are enums whose nested adapters write and read a fixed wire string, while type stays a
 * free string. Each field has a fluent method returning this and a void setter. equals, hashCode
 * and toString all cover the same twelve fields in declaration order.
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
import java.util.Date;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * A transaction in a list of transactions.
 */
@ApiModel(description = "A transaction in a list of transactions.")
public class TransactionCompact {
    /**
     * Held as a String, so a terminal number keeps any leading zeros exactly as given.
     */
    public static final String SERIALIZED_NAME_TERMINAL = "terminal";
    @SerializedName(SERIALIZED_NAME_TERMINAL)
    private String terminal;

    /**
     * Marked required alongside terminal in the API model; both are plain Strings set only through
     * their fluent method or setter.
     */
    public static final String SERIALIZED_NAME_UNIQUE_REFERENCE = "uniqueReference";
    @SerializedName(SERIALIZED_NAME_UNIQUE_REFERENCE)
    private String uniqueReference;

    public static final String SERIALIZED_NAME_ORDER_ID = "orderId";
    @SerializedName(SERIALIZED_NAME_ORDER_ID)
    private String orderId;

    /**
     * java.util.Date is mutable, and the getter and setters pass the same object through. Changing
     * a Date after setting it therefore also changes this transaction and its hash code.
     */
    public static final String SERIALIZED_NAME_DATE_TIME = "dateTime";
    @SerializedName(SERIALIZED_NAME_DATE_TIME)
    private Date dateTime;

    /**
     * A free-form string, unlike status and resultCode, so any type text is accepted and no enum
     * check applies on reading.
     */
    public static final String SERIALIZED_NAME_TYPE = "type";
    @SerializedName(SERIALIZED_NAME_TYPE)
    private String type;

    /**
     * Transaction status.
     */
    @JsonAdapter(StatusEnum.Adapter.class)
    public enum StatusEnum {
        /**
         * Seven states; getValue, toString and the JSON string all equal the constant's name, as
         * in "VOID".
         */
        PENDING("PENDING"),

        READY("READY"),

        COMPLETE("COMPLETE"),

        VOID("VOID"),

        DECLINED("DECLINED"),

        REFERRAL("REFERRAL"),

        REVERSAL("REVERSAL");

        private String value;

        StatusEnum(String value) {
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
         * Exact, case-sensitive match, so "complete" or null throws IllegalArgumentException
         * naming the value; Gson reading an unlisted status therefore fails.
         */
        public static StatusEnum fromValue(String value) {
            for (StatusEnum b : StatusEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        public static class Adapter extends TypeAdapter<StatusEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final StatusEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public StatusEnum read(final JsonReader jsonReader) throws IOException {
                String value = jsonReader.nextString();
                return StatusEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_STATUS = "status";
    @SerializedName(SERIALIZED_NAME_STATUS)
    private StatusEnum status;

    /**
     * A approved, D declined, E error.
     */
    @JsonAdapter(ResultCodeEnum.Adapter.class)
    public enum ResultCodeEnum {
        /**
         * Single-letter codes whose wire strings equal their constant names, so JSON "D" reads as
         * ResultCodeEnum.D.
         */
        A("A"),

        D("D"),

        E("E");

        private String value;

        ResultCodeEnum(String value) {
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
         * Same lookup rule as StatusEnum.fromValue: only "A", "D" or "E" succeed, and a lowercase
         * "a" throws.
         */
        public static ResultCodeEnum fromValue(String value) {
            for (ResultCodeEnum b : ResultCodeEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        public static class Adapter extends TypeAdapter<ResultCodeEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final ResultCodeEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public ResultCodeEnum read(final JsonReader jsonReader) throws IOException {
                String value = jsonReader.nextString();
                return ResultCodeEnum.fromValue(value);
            }
        }
    }

    /**
     * Stored apart from status, and nothing in this class ties the two together, so any pairing of
     * the two values is accepted.
     */
    public static final String SERIALIZED_NAME_RESULT_CODE = "resultCode";
    @SerializedName(SERIALIZED_NAME_RESULT_CODE)
    private ResultCodeEnum resultCode;

    /**
     * Plain result text. equals compares it exactly, so rows differing only in wording or letter
     * case are unequal.
     */
    public static final String SERIALIZED_NAME_DESCRIPTION = "description";
    @SerializedName(SERIALIZED_NAME_DESCRIPTION)
    private String description;

    /**
     * BigDecimal holds the amount exactly, but its equals compares scale too, so 10.5 and 10.50
     * make otherwise identical transactions unequal.
     */
    public static final String SERIALIZED_NAME_AMOUNT = "amount";
    @SerializedName(SERIALIZED_NAME_AMOUNT)
    private BigDecimal amount;

    /**
     * ISO 4217 currency.
     */
    @JsonAdapter(CurrencyEnum.Adapter.class)
    public enum CurrencyEnum {
        /**
         * Same 23 codes as the other currency enums, but a separate type, so a
         * TerminalTip.CurrencyEnum value cannot be assigned here.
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

        public static CurrencyEnum fromValue(String value) {
            for (CurrencyEnum b : CurrencyEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        /**
         * Writes the code string and reads through fromValue, so an unknown currency code makes
         * Gson parsing of the transaction throw.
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

    public static final String SERIALIZED_NAME_CUSTOMER_NAME = "customerName";
    @SerializedName(SERIALIZED_NAME_CUSTOMER_NAME)
    private String customerName;

    /**
     * Stores whatever string is supplied without changing it; toString prints it as given, as it
     * does customerName.
     */
    public static final String SERIALIZED_NAME_MASKED_PAN = "maskedPan";
    @SerializedName(SERIALIZED_NAME_MASKED_PAN)
    private String maskedPan;


    /**
     * Leaves all twelve fields null; the required terminal and uniqueReference have to be filled
     * through their fluent methods or setters.
     */
    public TransactionCompact() {
    }

    /**
     * Fluent methods return this so a row builds in one expression, as in new
     * TransactionCompact().terminal("T1").uniqueReference("R1").status(StatusEnum.COMPLETE).
     */
    public TransactionCompact terminal(String terminal) {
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

    public TransactionCompact uniqueReference(String uniqueReference) {
        this.uniqueReference = uniqueReference;
        return this;
    }

    /**
     * Reference the gateway gave the transaction.
     *
     * @return uniqueReference
     **/
    @ApiModelProperty(required = true, value = "Reference the gateway gave the transaction.")
    public String getUniqueReference() {
        return uniqueReference;
    }

    public void setUniqueReference(String uniqueReference) {
        this.uniqueReference = uniqueReference;
    }

    public TransactionCompact orderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    /**
     * The merchant's order id.
     *
     * @return orderId
     **/
    @Nullable
    @ApiModelProperty(value = "The merchant's order id.")
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public TransactionCompact dateTime(Date dateTime) {
        this.dateTime = dateTime;
        return this;
    }

    /**
     * When the transaction was processed.
     *
     * @return dateTime
     **/
    @Nullable
    @ApiModelProperty(value = "When the transaction was processed.")
    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public TransactionCompact type(String type) {
        this.type = type;
        return this;
    }

    /**
     * Transaction type.
     *
     * @return type
     **/
    @Nullable
    @ApiModelProperty(value = "Transaction type.")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TransactionCompact status(StatusEnum status) {
        this.status = status;
        return this;
    }

    /**
     * Transaction status.
     *
     * @return status
     **/
    @Nullable
    @ApiModelProperty(value = "Transaction status.")
    public StatusEnum getStatus() {
        return status;
    }

    public void setStatus(StatusEnum status) {
        this.status = status;
    }

    /**
     * Like every fluent method here, it overwrites the field even with null, after which toString
     * prints resultCode: null.
     */
    public TransactionCompact resultCode(ResultCodeEnum resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    /**
     * A approved, D declined, E error.
     *
     * @return resultCode
     **/
    @Nullable
    @ApiModelProperty(value = "A approved, D declined, E error.")
    public ResultCodeEnum getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCodeEnum resultCode) {
        this.resultCode = resultCode;
    }

    public TransactionCompact description(String description) {
        this.description = description;
        return this;
    }

    /**
     * Result text.
     *
     * @return description
     **/
    @Nullable
    @ApiModelProperty(value = "Result text.")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public TransactionCompact amount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    /**
     * Transaction amount.
     *
     * @return amount
     **/
    @Nullable
    @ApiModelProperty(value = "Transaction amount.")
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Accepts only TransactionCompact.CurrencyEnum. A code from another class's currency enum must
     * pass through its string, as in CurrencyEnum.fromValue(tip.getCurrency().getValue()).
     */
    public TransactionCompact currency(CurrencyEnum currency) {
        this.currency = currency;
        return this;
    }

    /**
     * ISO 4217 currency.
     *
     * @return currency
     **/
    @Nullable
    @ApiModelProperty(value = "ISO 4217 currency.")
    public CurrencyEnum getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyEnum currency) {
        this.currency = currency;
    }

    public TransactionCompact customerName(String customerName) {
        this.customerName = customerName;
        return this;
    }

    /**
     * Cardholder name.
     *
     * @return customerName
     **/
    @Nullable
    @ApiModelProperty(value = "Cardholder name.")
    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public TransactionCompact maskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
        return this;
    }

    /**
     * Masked card number.
     *
     * @return maskedPan
     **/
    @Nullable
    @ApiModelProperty(value = "Masked card number.")
    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison limits equality to exact TransactionCompact instances, which
        // keeps it symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TransactionCompact transactionCompact = (TransactionCompact) o;
        // Objects.equals treats two nulls as equal, so rows with only terminal and uniqueReference
        // set compare on those two. Date compares by milliseconds and BigDecimal by value and
        // scale.
        return Objects.equals(this.terminal, transactionCompact.terminal) &&
                Objects.equals(this.uniqueReference, transactionCompact.uniqueReference) &&
                Objects.equals(this.orderId, transactionCompact.orderId) &&
                Objects.equals(this.dateTime, transactionCompact.dateTime) &&
                Objects.equals(this.type, transactionCompact.type) &&
                Objects.equals(this.status, transactionCompact.status) &&
                Objects.equals(this.resultCode, transactionCompact.resultCode) &&
                Objects.equals(this.description, transactionCompact.description) &&
                Objects.equals(this.amount, transactionCompact.amount) &&
                Objects.equals(this.currency, transactionCompact.currency) &&
                Objects.equals(this.customerName, transactionCompact.customerName) &&
                Objects.equals(this.maskedPan, transactionCompact.maskedPan);
    }

    @Override
    public int hashCode() {
        // Hashes the twelve fields equals compares, in the same order, so equal rows share a hash
        // code. Mutating a field or the stored Date after adding a row to a HashSet changes its
        // hash.
        return Objects.hash(terminal, uniqueReference, orderId, dateTime, type, status, resultCode, description, amount, currency, customerName, maskedPan);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Builds one "    key: value" line per field between the header and the closing brace, so
        // a row with only terminal T1 set prints terminal: T1 and eleven lines ending in null.
        sb.append("class TransactionCompact {\n");
        sb.append("    terminal: ").append(toIndentedString(terminal)).append("\n");
        sb.append("    uniqueReference: ").append(toIndentedString(uniqueReference)).append("\n");
        sb.append("    orderId: ").append(toIndentedString(orderId)).append("\n");
        // Date's own toString supplies this text, formatted in the JVM's default time zone.
        sb.append("    dateTime: ").append(toIndentedString(dateTime)).append("\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    resultCode: ").append(toIndentedString(resultCode)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        sb.append("    amount: ").append(toIndentedString(amount)).append("\n");
        sb.append("    currency: ").append(toIndentedString(currency)).append("\n");
        sb.append("    customerName: ").append(toIndentedString(customerName)).append("\n");
        sb.append("    maskedPan: ").append(toIndentedString(maskedPan)).append("\n");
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
        // Only multi-line values change here; the enums, Date and BigDecimal print on a single
        // line and pass through as they are.
        return o.toString().replace("\n", "\n    ");
    }

}
