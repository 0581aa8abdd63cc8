/*
 * Runs the endpoint against a local gateway server that is started fresh before each test and shut
 * down after it, so each test begins with an empty gateway. setUp builds the endpoint with the
 * server's XML and JSON base URLs and then starts the SDK on it. Each test runs transactions
 * through EndpointTestSupport and checks two things: the transaction's own status, and the state
 * the server recorded under the transaction's external id. approvedSale is the shared first step
 * for tests that need an approved sale to reverse, refund, capture or look up.
 */
package com.dorvarex.android.sdk.endpoints.propay;

import static com.dorvarex.android.sdk.endpoints.EndpointTestSupport.authenticate;
import static com.dorvarex.android.sdk.endpoints.EndpointTestSupport.execute;
import static com.dorvarex.android.sdk.endpoints.EndpointTestSupport.keyed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.endpoints.EndpointTestSupport;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.models.TransactionType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import standin.propay.PropayStandIn;

@RunWith(RobolectricTestRunner.class)
public class PropayEndpointTest {

    /**
     * Local gateway server; its transaction(id) and requests() show what the endpoint actually
     * sent.
     */
    private PropayStandIn propay;
    private PropayEndpoint endpoint;

    @Before
    public void setUp() throws Exception {
        propay = new PropayStandIn();
        propay.start();
        // The URLs are read only after start(), once the server is listening, and the endpoint
        // must hold them before startSdk.
        endpoint = endpoint(propay.xmlUrl(), propay.jsonUrl());
        EndpointTestSupport.startSdk(endpoint);
    }

    @After
    public void tearDown() throws Exception {
        propay.shutdown();
    }

    /**
     * Fixed credentials; authenticateAndValidateConfigurationNeedASession later clears the cert
     * string to make the session lookup fail.
     */
    private static PropayEndpoint endpoint(String xmlUrl, String jsonUrl) {
        PropayEndpoint endpoint = new PropayEndpoint();
        endpoint.setCertStr("cert-123");
        endpoint.setX509Cert("x509");
        endpoint.setTerminalId("T77");
        endpoint.setAccountNum("32287391");
        endpoint.setXmlApiBaseUrl(xmlUrl);
        endpoint.setJsonApiBaseUrl(jsonUrl);
        return endpoint;
    }

    /**
     * Fails the test unless execute returns no error and the status is APPROVED, so callers always
     * get a transaction that the gateway has recorded.
     */
    private AnyPayTransaction approvedSale(TransactionType type, String total) {
        AnyPayTransaction sale = keyed(type, total);
        assertNull(execute(sale));
        assertEquals(TransactionStatus.APPROVED, sale.getStatus());
        return sale;
    }

    @Test
    public void keyedSaleIsAuthorizedThenCapturedWithTheGatewaysIds() {
        AnyPayTransaction sale = approvedSale(TransactionType.SALE, "12.34");

        // The server keys its records by the external id the endpoint took from the gateway's
        // answer.
        PropayStandIn.Txn stored = propay.transaction(sale.getExternalId());
        assertEquals("CAPTURED", stored.state);
        // The total of 12.34 reaches the gateway as whole cents, 1234.
        assertEquals(1234, stored.cents);
        // The gateway's comment1 holds the SDK's internal id, the same id the refund and
        // fetchTransactions tests search by.
        assertEquals(sale.getInternalId(), stored.comment1);
        assertTrue(sale.isApproved());
        assertNotNull(sale.getApprovalCode());
        assertEquals(sale.getGatewayResponse().getApprovalCode(), sale.getApprovalCode());
        // Indexes 1 and 2 show that a sale is sent as an authorization followed by a separate
        // capture of it, in that order.
        assertTrue(propay.requests().get(1).endsWith("/json/AuthorizeManualEntry"));
        assertTrue(propay.requests().get(2).endsWith("/json/CaptureAuthorizedTransaction"));
    }

    @Test
    public void declinedSaleIsNotCapturedAndKeepsTheGatewaysText() {
        AnyPayTransaction sale = keyed(TransactionType.SALE, "10.51");

        // A decline is not an error: execute returns null, and the outcome shows only in the
        // status and the response text.
        assertNull(execute(sale));

        assertEquals(TransactionStatus.DECLINED, sale.getStatus());
        assertFalse(sale.isApproved());
        assertEquals("Credit card declined", sale.getResponseText());
        assertEquals("DECLINED", propay.transaction(sale.getExternalId()).state);
        // Only two requests reached the server, so no capture followed the decline, unlike the
        // capture at index 2 in the keyed sale test.
        assertEquals(2, propay.requests().size());
    }

    @Test
    public void reversalVoidsTheSale() {
        AnyPayTransaction sale = approvedSale(TransactionType.SALE, "20.00");

        // createReversal returns a new transaction that references the sale; the cast is needed
        // because its declared return type is wider.
        AnyPayTransaction reversal = (AnyPayTransaction) sale.createReversal();
        assertNull(execute(reversal));

        assertEquals(TransactionStatus.APPROVED, reversal.getStatus());
        // The reversal voids the original sale on the gateway and is recorded in its own right
        // with the full 2000 cents.
        assertEquals("VOIDED", propay.transaction(sale.getExternalId()).state);
        assertEquals(2000, propay.transaction(reversal.getExternalId()).cents);
    }

