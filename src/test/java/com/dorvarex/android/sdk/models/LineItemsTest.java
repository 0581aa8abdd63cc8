package com.dorvarex.android.sdk.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.util.Amount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How line items turn their rates into amounts and when two count as the same. */
@RunWith(RobolectricTestRunner.class)
public class LineItemsTest {

    @Before
    public void setUp() {
        SDKManager.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void ratesBecomeAmounts() {
        Amount subtotal = new Amount("80.00");
        TaxLineItem tax = new TaxLineItem("State", "8.25%");
        assertEquals("6.60", tax.calculateOn(subtotal).toString());
        assertEquals("6.60", tax.getAmount().toString());

        TipLineItem percentTip = new TipLineItem("15%");
        assertEquals("Percentage", percentTip.type);
        assertEquals("12.00", percentTip.calculateOn(subtotal).toString());
        TipLineItem fixedTip = new TipLineItem("2.50");
        assertEquals(SurchargeCalculationMethod.FLAT_RATE, fixedTip.calculationMethod);
        assertEquals("2.50", fixedTip.calculateOn(subtotal).toString());

        FeeLineItem totalFee = new FeeLineItem(SurchargeCalculationMethod.PERCENTAGE_TOTAL.value(), "3%");
        assertEquals(SurchargeCalculationMethod.PERCENTAGE_TOTAL, totalFee.calculationMethod);
        FeeLineItem flatFee = new FeeLineItem(SurchargeCalculationMethod.FLAT_RATE.value(), "1.50");
        assertEquals("1.50", flatFee.getAmount().toString());
        assertEquals(SurchargeCalculationMethod.UNSPECIFIED, new FeeLineItem("Service", "1%").calculationMethod);
    }

    @Test
    public void equivalenceComparesNameMethodAndValue() {
        assertTrue(new TaxLineItem("State", "8%").isEquivalentTo(new TaxLineItem("STATE", "8.000%")));
        assertFalse(new TaxLineItem("State", "8%").isEquivalentTo(new TaxLineItem("City", "8%")));
        assertFalse(new TaxLineItem("State", "8%").isEquivalentTo(new TaxLineItem("State", "8.00")));
        assertFalse(new TipLineItem("2.00").isEquivalentTo(new TipLineItem("2%")));
    }
}
