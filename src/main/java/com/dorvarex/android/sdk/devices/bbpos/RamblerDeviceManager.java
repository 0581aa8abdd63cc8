package com.dorvarex.android.sdk.devices.bbpos;

/**
 * Controller for Rambler readers. A Rambler is a BBPOS reader and is driven by the BBPOS
 * controller, so this hands out that controller.
 */
public class RamblerDeviceManager {

    private RamblerDeviceManager() {
    }

    public static BBPOSDeviceCardReaderController getInstance() {
        return BBPOSDeviceCardReaderController.getInstance();
    }
}
