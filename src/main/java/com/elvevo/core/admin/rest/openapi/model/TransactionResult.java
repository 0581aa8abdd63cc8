/*
 * Holds the outcome of one transaction as a data object that Gson turns to and from JSON. Each of
 * its ten private fields is bound to a JSON key by a SERIALIZED_NAME_* constant, and four nested
 * enums each carry their own Gson adapter that writes and reads the enum's wire string. Callers
 * fill an instance either through the fluent methods, which set a field and return this so calls
 * chain, or through the void setters; both write the same field. Swagger marks type, status,
 * resultCode and dateTime as required, but nothing here checks them, so any field can be null.
 * equals, hashCode and toString walk the same ten fields in the same order.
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
 * Outcome of a transaction.
 */
@ApiModel(description = "Outcome of a transaction.")
public class TransactionResult {
    /**
     * Transaction type.
     */
    @JsonAdapter(TypeEnum.Adapter.class)
    public enum TypeEnum {
        /**
         * Each constant carries the exact string used on the wire, and Adapter writes that string;
         * fromValue matches against it, so the JSON form depends on this string and not on the
         * Java constant name.
         */
        SALE("SALE"),

        PRE_AUTH("PRE_AUTH"),

        DEFERRED_AUTH("DEFERRED_AUTH"),

        REFUND("REFUND"),

        BALANCE_INQUIRY("BALANCE_INQUIRY");

