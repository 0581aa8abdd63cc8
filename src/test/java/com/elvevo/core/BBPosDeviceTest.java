package com.elvevo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.elvevo.core.common.enums.DeviceConnectionType;
import com.elvevo.core.common.enums.DeviceEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The core terminal's device path with the BBPOS plugin: listing it, connecting the
 * reader, a sale with the card read on the reader (and signed for), and disconnecting.
 */
@RunWith(RobolectricTestRunner.class)
public class BBPosDeviceTest extends GatewayJobTest {

    @After
    public void disconnectDevice() {
        // Skipped when no device is set, as after a test that already disconnected or never
        // connected.
        if (terminal.getDevice() != DeviceEnum.NODEVICE) {
            terminal.disconnectDevice();
            recorder.await("onDeviceDisconnected");
        }
    }

    private void connect() {
        terminal.initDevice(DeviceEnum.BBPOSDEVICE, DeviceConnectionType.USB, new HashMap<String, Object>());
        // await returns {name, args...}, so index 1 is the connected DeviceEnum.
        assertEquals(DeviceEnum.BBPOSDEVICE, recorder.await("onDeviceConnected")[1]);
    }

    @Test
    public void onlyTheBbposPluginIsListed() {
        LinkedHashMap<String, String> devices = terminal.listSupportedDevices();
        assertEquals(1, devices.size());
        assertEquals("Walker/Nomad", devices.get("BBPosDevice"));
    }

    @Test
    public void saleReadOnTheReaderIsApprovedSignedAndTheReaderDisconnected() {
        connect();

        terminal.processSale(new CoreSale(new BigDecimal("10.00"), "order-device-1"));
        // The reader sale stops for a signature; one stroke is drawn and submitted before
        // onSaleResponse arrives.
        CoreSignature signature = (CoreSignature) recorder.await("onSignatureRequired")[1];
        signature.startTouch(10, 10);
        signature.moveTouch(40, 25);
        signature.upTouch();
        terminal.submitSignature(signature);

        CoreSaleResponse response = (CoreSaleResponse) recorder.await("onSaleResponse")[1];
        assertEquals("A", response.getCode());
        assertNotNull(response.getApprovalCode());
        // The signature reaches the gateway as a later update, so that callback is awaited before
        // the stored transaction is read.
        recorder.await("onRequestUpdateResponse");
        assertNotNull(gateway.transaction(response.getUniqueRef()).get("cardholderSignature"));

        terminal.disconnectDevice();
        assertEquals(DeviceEnum.BBPOSDEVICE, recorder.await("onDeviceDisconnected")[1]);
    }

    @Test
    public void saleDeclinedByTheGatewayIsDeclinedWithoutSignature() {
        connect();

        terminal.processSale(new CoreSale(new BigDecimal("10.51"), "order-device-2"));
        CoreSaleResponse response = (CoreSaleResponse) recorder.await("onSaleResponse")[1];

        assertEquals("D", response.getCode());
        assertFalse(recorder.names().contains("onSignatureRequired"));
    }

    @Test
    public void readerThatCannotStartIsReportedAsADeviceError() {
        HashMap<String, Object> config = new HashMap<>();
        config.put("bluetoothAddress", "00:11:22:aa:bb:cc");
        // This Bluetooth start fails, raising onDeviceError without onDeviceConnected.
        terminal.initDevice(DeviceEnum.BBPOSDEVICE, DeviceConnectionType.BLUETOOTH, config);

        recorder.await("onDeviceError");
        assertFalse(recorder.names().contains("onDeviceConnected"));
    }
}
