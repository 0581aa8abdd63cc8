/*
 * Checks Amount parsing, arithmetic, rounding, the currency and percent flags, cents and Gson
 * round trips, under the en-US locale set by the Config qualifier.
 */
package com.dorvarex.android.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvarex.android.sdk.SDKManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

/** Amount arithmetic and formatting (en-US). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class AmountTest {

    @Before
    public void setUp() {
        SDKManager.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void arithmeticAndFormatting() {
        // A currency symbol and grouping are accepted on input; toString keeps the grouping, and
        // toDisplayString puts the symbol back.
        Amount subtotal = new Amount("$1,234.50");
        assertTrue(subtotal.isCurrency());
        assertEquals("1,234.50", subtotal.toString());
        assertEquals("$1,234.50", subtotal.toDisplayString());

        // A percent operand is applied as a fraction: 15% of 1234.50 is 185.175, shown as 185.18.
        assertEquals("185.18", subtotal.multiplyBy(new Amount("15%")).toString());
        // Results of arithmetic drop the grouping: 1234.50 + 11.5 = 1246.00.
        assertEquals("1246.00", subtotal.addTo("11.5").toString());
        assertEquals("1200.00", subtotal.subtractBy(new BigDecimal("34.5")).toString());
        // 1234.50 / 3 = 411.50.
        assertEquals("411.50", subtotal.divideBy(new Amount("3")).toString());
        assertEquals("12.5%", new Amount("12.5%").toDisplayString());
        // The argument sets the number of decimals, so 8.25% is shown as 8.250%.
        assertEquals("8.250%", new Amount("8.25%").toLocalizedPercentageString(3));

        assertTrue(subtotal.isGreaterThan(1234.49));
        assertTrue(subtotal.isLessThan("1234.51"));
        assertTrue(new Amount("7").isEquivalentTo(new Amount("7.000")));
        // Converting to Long drops the fraction, so 1234.50 becomes 1234.
        assertEquals(Long.valueOf(1234), subtotal.convertTo(Long.class));
        assertFalse(new Amount("1").isNull());
    }

    @Test
    public void divideByPercentageGivesTheWhole() {
        // Dividing by a percent finds the whole: 30.00 / 0.15 = 200.00.
        assertEquals("200.00", new Amount("30.00").divideBy(new Amount("15%")).toString());
        // non-terminating quotients are rounded to the amount's scale
        assertEquals("33.33", new Amount("10.00").divideBy(new Amount("30%")).toString());
    }

    @Test
    public void copyKeepsPercentageAndCurrencyFlags() {
        Amount rate = new Amount(new Amount("8.25%"));
        assertTrue(rate.isPercentageType());
        // The copy is still a percent, so 200.00 × 8.25% = 16.50.
        assertEquals("16.50", new Amount("200.00").multiplyBy(rate).toString());
        assertTrue(new Amount(new Amount("$5.00")).isCurrency());
    }

    @Test
    public void centsAreWholeNumbers() {
        assertEquals("1234", new Amount("12.34").toCents());
        assertEquals("500", new Amount("5").toCents());
        // 12.345 is 1234.5 cents, which rounds up to 1235.
        assertEquals("1235", new Amount("12.345").toCents());
    }

    @Test
    public void jsonKeepsThePercentForm() {
        Gson gson = new Gson();
        // Gson writes an amount as a JSON string and keeps the percent sign.
        assertEquals("\"0.000%\"", gson.toJson(new Amount("0.000%")));
        assertEquals("\"12.50\"", gson.toJson(new Amount("12.50")));
        Amount read = gson.fromJson("\"8.25%\"", Amount.class);
        assertTrue(read.isPercentageType());
        assertTrue(new Amount("8.25").isEquivalentTo(read));
        // A bare JSON number also reads as an amount.
        assertTrue(new Amount("3.5").isEquivalentTo(gson.fromJson("3.5", Amount.class)));
    }
}
