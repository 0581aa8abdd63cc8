/*
 * Carries the changes applied to an already processed payment: a cardholder signature string plus
 * customer and order-breakdown update objects, all optional and null until set. Gson maps each
 * field to the key in its SERIALIZED_NAME_* constant, and callers set values through chaining
 * methods that return this or through void setters. equals, hashCode and toString all cover the
 * same three fields, and toString indents nested objects through toIndentedString.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Changes to a payment after it was processed.
 */
@ApiModel(description = "Changes to a payment after it was processed.")
public class UpdatePaymentRequest {
    public static final String SERIALIZED_NAME_CARDHOLDER_SIGNATURE = "cardholderSignature";
    /**
     * Held as an opaque string; nothing here checks its format or length.
     */
    @SerializedName(SERIALIZED_NAME_CARDHOLDER_SIGNATURE)
    private String cardholderSignature;

    public static final String SERIALIZED_NAME_CUSTOMER = "customer";
    @SerializedName(SERIALIZED_NAME_CUSTOMER)
    private CustomerUpdatableData customer;

    public static final String SERIALIZED_NAME_ORDER_BREAKDOWN = "orderBreakdown";
    @SerializedName(SERIALIZED_NAME_ORDER_BREAKDOWN)
    private OrderBreakdownUpdatableData orderBreakdown;


    /**
     * Leaves all three fields null; Gson can use this no-argument constructor when reading JSON.
     */
    public UpdatePaymentRequest() {
    }

    /**
     * Assigns and returns this, so an update can be built in one expression, e.g. new
     * UpdatePaymentRequest().cardholderSignature(sig).customer(c).
     */
    public UpdatePaymentRequest cardholderSignature(String cardholderSignature) {
        this.cardholderSignature = cardholderSignature;
        return this;
    }

    /**
     * Cardholder signature.
     *
     * @return cardholderSignature
     **/
    @Nullable
    @ApiModelProperty(value = "Cardholder signature.")
    public String getCardholderSignature() {
        return cardholderSignature;
    }

    public void setCardholderSignature(String cardholderSignature) {
        this.cardholderSignature = cardholderSignature;
    }

    public UpdatePaymentRequest customer(CustomerUpdatableData customer) {
        this.customer = customer;
        return this;
    }

    /**
     * Get customer
     *
     * @return customer
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public CustomerUpdatableData getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerUpdatableData customer) {
        this.customer = customer;
    }

    public UpdatePaymentRequest orderBreakdown(OrderBreakdownUpdatableData orderBreakdown) {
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
    public OrderBreakdownUpdatableData getOrderBreakdown() {
        return orderBreakdown;
    }

    public void setOrderBreakdown(OrderBreakdownUpdatableData orderBreakdown) {
        this.orderBreakdown = orderBreakdown;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UpdatePaymentRequest updatePaymentRequest = (UpdatePaymentRequest) o;
        // Null-safe comparison of all three fields, so two requests with every field null are
        // equal; nested objects compare through their own equals.
        return Objects.equals(this.cardholderSignature, updatePaymentRequest.cardholderSignature) &&
                Objects.equals(this.customer, updatePaymentRequest.customer) &&
                Objects.equals(this.orderBreakdown, updatePaymentRequest.orderBreakdown);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal requests hash alike.
        return Objects.hash(cardholderSignature, customer, orderBreakdown);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class UpdatePaymentRequest {\n");
        sb.append("    cardholderSignature: ").append(toIndentedString(cardholderSignature)).append("\n");
        sb.append("    customer: ").append(toIndentedString(customer)).append("\n");
        sb.append("    orderBreakdown: ").append(toIndentedString(orderBreakdown)).append("\n");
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
        // A null field prints as the text null; otherwise each line after the first of a nested
        // dump moves four spaces right.
        return o.toString().replace("\n", "\n    ");
    }

}
