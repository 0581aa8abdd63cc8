/*
 * Models one account's balance: an exact decimal amount plus an optional benefit category and
 * currency, each limited to a nested enum. Gson maps the fields by their SerializedName keys and
 * sends both enums through their nested Adapter classes, which write the enum's string value and
 * read it back through fromValue. An unknown string therefore fails the parse of the whole object.
 * Fluent methods and setters both assign the fields, and equals, hashCode and toString cover all
 * three.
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
 * Balance of one account.
 */
@ApiModel(description = "Balance of one account.")
public class AccountBalance {
    /**
     * BigDecimal keeps the amount exact: 0.10 plus 0.20 sums to exactly 0.30, where double
     * arithmetic would not.
     */
    public static final String SERIALIZED_NAME_AMOUNT = "amount";
    @SerializedName(SERIALIZED_NAME_AMOUNT)
    private BigDecimal amount;

    /**
     * EBT benefit category.
     */
    @JsonAdapter(BenefitCategoryEnum.Adapter.class)
    public enum BenefitCategoryEnum {
        CASH("CASH"),

        FOOD_STAMP("FOOD_STAMP");

        /**
         * The wire string of each constant; fromValue and the adapter match on this string, not on
         * name().
         */
        private String value;

        BenefitCategoryEnum(String value) {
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
         * Linear, case-sensitive scan over every constant: "CASH" matches, "cash" does not and
         * throws, and a null argument also reaches the throw because no constant's value equals
         * null.
         */
        public static BenefitCategoryEnum fromValue(String value) {
            for (BenefitCategoryEnum b : BenefitCategoryEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        /**
         * The JsonAdapter annotation on the enum makes Gson use this class wherever
         * BenefitCategoryEnum appears, in place of its default enum handling.
         */
        public static class Adapter extends TypeAdapter<BenefitCategoryEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final BenefitCategoryEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public BenefitCategoryEnum read(final JsonReader jsonReader) throws IOException {
                // Reads the token as a string and hands it to fromValue; an
                // IllegalArgumentException from there propagates out of read and aborts
                // deserialization of the enclosing object.
                String value = jsonReader.nextString();
                return BenefitCategoryEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_BENEFIT_CATEGORY = "benefitCategory";
    @SerializedName(SERIALIZED_NAME_BENEFIT_CATEGORY)
    private BenefitCategoryEnum benefitCategory;

    /**
     * ISO 4217 currency.
     */
    @JsonAdapter(CurrencyEnum.Adapter.class)
    public enum CurrencyEnum {
        /**
         * The 23 constants bound the currencies this field can hold; a response carrying any other
         * code, such as "ARS", fails in fromValue.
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
         * Same lookup as BenefitCategoryEnum.fromValue: an exact, case-sensitive match on value,
         * otherwise an IllegalArgumentException naming the rejected string.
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
                String value = jsonReader.nextString();
                return CurrencyEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_CURRENCY = "currency";
    @SerializedName(SERIALIZED_NAME_CURRENCY)
    private CurrencyEnum currency;


    public AccountBalance() {
    }

    /**
     * Fluent setter: new AccountBalance().amount(new
     * BigDecimal("25.00")).currency(CurrencyEnum.USD) builds a value in one chain.
     */
    public AccountBalance amount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    /**
     * Balance.
     *
     * @return amount
     **/
    @ApiModelProperty(required = true, value = "Balance.")
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public AccountBalance benefitCategory(BenefitCategoryEnum benefitCategory) {
        this.benefitCategory = benefitCategory;
        return this;
    }

    /**
     * EBT benefit category.
     *
     * @return benefitCategory
     **/
    @Nullable
    @ApiModelProperty(value = "EBT benefit category.")
    public BenefitCategoryEnum getBenefitCategory() {
        return benefitCategory;
    }

    public void setBenefitCategory(BenefitCategoryEnum benefitCategory) {
        this.benefitCategory = benefitCategory;
    }

    public AccountBalance currency(CurrencyEnum currency) {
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


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AccountBalance accountBalance = (AccountBalance) o;
        // BigDecimal.equals also compares scale, so amounts of 5.0 and 5.00 make two otherwise
        // identical balances unequal.
        return Objects.equals(this.amount, accountBalance.amount) &&
                Objects.equals(this.benefitCategory, accountBalance.benefitCategory) &&
                Objects.equals(this.currency, accountBalance.currency);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals; BigDecimal's hashCode also depends on scale, so it
        // stays consistent with equals.
        return Objects.hash(amount, benefitCategory, currency);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AccountBalance {\n");
        sb.append("    amount: ").append(toIndentedString(amount)).append("\n");
        sb.append("    benefitCategory: ").append(toIndentedString(benefitCategory)).append("\n");
        sb.append("    currency: ").append(toIndentedString(currency)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // The null check comes first because calling toString on null would throw; other values
        // get four spaces after each newline so nested output lines up.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
