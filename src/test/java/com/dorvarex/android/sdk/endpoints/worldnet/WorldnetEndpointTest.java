/*
 * Runs the endpoint against a local gateway server that accepts a single API key; the server is
 * started and the endpoint authenticated before each test, and the server is shut down after it.
 * Authentication downloads terminal settings into Terminal, which the first test reads back. The
 * other tests push keyed transactions through EndpointTestSupport and check both the result fields
 * and the records the server keeps by external id. Follow-up calls such as tip adjustment,
 * signature, receipt, update and paged fetch report through listeners, so each test blocks on a
 * latch or a Result until the callback arrives.
 */
package com.dorvarex.android.sdk.endpoints.worldnet;

import static com.dorvarex.android.sdk.endpoints.EndpointTestSupport.authenticate;
import static com.dorvarex.android.sdk.endpoints.EndpointTestSupport.execute;
import static com.dorvarex.android.sdk.endpoints.EndpointTestSupport.keyed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.R;
import com.dorvarex.android.sdk.RequestListenerExtended;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.configuration.ConfigurationHelper;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.endpoints.EndpointTestSupport;
import com.dorvarex.android.sdk.models.CustomerDetails;
import com.dorvarex.android.sdk.models.DrawPoint;
import com.dorvarex.android.sdk.models.Signature;
import com.dorvarex.android.sdk.models.TipLineItem;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.models.TransactionType;
import com.dorvarex.android.sdk.transactions.listener.TransactionListener;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreMessage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.gateway.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class WorldnetEndpointTest {

    private GatewayStandIn gateway;
    private WorldnetEndpoint endpoint;

    @Before
    public void setUp() throws Exception {
        // The server's key must match the one passed to setApiKey; the tests that switch to
        // another key rely on that to make authentication fail.
        gateway = new GatewayStandIn("wn-api-key");
        gateway.start();
        endpoint = new WorldnetEndpoint();
        endpoint.setGatewayUrl(gateway.url());
        endpoint.setWorldnetTerminalID("T0001");
        endpoint.setWorldnetSecret("secret");
        endpoint.setApiKey("wn-api-key");
        EndpointTestSupport.startSdk(endpoint);
        // Every test starts from an authenticated endpoint, so the settings read in
        // authenticationAppliesTheDownloadedSettings are already stored.
        assertNull(authenticate(endpoint));
    }

    @After
    public void tearDown() throws Exception {
        gateway.shutdown();
    }

    /**
     * Fails the test unless the sale is approved without error, then returns it for follow-up
     * calls.
     */
    private AnyPayTransaction approvedSale(String total) {
        AnyPayTransaction sale = keyed(TransactionType.SALE, total);
        assertNull(execute(sale));
        assertEquals(TransactionStatus.APPROVED, sale.getStatus());
        return sale;
    }

    @Test
    public void authenticationAppliesTheDownloadedSettings() {
        // gacStr and gacBool read the terminal configuration that authentication filled in.
        assertEquals("USD", Terminal.gacStr("enabledCurrency"));
        ConfigurationHelper options = new ConfigurationHelper(Terminal.getInstance().getConfiguration());
        assertEquals(1, options.taxRates.size());
        assertEquals("State Tax", options.taxRates.get(0).name);
        // isEquivalentTo compares the rate by value rather than by its text.
        assertTrue(options.taxRates.get(0).rate.isEquivalentTo("8"));
        assertEquals(3, options.tipOptions.size());
        // Index 1 is the second of the three tip options, in the order the server sent them.
        assertEquals("Percentage", options.tipOptions.get(1).type);
        assertTrue(Terminal.gacBool("allowTip", false));
        assertFalse(endpoint.getMerchantDetails().isEmpty());
        assertNotNull(endpoint.getMerchantDetails().get("name"));
        // The gateway URL points to the local server, so the endpoint reports that it is not
        // pointing at production.
        assertFalse(endpoint.isPointingToProduction());

        // Changing the key after setup makes the next authenticate fail with a WorldnetError, a
        // subtype of MeaningfulError.
        endpoint.setApiKey("wrong-key");
        MeaningfulError error = authenticate(endpoint);
        assertNotNull(error);
        assertTrue(error instanceof WorldnetError);
    }

    @Test
    public void keyedSaleCompletesWithTheGatewaysReferenceAndApprovalCode() {
        AnyPayTransaction sale = approvedSale("12.34");

        JsonObject stored = gateway.transaction(sale.getExternalId());
        assertNotNull(stored);
        assertTrue(sale.isApproved());
        assertNotNull(sale.getApprovalCode());
        // The order id sent to the gateway is the SDK's internal id.
        assertEquals(sale.getInternalId(), sale.getOrderId());
        // The approved amount equals the requested total of 12.34.
        assertEquals("12.34", sale.getApprovedAmount().toString());
        WorldnetGatewayResponse response = (WorldnetGatewayResponse) sale.getGatewayResponse();
        // The wrapper's getter returns the same card reference as the raw response it wraps.
        assertEquals(response.response.getCardReferenceNumber(), response.getCardReferenceNumber());
    }

    @Test
    public void declinedSaleKeepsTheGatewaysText() {
        AnyPayTransaction sale = keyed(TransactionType.SALE, "10.51");

        // As with an approval, a decline returns no error; the gateway's decline text becomes the
        // response text.
        MeaningfulError error = execute(sale);

        assertNull(error);
        assertEquals(TransactionStatus.DECLINED, sale.getStatus());
        assertFalse(sale.isApproved());
        assertEquals("DECLINED: INSUFFICIENT FUNDS", sale.getResponseText());
    }

    @Test
    public void reversalAndReferencedRefund() {
        AnyPayTransaction sale = approvedSale("20.00");
        AnyPayTransaction refund = keyed(TransactionType.REFUND, "5.00");
        // The refund references the sale by its gateway id, and 5.00 of the 20.00 refunds only
        // part of it.
        refund.setRefTransactionId(sale.getExternalId());
        assertNull(execute(refund));
        assertEquals(TransactionStatus.APPROVED, refund.getStatus());

        // The reversal runs on a separate 7.00 sale, not on the one that was partly refunded.
        AnyPayTransaction other = approvedSale("7.00");
        AnyPayTransaction reversal = (AnyPayTransaction) other.createReversal();
        assertNull(execute(reversal));
        assertEquals(TransactionStatus.APPROVED, reversal.getStatus());
    }

    @Test
    public void unreferencedKeyedRefund() {
        // With no reference id set, the refund is sent as a keyed credit of its own, and the
        // gateway records it under a new external id.
        AnyPayTransaction refund = keyed(TransactionType.REFUND, "3.00");

        assertNull(execute(refund));

        assertEquals(TransactionStatus.APPROVED, refund.getStatus());
        assertNotNull(gateway.transaction(refund.getExternalId()));
    }

    @Test
    public void tipReceiptSignatureAndUpdateAfterTheSale() {
        AnyPayTransaction sale = approvedSale("9.00");

        EndpointTestSupport.Result<Object> tip = new EndpointTestSupport.Result<>();
        sale.setSubtotal(sale.getTotalAmount());
        // On success the tip adjustment reports Boolean.TRUE through the Result.
        endpoint.submitTipAdjustment(sale, new TipLineItem("1.50"), tip);
        assertNull(tip.await().error);
        assertEquals(Boolean.TRUE, tip.value);

        EndpointTestSupport.Result<Object> receipt = new EndpointTestSupport.Result<>();
        // The receipt listener gets back the address the receipt was sent to.
        sale.sendReceipt("buyer@example.com", receipt);
        assertEquals("buyer@example.com", receipt.await().value);

        EndpointTestSupport.Result<Object> signature = new EndpointTestSupport.Result<>();
        // Submitting before any signature is attached fails with a message, not a gateway call
        // result.
        endpoint.submitSignature(sale, signature);
        assertEquals("Signature not set", signature.await().error.message);
        // One stroke: a start point, a move, and an end at the move's point.
        sale.setSignature(new Signature(new ArrayList<>(Arrays.asList(DrawPoint.start(1, 2), DrawPoint.move(3, 4), DrawPoint.end(3, 4)))));
        EndpointTestSupport.Result<Object> signed = new EndpointTestSupport.Result<>();
        endpoint.submitSignature(sale, signed);
        assertNull(signed.await().error);
        // On success the listener receives the gateway response object rather than a boolean.
        assertTrue(signed.value instanceof WorldnetGatewayResponse);

        CustomerDetails customer = new CustomerDetails();
        customer.setEmailAddress("someone@example.com");
        sale.setCustomerDetails(customer);
        final MeaningfulError[] error = new MeaningfulError[1];
        final CountDownLatch done = new CountDownLatch(1);
        // update sends the changed customer details for the already approved sale; the one-element
        // array carries any failure out of the listener.
        sale.update(new TransactionListener() {
            @Override
            public void onTransactionCompleted() {
                done.countDown();
            }

            @Override
            public void onTransactionFailed(MeaningfulError e) {
                error[0] = e;
                done.countDown();
            }
        });
        EndpointTestSupport.await(done);
        assertNull(error[0]);
    }

    @Test
    public void fetchTransactionsPagesThroughTheGatewaysList() {
        AnyPayTransaction sale = approvedSale("4.00");
        // Two sales exist, and the second argument of 1 yields a single transaction together with
        // a marker for the next page.
        approvedSale("5.00");

        // page[0] holds either the list or the error, and page[1] holds the next-page marker.
        final Object[] page = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        endpoint.fetchTransactions(null, 1, null, null, null, new RequestListenerExtended() {
            @Override
            public void onRequestComplete(List<AnyPayTransaction> transactions, String next) {
                page[0] = transactions;
                page[1] = next;
                done.countDown();
            }

            @Override
            public void onRequestFailed(MeaningfulError error) {
                page[0] = error;
                done.countDown();
            }
        });
        EndpointTestSupport.await(done);

        // If the request failed, page[0] holds an error and this cast throws, which fails the
        // test.
        @SuppressWarnings("unchecked")
        List<AnyPayTransaction> transactions = (List<AnyPayTransaction>) page[0];
        assertEquals(1, transactions.size());
        assertNotNull(page[1]);
        assertTrue(transactions.get(0).getExternalId() != null);
    }

    @Test
    public void coreErrorsAndMessagesReadAsTextFromTheStringResources() {
        // With an explicit detail, the message comes from the error code's string resource and the
        // detail is the text given; without one, the detail comes from the matching _detail
        // resource.
        WorldnetError error = new WorldnetError(CoreError.ERROR_NETWORK, "socket closed");

        assertEquals(CoreError.ERROR_NETWORK, error.src);
        assertEquals(SDKManager.getAppResources().getString(R.string.coreError_ERROR_NETWORK), error.message);
        assertEquals("socket closed", error.detail);
        assertEquals(SDKManager.getAppResources().getString(R.string.coreError_ERROR_NETWORK_detail),
                new WorldnetError(CoreError.ERROR_NETWORK).detail);
        // A timeout counts as a timeout-or-network error, while a refund-amount error does not.
        assertTrue(WorldnetUtilities.isTimeoutOrNetworkError(CoreError.ERROR_TIMEOUT));
        assertFalse(WorldnetUtilities.isTimeoutOrNetworkError(CoreError.INVALID_REFUND_AMOUNT));
        // Core messages are mapped to friendly text from the same string resources.
        assertEquals(SDKManager.getAppResources().getString(R.string.coreMessage_AMOUNT),
                WorldnetUtilities.translateSDKManagerMessageToFriendlyMessage(CoreMessage.AMOUNT).message);
    }

    @Test
    public void aSaleAfterAFailedAuthenticationAuthenticatesAgain() {
        // A failed authentication leaves the endpoint unauthenticated; after the key is restored,
        // the sale below succeeds with no explicit authenticate call, so execute authenticates
        // again by itself.
        endpoint.setApiKey("wrong-key");
        assertNotNull(authenticate(endpoint));
        endpoint.setApiKey("wn-api-key");

        approvedSale("6.00");
    }
}
