/*
 * Runs the endpoint against a local gateway server that accepts one consumer key and secret and
 * keeps the payments it receives. Tests can then compare the SDK's view of a transaction with the
 * stored payment. setUp configures the endpoint with matching credentials and a merchant id before
 * starting the SDK with it, and approved() executes a keyed transaction and requires an approval.
 * The tests cover sales, declines, refunds, reversals, captures, authentication, transaction
 * listing and a server error.
 */
package com.dorvarex.android.sdk.endpoints.prioritypayments;

import static com.dorvarex.android.sdk.endpoints.EndpointTestSupport.authenticate;
import static com.dorvarex.android.sdk.endpoints.EndpointTestSupport.execute;
import static com.dorvarex.android.sdk.endpoints.EndpointTestSupport.keyed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.endpoints.EndpointTestSupport;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.models.TransactionType;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.priority.PriorityStandIn;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class PriorityPaymentsEndpointTest {

    private PriorityStandIn priority;
    private PriorityPaymentsEndpoint endpoint;

    @Before
    public void setUp() throws Exception {
        // The server accepts only this key and secret. The endpoint below gets the same pair, and
        // some tests swap in another secret to provoke a refusal.
        priority = new PriorityStandIn("key-1", "secret-1");
        priority.start();
        endpoint = new PriorityPaymentsEndpoint();
        endpoint.setUrl(priority.url());
        endpoint.setConsumerKey("key-1");
        endpoint.setSecret("secret-1");
        endpoint.setMerchantId("M100");
        // Started last so that the SDK receives a fully configured endpoint.
        EndpointTestSupport.startSdk(endpoint);
    }

    @After
    public void tearDown() throws Exception {
        priority.shutdown();
    }

    private AnyPayTransaction approved(TransactionType type, String total) {
        AnyPayTransaction transaction = keyed(type, total);
        // A null result only means the transaction completed; the status check tells an approval
        // apart from a decline.
        assertNull(execute(transaction));
        assertEquals(TransactionStatus.APPROVED, transaction.getStatus());
        return transaction;
    }

    @Test
    public void keyedSaleCompletesWithTheGatewaysIds() {
        AnyPayTransaction sale = approved(TransactionType.SALE, "12.34");

        JsonObject stored = priority.payment(sale.getExternalId());
        assertEquals("12.34", stored.get("amount").getAsString());
        assertEquals("M100", stored.get("merchantId").getAsString());
        // The expected approval code is the external id with the prefix PP.
        assertEquals("PP" + sale.getExternalId(), sale.getApprovalCode());
        assertEquals("Approved", sale.getResponseText());
    }

    @Test
    public void declinedSaleKeepsTheDeclineText() {
        AnyPayTransaction sale = keyed(TransactionType.SALE, "10.51");

        // A decline still completes the transaction, so execute returns null and the outcome shows
        // in the status and response text.
        assertNull(execute(sale));

        assertEquals(TransactionStatus.DECLINED, sale.getStatus());
        assertFalse(sale.isApproved());
        assertEquals("Declined - Do not honor", sale.getResponseText());
    }

    @Test
    public void reversalDeletesTheSaleAndRefundReturnsPartOfIt() {
        AnyPayTransaction sale = approved(TransactionType.SALE, "30.00");
        AnyPayTransaction refund = keyed(TransactionType.REFUND, "10.00");
        // The refund points at the approved sale by its external id and takes back 10 of its 30.
        refund.setRefTransactionId(sale.getExternalId());
        assertNull(execute(refund));
        assertEquals(TransactionStatus.APPROVED, refund.getStatus());
        // The server stores the refund as a payment with a negative amount.
        assertEquals("-10.00", priority.payment(refund.getExternalId()).get("amount").getAsString());

        AnyPayTransaction reversal = (AnyPayTransaction) sale.createReversal();
        assertNull(execute(reversal));

        assertEquals(TransactionStatus.APPROVED, reversal.getStatus());
        // After the reversal, the original sale's stored payment reads Voided.
        assertEquals("Voided", priority.payment(sale.getExternalId()).get("status").getAsString());
    }

    @Test
    public void refundOfAnUnknownPaymentIsDeclinedWithTheGatewaysMessage() {
        AnyPayTransaction refund = keyed(TransactionType.REFUND, "10.00");
        refund.setRefTransactionId("404404");

        // An unknown reference also completes rather than fails: the gateway's message becomes the
        // response text and its error code becomes the approval code.
        assertNull(execute(refund));

        assertEquals(TransactionStatus.DECLINED, refund.getStatus());
        assertEquals("Unknown payment token", refund.getResponseText());
        assertEquals("InvalidPaymentToken", refund.getApprovalCode());
    }

    @Test
    public void authOnlyIsCapturedByCreateCapture() {
        AnyPayTransaction auth = approved(TransactionType.AUTHONLY, "15.00");
        // The auth is stored as an Authorization; after the capture, its stored payment no longer
        // has the authOnly field.
        assertEquals("Authorization", priority.payment(auth.getExternalId()).get("type").getAsString());

        AnyPayTransaction capture = (AnyPayTransaction) auth.createCapture();
        assertNull(execute(capture));

        assertEquals(TransactionStatus.APPROVED, capture.getStatus());
        assertFalse(priority.payment(auth.getExternalId()).has("authOnly"));
    }

    @Test
    public void authenticateChecksTheCredentials() {
        assertNull(authenticate(endpoint));

        // Only the secret changes, so the second authentication fails on the credentials alone.
        endpoint.setSecret("wrong");
        assertNotNull(authenticate(endpoint));
    }

    @Test
    public void aRefusedRequestCarriesTheGatewaysText() {
        endpoint.setSecret("wrong");
        assertTrue(authenticate(endpoint).detail.contains("Invalid credentials"));

        EndpointTestSupport.Result<JSONArray> list = new EndpointTestSupport.Result<>();
        endpoint.fetchTransactions(1, list);
        // Both the authentication and the listing carry the gateway's refusal text in the error
        // detail.
        assertTrue(list.await().error.detail.contains("Invalid credentials"));
    }

    @Test
    public void fetchTransactionsListsAndLooksUpPayments() throws Exception {
        AnyPayTransaction first = approved(TransactionType.SALE, "1.00");
        approved(TransactionType.SALE, "2.00");

        EndpointTestSupport.Result<JSONArray> list = new EndpointTestSupport.Result<>();
        // Asking for one transaction after two sales returns only the 2.00 sale, the one made
        // last.
        endpoint.fetchTransactions(1, list);
        list.await();
        assertEquals(1, list.value.length());
        assertEquals("2.00", list.value.getJSONObject(0).getString("amount"));

        EndpointTestSupport.Result<JSONObject> one = new EndpointTestSupport.Result<>();
        // The overload that takes an external id returns a single JSONObject for that payment.
        endpoint.fetchTransactions(first.getExternalId(), one);
        one.await();
        assertEquals("1.00", one.value.getString("amount"));
    }

    @Test
    public void aServerErrorFailsTheSale() throws Exception {
        MockWebServer down = new MockWebServer();
        // One 503 response is queued, and the endpoint is redirected to this server so that the
        // sale's request receives it.
        down.enqueue(new MockResponse().setResponseCode(503).setBody("Service Unavailable"));
        down.start();
        try {
            endpoint.setUrl(down.url("/checkout/v3/").toString());
            AnyPayTransaction sale = keyed(TransactionType.SALE, "12.34");

            // Unlike a decline, a server error fails the transaction, so execute returns an error.
            assertNotNull(execute(sale));
            assertFalse(sale.isApproved());
        } finally {
            down.shutdown();
        }
    }
}
