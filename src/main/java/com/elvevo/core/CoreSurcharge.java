/*
 * Mutable holder of a surcharge as an amount, a percentage and a currency; every field starts null
 * and the setters store values unchecked, so nothing ties the amount to the percentage.
 */
package com.elvevo.core;

import com.elvevo.core.common.enums.Currency;

import java.math.BigDecimal;

public class CoreSurcharge {

    /**
     * BigDecimal keeps exact decimal values, so amounts avoid binary floating-point rounding.
     */
    private BigDecimal amount;
    private BigDecimal percentage;
    private Currency currency;

    public CoreSurcharge() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getPercentage() {
        return percentage;
    }

    public void setPercentage(BigDecimal percentage) {
        this.percentage = percentage;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }
}
