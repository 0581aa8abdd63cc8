package com.dorvarex.android.sdk.models;

import com.dorvarex.android.sdk.util.Amount;

import java.io.Serializable;

/**
 * Common base of the taxes, fees, tips and custom items on a transaction. An item carries either
 * a rate (a percentage, or a flat value) or a fixed amount; calculateOn turns the rate into the
 * amount for a given base. Gson reads it from the taxRates, tipOptions and surchargeOptions lists
 * of a configuration.
 */
public class SurchargeLineItem implements Serializable {
    public String name;
    public String displayName;
    public Amount rate;
    public Amount amount;
    public SurchargeCalculationMethod calculationMethod = SurchargeCalculationMethod.UNSPECIFIED;

    public SurchargeLineItem() {
    }

    public SurchargeLineItem(String name, String rate) {
        this.name = name;
        setRate(rate);
    }

    /**
     * A percentage rate is calculated on the base; any other rate is itself the amount. Without a
     * rate the amount stays as set. The result is also stored as this item's amount.
     */
    public Amount calculateOn(Amount base) {
        if (rate != null && !rate.isNull()) {
            if (rate.isPercentageType()) {
                amount = base == null ? null : base.multiplyBy(rate);
            } else {
                amount = new Amount(rate);
            }
        }
        return amount;
    }

    public Amount getAmount() {
        return amount;
    }

    protected void setRate(String rate) {
        this.rate = rate == null ? null : new Amount(rate);
    }

    /**
     * The display name when one is set; otherwise the name (if any) followed by the rate, or the
     * amount when there is no rate.
     */
    public String getDisplayString() {
        if (displayName != null && !displayName.isEmpty()) {
            return displayName;
        }

        Amount value = rate != null && !rate.isNull() ? rate : amount;
        String valueText = value != null && !value.isNull() ? value.toDisplayString() : "";
        if (name == null || name.isEmpty()) {
            return valueText;
        }
        return valueText.isEmpty() ? name : name + " " + valueText;
    }

    /**
     * Two items are equivalent when they have the same name (ignoring case), the same calculation
     * method and numerically equal rates and amounts.
     */
    public boolean isEquivalentTo(SurchargeLineItem other) {
        if (other == null) {
            return false;
        }
        boolean sameName = name == null ? other.name == null : name.equalsIgnoreCase(other.name);
        return sameName
                && calculationMethod == other.calculationMethod
                && sameValue(rate, other.rate)
                && sameValue(amount, other.amount);
    }

    private static boolean sameValue(Amount a, Amount b) {
        boolean aEmpty = a == null || a.isNull();
        boolean bEmpty = b == null || b.isNull();
        if (aEmpty || bEmpty) {
            return aEmpty && bEmpty;
        }
        return a.isPercentageType() == b.isPercentageType() && a.isEquivalentTo(b);
    }

    @Override
    public String toString() {
        return getDisplayString();
    }
}
