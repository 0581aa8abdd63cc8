package com.elvevo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elvevo.core.common.enums.CoreError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/** Referenced and unreferenced refunds, and reversals of payments and of refunds. */
@RunWith(RobolectricTestRunner.class)
public class RefundReversalJobTest extends GatewayJobTest {

    private String keyedSale(String amount) {
        return JobHarness.keyedSale(terminal, recorder, amount, null);
    }

    @Test
    public void referencedAndUnreferencedRefunds() {
        String saleRef = keyedSale("20.00");
        // A partial refund of 5.00 on a 20.00 sale gets its own unique reference.
        terminal.processRefund(new CoreRefund(saleRef, new BigDecimal("5.00"), "damaged"));
        CoreResponse refund = (CoreResponse) recorder.await("onRefundResponse")[1];
        assertNotNull(refund.getUniqueRef());
        assertNotEquals(saleRef, refund.getUniqueRef());
        // compareTo ignores scale, so 5.00 matches 5 or 5.000.
        assertEquals(0, new BigDecimal("5.00").compareTo(refund.getAuthorizedAmount()));

        CoreUnreferencedRefund unreferenced = new CoreUnreferencedRefund(new BigDecimal("7.50"), "order-unref");
        unreferenced.setCardNumber("4111111111111111");
        unreferenced.setExpiryDate("1230");
        unreferenced.setCardCvv("123");
        unreferenced.setReason("goodwill");
        // With no original sale, the card details travel with the refund itself.
        terminal.processUnreferencedRefund(unreferenced);
        CoreResponse unrefResponse = (CoreResponse) recorder.await("onRefundResponse")[1];
        assertEquals(0, new BigDecimal("7.50").compareTo(unrefResponse.getAuthorizedAmount()));
    }

    @Test
    public void reversalOfPaymentAndOfRefund() {
        String saleRef = keyedSale("30.00");
        terminal.processReversal(new CoreReversal(saleRef));
        CoreResponse reversed = (CoreResponse) recorder.await("onReversalRetrieved")[1];
        // A reversal reports the reference of the sale it reversed.
        assertEquals(saleRef, reversed.getUniqueRef());

        String otherRef = keyedSale("31.00");
        terminal.processRefund(new CoreRefund(otherRef, new BigDecimal("31.00"), "returned"));
        String refundRef = ((CoreResponse) recorder.await("onRefundResponse")[1]).getUniqueRef();
        // without isRefund the terminal looks the reference up first and takes the refund path
        terminal.processReversal(new CoreReversal(refundRef));
        // The reversal reports the refund's own reference.
        assertEquals(refundRef, ((CoreResponse) recorder.await("onReversalRetrieved")[1]).getUniqueRef());
    }

    @Test
    public void refundBeforeSettlementBecomesReversalAndRefusedRefundsReachOnError() {
        // With settlement required, a full refund of an open sale is sent as a reversal and
        // answered on onRefundResponse with the sale's reference.
        gateway.setRefundNeedsSettlement(true);
        String openRef = keyedSale("40.00");
        terminal.processRefund(new CoreRefund(openRef, new BigDecimal("40.00"), "cancelled"));
        CoreResponse voided = (CoreResponse) recorder.await("onRefundResponse")[1];
        assertEquals(openRef, voided.getUniqueRef());
        assertTrue(gateway.requests().contains("POST /payments/" + openRef + "/reverse"));

        gateway.setRefundNeedsSettlement(false);
        String saleRef = keyedSale("10.00");
        terminal.processRefund(new CoreRefund(saleRef, new BigDecimal("12.00"), "too much"));
        // 12.00 is more than the 10.00 sale, so the refund is refused.
        assertEquals(CoreError.CANT_REFUND_TRANSACTION, recorder.await("onError")[1]);

        terminal.processRefund(new CoreRefund("no-such-ref", new BigDecimal("1.00"), "x"));
        // A reference the gateway does not know is reported as not found.
        assertEquals(CoreError.ERROR_TRANSACTION_NOT_FOUND, recorder.await("onError")[1]);
    }
}
