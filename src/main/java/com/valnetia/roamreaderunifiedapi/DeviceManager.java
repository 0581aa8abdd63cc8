package com.valnetia.roamreaderunifiedapi;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.CalibrationListener;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.util.List;

/**
 * Life cycle of one reader: set it up, find and pick a device, pair it, and reach its
 * configuration and transaction commands. Each reader type has one manager, got from its
 * getInstance method.
 */
public interface DeviceManager {

    boolean initialize(Context context, DeviceStatusHandler handler);

    boolean initialize(Context context, DeviceStatusHandler handler, CalibrationParameters params);

    boolean release();

    boolean isReady();

    DeviceStatus getStatus();

    DeviceType getType();

    void searchDevices(Context context, SearchListener listener);

    void cancelSearch();

    List<Device> getAvailableDevices();

    Boolean activateDevice(Device device);

    void registerDeviceStatusHandler(DeviceStatusHandler handler);

    void startCalibration(Context context, CalibrationListener listener);

    void stopCalibration(Context context);

    void requestPairing(AudioJackPairingListener listener);

    void confirmPairing(Boolean result);

    ConfigurationManager getConfigurationManager();

    TransactionManager getTransactionManager();

    DisplayControl getDisplayControl();

    KeyPadControl getKeypadControl();
}
