/*
 * Checks which pairs of tax and tip line items isEquivalentTo treats as the same.
 */
package com.dorvarex.android.sdk.models;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvarex.android.sdk.SDKManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When two line items count as the same. */
@RunWith(RobolectricTestRunner.class)
public class LineItemsTest {

    @Before
    public void setUp() {
        SDKManager.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void equivalenceComparesNameMethodAndValue() {
        // Names are compared without regard to case and percentages by value, so 8% matches
        // 8.000%.
        assertTrue(new TaxLineItem("State", "8%").isEquivalentTo(new TaxLineItem("STATE", "8.000%")));
        assertFalse(new TaxLineItem("State", "8%").isEquivalentTo(new TaxLineItem("City", "8%")));
        // Same name and number, but 8.00 is a fixed amount rather than a percent, so the two items
        // differ.
        assertFalse(new TaxLineItem("State", "8%").isEquivalentTo(new TaxLineItem("State", "8.00")));
        // A fixed 2.00 tip and a 2% tip differ in method even though their numbers match.
        assertFalse(new TipLineItem("2.00").isEquivalentTo(new TipLineItem("2%")));
    }
}
