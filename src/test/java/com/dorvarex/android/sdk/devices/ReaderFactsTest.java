/*
 * Checks what the app reads from a connected reader, how FirmwareVersion orders version strings,
 * and CardReaderController.restrictConnectionTo. The first test connects the USB reader; the
 * firmware test builds WisePad3 objects and sets their firmwareVersion fields without connecting
 * anything; the last scans two paired Bluetooth readers with connections restricted to one model.
 */
package com.dorvarex.android.sdk.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvarex.android.sdk.devices.bbpos.BBPOSDevice;
import com.dorvarex.android.sdk.devices.bbpos.WalkerC2XBT;
import com.dorvarex.android.sdk.devices.bbpos.WisePad3;
import com.dorvarex.android.sdk.models.Ksn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the app reads about the connected reader, firmware version comparison, and
 * restricting connections to one model.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderFactsTest {

    @Before
    public void setUp() {
        ReaderTestSupport.start();
    }

    @After
    public void tearDown() {
        ReaderTestSupport.disconnect();
    }

    @Test
    public void connectedReaderReportsModelSerialAndTestDevice() {
        CardReader reader = ReaderTestSupport.connectUsb();

        assertEquals("WisePad 3", reader.getModelDisplayName());
        // The product id maps back to the same model name the reader shows.
        assertEquals("WisePad 3", BBPOSDevice.getModelFromProductId(reader.productID));
        // The serial is the EMV KSN without its transaction counter, the same for every transaction
        assertEquals(Ksn.parse(reader.emvKsn).getKeyIdentifier(), reader.getSerialNumber());
        assertTrue(reader.getSerialNumber().startsWith("888888"));
        assertTrue(reader.isTestDevice());
        // The battery level is held as a string.
        assertEquals("87", reader.batteryPercentage);
        // PINPAD is among the reported interfaces, so PIN entry on the reader is available.
        assertTrue(reader.getCardInterfaces().contains(CardInterface.PINPAD));
    }

    @Test
    public void firmwareVersionsCompareByNumber() {
        WisePad3 reader = new WisePad3();
        // Fields compare as numbers: the third field 10 beats 09, so this version is NEWER.
        reader.firmwareVersion = "1.00.10.02";
        WisePad3 older = new WisePad3();
        older.firmwareVersion = "1.00.09.99";
        FirmwareVersion version = FirmwareVersion.parse(reader);

        assertEquals(FirmwareVersion.NEWER, version.compareTo(FirmwareVersion.parse(older)));
        assertEquals(FirmwareVersion.OLDER, FirmwareVersion.parse(older).compareTo(version));
        assertEquals(FirmwareVersion.SAME, version.compareTo(FirmwareVersion.parse(reader)));

        // Numeric, not textual: as strings "9" would sort after "10".
        older.firmwareVersion = "9";
        reader.firmwareVersion = "10";
        assertEquals(FirmwareVersion.NEWER, FirmwareVersion.parse(reader).compareTo(FirmwareVersion.parse(older)));

        // A missing version is never the newer one
        older.firmwareVersion = "Unknown";
        assertEquals(FirmwareVersion.NEWER, FirmwareVersion.parse(reader).compareTo(FirmwareVersion.parse(older)));
        assertEquals(FirmwareVersion.OLDER, FirmwareVersion.parse(older).compareTo(FirmwareVersion.parse(reader)));
    }

    @Test
    public void restrictedConnectionScansOnlyForThatModel() {
        ReaderTestSupport.pairBluetoothDevices("WPC32-0001", "CHB20-0002");
        // Takes an instance of the model to allow; resetReaderState clears it by setting
        // enforcedCardReader to null, so the restriction does not outlive the test.
        CardReaderController.restrictConnectionTo(new WalkerC2XBT());

        // Only the Walker C2X BT is found, so it is connected without asking the app to choose
        ReaderTestSupport.BluetoothConnection<CardReader> connection = new ReaderTestSupport.BluetoothConnection<>();
        CardReader.connect(connection);
        connection.await();

        assertTrue(String.valueOf(connection.error), connection.reader instanceof WalkerC2XBT);
        // found stays null: the scan never called onMultipleBluetoothDevicesFound.
        assertFalse(connection.found != null);
    }
}
