/*
 * Drives the terminal into REST failures and checks which CoreError reaches onError: a revoked
 * token, a currency the gateway refuses, a base URL with an extra path segment, and a port with no
 * listener. Every test uses the inherited terminal, gateway and recorder fields. loadSettings
 * re-runs initWithConfiguration with a map, so a test can point the same terminal at a different
 * base URL partway through.
 */
package com.elvevo.core;

import static org.junit.Assert.assertEquals;

import com.elvevo.core.common.enums.CoreError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.HashMap;

import okhttp3.mockwebserver.MockWebServer;

/** REST error paths: gateway refusals, unreadable answers, no network, token re-authentication. */
@RunWith(RobolectricTestRunner.class)
public class RestErrorPathsTest extends GatewayJobTest {

    /**
     * Only the amount varies between calls; card number, expiry and CVV are fixed, so a refusal
     * can come only from token, currency or URL.
     */
    private CoreSaleKeyed keyed(String amount) {
        CoreSaleKeyed sale = new CoreSaleKeyed(new BigDecimal(amount));
        sale.setCardNumber("4111111111111111");
        sale.setExpiryDate("1230");
        sale.setCardCvv("123");
        return sale;
    }

    /**
     * The map holds just the API key and a live URL and no mode is set, so the live URL is the one
     * the terminal uses.
     */
    private void loadSettings(String url) {
        HashMap<String, Object> config = new HashMap<>();
        config.put("apiKey", JobHarness.API_KEY);
        config.put("gatewayLiveUrl", url);
        terminal.initWithConfiguration(RuntimeEnvironment.getApplication(), JobHarness.TERMINAL_ID, config);
    }

    @Test
    public void revokedTokenReachesOnErrorAndTheNextSettingsLoadAuthenticatesAgain() {
        // Snapshot of the tokens issued so far, so the later check expects exactly one more token
        // from the settings reload.
        int tokens = gateway.tokensIssued();
        gateway.revokeTokens();
        terminal.processSale(keyed("4.00"));
        assertEquals(CoreError.ERROR_INVALID_AUTHORIZATION_TOKEN, recorder.await("onError")[1]);

        // Reloading settings is what obtains a new token; after it, the same 4.00 sale is approved
        // with code A.
        loadSettings(gateway.url());
        recorder.await("onSettingsRetrieved");
        assertEquals(tokens + 1, gateway.tokensIssued());
        terminal.processSale(keyed("4.00"));
        assertEquals("A", ((CoreSaleResponse) recorder.await("onSaleResponse")[1]).getCode());
    }

    @Test
    public void currencyRefusalIsMappedFromTheErrorBody() {
        gateway.setCurrency("EUR");
        terminal.processSale(keyed("4.00"));
        assertEquals(CoreError.ERROR_INVALID_CURRENCY, recorder.await("onError")[1]);
    }

    @Test
    public void unreadableAnswerAndUnreachableGateway() throws Exception {
        // Same gateway with an extra path segment; whatever is answered there is mapped to
        // ERROR_CONNECTION, not ERROR_NETWORK.
        loadSettings(gateway.url() + "missing/");
        assertEquals(CoreError.ERROR_CONNECTION, recorder.await("onError")[1]);

        // Port 0 lets the system pick a free local port. The server is shut down once its URL is
        // taken, so the URL points at a port nobody listens on and the failure is reported as
        // ERROR_NETWORK.
        MockWebServer closed = new MockWebServer();
        closed.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        String deadUrl = closed.url("/").toString();
        closed.shutdown();
        loadSettings(deadUrl);
        assertEquals(CoreError.ERROR_NETWORK, recorder.await("onError")[1]);
    }
}
