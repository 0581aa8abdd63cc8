/*
 * Shared by the reader tests: start initializes the SDK with the Robolectric application and
 * TestGateway and resets the static controller state, the Connection listeners and connectUsb run
 * connects, and disconnect tears a reader down. Reader callbacks arrive on other threads, so await
 * and waitFor block on latches or poll conditions while advancing the main looper clock that the
 * reader's delayed steps run on. TestGateway appends to the static submitted and updated lists,
 * which start empties, and every Response field follows from one approved flag.
 */
package com.dorvarex.android.sdk.devices;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.dorvarex.android.sdk.AuthenticationListener;
import com.dorvarex.android.sdk.Endpoint;
import com.dorvarex.android.sdk.GenericEventListener;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.devices.bbpos.BBPOSDeviceCardReaderController;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.dorvarex.android.sdk.util.Amount;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the SDK as an app does, with the simulated BBPOS reader and a gateway that approves
 * unless the amount ends in .55, and waits for reader callbacks (they arrive on the reader's
 * looper thread; Bluetooth scan results on the main looper).
 */
final class ReaderTestSupport {

    private ReaderTestSupport() {
    }

    /** Transactions the test gateway received, in order. */
    static final List<Transaction> submitted = new ArrayList<>();
    /**
     * Transactions passed to updateTransaction, in order; the swipe sale adds one.
     */
    static final List<Transaction> updated = new ArrayList<>();

