/*
 * Tests AnyPay start-up and support-key fetching against a CloudStandIn server that is started
 * before each test and shut down after it. Keys that need a request arrive on another thread, so
 * the tests poll with await. The server's supportKeyRequestCount shows whether a key came from a
 * request or from storage. tearDown detaches any WS_APPENDER and stops the WebSocketAppender
 * connection, so the next test starts without a live log socket.
 */
package com.dorvarex.android.sdk;

import static com.dorvarex.android.sdk.CloudTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvarex.android.sdk.endpoints.dorvarex.CloudAPI;
import com.dorvarex.android.sdk.logging.WebSocketAppender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import ch.qos.logback.core.Appender;
import standin.cloud.CloudStandIn;

/** Start-up and the support key, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnyPayTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
    }

    @After
    public void tearDown() throws Exception {
        // These are the three loggers initialize may wire to the socket, and the appender is
        // detached by name only where it is present.
        for (String type : new String[] {"default", "device", "endpoint"}) {
            Appender<?> appender = LogStream.getLogger(type).getLogger().getAppender("WS_APPENDER");
            if (appender != null) {
                LogStream.getLogger(type).getLogger().detachAppender("WS_APPENDER");
            }
        }
        WebSocketAppender.getInstance().stopWSConnection();
        cloud.shutdown();
    }

    @Test
    public void initializeConfiguresLoggingFetchesTheSupportKeyAndStreamsLogsOverTheSocket() throws Exception {
        // As in a fresh process: other tests may have configured logging already.
        LogStream.isConfigurationApplied = false;
        AnyPay.initialize(RuntimeEnvironment.getApplication());

        assertNotNull(SDKManager.getAppContext());
        // The flag was cleared just before initialize, so true here shows initialize itself
        // applied the logging configuration.
        assertTrue(LogStream.isConfigurationApplied);
        final String expected = CloudStandIn.supportKeyFor(SDKManager.getDeviceId(), null, null);
        // The key expected has no passphrase and no descriptor, so this shows initialize requested
        // and saved a key without being asked.
        await("support key", () -> expected.equals(AnyPay.getSavedSupportKey()));
        await("log socket appender", () -> LogStream.getLogger("default").getLogger().getAppender("WS_APPENDER") != null);
        assertTrue(cloud.awaitLogSocket(5, TimeUnit.SECONDS));

        LogStream.withContext("AnyPayTest").error("hello over the socket");
        // A frame counts only when it holds both the message and the support key, which shows
        // streamed log lines carry the key.
        await("log line on the socket", () -> cloud.logSocketFrames.stream().anyMatch(f -> f.contains("hello over the socket") && f.contains(expected)));

        // The log server may ask for the terminal status over the same socket.
        cloud.pushToLogSocket("{\"type\":\"INFO\",\"mode\":\"TERMINAL_STATUS_REQUEST\"}");
        // The reply is looked for among the frames the server received, so this shows the status
        // request was answered over the same socket.
        await("status reply", () -> cloud.logSocketFrames.stream().anyMatch(f -> f.contains("TERMINAL_STATUS_RESPONSE")));
    }

    @Test
    public void supportKeyIsReusedUntilThePassphraseOrDescriptorChanges() throws Exception {
        String device = SDKManager.getDeviceId();

        // The first call with given arguments makes one request, and the same arguments then get
        // the saved key with no new request.
        assertEquals(CloudStandIn.supportKeyFor(device, null, null), fetch(null, null));
        assertEquals(1, cloud.supportKeyRequestCount());
        assertEquals(CloudStandIn.supportKeyFor(device, null, null), storedAnswer(null, null));

        assertEquals(CloudStandIn.supportKeyFor(device, "s3cret", null), fetch("s3cret", null));
        assertEquals(CloudStandIn.supportKeyFor(device, "s3cret", null), storedAnswer("s3cret", null));

        assertEquals(CloudStandIn.supportKeyFor(device, "s3cret", "kiosk-1"), fetch("s3cret", "kiosk-1"));
        // A null passphrase with an unchanged descriptor still gets the key saved for "s3cret" and
        // "kiosk-1", so null does not count as a change; three requests have been made by now.
        assertEquals(CloudStandIn.supportKeyFor(device, "s3cret", "kiosk-1"), storedAnswer(null, "kiosk-1"));
        assertEquals(3, cloud.supportKeyRequestCount());
        assertEquals(CloudStandIn.supportKeyFor(device, "s3cret", "kiosk-1"), AnyPay.getSavedSupportKey());

        // Setting a passphrase fetches a new key without any getSupportKey call, which is the
        // fourth request.
        AnyPay.setSupportKeyPassphrase("other");
        final String other = CloudStandIn.supportKeyFor(device, "other", null);
        await("key for the new passphrase", () -> other.equals(AnyPay.getSavedSupportKey()));
        assertEquals(4, cloud.supportKeyRequestCount());
    }

    @Test
    public void aChangedLogServerAsksForANewKey() throws Exception {
        fetch("s3cret", null);
        CloudStandIn second = new CloudStandIn();
        second.start();
        try {
            // After the switch, fetch(null, null) must reach the second server instead of reusing
            // the key saved with "s3cret", and the expected key has no passphrase.
            CloudAPI.loggingServerFlavors.put("second", second.logUrl());
            CloudAPI.setFlavor("second");
            assertEquals(CloudStandIn.supportKeyFor(SDKManager.getDeviceId(), null, null), fetch(null, null));
            assertEquals(1, second.supportKeyRequestCount());
        } finally {
            second.shutdown();
        }
    }

    @Test
    public void aFailedRequestStoresNothingAndReportsTheError() throws Exception {
        // The test expects a timeout or network error from this address, and then no saved key at
        // all.
        CloudAPI.loggingServerFlavors.put("down", "http://127.0.0.1:1/api/");
        CloudAPI.setFlavor("down");
        final AtomicReference<MeaningfulError> failure = new AtomicReference<>();
        AnyPay.getSupportKey("s3cret", new RequestListener<String>() {
            @Override
            public void onRequestComplete(String key) {
            }

            @Override
            public void onRequestFailed(MeaningfulError error) {
                failure.set(error);
            }
        });
        await("failure", () -> failure.get() != null);
        assertTrue(failure.get().isTimeoutOrNetworkError());
        assertNull(AnyPay.getSavedSupportKey());
    }

    /** A key that needs a request: it arrives later, on another thread. */
    private String fetch(String passphrase, String descriptor) throws Exception {
        final AtomicReference<String> key = new AtomicReference<>();
        AnyPay.getSupportKey(passphrase, descriptor, listener(key));
        await("support key", () -> key.get() != null);
        return key.get();
    }

    /** A key answered from storage: synchronously, with no request. */
    private String storedAnswer(String passphrase, String descriptor) {
        final AtomicReference<String> key = new AtomicReference<>();
        int before = cloud.supportKeyRequestCount();
        AnyPay.getSupportKey(passphrase, descriptor, listener(key));
        // The key is read without waiting, so a key from storage must reach the listener before
        // getSupportKey returns, or null comes back.
        assertEquals(before, cloud.supportKeyRequestCount());
        return key.get();
    }

    private static RequestListener<String> listener(final AtomicReference<String> key) {
        return new RequestListener<String>() {
            @Override
            public void onRequestComplete(String result) {
                key.set(result);
            }

            @Override
            public void onRequestFailed(MeaningfulError error) {
                // A failure is stored as text, so fetch's wait still ends and the equality check
                // fails with the error shown, instead of timing out.
                key.set("failed: " + error);
            }
        };
    }
}
