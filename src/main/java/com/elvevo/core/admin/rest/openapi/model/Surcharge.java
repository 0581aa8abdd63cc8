/*
 * Describes a surcharge on an order as three nullable values: whether it is applied, a BigDecimal
 * amount and a Double percentage, each bound to a JSON key through Gson. The class stores whatever
 * it is given; it neither derives the amount from the percentage nor checks that the two agree.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Surcharge on the order.
 */
@ApiModel(description = "Surcharge on the order.")
public class Surcharge {
    public static final String SERIALIZED_NAME_APPLIED = "applied";
    @SerializedName(SERIALIZED_NAME_APPLIED)
    private Boolean applied;

    public static final String SERIALIZED_NAME_AMOUNT = "amount";
    /**
     * BigDecimal holds the amount as an exact decimal, whereas the percentage is a binary Double.
     */
    @SerializedName(SERIALIZED_NAME_AMOUNT)
    private BigDecimal amount;

    public static final String SERIALIZED_NAME_PERCENTAGE = "percentage";
    @SerializedName(SERIALIZED_NAME_PERCENTAGE)
    private Double percentage;


    public Surcharge() {
    }

    public Surcharge applied(Boolean applied) {
        this.applied = applied;
        return this;
    }

    /**
     * Whether the surcharge is applied.
     *
     * @return applied
     **/
    @Nullable
    @ApiModelProperty(value = "Whether the surcharge is applied.")
    public Boolean getApplied() {
        return applied;
    }

    public void setApplied(Boolean applied) {
        this.applied = applied;
    }

    public Surcharge amount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    /**
     * Surcharge amount.
     *
     * @return amount
     **/
    @Nullable
    @ApiModelProperty(value = "Surcharge amount.")
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Surcharge percentage(Double percentage) {
        this.percentage = percentage;
        return this;
    }

    /**
     * Surcharge percentage.
     *
     * @return percentage
     **/
    @Nullable
    @ApiModelProperty(value = "Surcharge percentage.")
    public Double getPercentage() {
        return percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Surcharge surcharge = (Surcharge) o;
        // BigDecimal.equals takes scale into account, so an amount of 1.5 and one of 1.50 make two
        // surcharges unequal; Double.equals likewise treats 0.0 and -0.0 as different.
        return Objects.equals(this.applied, surcharge.applied) &&
                Objects.equals(this.amount, surcharge.amount) &&
                Objects.equals(this.percentage, surcharge.percentage);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; BigDecimal's hashCode also depends on scale, which keeps
        // it consistent with that comparison.
        return Objects.hash(applied, amount, percentage);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Surcharge {\n");
        sb.append("    applied: ").append(toIndentedString(applied)).append("\n");
        // The amount prints through BigDecimal.toString, which uses exponent notation for some
        // values, for example 1E+3.
        sb.append("    amount: ").append(toIndentedString(amount)).append("\n");
        sb.append("    percentage: ").append(toIndentedString(percentage)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Null prints as the text null, so an unset amount reads amount: null.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