    static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application so Bluetooth scans and connects are permitted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        SDKManager.initialize(app);
        Terminal.initialize(new TestGateway());
        // Cleared on each start, so the lists hold only the current test's transactions.
        submitted.clear();
        updated.clear();
        resetReaderState();
        return app;
    }

    /**
     * The controller and the reader link are static and outlive a test; they start each test
     * disconnected and bound to this test's application.
     */
    static void resetReaderState() {
        BBPOSDeviceCardReaderController controller = BBPOSDeviceCardReaderController.getInstance();
        // Drops listeners subscribed by earlier tests, such as their disconnected latches.
        controller.unsubscribeAllCardReaderListeners();
        CardReaderController.connectedReader = null;
        CardReaderController.enforcedCardReader = null;
        CardReaderController.deviceConnectionStatus = ConnectionStatus.UNKNOWN;
        CardReader.connectionListener = null;
        // Private fields are reset by reflection; a renamed field makes start throw
        // IllegalStateException.
        setField(controller, "isPollingForConnection", false);
        setField(controller, "deviceConnectionMethod", CardReader.ConnectionMethod.UNSPECIFIED);
        setField(controller, "mReceiver", null);
        BBPOSDeviceCardReaderController.getEventDispatch();
        BBPOSDeviceCardReaderController.resetController();
        // Null target because otaController is a static field.
        setField(null, "otaController", null);
    }

    /**
     * Looks only at fields declared on BBPOSDeviceCardReaderController itself, not superclasses;
     * null as target sets a static field. Any reflection failure becomes an IllegalStateException.
     */
    private static void setField(Object target, String name, Object value) {
        try {
            Field field = BBPOSDeviceCardReaderController.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Plugs the audio jack reader in (true) or out (false). */
    static void plugAudioReader(boolean plugged) {
        Context context = RuntimeEnvironment.getApplication();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(plugged);
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
        // Robolectric holds broadcasts on the main looper until it runs; idling delivers this one
        // now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pairs Bluetooth devices of the given names with the phone. */
    static List<BluetoothDevice> pairBluetoothDevices(String... names) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled first so adapter queries made during a scan see a powered adapter.
        shadowOf(adapter).setEnabled(true);
        // A set for setBondedDevices and a list that keeps the caller's order, so the returned
        // list's entry i has name names[i].
        Set<BluetoothDevice> devices = new HashSet<>();
        List<BluetoothDevice> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Addresses count from 1: the third name gets 00:11:22:33:44:03.
            BluetoothDevice device = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", i + 1));
            shadowOf(device).setName(names[i]);
            devices.add(device);
            list.add(device);
        }
        shadowOf(adapter).setBondedDevices(devices);
        return list;
    }

    /** Waits for the latch while letting the main looper run (and its clock advance). */
    static void await(CountDownLatch latch) {
        try {
            // Up to 200 rounds of a 25 ms real wait plus one looper second each: about 5 s of wall
            // time and 200 s of looper time before failing.
            for (int i = 0; i < 200; i++) {
                if (latch.await(25, TimeUnit.MILLISECONDS)) {
                    return;
                }
                // Advances the main looper clock by a second and runs whatever became due, such as
                // delayed reader steps and broadcasts.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the assertion below then fails unless the latch already
            // reached zero.
            Thread.currentThread().interrupt();
        }
        assertTrue("timed out waiting for the reader", latch.getCount() == 0);
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Waits until the condition holds while the clock runs (the reader's delayed steps, such as
     * the cardholder presenting the card, follow the looper clock). A null condition just lets
     * one second pass.
     */
    static void waitFor(Condition condition) {
        for (int i = 0; i < 200; i++) {
            // Checked before advancing, so a condition that already holds returns without moving
            // the clock.
            if (condition != null && condition.holds()) {
                return;
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A null condition returns after a single round, so waitFor(null) is a one-second
            // pause.
            if (condition == null) {
                return;
            }
        }
        // Reached only when a non-null condition never held.
        assertTrue("timed out waiting for the reader", false);
    }

    /** Connection listener that records the result. */
    static class Connection<T extends CardReader> implements CardReaderConnectionListener<T> {
        T reader;
        MeaningfulError error;
        /**
         * Counted down by whichever callback comes first; a later callback still sets its field
         * but cannot count below zero.
         */
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onCardReaderConnected(T cardReader) {
            reader = cardReader;
            done.countDown();
        }

        @Override
        public void onCardReaderConnectionFailed(MeaningfulError e) {
            error = e;
            done.countDown();
        }

        /**
         * Returns this so calls can chain; fields are read after await returns.
         */
        Connection<T> await() {
            ReaderTestSupport.await(done);
            return this;
        }
    }

    static class BluetoothConnection<T extends CardReader> extends Connection<T> implements BluetoothCardReaderConnectionListener<T> {
        /**
         * Stays null unless a scan offers several devices; tests read null as no choice having
         * been offered.
         */
        List<BluetoothDevice> found;

        @Override
        public void onMultipleBluetoothDevicesFound(List<BluetoothDevice> bluetoothDevices) {
            found = bluetoothDevices;
            // Also ends the wait, so found may be set while reader and error both stay null.
            done.countDown();
        }
    }

    /**
     * Empty subclasses that only add the listener interface for their link.
     */
    static class USBConnection<T extends CardReader> extends Connection<T> implements USBCardReaderConnectionListener<T> {
    }

    static class SerialConnection<T extends CardReader> extends Connection<T> implements SerialCardReaderConnectionListener<T> {
    }

    /** Connects the USB reader (a WisePad 3). */
    static CardReader connectUsb() {
        USBConnection<CardReader> connection = new USBConnection<>();
        CardReader.connect(connection);
        connection.await();
        // The error text becomes the assertion message.
        assertTrue(String.valueOf(connection.error), connection.reader != null);
        return connection.reader;
    }

    /** Disconnects the connected reader and waits until it is gone. */
    static void disconnect() {
        CardReader reader = CardReaderController.getConnectedReader();
        // Nothing to do with no reader or a status other than CONNECTED, for example after a
        // failed connect.
        if (reader == null || CardReaderController.getConnectionStatus() != ConnectionStatus.CONNECTED) {
            return;
        }
        final CountDownLatch gone = new CountDownLatch(1);
        // Subscribed on the controller for this reader's class before disconnect is called, so the
        // event cannot be missed.
        CardReaderController.getControllerFor(reader.getClass()).subscribeOnCardReaderDisconnected(new GenericEventListener() {
            @Override
            public void onEvent() {
                gone.countDown();
            }
        });
        reader.disconnect();
        await(gone);
        // The controller lets go of the reader once the disconnected listeners have run
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return CardReaderController.getConnectedReader() == null;
            }
        });
    }

    /**
     * Gateway of the tests: approves every transaction unless its total ends in .55, which it
     * declines; the reply carries the issuer's response code for the card (tag 8A).
     */
    static class TestGateway implements Endpoint {
        @Override
        public String getUrl() {
            // The methods below answer directly without using this URL.
            return "http://127.0.0.1/";
        }

        @Override
        public void setUrl(String url) {
        }

        @Override
        public String getFlavor() {
            return "test";
        }

        @Override
        public String getProvider() {
            return "test";
        }

        @Override
        public void authenticate(AuthenticationListener listener) {
            // Reports success at once without a network request.
            listener.onAuthenticationComplete();
        }

        @Override
        public void submitTransaction(Transaction transaction, RequestListener<GatewayResponse> requestListener) {
            // Recorded before replying, so the listener's callbacks already see the transaction in
            // submitted.
            submitted.add(transaction);
            // The total as a string decides: 10.55 ends in .55 and is declined, 10.50 is approved.
            requestListener.onRequestComplete(new Response(!transaction.getTotalAmount().convertTo(String.class).endsWith(".55")));
        }

        @Override
        public void updateTransaction(Transaction transaction, RequestListener<GatewayResponse> requestListener) {
            updated.add(transaction);
            // Every update is approved.
            requestListener.onRequestComplete(new Response(true));
        }

        @Override
        public void sendReceipt(String address, Transaction transaction, RequestListener requestListener) {
        }

        @Override
        public void fetchTransactions(int page, int pageSize, String query, Date from, Date to, RequestListener requestListener) {
        }

        @Override
        public HashMap<String, Object> toSecureObject() {
            return new HashMap<>();
        }

        @Override
        public Boolean allowMSRWithoutTrack2() {
            return false;
        }

        @Override
        public HashMap<String, Object> getMerchantDetails() {
            return new HashMap<>();
        }
    }

    /**
     * Each reply field follows from approved.
     */
    static class Response implements GatewayResponse {
        private final boolean approved;

        Response(boolean approved) {
            this.approved = approved;
        }

        @Override
        public boolean isApproved() {
            return approved;
        }

        @Override
        public boolean isPartiallyApproved() {
            return false;
        }

        @Override
        public String getID() {
            // Built from the number of submissions: the first sale gets T1, and an update reply
            // reuses the current count.
            return "T" + submitted.size();
        }

        @Override
        public String getStatus() {
            return approved ? "APPROVED" : "DECLINED";
        }

        @Override
        public Amount getApprovedAmount() {
            // No approved amount is reported, approved or not.
            return null;
        }

        @Override
        public String getApprovalCode() {
            return approved ? "123456" : null;
        }

        @Override
        public String getResponseText() {
            return approved ? "APPROVED" : "DECLINED";
        }

        @Override
        public String getEmvPayload() {
            // Tag 8A carries a different value for approval and decline.
            return approved ? "8A023030" : "8A023035";
        }

        @Override
        public JsonElement toSecureObject() {
            return new JsonObject();
        }
    }
}
