/*
 * Tests that LogStream sends entries to logcat, the app.log file and HTTP batches posted to the
 * test cloud. It also checks that each logger type takes its level, batching interval and mode
 * field from the terminal configuration JSON. Each test applies a configuration through the
 * terminal helper, which wraps the JSON in a CloudPosTerminal. Teardown removes the event
 * property, resets the level to INFO and detaches the default HTTP appender before the test cloud
 * shuts down, so later tests do not post batches to a stopped server.
 */
package com.dorvarex.android.sdk;

import static com.dorvarex.android.sdk.CloudTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import com.dorvarex.android.sdk.configuration.Configuration;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ch.qos.logback.classic.Level;
import ch.qos.logback.core.Appender;
import standin.cloud.CloudStandIn;

/** Writing logs through LogStream to logcat, the rolling file and HTTP batches, configured from the terminal JSON. */
@RunWith(RobolectricTestRunner.class)
public class LogStreamTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
    }

    @After
    public void tearDown() throws Exception {
        LogStream.removeEventProperty("transactionID");
        LogStream.applyConfiguration(terminal("{\"logging\":{\"logLevel\":\"INFO\"}}"));
        // The HTTP appender is found by name on the default logger's logback logger; it is stopped
        // only after detaching, and skipped when the configuration never attached one.
        ch.qos.logback.classic.Logger logger = LogStream.getLogger("default").getLogger();
        Appender<?> http = logger.getAppender("default_HTTP_APPENDER");
        if (http != null) {
            logger.detachAppender("default_HTTP_APPENDER");
            http.stop();
        }
        cloud.shutdown();
    }

    @Test
    public void entriesReachLogcatTheRollingFileAndHttpBatches() throws Exception {
        // Real-time logging is off and the batching interval is small, so the entry leaves in an
        // HTTP batch quickly rather than one by one.
        LogStream.applyConfiguration(terminal("{\"logging\":{\"logLevel\":\"DEBUG\",\"logToFile\":true,"
                + "\"remoteLoggingEnabled\":true,\"streamLogTo\":\"" + cloud.streamUrl("batch") + "\",\"realtimeLoggingEnabled\":false,\"batchingInterval\":1}}"));
        // The event property is attached to every later entry until teardown removes it.
        LogStream.addEventProperty("transactionID", "tx-42");

        LogStream.withContext("Checkout").info("card charged");

        await("logcat line", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("card charged")));
        final File file = RuntimeEnvironment.getApplication().getFileStreamPath("app.log");
        // Each await re-checks for up to 5 seconds, so the file has time to be created and
        // written.
        await("file line", () -> file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("card charged"));
        // The batch line carries the transaction from the event properties and the stream's context.
        await("HTTP batch", () -> cloud.logBatches.stream().anyMatch(b -> b.contains("card charged") && b.contains("|_|tx-42") && b.contains("[Checkout]")));
    }

    @Test
    public void deviceAndEndpointLoggersTakeTheirOverrides() throws Exception {
        // The base block sets INFO with interval 30; the cardReader block overrides the device
        // logger and the endpoint block overrides the endpoint logger.
        LogStream.applyConfiguration(terminal("{\"logging\":{\"logLevel\":\"INFO\",\"batchingInterval\":30},"
                + "\"cardReader\":{\"logging\":{\"logLevel\":\"DEBUG\"}},"
                + "\"endpoint\":{\"logging\":{\"logLevel\":\"VERBOSE\",\"batchingInterval\":15}}}"));

        assertEquals(Level.INFO, LogStream.getLogger("default").getLogger().getLevel());
        assertEquals(Level.DEBUG, LogStream.getLogger("device").getLogger().getLevel());
        // VERBOSE in the configuration maps to logback's TRACE level.
        assertEquals(Level.TRACE, LogStream.getLogger("endpoint").getLogger().getLevel());
        // 15 is the "not set" value, so the endpoint keeps the base interval.
        assertEquals(30, LogStream.getLogger("endpoint").getConfiguration().batchingInterval);
        // With no terminalMode in the JSON, the mode field reads App; the next test shows that it
        // follows terminalMode when one is given.
        assertEquals("App", LogStream.getLogger("device").getConfiguration().getCustomFields().get("mode"));
        // An unknown logger type returns the default instance itself, not a copy.
        assertSame(LogStream.getLogger("default"), LogStream.getLogger("no-such-type"));
    }

    @Test
    public void aTerminalWithoutLoggingGetsTheDefaults() throws Exception {
        LogStream.applyConfiguration(terminal("{\"terminalMode\":\"Cloud\"}"));

        assertEquals(Level.INFO, LogStream.getLogger("default").getLogger().getLevel());
        assertEquals("Cloud", LogStream.getLogger("endpoint").getConfiguration().getCustomFields().get("mode"));
    }

    @Test
    public void everyCardNumberInALogLineIsMasked() throws Exception {
        LogStream.applyConfiguration(terminal("{\"logging\":{\"logLevel\":\"INFO\",\"logToFile\":true}}"));

        // The 13-digit order number must survive intact while the 16-digit card number is removed,
        // so masking does not hit every long run of digits.
        LogStream.withContext("Checkout").info("order 1234567890123 paid with 4111111111111111");

        final File file = RuntimeEnvironment.getApplication().getFileStreamPath("app.log");
        await("file line", () -> file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("order 1234567890123 paid with"));
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("4111111111111111"));
    }

    @Test
    public void anAddedBufferCollectsEntriesUntilRemoved() {
        StringBuilder trace = new StringBuilder("Initiated at: ");
        // While the builder is registered, each entry is appended to it as context, a colon and
        // the message, for example Sale: card read.
        LogStream.addBuffer(trace);
        LogStream.withContext("Sale").info("card read");
        LogStream.removeBuffer(trace);
        LogStream.withContext("Sale").info("after removal");

        assertTrue(trace.toString(), trace.toString().contains("Sale: card read"));
        assertFalse(trace.toString().contains("after removal"));
    }

    /**
     * Only the configuration is set on the terminal; that is all applyConfiguration reads in these
     * tests.
     */
    static CloudPosTerminal terminal(String configuration) {
        CloudPosTerminal terminal = new CloudPosTerminal();
        terminal.setConfiguration(new Configuration(JsonParser.parseString(configuration).getAsJsonObject()));
        return terminal;
    }
}
