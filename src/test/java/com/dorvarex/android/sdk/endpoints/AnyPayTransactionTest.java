/*
 * Tests the transaction model on its own. calculateAmounts builds the total from the subtotal,
 * taxes, fees and tip, and postProcessDeserialization flags a total that disagrees with its line
 * items. Other tests cover the warning for a repeated tax name and whether a transaction with a
 * gateway response survives persisting and serialization. Each test starts the SDK with a gateway
 * endpoint and builds keyed transactions through EndpointTestSupport.keyed.
 */
package com.dorvarex.android.sdk.endpoints;

import static com.dorvarex.android.sdk.endpoints.EndpointTestSupport.keyed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorvarex.android.sdk.CommonWarnings;
import com.dorvarex.android.sdk.MeaningfulMessage;
import com.dorvarex.android.sdk.MeaningfulMessageListener;
import com.dorvarex.android.sdk.endpoints.propay.PropayEndpoint;
import com.dorvarex.android.sdk.endpoints.propay.PropayJsonGatewayResponse;
import com.dorvarex.android.sdk.models.CustomLineItem;
import com.dorvarex.android.sdk.models.FeeLineItem;
import com.dorvarex.android.sdk.models.TaxLineItem;
import com.dorvarex.android.sdk.models.TipLineItem;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.models.TransactionType;
import com.dorvarex.android.sdk.persistence.Database;
import com.dorvarex.android.sdk.util.Amount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnyPayTransactionTest {

    @Before
    public void setUp() {
        EndpointTestSupport.startSdk(new PropayEndpoint());
    }

    /**
     * Clears the total that keyed set, so calculateAmounts has to derive it from the subtotal and
     * line items.
     */
    private static AnyPayTransaction withSubtotal(String subtotal) {
        AnyPayTransaction transaction = keyed(TransactionType.SALE, subtotal);
        transaction.setTotalAmount(null);
        transaction.setSubtotal(new Amount(subtotal));
        return transaction;
    }

    @Test
    public void calculateAmountsAddsTaxesFeesAndTipInTheirOrder() {
        AnyPayTransaction transaction = withSubtotal("100.00");
        transaction.addTax(new TaxLineItem("State", "8%"));
        transaction.addFee(new FeeLineItem("PercentageSubtotal", "2%"));
        transaction.addFee(new FeeLineItem("FlatRate", "1.00"));
        transaction.setTip(new TipLineItem("15%"));
        transaction.addCustomLineItem(new CustomLineItem("Gift wrap", "3.00"));

        transaction.calculateAmounts();

        // 126.00 = 100 subtotal + 8 tax (8%) + 3 fees (2% of the subtotal plus the 1.00 flat rate)
        // + 15 tip (15%).
        assertTrue(transaction.getTotalAmount().toString(), transaction.getTotalAmount().isEquivalentTo("126.00"));
        assertTrue(transaction.getTaxTotal().isEquivalentTo("8.00"));
        assertTrue(transaction.getFeeTotal().isEquivalentTo("3.00"));
        // The lookup by name ignores case and returns the item under the name it was added with.
        assertEquals("Gift wrap", transaction.getCustomLineItem("gift WRAP").name);
    }

    @Test
    public void percentageOfTotalTipAndFeesAreTakenOnTheTotalWithTaxes() {
        AnyPayTransaction transaction = withSubtotal("100.00");
        transaction.addTax(new TaxLineItem("State", "10%"));
        TipLineItem tip = new TipLineItem("10%");
        tip.calculationMethod = com.dorvarex.android.sdk.models.SurchargeCalculationMethod.PERCENTAGE_TOTAL;
        transaction.setTip(tip);
        transaction.addFee(new FeeLineItem("PercentageTotal", "10%"));
        transaction.addFee(new FeeLineItem("PercentageTotal", "5%"));

        transaction.calculateAmounts();

        // 100 + 10 tax, tip 11 on 110, then 12.10 and 6.05 both on 121
        assertTrue(transaction.getTotalAmount().toString(), transaction.getTotalAmount().isEquivalentTo("139.15"));
        // 139.15 matches the line items, so the mismatch check sets no warning field.
        transaction.postProcessDeserialization();
        assertNull(transaction.getCustomField("WarningMessage"));
    }

    @Test
    public void aTotalThatDoesNotMatchItsLineItemsIsFlaggedAfterDeserialization() {
        AnyPayTransaction transaction = withSubtotal("50.00");
        transaction.addTax(new TaxLineItem("State", "10%"));
        // The line items give 50 + 5 tax = 55, so the explicit 60.00 disagrees with them.
        transaction.setTotalAmount(new Amount("60.00"));

        transaction.postProcessDeserialization();

        // The warning text contains a line break at this position and has to match exactly.
        assertEquals("Total Amount \n calculation Mismatch", transaction.getCustomField("WarningMessage"));
    }

    @Test
    public void sameTaxNameTwiceRaisesAWarning() {
        AnyPayTransaction transaction = withSubtotal("10.00");
        final List<MeaningfulMessage> warnings = new ArrayList<>();
        transaction.setOnWarningListener(new MeaningfulMessageListener() {
            @Override
            public void onMessage(MeaningfulMessage message) {
                warnings.add(message);
            }
        });

        transaction.addTax(new TaxLineItem("City", "1%"));
        // Names that differ only by case count as the same tax: both items are kept, but the
        // second addition raises one warning.
        transaction.addTax(new TaxLineItem("city", "2%"));

        assertEquals(2, transaction.getTaxes().size());
        assertEquals(1, warnings.size());
        // assertSame checks that the warning is the shared CommonWarnings instance, not an equal
        // copy.
        assertSame(CommonWarnings.taxAlreadyAdded, warnings.get(0));
    }

    @Test
    public void persistedAndSerializedTransactionsComeBackWithTheirGatewayResponse() {
        AnyPayTransaction sale = keyed(TransactionType.SALE, "12.34");
        // The response marks the sale approved with an id, an approval code and an amount, all of
        // which are checked on the restored copies below.
        sale.applyGatewayResponse(new PropayJsonGatewayResponse(
                "{\"Result\":{\"ResultCode\":0,\"ResultMessage\":\"Approved\"},"
                        + "\"Transaction\":{\"TransactionId\":\"777\",\"AuthorizationCode\":\"AC1\",\"Amount\":\"1234\"}}", sale));
        sale.addTax(new TaxLineItem("State", "5%"));
        sale.persist();

        // One copy comes back from the database and one from a serialize/deserialize round trip;
        // the loop requires both to keep the same state.
        AnyPayTransaction stored = (AnyPayTransaction) Database.getInstance().fetch(sale.getInternalId());
        AnyPayTransaction copy = AnyPayTransactionBase.deserialize(sale.serialize(), AnyPayTransaction.class);

        for (AnyPayTransaction t : new AnyPayTransaction[] {stored, copy}) {
            assertEquals("777", t.getExternalId());
            assertEquals(TransactionStatus.APPROVED, t.getStatus());
            assertTrue(t.isApproved());
            assertEquals("AC1", t.getApprovalCode());
            assertTrue(t.getApprovedAmount().isEquivalentTo("12.34"));
            // The endpoint is restored as the same endpoint class, not just its data.
            assertTrue(t.getEndpoint() instanceof PropayEndpoint);
            // The full card number survives both restore paths, while the secure view below masks
            // it.
            assertEquals("4111111111111111", t.getCardNumber());
            assertEquals("State", t.getTax("state").name);
        }
        assertEquals("****", sale.toSecureObject().getAsJsonObject().get("cardNumber").getAsString());
    }
}
