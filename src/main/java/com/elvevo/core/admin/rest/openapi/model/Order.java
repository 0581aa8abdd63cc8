/*
 * Describes the order behind a payment: a merchant order id, a currency restricted to a fixed set
 * of codes, a BigDecimal total and an optional breakdown. Currency values travel through JSON as
 * their code strings via a Gson adapter on the enum, and unknown codes make reading fail. Chaining
 * setters return this, and equals and hashCode cover all four fields.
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
 * The order paid for.
 */
@ApiModel(description = "The order paid for.")
public class Order {
    public static final String SERIALIZED_NAME_ORDER_ID = "orderId";
    @SerializedName(SERIALIZED_NAME_ORDER_ID)
    private String orderId;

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
         * The JSON code for each constant; in this enum each one equals its constant name, such as
         * "EUR" for EUR.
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
            return String.valueOf(value);
        }

        /**
         * Scans the constants in order and compares exactly, so "eur" or null finds nothing and
         * ends in IllegalArgumentException naming the value, for example "Unexpected value 'eur'".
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

    public static final String SERIALIZED_NAME_TOTAL_AMOUNT = "totalAmount";
    @SerializedName(SERIALIZED_NAME_TOTAL_AMOUNT)
    private BigDecimal totalAmount;

    public static final String SERIALIZED_NAME_ORDER_BREAKDOWN = "orderBreakdown";
    @SerializedName(SERIALIZED_NAME_ORDER_BREAKDOWN)
    private OrderBreakdown orderBreakdown;


    /**
     * All fields start null, including the ones marked required; nothing in this class checks
     * them.
     */
    public Order() {
    }

    public Order orderId(String orderId) {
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

    /**
     * Chaining setters like this one allow new
     * Order().orderId("A1").currency(CurrencyEnum.EUR).totalAmount(new BigDecimal("10.00")).
     */
    public Order currency(CurrencyEnum currency) {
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

    public Order totalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
        return this;
    }

    /**
     * Total amount of the order.
     *
     * @return totalAmount
     **/
    @ApiModelProperty(required = true, value = "Total amount of the order.")
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Order orderBreakdown(OrderBreakdown orderBreakdown) {
        this.orderBreakdown = orderBreakdown;
        return this;
    }

    /**
     * Get orderBreakdown
     *
     * @return orderBreakdown
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public OrderBreakdown getOrderBreakdown() {
        return orderBreakdown;
    }

    public void setOrderBreakdown(OrderBreakdown orderBreakdown) {
        this.orderBreakdown = orderBreakdown;
    }


    /**
     * BigDecimal.equals also compares scale, so totals of 10.0 and 10.00 make two orders unequal
     * even though the amounts match numerically.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Order order = (Order) o;
        return Objects.equals(this.orderId, order.orderId) &&
                Objects.equals(this.currency, order.currency) &&
                Objects.equals(this.totalAmount, order.totalAmount) &&
                Objects.equals(this.orderBreakdown, order.orderBreakdown);
    }

    /**
     * Built from the same four fields as equals, so equal orders share a hash; the scale of
     * totalAmount feeds into it too.
     */
    @Override
    public int hashCode() {
        return Objects.hash(orderId, currency, totalAmount, orderBreakdown);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Order {\n");
        sb.append("    orderId: ").append(toIndentedString(orderId)).append("\n");
        sb.append("    currency: ").append(toIndentedString(currency)).append("\n");
        sb.append("    totalAmount: ").append(toIndentedString(totalAmount)).append("\n");
        // orderBreakdown's own multi-line text is indented by toIndentedString so its lines sit
        // under this field.
        sb.append("    orderBreakdown: ").append(toIndentedString(orderBreakdown)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as "null" rather than failing.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
