/*
 * Checks updates to an existing sale: a CoreUpdate carrying a signature, receipt contacts and a
 * tip, a fixed amount adjustment, and updates refused for a voided or unknown reference. Each test
 * first makes a 20.00 keyed sale, then sends the update and waits for onRequestUpdateResponse or
 * onError. The gateway's stored transaction is read back to check what actually reached it.
 */
package com.elvevo.core;

import static org.junit.Assert.assertEquals;

import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.TipType;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/** updateTransaction (signature, receipt e-mail/SMS, tip) and adjustAmount. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTransactionJobTest extends GatewayJobTest {

    private String keyedSale(String amount) {
        // No order id is passed; only the returned unique reference is used afterwards.
        return JobHarness.keyedSale(terminal, recorder, amount, null);
    }

    @Test
    public void signatureReceiptContactsAndTipReachTheGateway() {
        String ref = keyedSale("20.00");
        CoreUpdate update = new CoreUpdate(ref, "buyer@example.com", "+15550100");
        CoreSignature signature = new CoreSignature();
        // One stroke from (10,20) to (11,22); the gateway stores it as space-separated x,y points.
        signature.startTouch(10, 20);
        signature.moveTouch(11, 22);
        signature.upTouch();
        update.setSignature(signature);
        CoreTip tip = new CoreTip();
        tip.setTipType(TipType.PERCENTAGE);
        tip.setPercentage(new BigDecimal("10"));
        // A 10 percent tip on 20.00 adds 2.00, so the authorized amount in the response becomes
        // 22.00.
        update.setTip(tip);
        terminal.updateTransaction(update);

        CoreSaleResponse response = (CoreSaleResponse) recorder.await("onRequestUpdateResponse")[1];
        assertEquals(ref, response.getUniqueRef());
        assertEquals("A", response.getCode());
        assertEquals(0, new BigDecimal("22.00").compareTo(response.getAuthorizedAmount()));
        assertEquals(TipType.PERCENTAGE, response.getTip().getTipType());

        JsonObject stored = gateway.transaction(ref);
        assertEquals("10,20 11,22", stored.get("cardholderSignature").getAsString());
        // The receipt contacts given to the CoreUpdate constructor end up under customer as email
        // and phone.
        assertEquals("buyer@example.com", stored.getAsJsonObject("customer").get("email").getAsString());
        assertEquals("+15550100", stored.getAsJsonObject("customer").get("phone").getAsString());
    }

    @Test
    public void adjustAmountAddsAFixedAmountAndSaysSo() {
        String ref = keyedSale("20.00");
        // Adds a fixed 5.00 to the 20.00 sale, giving 25.00, and the response description states
        // that the adjustment was made.
        terminal.adjustAmount(ref, new BigDecimal("5.00"));
        CoreResponse response = (CoreResponse) recorder.await("onRequestUpdateResponse")[1];
        assertEquals("Amount adjustment performed successfully.", response.getDescription());
        assertEquals(0, new BigDecimal("25.00").compareTo(response.getAuthorizedAmount()));
    }

    @Test
    public void updateOfAVoidedOrUnknownPaymentReachesOnError() {
        String ref = keyedSale("20.00");
        // The test waits for onReversalRetrieved before updating, so the update targets a payment
        // that is already voided.
        terminal.processReversal(new CoreReversal(ref), false);
        recorder.await("onReversalRetrieved");
        terminal.updateTransaction(new CoreUpdate(ref, "buyer@example.com", null));
        assertEquals(CoreError.ERROR_INVALID_REQUEST, recorder.await("onError")[1]);

        // A reference the gateway never issued gives ERROR_TRANSACTION_NOT_FOUND, distinct from
        // the ERROR_INVALID_REQUEST given for a voided one.
        terminal.updateTransaction(new CoreUpdate("G-unknown", "buyer@example.com", null));
        assertEquals(CoreError.ERROR_TRANSACTION_NOT_FOUND, recorder.await("onError")[1]);
    }
}
