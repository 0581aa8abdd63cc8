package com.elvevo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elvevo.core.admin.TerminalBase;
import com.elvevo.core.admin.TerminalHealth;
import com.elvevo.core.admin.rest.RestConnector;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.CoreMode;
import com.elvevo.core.common.enums.LogLevel;
import com.elvevo.core.common.enums.TransactionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Terminal health checks, offline mode, log level and log listener. */
@RunWith(RobolectricTestRunner.class)
public class HealthOfflineLoggingJobTest extends GatewayJobTest {

    @Before
    public void pointTheHealthHostAtAClosedPort() throws Exception {
        // RestConnector.healthCheck asks its fixed health host first: it is pointed at a closed
        // loopback port, so the check falls through to the gateway's own health path.
        final int closedPort;
        // Port 0 asks for a free port; the socket closes at the end of the block, so that port
        // then refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        RestConnector.setHealthCheckUrl("http://127.0.0.1:" + closedPort + "/healthCheck");
    }

    @After
    public void stopHealthCheck() {
        // Runs after every test, including ones that never started the checker.
        TerminalHealth.stopTerminalHealthCheck(terminal, null);
        terminal.registerLogListener(null);
    }

    private static class HealthEvents implements TerminalBase.TerminalHealthListener {
        /**
         * Holds either a string marker or the CoreError passed to onError.
         */
        final List<Object> events = new ArrayList<>();
        @Override public void onHealthCheckStarted() { events.add("started"); }
        @Override public void onHealthCheckStopped() { events.add("stopped"); }
        @Override public void onError(CoreError error) { events.add(error); }
    }

    @Test
    public void healthCheckerTakesTerminalOfflineWhenGatewayIsDown() throws Exception {
        assertTrue(RestConnector.healthCheck(terminal, 2000));
        assertTrue(gateway.requests().toString().contains("GET /common/healthCheck"));

        gateway.setHealthy(false);
        HealthEvents health = new HealthEvents();
        TerminalHealth.startTerminalHealthCheck(terminal, health);
        assertTrue(TerminalHealth.isTerminalBeingChecked(terminal));
        // Polls every 20 ms for up to 10 s until the checker has set offline mode.
        long end = System.currentTimeMillis() + 10000;
        while (!terminal.getOfflineMode() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(terminal.getOfflineMode());

        TerminalHealth.stopTerminalHealthCheck(terminal, health);
        assertFalse(TerminalHealth.isTerminalBeingChecked(terminal));
        // No onError came between start and stop.
        assertEquals(Arrays.asList("started", "stopped"), health.events);
    }

    @Test
    public void manualOfflineModeDefersTrackSalesAndRefusesKeyedOnes() {
        assertTrue(terminal.setOfflineMode(true));
        // Request count taken so the test can show that neither offline sale reaches the gateway.
        int before = gateway.requests().size();

        CoreSaleTrack track = new CoreSaleTrack(new BigDecimal("8.00"), "order-offline");
        track.setKsn("FFFF9876543210E00001");
        track.setEncryptedTrackData("A1B2C3D4E5F60718");
        terminal.processSale(track);
        // An offline track sale is not sent but handed back as DEFERRED_AUTH with a time stamp
        // set.
        CoreSale deferred = (CoreSale) recorder.await("onOfflineSaleRequest")[1];
        assertEquals(TransactionType.DEFERRED_AUTH, deferred.getTransactionType());
        assertTrue(deferred.getDateTime() != null);

        CoreSaleKeyed keyed = new CoreSaleKeyed(new BigDecimal("8.00"));
        keyed.setCardNumber("4111111111111111");
        keyed.setExpiryDate("1230");
        terminal.processSale(keyed);
        // Keyed entry is refused offline with its own error.
        assertEquals(CoreError.TERMINAL_OFFLINE_INPUT_METHOD_NOT_SUPPORTED, recorder.await("onError")[1]);
        assertEquals(before, gateway.requests().size());

        HealthEvents health = new HealthEvents();
        TerminalHealth.startTerminalHealthCheck(terminal, health);
        // Starting the checker while offline was set by hand only reports an error, with no
        // started event.
        assertEquals(Collections.singletonList(CoreError.CHECKER_NOT_STARTED_OR_TERMINAL_MANUALLY_SET_TO_OFFLINE), health.events);

        assertTrue(terminal.setOfflineMode(false));
        // Back online, the same keyed sale goes to the gateway.
        terminal.processSale(keyed);
        recorder.await("onSaleResponse");
    }

    @Test
    public void manualOfflineModeRefusesAnExpiredCard() {
        assertTrue(terminal.setOfflineMode(true));
        CoreSaleTrack track = new CoreSaleTrack(new BigDecimal("8.00"), "order-expired");
        track.setKsn("FFFF9876543210E00001");
        track.setEncryptedTrackData("A1B2C3D4E5F60718");
        track.setExpiryDate("0120");
        terminal.processSale(track);
        // An expiry already past is refused before any offline deferral.
        assertEquals(CoreError.CARD_EXPIRED, recorder.await("onError")[1]);
        assertFalse(recorder.names().contains("onOfflineSaleRequest"));
    }

    @Test
    public void logLevelAndLogListener() {
        terminal.registerLogListener(recorder);
        terminal.getSdkVersion();
        // Each API call is logged to the listener with its method name.
        assertTrue(recorder.logs.toString().contains("getSdkVersion"));

        // LEVEL_FULL is refused in LIVE mode and the app is told
        terminal.setMode(CoreMode.LIVE);
        // Saved so the test can show that the refused change left the level as it was.
        LogLevel before = terminal.getLogLevel();
        terminal.setLogLevel(LogLevel.LEVEL_FULL);
        assertEquals(before, terminal.getLogLevel());
        assertEquals(CoreMessage.LEVEL_FULL_NOT_SUPPORTED_IN_LIVE_MODE, recorder.await("onMessage")[1]);

        terminal.setMode(CoreMode.TEST);
        terminal.setLogLevel(LogLevel.LEVEL_FULL);
        assertEquals(LogLevel.LEVEL_FULL, terminal.getLogLevel());
        terminal.setLogLevel(LogLevel.LEVEL_INFO);
        // Leaving TEST mode at LEVEL_INFO must not bring back LEVEL_FULL.
        terminal.setMode(CoreMode.LIVE);
        assertNotEquals(LogLevel.LEVEL_FULL, terminal.getLogLevel());
    }
}
