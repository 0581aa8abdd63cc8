/*
 * Tests drive the card reader controller through firmware and configuration updates, update
 * checks, terminal setting reads and writes, an over-the-air configuration call and the device
 * registry. In each test, setUp connects a reader over USB and gives the controller singleton
 * over-the-air credentials, and tearDown disconnects the reader. The SDK answers through
 * callbacks, so each step passes a listener whose CountDownLatch the test waits on with
 * ReaderTestSupport.await before asserting. The Check and Update helpers store the reported
 * outcome in fields, and readDeviceInfo wraps the device info request the same way.
 */
package com.dorvarex.android.sdk.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bbpos.bbdevice.BBDeviceController;
import com.dorvarex.android.sdk.GenericEventListenerWithParam;
import com.dorvarex.android.sdk.GenericEventListenerWithTwoParams;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.TaskWithReturnValueListener;
import com.dorvarex.android.sdk.devices.bbpos.BBPOSDeviceCardReaderController;
import com.dorvarex.android.sdk.devices.bbpos.BBPOSOTAConfiguration;
import com.dorvarex.android.sdk.devices.bbpos.BBPOSOTACredential;
import com.dorvarex.android.sdk.util.TLV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Over-the-air firmware and configuration updates of the connected reader, its terminal
 * settings, and the device registry.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderUpdateTest {

    /**
     * The singleton is fetched again in each setUp; tests that change its credential rely on setUp
     * setting it back before the next test.
     */
    private BBPOSDeviceCardReaderController controller;

    @Before
    public void setUp() {
        // The support environment is started before the reader is connected, and the controller is
        // fetched only after that.
        ReaderTestSupport.start();
        ReaderTestSupport.connectUsb();
        controller = BBPOSDeviceCardReaderController.getInstance();
        // This is set before every test, so the tests that blank or null the credential do not
        // affect the tests that follow.
        controller.setOtaCredential(new BBPOSOTACredential("vendor", "vendorSecret", "app", "appSecret", "https://127.0.0.1:8443/ota/"));
    }

    @After
    public void tearDown() {
        ReaderTestSupport.disconnect();
    }

    /** Update check listener that records the outcome. */
    private static class Check implements UpdateCheckListener {
        FirmwareVersion available;
        boolean notRequired;
        MeaningfulError error;
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onUpdateAvailable(FirmwareVersion version) {
            available = version;
            done.countDown();
        }

        @Override
        public void onUpdateNotRequired() {
            notRequired = true;
            done.countDown();
        }

        @Override
        public void onUpdateCheckFailed(MeaningfulError e) {
            error = e;
            done.countDown();
        }

        /**
         * Starts a check with this listener and blocks until one outcome arrives. It then
         * unsubscribes, so a later check in the same test does not also report to this instance.
         */
        Check run() {
            BBPOSDeviceCardReaderController.checkForFirmwareUpdate(this);
            ReaderTestSupport.await(done);
            BBPOSDeviceCardReaderController.unsubscribeFirmwareUpdateCheckEvents(this);
            return this;
        }
    }

    /** Update listeners that record progress and the result. */
    private static class Update {
        /**
         * Synchronized because progress values are added from the SDK's callback, while the test
         * thread reads the list afterwards.
         */
        final List<Double> progress = Collections.synchronizedList(new ArrayList<Double>());
        /**
         * Boxed so that it stays null until the result listener has run.
         */
        Boolean succeeded;
        MeaningfulError error;
        final CountDownLatch done = new CountDownLatch(1);
        final GenericEventListenerWithParam<Double> progressListener = new GenericEventListenerWithParam<Double>() {
            @Override
            public void onEvent(Double value) {
                progress.add(value);
            }
        };
        final GenericEventListenerWithTwoParams<Boolean, MeaningfulError> resultListener = new GenericEventListenerWithTwoParams<Boolean, MeaningfulError>() {
            @Override
            public void onEvent(Boolean ok, MeaningfulError e) {
                succeeded = ok;
                error = e;
                done.countDown();
            }
        };

        Update await() {
            ReaderTestSupport.await(done);
            return this;
        }
    }

    /**
     * Returns null when the request fails, because onTaskFailed only releases the latch and stores
     * no reader.
     */
    private CardReader readDeviceInfo() {
        final CardReader[] reader = new CardReader[1];
        final CountDownLatch done = new CountDownLatch(1);
        controller.getDeviceInfo(new TaskWithReturnValueListener<CardReader>() {
            @Override
            public void onTaskComplete(CardReader value) {
                reader[0] = value;
                done.countDown();
            }

            @Override
            public void onTaskFailed(MeaningfulError error) {
                done.countDown();
            }
        });
        ReaderTestSupport.await(done);
        return reader[0];
    }

    @Test
    public void firmwareUpdateIsFoundInstalledAndThenNotRequired() {
        // A generic array of length one, so the anonymous listener can store the versions it
        // receives.
        final Hashtable<String, String>[] target = new Hashtable[1];
        final CountDownLatch got = new CountDownLatch(1);
        controller.getTargetVersion(new GenericEventListenerWithTwoParams<Hashtable<String, String>, MeaningfulError>() {
            @Override
            public void onEvent(Hashtable<String, String> versions, MeaningfulError error) {
                target[0] = versions;
                got.countDown();
            }
        });
        ReaderTestSupport.await(got);
        // The target version is read first so that the later assertions can compare the available
        // and installed versions against it.
        assertEquals("1.00.10.02", target[0].get("firmwareVersion"));

        Check check = new Check().run();
        assertEquals("1.00.10.02", check.available.toString());

        Update update = new Update();
        // Ten progress reports are expected, the tenth being 100.0, before the result listener
        // reports success.
        controller.updateFirmware(update.progressListener, update.resultListener);
        update.await();
        assertTrue(String.valueOf(update.error), update.succeeded);
        assertEquals(10, update.progress.size());
        assertEquals(100.0, update.progress.get(9), 0.0);

        // The device info is read only after the update has finished. The final check expects
        // onUpdateNotRequired because the installed version now equals the target.
        assertEquals("1.00.10.02", readDeviceInfo().firmwareVersion);
        assertTrue(new Check().run().notRequired);
    }

    @Test
    public void configUpdateInstallsTheTargetSettings() {
        Update update = new Update();
        controller.updateConfig(update.progressListener, update.resultListener);
        update.await();
        assertTrue(String.valueOf(update.error), update.succeeded);
        assertFalse(update.progress.isEmpty());
        // Cast to the concrete device type to reach its configuration version; the cast would
        // throw ClassCastException if the connected reader were another CardReader type.
        assertEquals("0.02", ((com.dorvarex.android.sdk.devices.bbpos.BBPOSDevice) readDeviceInfo()).firmwareConfigurationVersion);
    }

    @Test
    public void updateCheckWithoutValidCredentialsFails() {
        // Blank credential fields; setUp restores the valid credential for the next test.
        controller.setOtaCredential(new BBPOSOTACredential("", "", "", "", "https://127.0.0.1:8443/ota/"));
        Check check = new Check().run();
        // The failure has to come through onUpdateCheckFailed, with nothing reported as available.
        assertNotNull(check.error);
        assertNull(check.available);
    }

    @Test
    public void terminalSettingsAreReadAndUpdated() {
        final List<Hashtable<String, Object>> reads = new ArrayList<>();
        // The latch is kept in an array so the listener can count down the replacement latch that
        // is swapped in before the second read.
        final CountDownLatch[] read = {new CountDownLatch(1)};
        GenericEventListenerWithParam<Hashtable<String, Object>> reader = new GenericEventListenerWithParam<Hashtable<String, Object>>() {
            @Override
            public void onEvent(Hashtable<String, Object> values) {
                reads.add(values);
                read[0].countDown();
            }
        };
        // Two tags are requested in one string; the result map is keyed by tag, so each tag is
        // looked up separately.
        controller.readTerminalSettings("9F1A5F2A", reader);
        ReaderTestSupport.await(read[0]);
        assertEquals("0840", reads.get(0).get("9F1A"));

        final BBDeviceController.TerminalSettingStatus[] status = new BBDeviceController.TerminalSettingStatus[1];
        final CountDownLatch updated = new CountDownLatch(1);
        List<TLV> tags = new ArrayList<>();
        // A single TLV entry sets the first tag to a new value, which the second read checks.
        tags.add(new TLV("9F1A", "0826"));
        controller.updateTerminalSettings(tags, new GenericEventListenerWithParam<BBDeviceController.TerminalSettingStatus>() {
            @Override
            public void onEvent(BBDeviceController.TerminalSettingStatus result) {
                status[0] = result;
                updated.countDown();
            }
        });
        ReaderTestSupport.await(updated);
        assertEquals(BBDeviceController.TerminalSettingStatus.SUCCESS, status[0]);

        // Replaced because the first latch has already reached zero and would not block again.
        read[0] = new CountDownLatch(1);
        controller.readTerminalSettings("9F1A", reader);
        ReaderTestSupport.await(read[0]);
        // Index 1 holds the second callback of the shared reader listener, from the read after the
        // update.
        assertEquals("0826", reads.get(1).get("9F1A"));
    }

    @Test
    public void deviceRegistryRemembersServersPerDevice() {
        CardReader reader = CardReaderController.getConnectedReader();
        // Registered under the reader's own emvKsn; the lookups below use other values to show how
        // matching works.
        DeviceRegistry.registerDeviceForUrl(reader.emvKsn, "https://gateway.test/api/");

        // Any KSN of the same device (another transaction counter) finds the registration
        String laterKsn = reader.emvKsn.substring(0, reader.emvKsn.length() - 1) + "7";
        // The server is given in upper case here, so the match on the server URL must ignore case.
        assertTrue(DeviceRegistry.isDeviceRegisteredForServer(laterKsn, "HTTPS://GATEWAY.TEST/API/"));
        assertFalse(DeviceRegistry.isDeviceRegisteredForServer(laterKsn, "https://other.test/"));
        // A value from another device does not match, even for the registered server.
        assertFalse(DeviceRegistry.isDeviceRegisteredForServer("FFFF9876543210E00001", "https://gateway.test/api/"));
        // At least one rather than exactly one, so registrations already in the registry do not
        // fail the test.
        assertTrue(DeviceRegistry.getCount() >= 1);
    }

    @Test
    public void otaConfigurationWithOnlyADeviceSettingVersionIsSet() {
        final Object[] outcome = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Only the second argument is given; the other two are null.
        controller.setOTAConfiguration(new BBPOSOTAConfiguration(null, "0.01", null), new RequestListener() {
            @Override
            public void onRequestComplete(Object result) {
                outcome[0] = result;
                done.countDown();
            }

            @Override
            public void onRequestFailed(MeaningfulError error) {
                outcome[0] = error;
                done.countDown();
            }
        });
        ReaderTestSupport.await(done);
        // The result and the error share one slot, and the assertion message shows whichever
        // arrived.
        assertFalse(String.valueOf(outcome[0]), outcome[0] instanceof MeaningfulError);
    }

    @Test
    public void firmwareUpdateToAVersionWithoutCredentialsFails() {
        // Null rather than blank credentials; the update still has to report through the result
        // listener, because update.await waits for it.
        controller.setOtaCredential(null);
        Update update = new Update();
        controller.updateToFirmwareVersion("1.00.10.02", update.progressListener, update.resultListener);
        update.await();
        assertFalse(update.succeeded);
        assertNotNull(update.error);
    }
}
