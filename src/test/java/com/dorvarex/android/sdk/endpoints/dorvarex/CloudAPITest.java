/*
 * Tests traffic to the cloud API against a local cloud server: support keys, recording of
 * completed sales and streaming of log lines. setUp points CloudAPI at that server by adding its
 * URLs under a new flavor and selecting that flavor. startTerminal gives the terminal an id, a
 * portfolio and the configuration flags that enable cloud sync and transaction recording.
 */
package com.dorvarex.android.sdk.endpoints.dorvarex;

import static com.dorvarex.android.sdk.endpoints.EndpointTestSupport.execute;
import static com.dorvarex.android.sdk.endpoints.EndpointTestSupport.keyed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvarex.android.sdk.AnyPay;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.endpoints.EndpointTestSupport;
import com.dorvarex.android.sdk.endpoints.propay.PropayEndpoint;
import com.dorvarex.android.sdk.models.TransactionType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import standin.cloud.CloudStandIn;
import standin.propay.PropayStandIn;

@RunWith(RobolectricTestRunner.class)
public class CloudAPITest {

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStandIn();
        cloud.start();
        // Both URL maps receive the entry before setFlavor selects it, so the gateway and logging
        // calls go to this server.
        CloudAPI.gatewayFlavors.put("standin", cloud.apiUrl());
        CloudAPI.loggingServerFlavors.put("standin", cloud.logUrl());
        CloudAPI.setFlavor("standin");
    }

    @After
    public void tearDown() throws Exception {
        cloud.shutdown();
    }

    /**
     * The properties are set on the instance that startSdk initializes, so they have to be set
     * after that call.
     */
    private void startTerminal(PropayEndpoint endpoint) {
        EndpointTestSupport.startSdk(endpoint);
        Terminal.getInstance().setId("T42");
        Terminal.getInstance().setPortfolio("P7");
        Terminal.getInstance().getConfiguration().setProperty("cloudSyncEnabled", true);
        Terminal.getInstance().getConfiguration().setProperty("recordTransactions", true);
    }

    @Test
    public void completedSaleIsRecordedUnderTheSupportKeyWithoutCardData() throws Exception {
        PropayStandIn propay = new PropayStandIn();
        propay.start();
        try {
            PropayEndpoint endpoint = new PropayEndpoint();
            endpoint.setCertStr("cert");
            endpoint.setTerminalId("T42");
            endpoint.setAccountNum("1");
            // The endpoint's XML and JSON base URLs point at a local gateway server so that the
            // sale can complete.
            endpoint.setXmlApiBaseUrl(propay.xmlUrl());
            endpoint.setJsonApiBaseUrl(propay.jsonUrl());
            startTerminal(endpoint);

            EndpointTestSupport.Result<String> key = new EndpointTestSupport.Result<>();
            AnyPay.getSupportKey("phrase", "till 3", key);
            // The server class computes the expected key from the device id, the phrase and the
            // label, and the value the SDK returns must match it.
            assertEquals(CloudStandIn.supportKeyFor(SDKManager.getDeviceId(), "phrase", "till 3"), key.await().value);

            AnyPayTransaction sale = keyed(TransactionType.SALE, "6.00");
            assertNull(execute(sale));

            // Waits up to ten seconds for the recorded body; poll returns null on timeout, which
            // the next line catches.
            String recorded = cloud.recordedTransactions.poll(10, TimeUnit.SECONDS);
            assertNotNull(recorded);
            JsonObject json = JsonParser.parseString(recorded).getAsJsonObject();
            assertEquals(sale.getExternalId(), json.get("externalId").getAsString());
            // The recorded copy is masked, with asterisks in place of the card number and CVV2.
            assertEquals("****", json.get("cardNumber").getAsString());
            assertEquals("**", json.get("CVV2").getAsString());
        } finally {
            // Shut down in finally so the gateway server stops even when an assertion fails.
            propay.shutdown();
        }
    }

    @Test
    public void logLinesReachTheCloud() throws Exception {
        startTerminal(new PropayEndpoint());

        CloudAPI.streamToLog("terminal says hello", false);
        String batch = cloud.logBatches.poll(10, TimeUnit.SECONDS);
        // The logged line arrives inside a batch body, so the test only checks that the batch
        // contains the text.
        assertTrue(batch, batch.contains("terminal says hello"));
    }
}
