/*
 * Tests the G2x and G4x managers against the swiper SDK. Each test initializes a manager with a
 * handler that appends connection events and error messages to one list. Commands answer through a
 * ResponseRecorder, whose next() gives the next recorded response and whose lists hold responses
 * and progress messages in order. getInstance returns one shared object per type, so both managers
 * are released after every test. Tests cover swipes, KSN and version reads, timeouts forced by
 * setCommandTimeout(1), interruption, and commands the reader does not support.
 */
package com.valnetia.roamreaderunifiedapi.magstripereaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.valnetia.roamreaderunifiedapi.ConfigurationManager;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.ResponseRecorder;
import com.valnetia.roamreaderunifiedapi.TransactionManager;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** G2x and G4x swipers, answered by the swiper SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SwiperReaderManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Status events in arrival order. The loop test clears the list between managers so each one's
     * events are checked alone.
     */
    private final List<String> status = new ArrayList<>();
    private final DeviceStatusHandler statusHandler = new DeviceStatusHandler() {
        @Override public void onConnected() { status.add("connected"); }
        @Override public void onDisconnected() { status.add("disconnected"); }
        @Override public void onError(String message) { status.add(message); }
    };
    private final ResponseRecorder recorder = new ResponseRecorder();

    /**
     * The managers are singletons that outlive a test instance. Releasing both after every test
     * means the next test starts uninitialized. This also runs for managers the test never
     * initialized.
     */
    @After
    public void releaseReaders() {
        G2xDeviceManager.getInstance().release();
        G4xDeviceManager.getInstance().release();
    }

    /**
     * initialize returns true at once, but the connection is reported later through the handler.
     * Waiting for "connected" makes later commands run against a connected reader.
     */
    private DeviceManager initialized(DeviceManager manager) {
        assertTrue(manager.initialize(context, statusHandler));
        ResponseRecorder.waitFor(() -> status.contains("connected"));
        return manager;
    }

    @Test
    public void managersInitializeSearchAndRelease() {
        for (DeviceManager manager : Arrays.asList(G2xDeviceManager.getInstance(), G4xDeviceManager.getInstance())) {
            status.clear();
            // Checks that getType picks the same singleton the loop is testing: G2x maps to the
            // G2x instance, anything else to G4x.
            assertSame(manager, manager.getType() == DeviceType.G2x
                    ? G2xDeviceManager.getInstance() : G4xDeviceManager.getInstance());
            initialized(manager);
            assertTrue(manager.isReady());

            List<Device> found = new ArrayList<>();
            boolean[] complete = {false};
            manager.searchDevices(context, new SearchListener() {
                @Override public void onDeviceDiscovered(Device device) { found.add(device); }
                @Override public void onDiscoveryComplete() { complete[0] = true; }
            });
            // Checked right after searchDevices returns, with no waiting, so the swiper search
            // must report its device and completion before it returns.
            assertTrue(complete[0]);
            assertEquals(manager.getType(), found.get(0).getType());
            // The device name is the enum constant's name, for example "G2x" for the G2x manager.
            assertEquals(manager.getType().name(), found.get(0).getName());

            assertTrue(manager.release());
            assertFalse(manager.isReady());
            // Exactly one connect, then one disconnect on release, and no error message in
            // between.
            assertEquals(Arrays.asList("connected", "disconnected"), status);
        }
    }

    @Test
    public void swipeGivesTheCardDataMap() {
        TransactionManager transactions = initialized(G4xDeviceManager.getInstance()).getTransactionManager();
        transactions.waitForMagneticCardSwipe(recorder);
        Map<Parameter, Object> card = recorder.next();

        // Progress arrives before the response, in this exact order: waiting for the swipe, then
        // the swipe detected.
        assertEquals(Arrays.asList(ProgressMessage.WaitingforCardSwipe, ProgressMessage.SwipeDetected), recorder.progress);
        assertEquals(ResponseCode.Success, card.get(Parameter.ResponseCode));
        assertEquals(Command.WaitForMagneticCardSwipe, card.get(Parameter.Command));
        assertEquals("476173XXXXXX0119", card.get(Parameter.PAN));
        assertEquals("TEST/CARD", card.get(Parameter.CardHolderName));
        assertEquals("2512", card.get(Parameter.CardExpDate));
        assertEquals("38", card.get(Parameter.FormatID));
        // Only the KSN's length is fixed here; its hex form is checked in the KSN test.
        assertEquals(20, ((String) card.get(Parameter.KSN)).length());
        String encrypted = (String) card.get(Parameter.EncryptedTrack);
        // The packed track begins with the format ID "38" and ends with the encrypted track. What
        // lies between is not checked.
        assertTrue(((String) card.get(Parameter.PackedEncryptedTrack)).startsWith("38") );
        assertTrue(((String) card.get(Parameter.PackedEncryptedTrack)).endsWith(encrypted));
    }

    @Test
    public void swipeNotMadeInTimeAnswersReaderTimeout() {
        DeviceManager manager = initialized(G2xDeviceManager.getInstance());
        // A timeout of 1 lets the swipe wait expire with no card swiped, so the response carries
        // ReaderTimeout instead of card data.
        manager.getConfigurationManager().setCommandTimeout(1);
        manager.getTransactionManager().waitForMagneticCardSwipe(recorder);
        Map<Parameter, Object> response = recorder.next();
        assertEquals(ErrorCode.ReaderTimeout, response.get(Parameter.ErrorCode));
        assertEquals(Command.WaitForMagneticCardSwipe, response.get(Parameter.Command));
    }

    @Test
    public void ksnAndVersionAreRead() {
        DeviceManager manager = initialized(G4xDeviceManager.getInstance());
        manager.getTransactionManager().retrieveKSN(recorder);
        Map<Parameter, Object> ksn = recorder.next();
        assertEquals(ResponseCode.Success, ksn.get(Parameter.ResponseCode));
        // Twenty upper-case hex digits.
        assertTrue(((String) ksn.get(Parameter.KSN)).matches("[0-9A-F]{20}"));

        manager.getConfigurationManager().readVersion(recorder);
        Map<Parameter, Object> version = recorder.next();
        assertEquals(ResponseCode.Success, version.get(Parameter.ResponseCode));
        assertTrue(((String) version.get(Parameter.ReaderVersion)).startsWith("Firmware Version : "));

        // After release the same manager no longer reaches the reader. A KSN request answers
        // ReaderNotInitialized.
        manager.release();
        manager.getTransactionManager().retrieveKSN(recorder);
        assertEquals(ErrorCode.ReaderNotInitialized, recorder.next().get(Parameter.ErrorCode));
    }

    @Test
    public void versionOfAReaderNotInitializedAnswersAnError() {
        // No initialize before this call. readVersion answers ERROR_READING_VERSION here, not the
        // ReaderNotInitialized code that retrieveKSN gives after release.
        G2xDeviceManager.getInstance().getConfigurationManager().readVersion(recorder);
        Map<Parameter, Object> version = recorder.next();
        assertEquals(Command.ReadVersion, version.get(Parameter.Command));
        assertEquals(ErrorCode.ERROR_READING_VERSION, version.get(Parameter.ErrorCode));
    }

    @Test
    public void interruptedKsnReadLeavesALaterSwipeItsTimeout() {
        DeviceManager manager = initialized(G2xDeviceManager.getInstance());
        manager.getTransactionManager().retrieveKSN(recorder);
        // Stopping the swipe wait also ends a pending KSN read, which answers ReaderInterrupted.
        manager.getTransactionManager().stopWaitingForMagneticCardSwipe();
        assertEquals(ErrorCode.ReaderInterrupted, recorder.next().get(Parameter.ErrorCode));

        ResponseRecorder swipe = new ResponseRecorder();
        // The interrupted read must not leave state behind: the next swipe runs and ends by its
        // own timeout of 1.
        manager.getConfigurationManager().setCommandTimeout(1);
        manager.getTransactionManager().waitForMagneticCardSwipe(swipe);
        assertEquals(ErrorCode.ReaderTimeout, swipe.next().get(Parameter.ErrorCode));
    }

    @Test
    public void unsupportedCommandsAnswerNotSupportedByReader() {
        // Never initialized. Unsupported commands answer without a reader connection.
        DeviceManager manager = G2xDeviceManager.getInstance();
        ConfigurationManager config = manager.getConfigurationManager();
        TransactionManager transactions = manager.getTransactionManager();
        config.generateBeep(recorder);
        config.getDeviceCapabilities(recorder);
        config.resetDevice(recorder);
        config.enableContactless(recorder);
        config.setContactlessOnlineDOL(new ArrayList<>(), recorder);
        // A raw command is reported with its hex string as the Command value, not an enum
        // constant.
        transactions.sendRawcommand("FF8107000000", recorder);
        Map<Parameter, Object> command = new EnumMap<>(Parameter.class);
        command.put(Parameter.Command, Command.BatteryInfo);
        transactions.sendCommand(command, recorder);

        List<Object> commands = new ArrayList<>();
        // Responses are kept in call order, and every one carries NOT_SUPPORTED_BY_READER.
        for (Map<Parameter, Object> response : recorder.responses) {
            assertEquals(ErrorCode.NOT_SUPPORTED_BY_READER, response.get(Parameter.ErrorCode));
            commands.add(response.get(Parameter.Command));
        }
        assertEquals(Arrays.asList(Command.GenerateBeep, Command.ReadCapabilities, Command.ResetDevice,
                Command.EnableContactless, Command.ConfigureContactlessOnlineDOLData, "FF8107000000",
                Command.BatteryInfo), commands);

        boolean[] notSupported = {false};
        // onPairNotSupported must fire before requestPairing returns, since the flag is checked
        // right after with no wait.
        manager.requestPairing(new AudioJackPairingListener() {
            @Override public void onPairSucceeded() { }
            @Override public void onPairFailed() { }
            @Override public void onPairConfirmation(String readerText, String passkey) { }
            @Override public void onPairNotSupported() { notSupported[0] = true; }
        });
        assertTrue(notSupported[0]);
    }
}
