/*
 * Base model for the card data of a request: a payloadType discriminator seeded from the runtime
 * class name, and an optional accountType limited to SAVINGS or CHECKING. A Gson adapter on the
 * enum maps accountType to and from those exact strings and rejects anything else on read.
 * Subclasses inherit the protected discriminator, and equals compares it along with accountType
 * under an exact class check.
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
 * Card data of a request. payloadType names the kind of payload and selects the subclass when read.
 */
@ApiModel(description = "Card data of a request. payloadType names the kind of payload and selects the subclass when read.")
public class Payload {
    public static final String SERIALIZED_NAME_PAYLOAD_TYPE = "payloadType";
    @SerializedName(SERIALIZED_NAME_PAYLOAD_TYPE)
    protected String payloadType;

    /**
     * The account to debit on debit cards.
     */
    @JsonAdapter(AccountTypeEnum.Adapter.class)
    public enum AccountTypeEnum {
        SAVINGS("SAVINGS"),

        CHECKING("CHECKING");

        /**
         * The string written to and read from JSON; each constant's value matches its name.
         */
        private String value;

        AccountTypeEnum(String value) {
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
         * Linear scan over both constants with exact, case-sensitive matching: "SAVINGS" returns
         * SAVINGS, while "savings" or null throws IllegalArgumentException.
         */
        public static AccountTypeEnum fromValue(String value) {
            for (AccountTypeEnum b : AccountTypeEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        public static class Adapter extends TypeAdapter<AccountTypeEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final AccountTypeEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public AccountTypeEnum read(final JsonReader jsonReader) throws IOException {
                String value = jsonReader.nextString();
                return AccountTypeEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_ACCOUNT_TYPE = "accountType";
    @SerializedName(SERIALIZED_NAME_ACCOUNT_TYPE)
    private AccountTypeEnum accountType;


    /**
     * For a direct instance payloadType becomes "Payload"; a subclass gets its own simple name,
     * which stays in the field unless a setter changes it.
     */
    public Payload() {
        this.payloadType = this.getClass().getSimpleName();
    }

    public Payload payloadType(String payloadType) {
        this.payloadType = payloadType;
        return this;
    }

    /**
     * Kind of payload: DIGITAL_WALLET, EMV, KEYED, MAG_STRIPE, RAW or SECURE_CREDENTIALS.
     *
     * @return payloadType
     **/
    @ApiModelProperty(required = true, value = "Kind of payload: DIGITAL_WALLET, EMV, KEYED, MAG_STRIPE, RAW or SECURE_CREDENTIALS.")
    public String getPayloadType() {
        return payloadType;
    }

    public void setPayloadType(String payloadType) {
        this.payloadType = payloadType;
    }

    public Payload accountType(AccountTypeEnum accountType) {
        this.accountType = accountType;
        return this;
    }

    /**
     * The account to debit on debit cards.
     *
     * @return accountType
     **/
    @Nullable
    @ApiModelProperty(value = "The account to debit on debit cards.")
    public AccountTypeEnum getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountTypeEnum accountType) {
        this.accountType = accountType;
    }


    /**
     * Both payloadType and accountType must match, and the runtime classes must be identical, so a
     * subclass instance never equals a plain Payload.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Payload payload = (Payload) o;
        return Objects.equals(this.payloadType, payload.payloadType) &&
                Objects.equals(this.accountType, payload.accountType);
    }

    /**
     * Covers the same two fields as equals, so equal payloads hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(payloadType, accountType);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Payload {\n");
        sb.append("    payloadType: ").append(toIndentedString(payloadType)).append("\n");
        sb.append("    accountType: ").append(toIndentedString(accountType)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Null fields print as "null", and multi-line values get four spaces after each newline.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
