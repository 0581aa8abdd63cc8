/*
 * Drives CardReader.connect over the audio jack, Bluetooth, USB and serial links and checks what
 * CardReaderController reports afterwards: the connected reader, the connection status, and the
 * connecting and disconnected events. Each test starts from ReaderTestSupport.start, which resets
 * the static controller state, and ends with ReaderTestSupport.disconnect, so a reader left
 * connected by one test cannot make the next connect fail. The tests pass USBConnection,
 * SerialConnection or BluetoothConnection as the listener for those links, and a plain Connection
 * for the audio jack reader.
 */
package com.dorvarex.android.sdk.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.dorvarex.android.sdk.GenericEventListener;
import com.dorvarex.android.sdk.GenericEventListenerWithParam;
import com.dorvarex.android.sdk.devices.bbpos.BBPOSDeviceCardReaderController;
import com.dorvarex.android.sdk.devices.bbpos.WalkerTwo;
import com.dorvarex.android.sdk.devices.bbpos.WalkerC2XBT;
import com.dorvarex.android.sdk.devices.bbpos.WisePOSE;
import com.dorvarex.android.sdk.devices.bbpos.WisePOSEPlus;
import com.dorvarex.android.sdk.devices.bbpos.WisePad3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Connecting readers over each link, disconnecting, and following the reader through
 * CardReaderController.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderConnectTest {

    @Before
    public void setUp() {
        // Grants the Bluetooth permissions, installs the test gateway and clears the static reader
        // state.
        ReaderTestSupport.start();
    }

    @After
    public void tearDown() {
        // Returns at once when no reader is connected, so tests that end with a failed connect
        // need no cleanup of their own.
        ReaderTestSupport.disconnect();
    }

    @Test
    public void audioJackReaderConnectsWhenPluggedInAndDisconnectsWhenUnplugged() {
        // The assertion later only checks that this reached zero, so the connecting event must
        // fire at least once.
        final CountDownLatch connecting = new CountDownLatch(1);
        final CountDownLatch disconnected = new CountDownLatch(1);
        CardReaderController controller = BBPOSDeviceCardReaderController.getInstance();
        // Subscribed before connect so the connecting event raised by the plug-in is not missed.
        controller.subscribeOnCardReaderConnecting(new GenericEventListener() {
            @Override
            public void onEvent() {
                connecting.countDown();
            }
        });
        // Nothing is plugged in yet: the connect waits for the reader
        ReaderTestSupport.Connection<CardReader> connection = new ReaderTestSupport.Connection<>();
        CardReader.connect(connection);
        // Sets the wired headset flag, broadcasts the plug intent with state 1 and idles the main
        // looper so the controller's receiver handles it now.
        ReaderTestSupport.plugAudioReader(true);
        connection.await();

        // The audio jack reader comes back as a WalkerTwo.
        assertTrue(connection.reader instanceof WalkerTwo);
        assertEquals(0, connecting.getCount());
        // assertSame: the controller must hold the very object handed to the listener, not an
        // equal one.
        assertSame(connection.reader, CardReaderController.getConnectedReader());
        assertTrue(CardReaderController.isCardReaderConnected());
        assertEquals(ConnectionStatus.CONNECTED, CardReaderController.getConnectionStatus());
        assertTrue(connection.reader.isConnected());

        // An audio reader is disconnected by unplugging it
        controller.subscribeOnCardReaderDisconnected(new GenericEventListener() {
            @Override
            public void onEvent() {
                disconnected.countDown();
            }
        });
        ReaderTestSupport.plugAudioReader(false);
        ReaderTestSupport.await(disconnected);
        // The disconnected event can fire before the controller clears its reader, so the test
        // polls instead of checking right after the latch.
        ReaderTestSupport.waitFor(new ReaderTestSupport.Condition() {
            @Override
            public boolean holds() {
                return CardReaderController.getConnectedReader() == null;
            }
        });
        assertEquals(ConnectionStatus.DISCONNECTED, CardReaderController.getConnectionStatus());
        assertFalse(connection.reader.isConnected());
    }

    @Test
    public void bluetoothScanOffersSeveralReadersAndConnectsTheChosenOne() {
        // Three paired devices, one of them not a reader by name; the scan is expected to offer
        // only the two readers.
        ReaderTestSupport.pairBluetoothDevices("WPC32-0001", "CHB20-0002", "Headphones");

        ReaderTestSupport.BluetoothConnection<CardReader> scan = new ReaderTestSupport.BluetoothConnection<>();
        CardReader.connect(scan);
        scan.await();
        assertNull(scan.error);
        // onMultipleBluetoothDevicesFound also counts down the latch, so await returns with found
        // set while reader is still null.
        assertEquals(2, scan.found.size());

        // The order of found is not asserted, so the CHB20 device is picked by its name prefix
        // rather than by index.
        BluetoothDevice chosen = scan.found.get(0).getName().startsWith("CHB20") ? scan.found.get(0) : scan.found.get(1);
        ReaderTestSupport.Connection<CardReader> connection = new ReaderTestSupport.Connection<>();
        // Connecting a chosen device needs no further scan; here the CHB20 device must come back
        // as a WalkerC2XBT.
        CardReader.connect(chosen, connection);
        connection.await();

        // The error text is the assertion message, so a failed connect shows why.
        assertTrue(String.valueOf(connection.error), connection.reader instanceof WalkerC2XBT);
        assertTrue(CardReaderController.isCardReaderConnected());
    }

    @Test
    public void usbAndSerialReadersConnectAndDisconnect() {
        // connectUsb asserts it got a reader, so a failed USB connect stops the test here.
        CardReader usb = ReaderTestSupport.connectUsb();
        assertTrue(usb instanceof WisePad3);
        assertEquals("WisePad 3", usb.getModelDisplayName());
        // Disconnected first because a connect while a reader is connected fails, as
        // connectingWhileConnectedFails shows.
        ReaderTestSupport.disconnect();
        assertFalse(CardReaderController.isCardReaderConnected());

        ReaderTestSupport.SerialConnection<CardReader> serial = new ReaderTestSupport.SerialConnection<>();
        CardReader.connect(serial);
        serial.await();
        assertTrue(String.valueOf(serial.error), serial.reader instanceof WisePOSE);
        assertEquals(ConnectionStatus.CONNECTED, CardReaderController.getConnectionStatus());
    }

    @Test
    public void connectedReaderReportsTheMethodItWasConnectedBy() {
        List<BluetoothDevice> devices = ReaderTestSupport.pairBluetoothDevices("WPC32-0001");
        ReaderTestSupport.Connection<CardReader> connection = new ReaderTestSupport.Connection<>();
        CardReader.connect(devices.get(0), connection);
        connection.await();

        // The WPC32 device reports the Bluetooth method, and BluetoothConnectionManager names it
        // as a WisePad 3.
        assertEquals(CardReader.ConnectionMethod.BLUETOOTH, connection.reader.getConnectionMethod());
        assertEquals("WisePad 3", BluetoothConnectionManager.getInstance().connectedReaderName());
    }

    @Test
    public void releasedControllerIsRebuiltByResetAndConnectsAgain() {
        // A released singleton is rebuilt by resetController and must then serve a normal USB
        // connect.
        BBPOSDeviceCardReaderController.getInstance().release();
        BBPOSDeviceCardReaderController.resetController();

        assertTrue(ReaderTestSupport.connectUsb() instanceof WisePad3);
    }

    @Test
    public void connectingWhileConnectedFails() {
        // The USB reader stays connected, so the second connect must report an error and no
        // reader.
        ReaderTestSupport.connectUsb();
        ReaderTestSupport.Connection<CardReader> second = new ReaderTestSupport.Connection<>();
        CardReader.connect(second);
        second.await();
        assertNull(second.reader);
        assertNotNull(second.error);
    }

    @Test
    public void bluetoothDeviceThatIsNotAReaderFailsTheConnect() {
        // A paired device whose name matches no reader model.
        List<BluetoothDevice> devices = ReaderTestSupport.pairBluetoothDevices("Headphones");
        ReaderTestSupport.Connection<CardReader> connection = new ReaderTestSupport.Connection<>();
        CardReader.connect(devices.get(0), connection);
        connection.await();
        assertNotNull(connection.error);
        assertFalse(CardReaderController.isCardReaderConnected());
    }

    @Test
    public void bluetoothReaderOfUnknownModelFailsTheConnectAndLeavesTheLinkFree() {
        // ZZZ99 names no known model and WPC32 does; both are paired up front so the second
        // connect follows the failed one directly.
        List<BluetoothDevice> devices = ReaderTestSupport.pairBluetoothDevices("ZZZ99-0001", "WPC32-0003");
        ReaderTestSupport.Connection<CardReader> unknown = new ReaderTestSupport.Connection<>();
        CardReader.connect(devices.get(0), unknown);
        unknown.await();
        assertNotNull(unknown.error);
        assertNull(CardReaderController.getConnectedReader());

        // The next connect is not refused as still in progress
        ReaderTestSupport.Connection<CardReader> known = new ReaderTestSupport.Connection<>();
        CardReader.connect(devices.get(1), known);
        known.await();
        // WPC32 connects as a WisePad3, as in the connection-method test.
        assertTrue(String.valueOf(known.error), known.reader instanceof WisePad3);
    }

    @Test
    public void bluetoothScanFindingNoReaderFailsTheConnect() {
        // Only a non-reader device is paired.
        ReaderTestSupport.pairBluetoothDevices("Headphones");
        ReaderTestSupport.BluetoothConnection<CardReader> scan = new ReaderTestSupport.BluetoothConnection<>();
        CardReader.connect(scan);
        scan.await();
        assertNotNull(scan.error);
        // found stays null: with no reader among the paired devices the scan reports an error, not
        // an empty list.
        assertNull(scan.found);
    }

    @Test
    public void bluetoothConnectByMarketingNameFindsThatModel() {
        // Two paired readers of different models; only one should match the display name asked
        // for.
        ReaderTestSupport.pairBluetoothDevices("WSC51-0001", "WSS50-0002");
        ReaderTestSupport.BluetoothConnection<CardReader> connection = new ReaderTestSupport.BluetoothConnection<>();
        // The display name picks the model to connect among the paired devices, so only the device
        // of that model is connected.
        CardReader.connect("WisePOS E +", CardReader.ConnectionMethod.BLUETOOTH, connection);
        connection.await();

        assertTrue(String.valueOf(connection.error), connection.reader instanceof WisePOSEPlus);
    }
}
