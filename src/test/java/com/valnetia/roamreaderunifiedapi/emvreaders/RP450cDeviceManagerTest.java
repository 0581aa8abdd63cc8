/*
 * Tests pairing and Bluetooth search on the RP450c manager. The pair helper records the listener's
 * callbacks in arrival order and blocks until a result callback arrives. It answers the
 * confirmation from inside that callback. The search test feeds discovery broadcasts for two
 * addresses. It then runs the main looper so the receivers fire. It checks that only one reader is
 * reported and kept.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.ResponseRecorder;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** RP450c: Bluetooth search, and pairing helped over the audio jack by the Landi reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RP450cDeviceManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Pairs, answering the passkey question with whether the reader's text equals the passkey, or with false. */
    private String pair(boolean accept) {
        DeviceManager manager = RP450cDeviceManager.getInstance();
        // The status handler is null here, so this helper waits on pairing callbacks, not on a
        // connected status.
        assertTrue(manager.initialize(context, null));
        List<String> events = new ArrayList<>();
        manager.requestPairing(new AudioJackPairingListener() {
            @Override public void onPairSucceeded() { events.add("succeeded"); }
            @Override public void onPairFailed() { events.add("failed"); }
            @Override public void onPairNotSupported() { events.add("not supported"); }
            @Override public void onPairConfirmation(String readerText, String passkey) {
                events.add("confirm");
                // The answer is given from inside the callback. With accept false it is always
                // false. With accept true it is true only if the reader's text equals the passkey,
                // so the success test also needs those two strings to match.
                manager.confirmPairing(accept && readerText.equals(passkey));
            }
        });
        // Only a success or failure ends the wait. A confirmation alone or a not-supported
        // callback does not.
        ResponseRecorder.waitFor(() -> events.contains("succeeded") || events.contains("failed"));
        // Joined in arrival order, so "confirm,succeeded" also proves the confirmation came first
        // and no other callback fired.
        return String.join(",", events);
    }

    @Test
    public void pairingConfirmedByTheUserSucceeds() {
        assertEquals("confirm,succeeded", pair(true));
    }

    @Test
    public void pairingRefusedByTheUserFails() {
        assertEquals("confirm,failed", pair(false));
    }

    @Test
    public void searchReportsOnlyReadersWithTheMakersPrefix() {
        DeviceManager manager = RP450cDeviceManager.getInstance();
        assertTrue(manager.initialize(context, null));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is marked enabled on its Robolectric shadow before the search starts.
        shadowOf(adapter).setEnabled(true);

        List<Device> found = new ArrayList<>();
        boolean[] complete = {false};
        manager.searchDevices(context, new SearchListener() {
            @Override public void onDeviceDiscovered(Device device) { found.add(device); }
            @Override public void onDiscoveryComplete() { complete[0] = true; }
        });
        // Of these two addresses, only the second is expected to come back as a discovered reader.
        for (String address : new String[]{"5C:F3:70:11:22:33", "00:1D:FA:3C:5E:71"}) {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Robolectric delivers these broadcasts on the main looper. Idling it runs the queued
        // receivers so the assertions below see their results.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(complete[0]);
        assertEquals(1, found.size());
        assertEquals(DeviceType.RP450c, found.get(0).getType());
        assertEquals(CommunicationType.Bluetooth, found.get(0).getCommunicationType());
        assertEquals("00:1D:FA:3C:5E:71", found.get(0).getDescription());
        // The discovered reader stays in the available list after discovery completes, until
        // release.
        assertEquals(1, manager.getAvailableDevices().size());
        assertTrue(manager.release());
    }
}
