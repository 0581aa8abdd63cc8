/*
 * Checks how MeaningfulError appears through the Throwable API: getMessage returns the second
 * constructor argument, toString joins the second and third with a space, the single-argument form
 * sets the message, and the no-argument form prints the literal null.
 */
package com.dorvarex.android.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Errors as callers log them: through Throwable.getMessage and toString. */
@RunWith(RobolectricTestRunner.class)
public class MeaningfulErrorTest {

    @Before
    public void setUp() {
        SDKManager.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theMessageReachesThrowableAndAnEmptyErrorStillPrints() {
        Throwable error = new MeaningfulError("src", "Card declined", "Insufficient funds");
        assertEquals("Card declined", error.getMessage());
        assertEquals("Card declined Insufficient funds", error.toString());
        assertEquals("Timeout", new MeaningfulError("Timeout").getMessage());
        assertEquals("null", new MeaningfulError().toString());
    }
}
