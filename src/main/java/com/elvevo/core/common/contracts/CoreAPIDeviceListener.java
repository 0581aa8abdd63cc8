/*
 * Callbacks for a card reader's life: connection and disconnection, device errors, prompts to
 * choose an application, Bluetooth device or serial port, setup progress, device information and
 * key presses, with general errors through the inherited onError.
 */
package com.elvevo.core.common.contracts;

import com.elvevo.core.common.enums.Button;
import com.elvevo.core.common.enums.CoreDeviceError;
import com.elvevo.core.common.enums.DeviceEnum;

import java.util.ArrayList;
import java.util.HashMap;

public interface CoreAPIDeviceListener extends CoreAPIErrorListener {

    void onDeviceConnected(DeviceEnum device, HashMap<String, String> deviceInfo);

    void onDeviceDisconnected(DeviceEnum device);

    void onDeviceError(CoreDeviceError error, String message);

    void onSelectApplication(ArrayList<String> applications);

    void onSelectBTDevice(ArrayList<Object> devices);

    void onDeviceConnectionError();

    void onAutoConfigProgressUpdate(String progress);

    void onSelectSerialPort(ArrayList<String> ports);

    void onDeviceInfoReturned(HashMap<String, String> deviceInfo);

    void onButtonPressed(Button button);
}
