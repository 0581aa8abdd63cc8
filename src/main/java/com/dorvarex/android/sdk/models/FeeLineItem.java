package com.dorvarex.android.sdk.models;

import com.dorvarex.android.sdk.util.Amount;

/**
 * A fee or surcharge. Its calculation method says whether a percentage is taken on the subtotal
 * or the total, or whether it is a flat amount.
 */
public class FeeLineItem extends SurchargeLineItem {

    public FeeLineItem() {
    }

    /**
     * @param methodValue name of the fee; a SurchargeCalculationMethod value also sets the method
     * @param rate e.g. "3%", or "1.50" for a flat fee
     */
    public FeeLineItem(String methodValue, String rate) {
        super(methodValue, rate);
        calculationMethod = SurchargeCalculationMethod.fromValue(methodValue);
        if (this.rate != null && !this.rate.isPercentageType()) {
            amount = new Amount(this.rate);
        }
    }
}