        /**
         * Wire form of the constant, set once by the constructor; getValue, toString and fromValue
         * all read it.
         */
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
         * Scans values() in declaration order and returns the first constant whose string equals
         * the input exactly. With five constants it makes at most five comparisons. Matching is
         * case-sensitive, so "sale" throws, and a null input also throws because
         * String.equals(null) is false.
         */
        public static TypeEnum fromValue(String value) {
            for (TypeEnum b : TypeEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            // Reached only when no constant matched; the message quotes the input, so an input of
            // RETURN gives Unexpected value 'RETURN'.
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        public static class Adapter extends TypeAdapter<TypeEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final TypeEnum enumeration) throws IOException {
                // Writes getValue(), the same string fromValue accepts, so a written result reads
                // back to the same constant.
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public TypeEnum read(final JsonReader jsonReader) throws IOException {
                // Expects a JSON string token; the text goes through fromValue, so an unknown type
                // fails the whole parse with IllegalArgumentException instead of giving null.
                String value = jsonReader.nextString();
                return TypeEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_TYPE = "type";
    @SerializedName(SERIALIZED_NAME_TYPE)
    private TypeEnum type;

    /**
     * Transaction status.
     */
    @JsonAdapter(StatusEnum.Adapter.class)
    public enum StatusEnum {
        /**
         * Same pattern as TypeEnum: seven statuses whose wire strings equal their constant names.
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
         * Exact, case-sensitive lookup over the seven statuses; any other string, including
         * "complete" in lower case or null, throws IllegalArgumentException.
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
                // An unknown status string in incoming JSON makes the parse fail here rather than
                // leaving status null.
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
         * Wire strings are single letters, so a JSON value such as "APPROVED" does not match any
         * constant and fromValue throws.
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
         * At most three comparisons; only "A", "D" or "E" in upper case succeed.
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

    public static final String SERIALIZED_NAME_RESULT_CODE = "resultCode";
    /**
     * Uses the same adapter-backed enum binding as type and status, so the JSON carries the
     * one-letter code.
     */
    @SerializedName(SERIALIZED_NAME_RESULT_CODE)
    private ResultCodeEnum resultCode;

    public static final String SERIALIZED_NAME_APPROVAL_CODE = "approvalCode";
    @SerializedName(SERIALIZED_NAME_APPROVAL_CODE)
    private String approvalCode;

    public static final String SERIALIZED_NAME_AUTHORIZED_AMOUNT = "authorizedAmount";
    /**
     * BigDecimal avoids binary floating-point rounding of the amount; its scale takes part in
     * equals, so 10.0 and 10.00 make two results unequal.
     */
    @SerializedName(SERIALIZED_NAME_AUTHORIZED_AMOUNT)
    private BigDecimal authorizedAmount;

    public static final String SERIALIZED_NAME_PROCESSOR_RESULT_CODE = "processorResultCode";
    @SerializedName(SERIALIZED_NAME_PROCESSOR_RESULT_CODE)
    private String processorResultCode;

    public static final String SERIALIZED_NAME_RESULT_MESSAGE = "resultMessage";
    @SerializedName(SERIALIZED_NAME_RESULT_MESSAGE)
    private String resultMessage;

    public static final String SERIALIZED_NAME_DATE_TIME = "dateTime";
    /**
     * No adapter is attached to this field, so its JSON form depends on how the Gson instance in
     * use handles Date.
     */
    @SerializedName(SERIALIZED_NAME_DATE_TIME)
    private Date dateTime;

    /**
     * ISO 4217 currency.
     */
    @JsonAdapter(CurrencyEnum.Adapter.class)
    public enum CurrencyEnum {
        /**
         * A closed list of 23 codes whose wire strings equal the constant names; a code outside
         * it, such as "THB", makes fromValue throw, so parsing a result in that currency fails.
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

        /**
         * Linear scan over the 23 codes; lowercase input such as "eur" does not match and throws.
         */
        public static CurrencyEnum fromValue(String value) {
            for (CurrencyEnum b : CurrencyEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        public static class Adapter extends TypeAdapter<CurrencyEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final CurrencyEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public CurrencyEnum read(final JsonReader jsonReader) throws IOException {
                // Reads the code as a JSON string and converts it through fromValue, so the set of
                // accepted currencies is exactly the enum constants.
                String value = jsonReader.nextString();
                return CurrencyEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_CURRENCY = "currency";
    @SerializedName(SERIALIZED_NAME_CURRENCY)
    private CurrencyEnum currency;

    public static final String SERIALIZED_NAME_STORED_PAYMENT_CREDENTIALS = "storedPaymentCredentials";
    /**
     * Included in equals, hashCode and toString like every other field.
     */
    @SerializedName(SERIALIZED_NAME_STORED_PAYMENT_CREDENTIALS)
    private SecureCredentials storedPaymentCredentials;


    /**
     * Leaves every field null; Gson can build instances through this no-argument constructor
     * before filling fields from JSON.
     */
    public TransactionResult() {
    }

    /**
     * Fluent form of setType that assigns and returns this, so calls chain, e.g. new
     * TransactionResult().type(TypeEnum.SALE).status(StatusEnum.COMPLETE).
     */
    public TransactionResult type(TypeEnum type) {
        this.type = type;
        return this;
    }

    /**
     * Transaction type.
     *
     * @return type
     **/
    @ApiModelProperty(required = true, value = "Transaction type.")
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    public TransactionResult status(StatusEnum status) {
        this.status = status;
        return this;
    }

    /**
     * Transaction status.
     *
     * @return status
     **/
    @ApiModelProperty(required = true, value = "Transaction status.")
    public StatusEnum getStatus() {
        return status;
    }

    public void setStatus(StatusEnum status) {
        this.status = status;
    }

    public TransactionResult resultCode(ResultCodeEnum resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    /**
     * A approved, D declined, E error.
     *
     * @return resultCode
     **/
    @ApiModelProperty(required = true, value = "A approved, D declined, E error.")
    public ResultCodeEnum getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCodeEnum resultCode) {
        this.resultCode = resultCode;
    }

    public TransactionResult approvalCode(String approvalCode) {
        this.approvalCode = approvalCode;
        return this;
    }

    /**
     * Approval code of the issuer.
     *
     * @return approvalCode
     **/
    @Nullable
    @ApiModelProperty(value = "Approval code of the issuer.")
    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    /**
     * BigDecimal is immutable, so the stored amount cannot change after it is set except through
     * another setter call.
     */
    public TransactionResult authorizedAmount(BigDecimal authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
        return this;
    }

    /**
     * Amount authorized.
     *
     * @return authorizedAmount
     **/
    @Nullable
    @ApiModelProperty(value = "Amount authorized.")
    public BigDecimal getAuthorizedAmount() {
        return authorizedAmount;
    }

    public void setAuthorizedAmount(BigDecimal authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
    }

    public TransactionResult processorResultCode(String processorResultCode) {
        this.processorResultCode = processorResultCode;
        return this;
    }

    /**
     * Result code of the processor.
     *
     * @return processorResultCode
     **/
    @Nullable
    @ApiModelProperty(value = "Result code of the processor.")
    public String getProcessorResultCode() {
        return processorResultCode;
    }

    public void setProcessorResultCode(String processorResultCode) {
        this.processorResultCode = processorResultCode;
    }

    public TransactionResult resultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
        return this;
    }

    /**
     * Result text.
     *
     * @return resultMessage
     **/
    @Nullable
    @ApiModelProperty(value = "Result text.")
    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public TransactionResult dateTime(Date dateTime) {
        this.dateTime = dateTime;
        return this;
    }

    /**
     * When the transaction was processed.
     *
     * @return dateTime
     **/
    @ApiModelProperty(required = true, value = "When the transaction was processed.")
    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public TransactionResult currency(CurrencyEnum currency) {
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

    public TransactionResult storedPaymentCredentials(SecureCredentials storedPaymentCredentials) {
        this.storedPaymentCredentials = storedPaymentCredentials;
        return this;
    }

    /**
     * Get storedPaymentCredentials
     *
     * @return storedPaymentCredentials
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public SecureCredentials getStoredPaymentCredentials() {
        return storedPaymentCredentials;
    }

    public void setStoredPaymentCredentials(SecureCredentials storedPaymentCredentials) {
        this.storedPaymentCredentials = storedPaymentCredentials;
    }


    @Override
    public boolean equals(Object o) {
        // Identity shortcut first, then an exact class check, so an instance of a subclass is
        // never equal to a TransactionResult and equals stays symmetric.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TransactionResult transactionResult = (TransactionResult) o;
        // Objects.equals treats two nulls as equal, so two freshly constructed instances are
        // equal; enum fields compare by identity.
        return Objects.equals(this.type, transactionResult.type) &&
                Objects.equals(this.status, transactionResult.status) &&
                Objects.equals(this.resultCode, transactionResult.resultCode) &&
                Objects.equals(this.approvalCode, transactionResult.approvalCode) &&
                Objects.equals(this.authorizedAmount, transactionResult.authorizedAmount) &&
                Objects.equals(this.processorResultCode, transactionResult.processorResultCode) &&
                Objects.equals(this.resultMessage, transactionResult.resultMessage) &&
                Objects.equals(this.dateTime, transactionResult.dateTime) &&
                Objects.equals(this.currency, transactionResult.currency) &&
                Objects.equals(this.storedPaymentCredentials, transactionResult.storedPaymentCredentials);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields as equals, so equal results hash alike; changing any field
        // after insertion into a hash set or map changes the hash.
        return Objects.hash(type, status, resultCode, approvalCode, authorizedAmount, processorResultCode, resultMessage, dateTime, currency, storedPaymentCredentials);
    }

    @Override
    public String toString() {
        // Builds a multi-line dump with one field per line at four spaces of indent; enum fields
        // print their wire string through their own toString.
        StringBuilder sb = new StringBuilder();
        sb.append("class TransactionResult {\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    resultCode: ").append(toIndentedString(resultCode)).append("\n");
        sb.append("    approvalCode: ").append(toIndentedString(approvalCode)).append("\n");
        sb.append("    authorizedAmount: ").append(toIndentedString(authorizedAmount)).append("\n");
        sb.append("    processorResultCode: ").append(toIndentedString(processorResultCode)).append("\n");
        sb.append("    resultMessage: ").append(toIndentedString(resultMessage)).append("\n");
        sb.append("    dateTime: ").append(toIndentedString(dateTime)).append("\n");
        sb.append("    currency: ").append(toIndentedString(currency)).append("\n");
        sb.append("    storedPaymentCredentials: ").append(toIndentedString(storedPaymentCredentials)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the text null instead of throwing.
        if (o == null) {
            return "null";
        }
        // Indents every line after the first by four more spaces, so a nested model's dump shifts
        // right and its closing brace lines up under the field name it belongs to.
        return o.toString().replace("\n", "\n    ");
    }

}