    @Test
    public void refundByInternalIdFindsTheSaleOnTheGateway() {
        AnyPayTransaction sale = approvedSale(TransactionType.SALE, "8.00");

        AnyPayTransaction refund = keyed(TransactionType.REFUND, "8.00");
        // Only the internal id is set, not the gateway id, so the endpoint has to find the sale by
        // that id before refunding it.
        refund.setRefTransactionInternalId(sale.getInternalId());
        assertNull(execute(refund));

        assertEquals(TransactionStatus.APPROVED, refund.getStatus());
        assertEquals("VOIDED", propay.transaction(sale.getExternalId()).state);
    }

    @Test
    public void authOnlyIsCapturedByCreateCapture() {
        AnyPayTransaction auth = approvedSale(TransactionType.AUTHONLY, "15.00");
        // AUTHONLY stops after authorization, while a SALE is captured at once, as the first test
        // shows.
        assertEquals("AUTHORIZED", propay.transaction(auth.getExternalId()).state);

        AnyPayTransaction capture = (AnyPayTransaction) auth.createCapture();
        assertNull(execute(capture));

        assertEquals(TransactionStatus.APPROVED, capture.getStatus());
        assertEquals("CAPTURED", propay.transaction(auth.getExternalId()).state);
    }

    @Test
    public void captureOfAnUnknownAuthorizationFails() {
        AnyPayTransaction capture = keyed(TransactionType.CAPTURE, "5.00");
        // An id that the empty gateway has never issued.
        capture.setRefTransactionId("999");

        MeaningfulError error = execute(capture);

        assertNotNull(error);
        // The error detail carries the gateway's text, while the transaction itself is marked
        // through its ErrorMessage custom field.
        assertEquals("Transaction does not exist", error.detail);
        assertEquals("Transaction Authorized but failed Capture", capture.getCustomField("ErrorMessage"));
    }

    @Test
    public void authenticateAndValidateConfigurationNeedASession() {
        // With the settings from setUp, authentication returns no error.
        assertNull(authenticate(endpoint));

        // An empty cert string makes the session request fail.
        endpoint.setCertStr("");
        // The one-element array lets the anonymous listener hand the error back to the test
        // thread; the latch makes the test wait for whichever callback arrives first.
        final MeaningfulError[] error = new MeaningfulError[1];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        endpoint.validateConfiguration(new com.dorvarex.android.sdk.AuthenticationListener() {
            @Override
            public void onAuthenticationComplete() {
                done.countDown();
            }

            @Override
            public void onAuthenticationFailed(MeaningfulError e) {
                error[0] = e;
                done.countDown();
            }
        });
        EndpointTestSupport.await(done);
        assertNotNull(error[0]);
        assertEquals("Unable to get session id", error[0].detail);
    }

    @Test
    public void fetchTransactionsFindsTheSaleByItsId() throws Exception {
        AnyPayTransaction sale = approvedSale(TransactionType.SALE, "3.00");

        EndpointTestSupport.Result<ArrayList<JSONObject>> result = new EndpointTestSupport.Result<>();
        // The lookup uses the SDK's internal id, not the gateway's id.
        endpoint.fetchTransactions(sale.getInternalId(), result);
        result.await();

        assertNull(result.error);
        assertEquals(1, result.value.size());
        assertEquals(sale.getExternalId(), result.value.get(0).getString("transNum"));
        // The results are the gateway's JSON records, so fields such as transNum and txnStatus
        // keep the gateway's own names.
        assertEquals("CCDebit", result.value.get(0).getString("txnStatus"));
    }

    @Test
    public void saleIsDeferredWhenTheGatewayCannotBeReached() throws Exception {
        // With the server stopped before the sale, every request fails to connect.
        propay.shutdown();

        AnyPayTransaction sale = keyed(TransactionType.SALE, "4.00");
        MeaningfulError error = execute(sale);

        assertNotNull(error);
        // execute reports an error, yet the sale's current status is DEFERRED, which isDeferred
        // confirms.
        assertEquals(TransactionStatus.DEFERRED, sale.getCurrentStatus());
        assertTrue(sale.isDeferred());
    }

    @Test
    public void refundByInternalIdOfAVoidedSaleFails() {
        AnyPayTransaction sale = approvedSale(TransactionType.SALE, "8.00");
        // The sale is reversed first, so the refund below finds it already voided.
        assertNull(execute((AnyPayTransaction) sale.createReversal()));

        AnyPayTransaction refund = keyed(TransactionType.REFUND, "8.00");
        refund.setRefTransactionInternalId(sale.getInternalId());
        MeaningfulError error = execute(refund);

        assertNotNull(error);
        // The reason is in error.message here, whereas the unknown-capture test reads
        // error.detail.
        assertEquals("Transaction already voided", error.message);
    }
}
