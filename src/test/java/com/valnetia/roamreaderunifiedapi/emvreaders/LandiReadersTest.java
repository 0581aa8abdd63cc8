/*
 * Exercises the two audio-jack reader managers, RP350XDeviceManager and RP170cDeviceManager,
 * through the common DeviceManager and ConfigurationManager interfaces. Each test initializes a
 * manager singleton with the shared status handler, then sends configuration commands whose
 * answers arrive through ResponseRecorder. Each answer's ResponseCode, Command and ErrorCode are
 * checked with assertSuccess or assertError. Refused user interface parameters are reported under
 * Command.DisplayControl, not under ConfigureUserInterfaceOptions. Because the managers are
 * singletons, releaseReaders runs after every test, so each test initializes them again.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.valnetia.roamreaderunifiedapi.ConfigurationManager;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.ResponseRecorder;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.magstripereaders.RP170cDeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The RP350x and RP170c audio jack readers, answered by the Landi reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LandiReadersTest {
    /**
     * Robolectric application context, used to initialize the managers, search for devices and
     * send the headset broadcasts.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Status events in arrival order: connected, disconnected, or the error message itself.
     */
    private final List<String> status = new ArrayList<>();
    /**
     * Turns each status callback into a string, so one assertion can check both which events came
     * and in what order.
     */
    private final DeviceStatusHandler statusHandler = new DeviceStatusHandler() {
        @Override public void onConnected() { status.add("connected"); }
        @Override public void onDisconnected() { status.add("disconnected"); }
        @Override public void onError(String message) { status.add(message); }
    };
    /**
     * Answers are taken from this recorder one at a time, in arrival order, by next.
     */
    private final ResponseRecorder recorder = new ResponseRecorder();

    @After
    public void releaseReaders() {
        // Both singletons are released after every test, even when the test released them itself,
        // so no manager stays initialized into the next test.
        RP350XDeviceManager.getInstance().release();
        RP170cDeviceManager.getInstance().release();
    }

    private static void assertSuccess(Command command, Map<Parameter, Object> response) {
        // The message of this assertion is the whole answer map, so a failure shows the error code
        // and data that came back.
        assertEquals(response.toString(), ResponseCode.Success, response.get(Parameter.ResponseCode));
        assertEquals(command, response.get(Parameter.Command));
    }

    /**
     * An error answer must match the command it is reported under as well as the expected
     * ErrorCode.
     */
    private static void assertError(Command command, ErrorCode code, Map<Parameter, Object> response) {
        assertEquals(ResponseCode.Error, response.get(Parameter.ResponseCode));
        assertEquals(command, response.get(Parameter.Command));
        assertEquals(code, response.get(Parameter.ErrorCode));
    }

    @Test
    public void managersInitializeSearchAndRelease() {
        // Both managers go through the same steps, and getType decides which getInstance the
        // manager must be identical to.
        for (DeviceManager manager : Arrays.asList(RP350XDeviceManager.getInstance(), RP170cDeviceManager.getInstance())) {
            // getInstance returns the same object on each call for both managers.
            assertSame(manager, manager.getType() == DeviceType.RP350x
                    ? RP350XDeviceManager.getInstance() : RP170cDeviceManager.getInstance());
            assertTrue(manager.initialize(context, statusHandler));
            assertTrue(manager.isReady());

            List<Device> found = new ArrayList<>();
            boolean[] complete = {false};
            manager.searchDevices(context, new SearchListener() {
                @Override public void onDeviceDiscovered(Device device) { found.add(device); }
                @Override public void onDiscoveryComplete() { complete[0] = true; }
            });
            // The complete flag is already set when searchDevices returns, so discovery finishes
            // within the call. It finds exactly one audio-jack device, named after its DeviceType.
            assertTrue(complete[0]);
            assertEquals(1, found.size());
            assertEquals(manager.getType(), found.get(0).getType());
            assertEquals(CommunicationType.AudioJack, found.get(0).getCommunicationType());
            assertEquals(manager.getType().name(), found.get(0).getName());

            // release returns true and leaves the manager no longer ready.
            assertTrue(manager.release());
            assertFalse(manager.isReady());
        }
    }

    @Test
    public void headsetPlugIsReportedToTheStatusHandler() {
        DeviceManager manager = RP350XDeviceManager.getInstance();
        manager.initialize(context, statusHandler);
        // A headset-plug broadcast with state 1 is reported as onConnected and one with state 0 as
        // onDisconnected.
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // Broadcasts are delivered only while the main Looper runs, which waitFor does until two
        // status entries exist or its 20 seconds run out.
        ResponseRecorder.waitFor(() -> status.size() >= 2);
        assertEquals(Arrays.asList("connected", "disconnected"), status);
    }

    @Test
    public void rp350xBeepCapabilitiesAndUserInterface() {
        DeviceManager manager = RP350XDeviceManager.getInstance();
        manager.initialize(context, statusHandler);
        ConfigurationManager config = manager.getConfigurationManager();

        // next runs the main Looper until this command's answer appears, so each command is
        // checked before the next is sent.
        config.generateBeep(recorder);
        assertSuccess(Command.GenerateBeep, recorder.next());

        config.getDeviceCapabilities(recorder);
        Map<Parameter, Object> capabilities = recorder.next();
        assertSuccess(Command.ReadCapabilities, capabilities);
        // ResponseData is cast to String here, so the capabilities answer is checked as hex text
        // with a fixed leading tag.
        assertTrue(((String) capabilities.get(Parameter.ResponseData)).startsWith("9F3303"));

        // Short form: an int, a language and two bytes. The long form below adds a boolean and a
        // language list before four bytes.
        config.setUserInterfaceOptions(5, LanguageCode.ENGLISH, (byte) 0, (byte) 1, recorder);
        assertSuccess(Command.ConfigureUserInterfaceOptions, recorder.next());
        // 65 is accepted as the first argument while 66 is refused below, so 65 is the largest
        // value shown to pass.
        config.setUserInterfaceOptions(65, LanguageCode.FRENCH, true, new ArrayList<>(),
                (byte) 1, (byte) 0, (byte) 1, (byte) 1, recorder);
        assertSuccess(Command.ConfigureUserInterfaceOptions, recorder.next());
    }

    @Test
    public void badUserInterfaceParametersAnswerInvalidParameters() {
        DeviceManager manager = RP350XDeviceManager.getInstance();
        manager.initialize(context, statusHandler);
        ConfigurationManager config = manager.getConfigurationManager();

        // 66 in the first argument, one above the accepted 65, is refused with InvalidParameters
        // under DisplayControl.
        config.setUserInterfaceOptions(66, LanguageCode.ENGLISH, (byte) 0, (byte) 0, recorder);
        assertError(Command.DisplayControl, ErrorCode.InvalidParameters, recorder.next());
        // 2 in the last byte of the short form is refused, where 0 and 1 are accepted above.
        config.setUserInterfaceOptions(5, LanguageCode.ENGLISH, (byte) 0, (byte) 2, recorder);
        assertError(Command.DisplayControl, ErrorCode.InvalidParameters, recorder.next());
        // A null LanguageCode is refused.
        config.setUserInterfaceOptions(5, null, (byte) 0, (byte) 0, recorder);
        assertError(Command.DisplayControl, ErrorCode.InvalidParameters, recorder.next());
        // This call sends both a null language list and a 2 in the second of the four bytes.
        config.setUserInterfaceOptions(5, LanguageCode.ENGLISH, false, null,
                (byte) 0, (byte) 2, (byte) 0, (byte) 0, recorder);
        assertError(Command.DisplayControl, ErrorCode.InvalidParameters, recorder.next());
    }

    @Test
    public void userInterfaceLanguageListIsSentAndANullListRefused() {
        for (DeviceManager manager : Arrays.asList(RP350XDeviceManager.getInstance(), RP170cDeviceManager.getInstance())) {
            manager.initialize(context, statusHandler);
            ConfigurationManager config = manager.getConfigurationManager();
            // Both managers accept a non-empty language list, while null for the list is refused.
            // Empty lists are accepted elsewhere in this class.
            config.setUserInterfaceOptions(5, LanguageCode.ENGLISH, false, Arrays.asList(LanguageCode.ENGLISH, LanguageCode.SPANISH),
                    (byte) 0, (byte) 0, (byte) 0, (byte) 0, recorder);
            assertSuccess(Command.ConfigureUserInterfaceOptions, recorder.next());
            config.setUserInterfaceOptions(5, LanguageCode.ENGLISH, false, null,
                    (byte) 0, (byte) 0, (byte) 0, (byte) 0, recorder);
            assertError(Command.DisplayControl, ErrorCode.InvalidParameters, recorder.next());
            // Released inside the loop, so the second manager is initialized without the first
            // still holding the reader.
            manager.release();
        }
    }

    @Test
    public void userInterfaceTakesContactlessModesUpToFourAndVoiceFeedbackZeroOrOne() {
        for (DeviceManager manager : Arrays.asList(RP350XDeviceManager.getInstance(), RP170cDeviceManager.getInstance())) {
            manager.initialize(context, statusHandler);
            ConfigurationManager config = manager.getConfigurationManager();
            // With the trailing bytes 0, 0, 1, 4, a 1 in the third and a 4 in the fourth are
            // accepted by both managers.
            config.setUserInterfaceOptions(5, LanguageCode.ENGLISH, false, new ArrayList<>(),
                    (byte) 0, (byte) 0, (byte) 1, (byte) 4, recorder);
            assertSuccess(Command.ConfigureUserInterfaceOptions, recorder.next());
            // 2 in the third of the four bytes is refused with InvalidParameters.
            config.setUserInterfaceOptions(5, LanguageCode.ENGLISH, false, new ArrayList<>(),
                    (byte) 0, (byte) 0, (byte) 2, (byte) 0, recorder);
            assertError(Command.DisplayControl, ErrorCode.InvalidParameters, recorder.next());
            manager.release();
        }
    }

    @Test
    public void rp170cContactlessCommands() {
        DeviceManager manager = RP170cDeviceManager.getInstance();
        assertTrue(manager.initialize(context, statusHandler));
        ConfigurationManager config = manager.getConfigurationManager();

        config.generateBeep(recorder);
        assertSuccess(Command.GenerateBeep, recorder.next());
        config.getDeviceCapabilities(recorder);
        assertSuccess(Command.ReadCapabilities, recorder.next());
        config.setUserInterfaceOptions(2, LanguageCode.SPANISH, (byte) 1, (byte) 0, recorder);
        assertSuccess(Command.ConfigureUserInterfaceOptions, recorder.next());

        // Nine-flag form. The ten-argument form after it adds an int, 500 here, which is refused
        // at 0x10000 in badContactlessDelayAndReleasedReaderAnswerErrors.
        config.configureContactlessTransactionOptions(true, false, true, false, true, false, true, false, true, recorder);
        assertSuccess(Command.ConfigureContactlessTransaction, recorder.next());
        config.configureContactlessTransactionOptions(true, true, true, true, true, true, true, true, true, 500, recorder);
        assertSuccess(Command.ConfigureContactlessTransaction, recorder.next());

        // A mutable list, because the call changes it: after success only AmountAuthorizedNumeric
        // and ApplicationCryptogram remain, with KSN and EncryptedTrack removed.
        List<Parameter> online = new ArrayList<>(Arrays.asList(Parameter.AmountAuthorizedNumeric, Parameter.KSN,
                Parameter.ApplicationCryptogram, Parameter.EncryptedTrack));
        config.setContactlessOnlineDOL(online, recorder);
        assertSuccess(Command.ConfigureContactlessOnlineDOLData, recorder.next());
        assertEquals(Arrays.asList(Parameter.AmountAuthorizedNumeric, Parameter.ApplicationCryptogram), online);
        // Also passed as a new ArrayList, like the online list above.
        config.setContactlessResponseDOL(new ArrayList<>(Arrays.asList(Parameter.TerminalVerificationResults)), recorder);
        assertSuccess(Command.ConfigureContactlessResponseDOLData, recorder.next());

        // Enable and disable each answer success under their own commands on an initialized
        // reader.
        config.enableContactless(recorder);
        assertSuccess(Command.EnableContactless, recorder.next());
        config.disableContactless(recorder);
        assertSuccess(Command.DisableContactless, recorder.next());
    }

    @Test
    public void badContactlessDelayAndReleasedReaderAnswerErrors() {
        DeviceManager manager = RP170cDeviceManager.getInstance();
        manager.initialize(context, statusHandler);
        ConfigurationManager config = manager.getConfigurationManager();

        // 0x10000 is 65536, one past the largest unsigned 16-bit value, and is refused, while 500
        // was accepted in rp170cContactlessCommands.
        config.configureContactlessTransactionOptions(true, true, true, true, true, true, true, true, true, 0x10000, recorder);
        assertError(Command.ConfigureContactlessTransaction, ErrorCode.InvalidParameters, recorder.next());

        // After release, the ConfigurationManager obtained earlier still answers, with
        // ReaderNotInitialized, instead of staying silent.
        manager.release();
        config.enableContactless(recorder);
        assertError(Command.EnableContactless, ErrorCode.ReaderNotInitialized, recorder.next());
    }
}
