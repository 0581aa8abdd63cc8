/*
 * Shared behaviour for reader managers: initialize keeps the context and status handler,
 * activateDevice records the chosen device, and isReady needs both. A search registers a receiver
 * for found devices and for the end of discovery, and reports devices whose address matches the
 * prefix. Once started, a search ends in finishSearch, which clears the listener, unregisters the
 * receiver and calls onDiscoveryComplete. Calibration answers Ignored and pairing reports no
 * support at once. The configuration and transaction managers are null unless a subclass overrides
 * them.
 */
package com.valnetia.roamreaderunifiedapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.CalibrationListener;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.CalibrationResult;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Common part of the reader managers. It keeps the application context and status handler, and
 * finds Bluetooth readers by a discovery scan filtered by the maker's address prefix
 * (getMacAddressPrefix). Audio jack managers override the search, since their reader is simply
 * plugged in.
 */
public abstract class BaseDeviceManager implements DeviceManager {
    private static final String TAG = BaseDeviceManager.class.getSimpleName();

    protected Context context;
    protected DeviceStatusHandler deviceStatusHandler;

    private final List<Device> availableDevices = new ArrayList<Device>();
    private Device activeDevice;
    private Context searchContext;
    private SearchListener searchListener;

    @Override
    public boolean initialize(Context context, DeviceStatusHandler handler) {
        if (context == null) {
            return false;
        }
        // Keeps the application context rather than the given one, so an activity is not held
        // after it ends.
        this.context = context.getApplicationContext();
        this.deviceStatusHandler = handler;
        return true;
    }

    @Override
    public boolean initialize(Context context, DeviceStatusHandler handler, CalibrationParameters params) {
        // The calibration parameters are ignored.
        return initialize(context, handler);
    }

    @Override
    public boolean release() {
        // Cancelling first completes any pending search and unregisters its receiver before the
        // handler is dropped.
        cancelSearch();
        deviceStatusHandler = null;
        return true;
    }

    @Override
    public boolean isReady() {
        return context != null && activeDevice != null;
    }

    @Override
    public DeviceStatus getStatus() {
        // Null, not a status constant, whenever the manager is not ready.
        return isReady() ? DeviceStatus.Idle : null;
    }

    /**
     * Starts a Bluetooth discovery. Each device whose address starts with getMacAddressPrefix is
     * reported; onDiscoveryComplete follows when the discovery ends or is cancelled. Without an
     * enabled adapter the search completes at once with nothing found.
     */
    @Override
    public void searchDevices(Context context, SearchListener listener) {
        // Ends an earlier search first, so its listener gets onDiscoveryComplete and the receiver
        // is not registered a second time.
        cancelSearch();
        availableDevices.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            LogUtils.write(TAG, "searchDevices: Bluetooth is off");
            // The listener stays unset here, so a later cancelSearch does nothing.
            listener.onDiscoveryComplete();
            return;
        }
        // Set before registering, since the receiver drops found devices while no listener is set.
        searchListener = listener;
        searchContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        searchContext.registerReceiver(discoveryReceiver, filter);
        // If discovery cannot start, finishSearch unregisters the receiver and completes the
        // search at once.
        if (!adapter.startDiscovery()) {
            LogUtils.write(TAG, "searchDevices: discovery did not start");
            finishSearch();
        }
    }

    @Override
    public void cancelSearch() {
        // No listener means no search is running, so cancelling twice, or with no search, does
        // nothing.
        if (searchListener != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.cancelDiscovery();
            }
            finishSearch();
        }
    }

    private void finishSearch() {
        // Clears the listener and unregisters the receiver before calling back, so a second
        // finish, such as a cancel after the finished broadcast, does not call the listener again,
        // and a search started inside onDiscoveryComplete is not undone.
        SearchListener listener = searchListener;
        searchListener = null;
        if (searchContext != null) {
            searchContext.unregisterReceiver(discoveryReceiver);
            searchContext = null;
        }
        if (listener != null) {
            listener.onDiscoveryComplete();
        }
    }

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Addresses are compared in upper case, so the prefix must be upper case; a null
                // prefix lets every device through.
                String prefix = getMacAddressPrefix();
                // Found broadcasts that arrive after the search has ended are ignored.
                if (found == null || searchListener == null
                        || (prefix != null && !found.getAddress().toUpperCase().startsWith(prefix))) {
                    return;
                }
                // Each match becomes a Bluetooth Device of this manager's type, named by its
                // Bluetooth name and address, and is kept for getAvailableDevices.
                Device device = new Device(getType(), CommunicationType.Bluetooth, found.getName(), found.getAddress());
                availableDevices.add(device);
                searchListener.onDeviceDiscovered(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                finishSearch();
            }
        }
    };

    @Override
    public List<Device> getAvailableDevices() {
        // Returns a copy, so callers cannot alter the list, and a new search clearing it does not
        // empty a list they hold.
        return new ArrayList<Device>(availableDevices);
    }

    @Override
    public Boolean activateDevice(Device device) {
        // Any value replaces the active device; null clears it and returns false, which also makes
        // isReady false.
        activeDevice = device;
        return device != null;
    }

    @Override
    public void registerDeviceStatusHandler(DeviceStatusHandler handler) {
        this.deviceStatusHandler = handler;
    }

    @Override
    public void startCalibration(Context context, CalibrationListener listener) {
        // These managers do not calibrate, so the listener hears Ignored at once with no
        // parameters.
        listener.onComplete(CalibrationResult.Ignored, null);
    }

    @Override
    public void stopCalibration(Context context) {
    }

    @Override
    public void requestPairing(AudioJackPairingListener listener) {
        // Pairing is reported as unsupported at once.
        listener.onPairNotSupported();
    }

    @Override
    public void confirmPairing(Boolean result) {
    }

    @Override
    public ConfigurationManager getConfigurationManager() {
        return null;
    }

    @Override
    public TransactionManager getTransactionManager() {
        return null;
    }

    /**
     * The start of the Bluetooth address of this maker's readers, in upper case, or null to report
     * every device found.
     */
    protected String getMacAddressPrefix() {
        return null;
    }

    /**
     * Answers the handler at once with an error map for the command. The command is usually a
     * Command, but a raw command string is reported as it was given. A null handler is skipped.
     */
    protected void notifyHandlerOfError(Object command, ErrorCode errorCode, DeviceResponseHandler handler) {
        if (handler == null) {
            return;
        }
        // An EnumMap keyed by Parameter, holding the command, ResponseCode.Error and the error
        // code.
        Map<Parameter, Object> response = new EnumMap<Parameter, Object>(Parameter.class);
        response.put(Parameter.Command, command);
        response.put(Parameter.ResponseCode, ResponseCode.Error);
        response.put(Parameter.ErrorCode, errorCode);
        handler.onResponse(response);
    }
}
