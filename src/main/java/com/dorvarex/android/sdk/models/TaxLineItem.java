package com.dorvarex.android.sdk.models;

/**
 * A tax, calculated on the subtotal.
 */
public class TaxLineItem extends SurchargeLineItem {

    public TaxLineItem() {
        calculationMethod = SurchargeCalculationMethod.PERCENTAGE_SUBTOTAL;
    }

    /**
     * @param name tax name, e.g. "State"
     * @param rate e.g. "8.25%"
     */
    public TaxLineItem(String name, String rate) {
        super(name, rate);
        calculationMethod = SurchargeCalculationMethod.PERCENTAGE_SUBTOTAL;
    }
}
