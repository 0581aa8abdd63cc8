package com.dorvarex.android.sdk.models;

/**
 * A tip. A percentage tip is taken on the subtotal unless its method is PERCENTAGE_TOTAL; a tip
 * given as a plain value is a flat amount. type is "Percentage" or "Fixed".
 */
public class TipLineItem extends SurchargeLineItem {
    public String type;

    public TipLineItem() {
    }

    /**
     * @param rate e.g. "15%" for a percentage tip or "2.00" for a fixed one
     */
    public TipLineItem(String rate) {
        setRate(rate);
        if (this.rate != null && this.rate.isPercentageType()) {
            type = "Percentage";
            calculationMethod = SurchargeCalculationMethod.PERCENTAGE_SUBTOTAL;
        } else {
            type = "Fixed";
            calculationMethod = SurchargeCalculationMethod.FLAT_RATE;
            amount = this.rate;
        }
    }
}
