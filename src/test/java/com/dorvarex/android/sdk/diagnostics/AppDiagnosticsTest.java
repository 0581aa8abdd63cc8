/*
 * Builds the diagnostics report for a terminal whose configuration enables cloud sync. It then
 * checks that submitting the report uploads the same installation id, plus a logcat entry, to the
 * cloud server started in setUp. The listener's result is awaited only after the upload has been
 * seen.
 */
package com.dorvarex.android.sdk.diagnostics;

import static com.dorvarex.android.sdk.CloudTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvarex.android.sdk.CloudTestSupport;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.configuration.Configuration;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudStandIn;

/** The diagnostics report, and its upload to the cloud of a cloud-synced terminal. */
@RunWith(RobolectricTestRunner.class)
public class AppDiagnosticsTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudTestSupport.startCloud();
        Terminal terminal = new Terminal();
        terminal.setId("T-9");
        terminal.setPortfolio("pf-9");
        // Cloud sync is switched on through the configuration JSON, since the report is uploaded
        // for a cloud-synced terminal.
        terminal.setConfiguration(new Configuration(JsonParser.parseString("{\"cloudSyncEnabled\":true}").getAsJsonObject()));
        Terminal.initialize(terminal);
    }

    @After
    public void tearDown() throws Exception {
        cloud.shutdown();
    }

    @Test
    public void theReportIsBuiltAndSubmittedToTheCloud() throws Exception {
        JsonObject report = AppDiagnostics.get();
        assertEquals(SDKManager.getInstallationId(), report.get("installationId").getAsString());
        assertEquals(SDKManager.getSdkVersion(), report.get("anypaySdkVersion").getAsString());
        assertTrue(report.get("terminal").getAsString().contains("pf-9"));
        // No reader is connected in this test, so the report holds this text in place of reader
        // details.
        assertEquals("not connected", report.get("cardReader").getAsString());

        final AtomicReference<String> outcome = new AtomicReference<>();
        AppDiagnostics.submit(new RequestListener() {
            @Override
            public void onRequestComplete(Object result) {
                outcome.set("complete");
            }

            @Override
            public void onRequestFailed(MeaningfulError error) {
                outcome.set("failed: " + error);
            }
        });

        // Blocks for up to five seconds waiting for the uploaded body; a null from a timeout would
        // make the parse below fail.
        String uploaded = cloud.diagnostics.poll(5, TimeUnit.SECONDS);
        JsonObject received = JsonParser.parseString(uploaded).getAsJsonObject();
        assertEquals(SDKManager.getInstallationId(), received.get("installationId").getAsString());
        assertTrue(received.has("logcat"));
        // The listener can run after the server has received the upload, so the test polls until
        // an outcome is set before checking it.
        await("listener", () -> outcome.get() != null);
        assertEquals("complete", outcome.get());
    }
}
