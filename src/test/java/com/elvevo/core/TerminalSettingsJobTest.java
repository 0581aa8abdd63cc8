/*
 * Covers how an AndroidTerminal gets its configuration and settings: from string resources in test
 * mode, from a map in the default live mode, with a wrong key or no URL, and from a CoreSettings
 * supplied by the app. Unlike the other job tests it does not extend GatewayJobTest. Instead it
 * starts its own gateway in the @Before and @After hooks, and each test builds its own Recorder
 * and terminal, either from getInstance or from the constructor.
 */
package com.elvevo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvevo.core.JobHarness.Recorder;
import com.elvevo.core.admin.AndroidTerminal;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreMode;
import com.elvevo.core.common.enums.Currency;
import com.elvevo.core.common.enums.TerminalType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import standin.gateway.GatewayStandIn;

/** Mode, configuration from string resources or a map, terminal settings download. */
@RunWith(RobolectricTestRunner.class)
public class TerminalSettingsJobTest {

    /**
     * A new gateway is started before each test and shut down after it, so each test talks to its
     * own server.
     */
    private GatewayStandIn gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = new GatewayStandIn(JobHarness.API_KEY);
        gateway.start();
    }

    @After
    public void stopGateway() throws Exception {
        gateway.shutdown();
    }

    @Test
    public void testModeReadsItsUrlFromStringResourcesAndLoadsSettings() {
        Recorder recorder = new Recorder();
        AndroidTerminal terminal = AndroidTerminal.getInstance();
        terminal.initialize(recorder);
        // TEST mode makes the terminal use gatewayTestUrl. The live URL points at an unreachable
        // local port, so settings load only if the test URL is the one used.
        terminal.setMode(CoreMode.TEST);
        Map<String, String> strings = new HashMap<>();
        strings.put("terminalId", JobHarness.TERMINAL_ID);
        strings.put("apiKey", JobHarness.API_KEY);
        strings.put("gatewayTestUrl", gateway.url());
        strings.put("gatewayLiveUrl", "http://127.0.0.1:1/");

        // Only a context is passed, so the terminal id, API key and both URLs are read from the
        // string resources.
        terminal.initWithConfiguration(JobHarness.appContext(strings));

        CoreSettings settings = (CoreSettings) recorder.await("onSettingsRetrieved")[1];
        assertNotNull(settings.getCurrency());
        // getSettings returns the very object delivered to onSettingsRetrieved, and getCurrency
        // and getUrl reflect it and the chosen URL.
        assertSame(settings, terminal.getSettings());
        assertEquals(settings.getCurrency(), terminal.getCurrency());
        assertEquals(gateway.url(), terminal.getUrl());
        assertEquals(JobHarness.TERMINAL_ID, terminal.getTerminalId());
    }

    @Test
    public void mapConfigurationWithoutSetModeUsesLiveUrl() {
        Recorder recorder = new Recorder();
        AndroidTerminal terminal = new AndroidTerminal(recorder);
        // A newly constructed terminal starts in LIVE mode with the CHP terminal type.
        assertEquals(CoreMode.LIVE, terminal.getMode());
        assertEquals(TerminalType.CHP, terminal.getTerminalType());
        Map<String, Object> config = new HashMap<>();
        config.put("apiKey", JobHarness.API_KEY);
        config.put("gatewayLiveUrl", gateway.url());
        // Here the test URL is the unreachable one, so a successful load shows the live URL was
        // used without any call to setMode.
        config.put("gatewayTestUrl", "http://127.0.0.1:1/");
        config.put("integrationId", "isv-1");

        terminal.initWithConfiguration(RuntimeEnvironment.getApplication(), JobHarness.TERMINAL_ID, config);

        CoreSettings settings = (CoreSettings) recorder.await("onSettingsRetrieved")[1];
        // Downloaded settings hold one tax, State Tax at 8 percent, and three tips; the tax
        // percentage is compared by value, not by scale.
        assertEquals(1, settings.getTaxList().size());
        CoreTax tax = (CoreTax) settings.getTaxList().get(0);
        assertEquals("State Tax", tax.getName());
        assertEquals(0, new BigDecimal("8").compareTo(tax.getPercentage()));
        assertEquals(3, settings.getTipList().size());
        assertEquals("12345", settings.getMerchantDetails().getAddress3());
        // The integrationId key in the map is stored and returned by getIntegrationId.
        assertEquals("isv-1", terminal.getIntegrationId());
    }

    @Test
    public void wrongApiKeyAndMissingUrlReachOnError() {
        Recorder recorder = new Recorder();
        AndroidTerminal terminal = new AndroidTerminal(recorder);
        HashMap<String, Object> config = new HashMap<>();
        config.put("apiKey", "not-the-key");
        config.put("gatewayLiveUrl", gateway.url());
        terminal.initWithConfiguration(RuntimeEnvironment.getApplication(), JobHarness.TERMINAL_ID, config);
        // A wrong API key reaches onError as INCORRECT_API_KEY.
        assertEquals(CoreError.INCORRECT_API_KEY, recorder.await("onError")[1]);

        // The same map is reused with the key corrected and the live URL removed, so the only
        // fault left is the missing URL, reported as ERROR_INVALID_URL.
        config.remove("gatewayLiveUrl");
        config.put("apiKey", JobHarness.API_KEY);
        terminal.initWithConfiguration(RuntimeEnvironment.getApplication(), JobHarness.TERMINAL_ID, config);
        assertEquals(CoreError.ERROR_INVALID_URL, recorder.await("onError")[1]);
    }

    @Test
    public void appSuppliedSettingsAreUsedWithoutDownload() {
        Recorder recorder = new Recorder();
        AndroidTerminal terminal = new AndroidTerminal(recorder);
        Map<String, String> strings = new HashMap<>();
        strings.put("apiKey", JobHarness.API_KEY);
        strings.put("gatewayUrl", gateway.url());
        Context app = JobHarness.appContext(strings);
        CoreSettings settings = new CoreSettings();
        settings.setCurrency(Currency.GBP);
        // Request count taken before init; the equality after it shows that no settings download
        // took place.
        int requestsBefore = gateway.requests().size();

        // This overload returns true and passes the app's settings object itself to
        // onSettingsRetrieved. The terminal type still defaults to CHP.
        assertTrue(terminal.initWithConfiguration(app, JobHarness.TERMINAL_ID, settings));

        assertSame(settings, recorder.await("onSettingsRetrieved")[1]);
        assertEquals(Currency.GBP, terminal.getCurrency());
        assertEquals(TerminalType.CHP, terminal.getTerminalType());
        assertEquals(requestsBefore, gateway.requests().size());

        // A CoreSettings with nothing set, unlike the one above that has its currency set, makes
        // the overload return false and report INCORRECT_SETTINGS.
        assertFalse(terminal.initWithConfiguration(app, JobHarness.TERMINAL_ID, new CoreSettings()));
        assertEquals(CoreError.INCORRECT_SETTINGS, recorder.await("onError")[1]);
    }
}
