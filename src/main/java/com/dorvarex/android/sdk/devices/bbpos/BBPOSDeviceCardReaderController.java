/*
 * Drives BBPOS card readers over the audio jack, Bluetooth, USB and serial links, and runs their
 * remote firmware and configuration updates. Each connect or disconnect request becomes a
 * BBPOSDeviceWorkflowAction that sends a named command through the shared BBPOSDeviceEventDispatch
 * and routes the named completion, error, timeout and battery events back to the inherited
 * fire...Event methods. Connection state is split between the static deviceConnectionStatus and
 * connectedReader, reached through the class name, and the instance fields deviceConnectionMethod
 * and isPollingForConnection; the connect methods read these first to reject or ignore overlapping
 * attempts. A link counts as CONNECTED only after getDeviceInfo turns the reader's reply into a
 * BBPOSDevice. The OTA methods create the static BBDeviceOTAController on demand through
 * initializeOTA, send BBPOSDeviceOTAWorkflowAction commands built from a credential table, and
 * report results to static listener lists or per-call listeners.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dorvarex.android.sdk.AppBackgroundingManager;
import com.dorvarex.android.sdk.CommonErrors;
import com.dorvarex.android.sdk.GenericEventListener;
import com.dorvarex.android.sdk.GenericEventListenerWithParam;
import com.dorvarex.android.sdk.GenericEventListenerWithThreeParams;
import com.dorvarex.android.sdk.GenericEventListenerWithTwoParams;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.MeaningfulErrorListener;
import com.dorvarex.android.sdk.MeaningfulMessage;
import com.dorvarex.android.sdk.NotSupportedException;
import com.dorvarex.android.sdk.R;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.TaskWithReturnValueListener;
import com.dorvarex.android.sdk.devices.AudioManager;
import com.dorvarex.android.sdk.devices.BluetoothConnectionManager;
import com.dorvarex.android.sdk.devices.CardReader;
import com.dorvarex.android.sdk.devices.CardReaderController;
import com.dorvarex.android.sdk.devices.ConnectionStatus;
import com.dorvarex.android.sdk.devices.FirmwareVersion;
import com.dorvarex.android.sdk.devices.MultipleBluetoothDevicesFoundListener;
import com.dorvarex.android.sdk.devices.UpdateCheckListener;
import com.dorvarex.android.sdk.devices.UpdateListener;
import com.dorvarex.android.sdk.util.ByteArrayTools;
import com.dorvarex.android.sdk.util.FileUtils;
import com.dorvarex.android.sdk.util.TLV;
import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.ota.BBDeviceOTAController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * Singleton reached through getInstance; the private constructor keeps callers from making a
 * second controller with its own listeners and receiver while the connection status stays shared
 * in static fields.
 */
public class BBPOSDeviceCardReaderController extends CardReaderController {

    private static final int DEFAULT_TIMEOUT_INTERVAL = 45000;
    /**
     * Name of the snapshot file: onBecameBackground writes the singleton to it, and
     * onBecameForeground reads it and then deletes it.
     */
    private static String DEVICE_STATE_FILE = FileUtils.getSafeFilename("bbposdevice_state.xml");

    /**
     * Created lazily by getInstance, which registers the backgrounding listener in the same
     * branch, so that listener is added together with the first creation and not on later calls.
     */
    protected static transient BBPOSDeviceCardReaderController instance;
    static Timer timeoutHandler;

    private static final String OTA_SERVER_URL = "https://tms.bbpos.com:63357/HSMKeyWebService.svc/";
    private static String otaServerUrl = OTA_SERVER_URL;
    /**
     * Class-wide OTA credentials; checkForFirmwareUpdate puts these four values into a String
     * table under the keys vendorID, appID, vendorSecret and appSecret.
     */
    private static String vendorID = "YOUR_VENDOR_ID";
    private static String vendorSecret = "YOUR_VENDOR_SECRET";
    private static String appID = "YOUR_APP_ID";
    private static String appSecret = "YOUR_APP_SECRET";

    /**
     * Shared by every OTA method and created by initializeOTA. cancelFirmwareUpdate and
     * cancelFirmwareUpdateCheck call stop on it with no null check, so they must run after some
     * OTA call has created it.
     */
    private static BBDeviceOTAController otaController;
    /**
     * When set, getOTAConfigCredential reads the vendor and app values and the server URL from it.
     * Every method that builds its table through getOTAConfigCredential dereferences it, so
     * setOtaCredential must come first.
     */
    private BBPOSOTACredential otaCredential;

    /**
     * Static, so subscriptions outlive any one request; subscribe methods skip listeners already
     * present, and the cancel methods clear the whole list.
     */
    private static ArrayList<UpdateCheckListener> firmwareUpdateCheckListeners = new ArrayList<UpdateCheckListener>();
    private static ArrayList<UpdateListener> firmwareUpdateListeners = new ArrayList<UpdateListener>();
    /**
     * Receiver for Bluetooth status broadcasts. Every path that unregisters it also sets it to
     * null, because the null check is what keeps a second unregisterReceiver call from reaching
     * Android for a receiver already removed.
     */
    private BroadcastReceiver mReceiver;

    //information about this connection
    protected CardReader.ConnectionMethod deviceConnectionMethod = CardReader.ConnectionMethod.UNSPECIFIED;
    /**
     * Holds the BluetoothDevice itself, not a string address; it is set only after a Bluetooth
     * reader has been identified, and tryReconnectDevice passes it back to
     * connectSpecificBluetoothDevice.
     */
    protected BluetoothDevice bluetoothDeviceAddress = null;
    /**
     * True while waiting for a reader to appear, set by audio and USB monitoring and by the
     * Bluetooth scan; the audio, Bluetooth and serial connect methods turn a new attempt away
     * while it is set.
     */
    protected boolean isPollingForConnection = false;

    protected AudioManager audioManager;

    private BBPOSDeviceCardReaderController() {
        super();
    }

    /**
     * The foreground/background listener created here is the only code in this file that reads or
     * writes DEVICE_STATE_FILE.
     */
    public static BBPOSDeviceCardReaderController getInstance() {
        if(instance == null) {
            instance = new BBPOSDeviceCardReaderController();
            AppBackgroundingManager.get().registerListener(new AppBackgroundingManager.AppBackroundedListener() {
                @Override
                public void onBecameForeground() {
                    // When the static status still says CONNECTED after returning to the
                    // foreground, an isDeviceHere probe checks that the reader answers before
                    // anything else is sent to it.
                    BBPOSDeviceCardReaderController.log.trace("bbposDevice-->onBecameForeground-->Checking connection (" + BBPOSDeviceCardReaderController.deviceConnectionStatus + ")");
                    // The three anticipated errors are treated as a lost link rather than
                    // reported: each one sends control to tryReconnectDevice, which reconnects
                    // with the last connection method.
                    if (BBPOSDeviceCardReaderController.deviceConnectionStatus == ConnectionStatus.CONNECTED) {
                        //Assume the device is still connected but we need to verify current controller is still valid
                        new BBPOSDeviceWorkflowAction("isDeviceHere")
                                .onAnticipatedError(EnumSet.of(BBDeviceController.Error.COMM_LINK_UNINITIALIZED, BBDeviceController.Error.CMD_NOT_AVAILABLE, BBDeviceController.Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE), new MeaningfulErrorListener() {
                                    @Override
                                    public void onError(MeaningfulError error) {
                                        //Try to reconnect connection
                                        getInstance().tryReconnectDevice();
                                    }
                                })
                                .onCompletionEvent("onDeviceHere", new GenericEventListenerWithParam<Boolean>() {
                                    @Override
                                    public void onEvent(Boolean detected) {
                                        // A reply of true leaves the connection as it is; only a
                                        // false reply starts a reconnect.
                                        if (!detected) {
                                            //Try to reconnect connection
                                            getInstance().tryReconnectDevice();
                                        }
                                    }
                                })
                                .execute();

                    } else {
                        // The saved snapshot is deserialized with warnings suppressed; the result
                        // is used only for its null check, and the status test below reads the
                        // live static field.
                        BBPOSDeviceCardReaderController restoredReaderInstance = (BBPOSDeviceCardReaderController) FileUtils.deserializeFromFile(DEVICE_STATE_FILE, BBPOSDeviceCardReaderController.class, true /* suppressWarning */);

                        //We had state persisted so try to restore connection state.
                        if (restoredReaderInstance != null) {
                            if (BBPOSDeviceCardReaderController.deviceConnectionStatus == ConnectionStatus.CONNECTED) {
                                //Re-create the connection
                                BBPOSDeviceCardReaderController.log.trace("Restoring connected state");
                                BBPOSDeviceCardReaderController.getInstance().tryReconnectDevice();
                            }
                        }
                    }
                    // Runs on both branches, so each snapshot is consumed by exactly one return to
                    // the foreground and a later return cannot act on an older one.
                    FileUtils.getFile(BBPOSDeviceCardReaderController.DEVICE_STATE_FILE).delete();
                }

                @Override
                public void onBecameBackground() {
                    //Save the current state of the connection
                    FileUtils.serializeToFile(DEVICE_STATE_FILE, BBPOSDeviceCardReaderController.getInstance(), true /* suppressWarning */);
                }
            });
        }

        return instance;
    }

    public static BBPOSDeviceEventDispatch getEventDispatch() {
        // Shared dispatcher that sends named commands to the reader and delivers its named events
        // to subscribers; every workflow action and subscription in this class goes through it.
        return BBPOSDeviceEventDispatch.getInstance();
    }

    public static BBDeviceController getController() {
        // The BBDeviceController held by the dispatcher; initializeOTA treats a null here as not
        // yet initialized and refuses to build the OTA controller.
        return BBPOSDeviceEventDispatch.getController();
    }

    public static void resetController() {
        // Called from the stopAudio and stopUsb workflows when the reader reports an uninitialized
        // link, an unavailable command or, for audio, a timeout, so the next connection starts
        // from a fresh controller.
        BBPOSDeviceEventDispatch.resetController();
    }

    @Override
    public void release() {
        // Disconnecting comes before releasing the controller, because the disconnect commands are
        // sent through the controller that the next step releases.
        disconnectReader();
        getEventDispatch();
        BBPOSDeviceEventDispatch.releaseController();
    }

    @Override
    public boolean isPollingForConnection() {
        return isPollingForConnection;
    }

    @Override
    public void disconnectReader() {

        // With no identified reader there is nothing to tear down, so a call before any successful
        // connection returns without sending a command or firing an event.
        if (connectedReader == null) {
            //Do nothing if there is no connected reader.
        } else {
            // The branch follows the last connection method; UNSPECIFIED matches no branch, so
            // nothing is sent.
            if (deviceConnectionMethod == CardReader.ConnectionMethod.AUDIO) {
                disconnectAudioJack();
            } else if (deviceConnectionMethod == CardReader.ConnectionMethod.BLUETOOTH) {

                // The receiver is removed before the disconnect command, so a status broadcast
                // that arrives during teardown cannot run onBluetoothDeviceDisconnected a second
                // time.
                if (mReceiver != null) {
                    SDKManager.getAppContext().unregisterReceiver(mReceiver);
                    mReceiver = null;
                }
                disconnectBluetooth();
            } else if (deviceConnectionMethod == CardReader.ConnectionMethod.USB) {
                disconnectUSB();
            } else if (deviceConnectionMethod == CardReader.ConnectionMethod.SERIAL) {
                disconnectSerial();
            }
        }
    }

    /**
     * Answers through the listener: onTaskComplete with the reader's reply to isDeviceHere, or
     * onTaskFailed on CMD_NOT_AVAILABLE, on any other error, or when DEFAULT_COMMAND_TIMEOUT
     * passes. It reads nothing from and writes nothing to the connection state.
     */
    public void isKnownDeviceConnected(final TaskWithReturnValueListener<Boolean> listener) {
        MeaningfulErrorListener errorListener = new MeaningfulErrorListener() {
            @Override
            public void onError(MeaningfulError error) {
                listener.onTaskFailed(error);
            }
        };
        new BBPOSDeviceWorkflowAction("isDeviceHere")
                .onAnticipatedError(BBDeviceController.Error.CMD_NOT_AVAILABLE, errorListener)
                .onUnanticipatedError(errorListener)
                .onCompletionEvent("onDeviceHere", new GenericEventListenerWithParam<Boolean>() {
                    @Override
                    public void onEvent(Boolean detected) {
                        listener.onTaskComplete(detected);
                    }
                })
                .setTimeout(DEFAULT_COMMAND_TIMEOUT, new GenericEventListener() {
                    @Override
                    public void onEvent() {
                        listener.onTaskFailed(CommonErrors.timeout);
                    }
                })
                .execute();
    }

    @Override
    public void connectAudioJack() {

        // The guards run in a fixed order: an existing connection is refused with an error naming
        // its method, an attempt in progress or a polling wait is ignored when the method is AUDIO
        // and refused otherwise, and only then is a new attempt started.
        if (deviceConnectionStatus == ConnectionStatus.CONNECTED) {
            if (deviceConnectionMethod == CardReader.ConnectionMethod.AUDIO) {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.audiojackCardReaderAlreadyConnected);
            } else if (deviceConnectionMethod == CardReader.ConnectionMethod.BLUETOOTH) {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.bluetoothCardReaderAlreadyConnected);
            } else {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.anotherCardReaderAlreadyConnected);
            }
            return;
        } else if (deviceConnectionStatus == ConnectionStatus.CONNECTING) {
            if (deviceConnectionMethod == CardReader.ConnectionMethod.AUDIO) {
                //Already connecting
                log.trace("Already connecting to audio.  Ignoring.");
            } else {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.connectionAlreadyUnderway);
            }
            return;
        } else if (isPollingForConnection()) {
            // deviceConnectionMethod is not set to AUDIO by this method; it becomes AUDIO only
            // when a plugged reader is identified. So a second call while the first is still
            // polling is ignored only if an earlier audio connection left the method as AUDIO, and
            // otherwise gets connectionAlreadyUnderway.
            if (deviceConnectionMethod == CardReader.ConnectionMethod.AUDIO) {
                //Already waiting
                log.warning("Already polling for audio connection.  Ignoring.");
            } else {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.connectionAlreadyUnderway);
            }
            return;
        } else {

            // Audio focus is requested before anything else is started; if it is refused, the
            // attempt fails with operationInterrupted and no monitoring is left running.
            if (!getAudioManager().getAudioFocus()) {
                fireCardReaderConnectFailedEvent(CommonErrors.operationInterrupted);
                return;
            }

            // Plug and unplug subscriptions are made before startAudio runs, so a reader already
            // plugged in reaches the plug handler; this call also sets isPollingForConnection.
            startMonitoringAudioConnection();

            // startAudio only opens the audio channel. The connection itself is completed by
            // onUnknownDevicePluggedInToAudioJackEventHandler, while the completion events here
            // map a missing or removed device to a disconnected event.
            new BBPOSDeviceWorkflowAction("startAudio")
                    .handleConnectionEventsManually()
                    .onAnticipatedError(BBDeviceController.Error.VOLUME_WARNING_NOT_ACCEPTED, new MeaningfulErrorListener() {
                        @Override
                        public void onError(MeaningfulError error) {
                            // A declined volume warning ends the attempt as a connect failure
                            // rather than a general reader error.
                            fireCardReaderConnectFailedEvent(error);
                        }
                    })
                    .onAnticipatedError(BBDeviceController.Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, new MeaningfulErrorListener() {
                        @Override
                        public void onError(MeaningfulError error) {
                            //This is not an error.
                        }
                    })
                    .onUnanticipatedError(new MeaningfulErrorListener() {
                        @Override
                        public void onError(MeaningfulError error) {
                            fireCardReaderConnectFailedEvent(error);
                        }
                    })
                    .onInterrupted(defaultInterruptionListener)
                    .onCompletionEvent("onNoAudioDeviceDetected", new GenericEventListener() {
                        @Override
                        public void onEvent() {
                            fireCardReaderDisconnectedEvent();
                        }
                    })
                    .onCompletionEvent("onAudioDeviceUnplugged", new GenericEventListener() {
                        @Override
                        public void onEvent() {
                            fireCardReaderDisconnectedEvent();
                        }
                    })
                    .onCompletionEvent("onAudioDevicePlugged", new GenericEventListener() {
                        @Override
                        public void onEvent() {
                            //Handled by onUnknownDevicePluggedInToAudioJackEventHandler
                        }
                    })
                    .onBatteryLow(defaultBatteryLowEvent)
                    .execute();
        }
    }

    /**
     * Created on first use and then kept for the life of the controller, so later focus requests
     * go through the same AudioManager.
     */
    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = new AudioManager();
        }

        return audioManager;
    }

    @Override
    public void connectBluetooth(MultipleBluetoothDevicesFoundListener multipleMatchingDevicesListener) {
        // A null id means any supported model: connectBluetooth then builds its name list from
        // getDeviceNamesForConnection.
        connectBluetooth(null, multipleMatchingDevicesListener);
    }

    @Override
    public void connectBluetoothWithSerialId(String serialNumber) {
        // The serial number goes in as deviceId with no multiple-device listener, so when several
        // devices match the scan, the first one in the returned list is connected.
        connectBluetooth(serialNumber, null);
    }

    @Override
    public void connectBluetooth(String deviceId, MultipleBluetoothDevicesFoundListener multipleMatchingDevicesListener) {

        // Same guard order as connectAudioJack, but an attempt in progress or a polling wait is
        // ignored only when the method is BLUETOOTH.
        if (deviceConnectionStatus == ConnectionStatus.CONNECTED) {
            if (deviceConnectionMethod == CardReader.ConnectionMethod.AUDIO) {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.audiojackCardReaderAlreadyConnected);
            } else if (deviceConnectionMethod == CardReader.ConnectionMethod.BLUETOOTH) {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.bluetoothCardReaderAlreadyConnected);

            } else {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.anotherCardReaderAlreadyConnected);
            }
            return;
        } else if (deviceConnectionStatus == ConnectionStatus.CONNECTING) {
            if (deviceConnectionMethod == CardReader.ConnectionMethod.BLUETOOTH) {
                //Already connecting
                log.warning("Already connecting to bluetooth.  Ignoring.");
            } else {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.connectionAlreadyUnderway);
            }
            return;
        } else if (isPollingForConnection()) {
            if (deviceConnectionMethod == CardReader.ConnectionMethod.BLUETOOTH) {
                //Already waiting
                log.warning("Already polling for bluetooth connection.  Ignoring.");
            } else {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.connectionAlreadyUnderway);
            }
            return;
        }

        // The method is set before scanning, so a repeat call made during the scan sees a
        // Bluetooth attempt and is ignored instead of refused.
        deviceConnectionMethod = CardReader.ConnectionMethod.BLUETOOTH;

        //Stop watching for audio jack devices
        stopMonitoringAudioConnection();

        //Listen for bluetooth reader connection status broadcasts
        registerBTReaderConnectionReceiver();

        //Now I'm polling for a specific connection
        isPollingForConnection=true;

        // The scan filter is built from deviceId. A key found in BBPOSDevice.models gives that
        // model's product ids, each in plain and hex form; any other non-empty id is used as the
        // only name; a null or empty id gives the names of every known model.
        String[] deviceNames;
        //If a model name was provided
        if (!TextUtils.isEmpty(deviceId)) {
            //Determine allowable device names
            Class targetClass = BBPOSDevice.models.get(deviceId);
            if (targetClass != null) {
                deviceNames = getDeviceNamesForConnection(targetClass);
            } else {
                deviceNames = new String[]{deviceId};
            }
        } else {
            deviceNames = getDeviceNamesForConnection();
        }

        // The list of accepted names and the value 120 are passed to startBTScan, and manual
        // connection-event handling is requested as in the other connect methods.
        new BBPOSDeviceWorkflowAction("startBTScan", deviceNames, 120)
                .handleConnectionEventsManually()
                .onAnticipatedError(BBDeviceController.Error.CMD_NOT_AVAILABLE, defaultDeviceConnectionErrorEvent)
                .onAnticipatedError(BBDeviceController.Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, defaultDeviceConnectionErrorEvent)
                .onAnticipatedError(BBDeviceController.Error.BLUETOOTH_LOCATION_PERMISSION_DENIED, defaultDeviceConnectionErrorEvent)
                .onAnticipatedError(BBDeviceController.Error.BLUETOOTH_PERMISSION_DENIED, defaultDeviceConnectionErrorEvent)
                .onUnanticipatedError(defaultUnanticipatedErrorListener)
                .onInterrupted(defaultInterruptionListener)
                .onCompletionEvent("onBTReturnScanResults", new GenericEventListenerWithParam<List<BluetoothDevice>>() {
                    @Override
                    public void onEvent(List<BluetoothDevice> bluetoothDevices) {
                        //Stop the scan
                        try {
                            // The scan is stopped before the results are used; a failure to stop
                            // is only logged, so the results are still processed.
                            getEventDispatch().sendCommand("stopBTScan");
                        } catch (Exception e) {
                            log.exception(e);
                        }

                        //Validate there are devices that meet criteria
                        if (bluetoothDevices == null || bluetoothDevices.size() == 0) {
                            fireCardReaderConnectFailedEvent(CommonErrors.Devices.noDeviceFound);
                        } else {
                            if (bluetoothDevices.size() == 1) {
                                connectSpecificBluetoothDevice(bluetoothDevices.get(0));
                            } else {
                                if (multipleMatchingDevicesListener != null) {

                                    getController().stopBTScan();
                                    isPollingForConnection = false;

                                    multipleMatchingDevicesListener.onMultipleBluetoothDevicesFound(bluetoothDevices);
                                } else {
                                    connectSpecificBluetoothDevice(bluetoothDevices.get(0));
                                }
                            }
                        }
                    }
                })
                .onCompletionEvent("onBTScanTimeout", new GenericEventListener() {
                    @Override
                    public void onEvent() {
                        // The library's own scan timeout clears polling so that a later connect
                        // call is accepted, and then reports a connect failure.
                        isPollingForConnection = false;
                        fireCardReaderConnectFailedEvent(CommonErrors.timeout);
                    }
                })
                .onCompletionEvent("onBTScanStopped", new GenericEventListener() {
                    @Override
                    public void onEvent() {
                        // A stopped scan is reported as an interruption, an error event with
                        // operationInterrupted, after polling is cleared.
                        isPollingForConnection = false;
                        defaultInterruptionListener.onEvent();
                    }
                })
                .onBatteryLow(defaultBatteryLowEvent)
                .setTimeout(DEFAULT_BLUETOOTH_CONNECTION_TIMEOUT + 5000, new GenericEventListener() {
                    @Override
                    public void onEvent() {
                        try {
                            getController().stopBTScan();
                            isPollingForConnection = false;
                        } catch (Exception e) {
                            log.exception(e);
                        }

                        fireCardReaderConnectFailedEvent(CommonErrors.timeout);
                    }
                })
                .execute();
    }

    @Override
    public void connectOther(CardReader.ConnectionMethod connectionMethod) {
        // Serial and USB only; audio, Bluetooth and every other method throw NotSupportedException
        // to the caller.
        if (connectionMethod == CardReader.ConnectionMethod.SERIAL) {
            connectSerial();
        } else if (connectionMethod == CardReader.ConnectionMethod.USB) {
            connectUSB();
        } else {
            throw new NotSupportedException("Connection method not supported using this method call.  Suppoet");
        }
    }

    /**
     * Unlike the other connect methods, this one checks no connection state and leaves
     * deviceConnectionMethod alone. The method becomes USB only when
     * onDevicePluggedInToUSBEventHandler identifies the reader after onUsbConnected.
     */
    public void connectUSB() {
        new BBPOSDeviceWorkflowAction("startUsb")
                .handleConnectionEventsManually()
                .onAnticipatedError(BBDeviceController.Error.CMD_NOT_AVAILABLE, defaultDeviceConnectionErrorEvent)
                .onAnticipatedError(BBDeviceController.Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, defaultDeviceConnectionErrorEvent)
                .onUnanticipatedError(defaultUnanticipatedErrorListener)
                .onInterrupted(defaultInterruptionListener)
                .onCompletionEvent("onUsbConnected", onDevicePluggedInToUSBEventHandler)
                .onBatteryLow(defaultBatteryLowEvent)
                .setTimeout(DEFAULT_USB_CONNECTION_TIMEOUT, new GenericEventListener() {
                    @Override
                    public void onEvent() {
                        try {
                            // On timeout USB is stopped and polling is cleared inside the try, so
                            // an exception from stopUsb skips the reset, while the timeout failure
                            // is reported either way.
                            getController().stopUsb();
                            isPollingForConnection = false;
                        } catch (Exception e) {
                            log.exception(e);
                        }

                        fireCardReaderConnectFailedEvent(CommonErrors.timeout);
                    }
                })
                .execute();
    }

    public void connectSerial() {

        // An existing serial connection is not an error here: the connected event fires again with
        // the current reader, so a repeat call still gets a connected callback.
        if (deviceConnectionStatus == ConnectionStatus.CONNECTED) {
            if (deviceConnectionMethod == CardReader.ConnectionMethod.AUDIO) {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.audiojackCardReaderAlreadyConnected);
            } else if (deviceConnectionMethod == CardReader.ConnectionMethod.BLUETOOTH) {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.bluetoothCardReaderAlreadyConnected);

            } else if (deviceConnectionMethod == CardReader.ConnectionMethod.SERIAL) {
                fireCardReaderConnectedEvent(getConnectedReader());
            } else {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.anotherCardReaderAlreadyConnected);
            }
            return;
        } else if (deviceConnectionStatus == ConnectionStatus.CONNECTING) {
            if (deviceConnectionMethod == CardReader.ConnectionMethod.SERIAL) {
                //Already connecting
                log.warning("Already connecting to serial.  Ignoring.");
            } else {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.connectionAlreadyUnderway);
            }
            return;
        } else if (isPollingForConnection()) {
            fireCardReaderConnectFailedEvent(CommonErrors.Devices.connectionAlreadyUnderway);
            return;
        }

        // Set before startSerial, so a call made while this attempt is CONNECTING sees SERIAL and
        // is ignored.
        deviceConnectionMethod = CardReader.ConnectionMethod.SERIAL;

        new BBPOSDeviceWorkflowAction("startSerial")
                .handleConnectionEventsManually()
                .onAnticipatedError(BBDeviceController.Error.CMD_NOT_AVAILABLE, defaultDeviceConnectionErrorEvent)
                .onAnticipatedError(BBDeviceController.Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, defaultDeviceConnectionErrorEvent)
                .onUnanticipatedError(defaultUnanticipatedErrorListener)
                .onInterrupted(defaultInterruptionListener)
                .onNotificationEvent("onRequestDisplayAsterisk", new GenericEventListenerWithParam<Integer>() {
                    @Override
                    public void onEvent(Integer asteriskCount) {
                        // Builds a string of asteriskCount '*' characters by replacing each NUL in
                        // a new char array; for example a count of 4 gives "****". It is used as
                        // both texts of the message.
                        BBPOSDeviceCardReaderController.this.fireCardReaderNotificationEvent(new MeaningfulMessage("onRequestDisplayAsterisk", new String(new char[asteriskCount]).replace("\0", "*"), new String(new char[asteriskCount]).replace("\0", "*")));
                    }
                })
                .onCompletionEvent("onSerialConnected", new GenericEventListener() {
                    @Override
                    public void onEvent() {
                        // The serial link coming up does not make a connection by itself: status
                        // becomes CONNECTED only after the reader is identified, and notification
                        // monitoring starts only then.
                        BBPOSDeviceCardReaderController.this.getDeviceInfo(new TaskWithReturnValueListener<CardReader>() {
                            @Override
                            public void onTaskComplete(CardReader retrievedReader) {
                                BBPOSDeviceCardReaderController.deviceConnectionStatus = ConnectionStatus.CONNECTED;
                                BBPOSDeviceCardReaderController.this.deviceConnectionMethod = CardReader.ConnectionMethod.SERIAL;
                                BBPOSDeviceCardReaderController.this.startMonitoringCardReaderNotificationEvents();
                                BBPOSDeviceCardReaderController.this.fireCardReaderConnectedEvent(retrievedReader, deviceConnectionMethod);
                            }

                            @Override
                            public void onTaskFailed(MeaningfulError error) {
                                BBPOSDeviceCardReaderController.this.fireCardReaderConnectFailedEvent(error);
                            }
                        });
                    }
                })
                .onCompletionEvent("onSerialDisconnected", new GenericEventListener() {
                    @Override
                    public void onEvent() {
                        // A serial disconnect reported while this connect is in progress fails the
                        // attempt with noDeviceFound.
                        BBPOSDeviceCardReaderController.this.fireCardReaderConnectFailedEvent(CommonErrors.Devices.noDeviceFound);
                    }
                })
                .onBatteryLow(defaultBatteryLowEvent)
                .setTimeout(DEFAULT_BLUETOOTH_CONNECTION_TIMEOUT + 5000, new GenericEventListener() {
                    @Override
                    public void onEvent() {
                        fireCardReaderConnectFailedEvent(CommonErrors.timeout);
                    }
                })
                .execute();
    }

    /**
     * Registers one receiver on the application context for two broadcast actions, so it is not
     * tied to any Activity's lifetime.
     */
    private void registerBTReaderConnectionReceiver() {

        IntentFilter filter = new IntentFilter(
                "com.dorvarex.android.bluetooth.device.action.CONNECTION_STATUS");

        filter.addAction("com.dorvarex.anypay.sdk.action.APP_TERMINATED");

        // Any earlier receiver is unregistered first, so repeated connects leave a single receiver
        // registered and each broadcast is handled once.
        if (mReceiver != null) {
            SDKManager.getAppContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }


        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the APP_TERMINATED action is acted on. Its ConnectionStatus extra is read
                // as an int, with 0 when absent, and passed to ConnectionStatus.fromValue; a
                // DISCONNECTED or DISCONNECTING status runs onBluetoothDeviceDisconnected.
                if ("com.dorvarex.anypay.sdk.action.APP_TERMINATED".equals(action)) {
                    ConnectionStatus status = ConnectionStatus.fromValue(intent.getIntExtra("ConnectionStatus", 0));
                    log.info("BT READER CONNECTION STATUS -  Connected Reader " + BluetoothConnectionManager.getInstance().connectedReaderName() + " - " + status);

                    if(status == ConnectionStatus.DISCONNECTED || status == ConnectionStatus.DISCONNECTING) {
                        if (onBluetoothDeviceDisconnected != null) {
                            onBluetoothDeviceDisconnected.onEvent();
                        }
                    }
                }

            }
        };

        SDKManager.getAppContext().registerReceiver(mReceiver, filter);
    }

    @Override
    public void connectSpecificBluetoothDevice(BluetoothDevice bluetoothDevice) {

        // Same connected and connecting guards as connectBluetooth, but no polling check, so the
        // scan in connectBluetooth can hand a found device to this method while its polling flag
        // is still set.
        if (deviceConnectionStatus == ConnectionStatus.CONNECTED) {
            if (this.deviceConnectionMethod == CardReader.ConnectionMethod.AUDIO) {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.audiojackCardReaderAlreadyConnected);
            } else if (this.deviceConnectionMethod == CardReader.ConnectionMethod.BLUETOOTH) {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.bluetoothCardReaderAlreadyConnected);

            } else {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.anotherCardReaderAlreadyConnected);
            }
            return;
        } else if (deviceConnectionStatus == ConnectionStatus.CONNECTING) {
            if (this.deviceConnectionMethod == CardReader.ConnectionMethod.BLUETOOTH) {
                //Already connecting
                log.warning("Already connecting to bluetooth.  Ignoring.");
            } else {
                fireCardReaderConnectFailedEvent(CommonErrors.Devices.connectionAlreadyUnderway);
            }
            return;
        }

        this.deviceConnectionMethod = CardReader.ConnectionMethod.BLUETOOTH;

        //Stop watching for audio jack devices
        stopMonitoringAudioConnection();

        fireCardReaderConnectingEvent();

        // onBTConnected carries the device to onUnknownBluetoothDeviceConnected for
        // identification. A disconnect before that point is reported as an attempt to connect to
        // an unsupported device.
        new BBPOSDeviceWorkflowAction("connectBT", bluetoothDevice)
                .handleConnectionEventsManually()
                .onAnticipatedError(BBDeviceController.Error.CMD_NOT_AVAILABLE, defaultDeviceConnectionErrorEvent)
                .onAnticipatedError(BBDeviceController.Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, defaultDeviceConnectionErrorEvent)
                .onAnticipatedError(BBDeviceController.Error.BLUETOOTH_LOCATION_PERMISSION_DENIED, defaultDeviceConnectionErrorEvent)
                .onAnticipatedError(BBDeviceController.Error.BLUETOOTH_PERMISSION_DENIED, defaultDeviceConnectionErrorEvent)
                .onUnanticipatedError(defaultUnanticipatedErrorListener)
                .onInterrupted(defaultInterruptionListener)
                .onCompletionEvent("onBTConnected", onUnknownBluetoothDeviceConnected)
                .onCompletionEvent("onBTDisconnected", onTryingToConnectToUnsupportedBluetoothDevice)
                .onBatteryLow(defaultBatteryLowEvent)
                .setTimeout(DEFAULT_BLUETOOTH_CONNECTION_TIMEOUT, new GenericEventListener() {
                    @Override
                    public void onEvent() {
                        fireCardReaderConnectFailedEvent(CommonErrors.timeout);
                    }
                })
                .execute();
    }

    /**
     * Sends getDeviceInfo and answers through the listener, either with the BBPOSDevice made from
     * the returned table or with one failure. It sets connectedReader on success but leaves
     * deviceConnectionStatus to the caller, which is why every connect handler sets CONNECTED in
     * its own onTaskComplete.
     */
    public void getDeviceInfo(final TaskWithReturnValueListener<CardReader> deviceInfoReturnedListener) {

        // Shared by the COMM_ERROR handler and the timeout timer, so a communication error and an
        // expired command both reach the caller as onTaskFailed with the error they raised.
        final MeaningfulErrorListener timeoutDuringCommandListener = new MeaningfulErrorListener() {
            @Override
            public void onError(MeaningfulError error) {
                if (deviceConnectionStatus == ConnectionStatus.CONNECTING) {
                    deviceInfoReturnedListener.onTaskFailed(error);
                } else if (deviceConnectionStatus == ConnectionStatus.DISCONNECTED) {
                    //User has disconnected during the getDeviceInfo call
                    deviceInfoReturnedListener.onTaskFailed(error);
                } else {
                    deviceInfoReturnedListener.onTaskFailed(error);
                }
            }
        };

        // CMD_NOT_AVAILABLE and COMM_LINK_UNINITIALIZED are replaced with a new error whose
        // message says a connection must be started first; the library's original error is not
        // passed on.
        MeaningfulErrorListener notInitializedListener = new MeaningfulErrorListener() {
            @Override
            public void onError(MeaningfulError error) {
                error = new MeaningfulError();
                error.message = "Not initialized";
                error.message = "startAudio (via connectAudioJack) or startBluetooth (via connectBluetooth) must be called first before attempting getDeviceInfo.";
                deviceInfoReturnedListener.onTaskFailed(error);
            }
        };

        new BBPOSDeviceWorkflowAction("getDeviceInfo")
                .handleConnectionEventsManually()
                .onAnticipatedError(BBDeviceController.Error.CMD_NOT_AVAILABLE, notInitializedListener)
                .onAnticipatedError(BBDeviceController.Error.COMM_LINK_UNINITIALIZED, notInitializedListener)
                .onAnticipatedError(BBDeviceController.Error.COMM_ERROR, timeoutDuringCommandListener)
                .onUnanticipatedError(new MeaningfulErrorListener() {
                    @Override
                    public void onError(MeaningfulError error) {
                        deviceInfoReturnedListener.onTaskFailed(error);
                    }
                })
                .onInterrupted(new GenericEventListener() {
                    @Override
                    public void onEvent() {
                        // An interruption fails only this request with operationInterrupted,
                        // instead of raising the controller-wide error event that
                        // defaultInterruptionListener would fire.
                        deviceInfoReturnedListener.onTaskFailed(CommonErrors.operationInterrupted);
                    }
                })
                .onCompletionEvent("onReturnDeviceInfo", new GenericEventListenerWithParam<Hashtable<String, String>>() {
                    @Override
                    public void onEvent(Hashtable<String, String> values) {
                        BBPOSDevice retrievedReader;
                        try {
                            // createInstance chooses the model from the returned table; any
                            // RuntimeException it throws ends the request as an unsupported device
                            // rather than letting the exception reach the dispatcher.
                            retrievedReader = BBPOSDevice.createInstance(values);
                        } catch (RuntimeException e) {
                            // An unknown product id (plain or not hex) makes no model
                            deviceInfoReturnedListener.onTaskFailed(CommonErrors.Devices.attemptToConnectToUnsuppportedDevice);
                            return;
                        }
                        // The static reader is set before the listener runs, so code reacting to
                        // onTaskComplete already sees the new connectedReader.
                        BBPOSDeviceCardReaderController.connectedReader = retrievedReader;
                        deviceInfoReturnedListener.onTaskComplete(retrievedReader);
                    }
                })
                .onBatteryLow(defaultBatteryLowEvent)
                .setTimeout(DEFAULT_COMMAND_TIMEOUT, new GenericEventListener() {
                    @Override
                    public void onEvent() {
                        timeoutDuringCommandListener.onError(CommonErrors.timeout);
                    }
                })
                .execute();
    }

    /*-------------------------------------------------------------------------------
    ----------INTERNAL USE ONLY--------------------------------------------------
    * --------------------------------------------------------------------------------*/

    protected void tryReconnectDevice() {
        //Reconnect using the last connection method
        if (deviceConnectionMethod == CardReader.ConnectionMethod.AUDIO) {
            // Only audio and Bluetooth links are re-established; for USB, serial or UNSPECIFIED
            // this returns without doing anything. Bluetooth reuses the device saved by the last
            // successful identification.
            getInstance().connectAudioJack();
        } else if (deviceConnectionMethod == CardReader.ConnectionMethod.BLUETOOTH) {
            getInstance().connectSpecificBluetoothDevice(bluetoothDeviceAddress);
        }

    }

    private void interruptCurrentAction() {
        ArrayList<BBPOSDeviceWorkflowAction> actionList = new ArrayList<BBPOSDeviceWorkflowAction>();
        for (Iterator<BBPOSDeviceWorkflowAction> action = actionList.iterator(); action.hasNext(); ) {
            BBPOSDeviceWorkflowAction taskAction = action.next();
            taskAction.cancel();
        }
    }

    private void startMonitoringCardReaderNotificationEvents() {

        // Subscribed after each successful connection: display-text requests go through
        // defaultNotificationEventListener for translation, and asterisk requests become a string
        // of that many '*' characters.
        getEventDispatch().subscribeSpecificEvent("onRequestDisplayText", defaultNotificationEventListener);
        getEventDispatch().subscribeSpecificEvent("onRequestDisplayAsterisk", new GenericEventListenerWithParam<Integer>() {
            @Override
            public void onEvent(Integer asteriskCount) {
                BBPOSDeviceCardReaderController.this.fireCardReaderNotificationEvent(new MeaningfulMessage("onRequestDisplayAsterisk", new String(new char[asteriskCount]).replace("\0", "*"), new String(new char[asteriskCount]).replace("\0", "*")));

            }
        });
    }

    /**
     * Enables plug detection on the controller and sets isPollingForConnection, so the audio jack
     * counts as a pending connection until stopMonitoringAudioConnection runs.
     */
    private void startMonitoringAudioConnection() {

        getEventDispatch().subscribeSpecificEvent("onAudioDevicePlugged", onUnknownDevicePluggedInToAudioJackEventHandler);
        getEventDispatch().subscribeSpecificEvent("onAudioDeviceUnplugged", onDeviceUnpluggedFromAudioJackEventHandler);
        getController().setDetectAudioDevicePlugged(true);
        isPollingForConnection = true;
    }

    private void stopMonitoringAudioConnection() {

        // The same handler objects used for subscribing are passed here; they are fields rather
        // than anonymous listeners so that unsubscribing can name them.
        getEventDispatch().unsubscribeSpecificEvent("onAudioDevicePlugged", onUnknownDevicePluggedInToAudioJackEventHandler);
        getEventDispatch().unsubscribeSpecificEvent("onAudioDeviceUnplugged", onDeviceUnpluggedFromAudioJackEventHandler);
        getController().setDetectAudioDevicePlugged(false);

        isPollingForConnection = false;
    }

    /**
     * Subscribes onUSBDeviceDisconnected so a later unplug is seen, and marks polling for the time
     * the USB reader is attached.
     */
    private void startMonitoringUsbConnection() {

        getEventDispatch().subscribeSpecificEvent("onUsbDisconnected", onUSBDeviceDisconnected);
        isPollingForConnection = true;
    }

    /**
     * Called from onUSBDeviceDisconnected, so a USB disconnect also ends the polling state.
     */
    private void stopMonitoringUsbConnection() {

        getEventDispatch().unsubscribeSpecificEvent("onUsbDisconnected", onUSBDeviceDisconnected);
        isPollingForConnection = false;
    }

    private void disconnectExistingReaderIfConnected(final GenericEventListener listener) {

        try {
            if (deviceConnectionStatus == ConnectionStatus.CONNECTED || deviceConnectionStatus == ConnectionStatus.CONNECTING) {
                if (deviceConnectionMethod == CardReader.ConnectionMethod.AUDIO) {
                    log.trace("Disconnecting audio device");
                    subscribeOnCardReaderDisconnected(new GenericEventListener() {
                        @Override
                        public void onEvent() {
                            unsubscribeOnCardReaderDisconnected(this);
                            listener.onEvent();
                        }
                    });
                    disconnectAudioJack();
                } else if (deviceConnectionMethod == CardReader.ConnectionMethod.BLUETOOTH) {
                    log.trace("Disconnecting bluetooth device");
                    subscribeOnCardReaderDisconnected(new GenericEventListener() {
                        @Override
                        public void onEvent() {
                            unsubscribeOnCardReaderDisconnected(this);
                            listener.onEvent();
                        }
                    });
                    disconnectBluetooth();
                } else {
                    throw new Exception("Connection mode disconnect for " + deviceConnectionMethod + " not implemented");
                }
            } else {
                listener.onEvent();
            }
        } catch (Exception e) {
            log.exception(e);
            listener.onEvent();
        }

    }


    /**
     * A reader that is still identified and CONNECTED is not stopped: an error asks for it to be
     * unplugged first. Otherwise monitoring stops, stopAudio is called directly and then sent as a
     * workflow, and an uninitialized link, an unavailable command or a timeout all reset the
     * controller and report disconnected.
     */
    protected void disconnectAudioJack() {
        if (deviceConnectionStatus == ConnectionStatus.CONNECTED) {
            fireCardReaderErrorEvent(CommonErrors.Devices.unplugReaderBeforeCallingDisconnectAudioJack);
        } else {

            //Stop watching for audio detections
            stopMonitoringAudioConnection();
            getController().stopAudio();

            new BBPOSDeviceWorkflowAction("stopAudio")
                    .handleConnectionEventsManually()
                    .onUnanticipatedError(defaultUnanticipatedErrorListener)
                    .onAnticipatedError(BBDeviceController.Error.COMM_LINK_UNINITIALIZED, new MeaningfulErrorListener() {
                        @Override
                        public void onError(MeaningfulError error) {
                            resetController();
                            fireCardReaderDisconnectedEvent();
                        }
                    })
                    .onAnticipatedError(BBDeviceController.Error.CMD_NOT_AVAILABLE, new MeaningfulErrorListener() {
                        @Override
                        public void onError(MeaningfulError error) {
                            resetController();
                            fireCardReaderDisconnectedEvent();
                        }
                    })
                    .setTimeout(DEFAULT_AUDIOJACK_CONNECTION_TIMEOUT, new GenericEventListener() {
                        @Override
                        public void onEvent() {
                            //This is not an error
                            resetController();
                            fireCardReaderDisconnectedEvent();
                        }
                    })
                    .execute();
        }
    }

    /**
     * Only the onSerialDisconnected completion sets DISCONNECTED, and only when the link was
     * CONNECTED over SERIAL. CMD_NOT_AVAILABLE and the timeout fire the disconnected event without
     * changing the status.
     */
    protected void disconnectSerial() {
        new BBPOSDeviceWorkflowAction("stopSerial")
                .handleConnectionEventsManually()
                .onUnanticipatedError(defaultUnanticipatedErrorListener)
                .onAnticipatedError(BBDeviceController.Error.CMD_NOT_AVAILABLE, new MeaningfulErrorListener() {
                    @Override
                    public void onError(MeaningfulError error) {
                        fireCardReaderDisconnectedEvent();
                    }
                })
                .setTimeout(DEFAULT_AUDIOJACK_CONNECTION_TIMEOUT, new GenericEventListener() {
                    @Override
                    public void onEvent() {
                        //This is not an error
                        fireCardReaderDisconnectedEvent();
                    }
                })
                .onCompletionEvent("onSerialDisconnected", new GenericEventListener() {
                    @Override
                    public void onEvent() {
                        if (BBPOSDeviceCardReaderController.deviceConnectionStatus == ConnectionStatus.CONNECTED &&
                                BBPOSDeviceCardReaderController.this.deviceConnectionMethod == CardReader.ConnectionMethod.SERIAL) {
                            BBPOSDeviceCardReaderController.deviceConnectionStatus = ConnectionStatus.DISCONNECTED;
                            fireCardReaderDisconnectedEvent();
                        }
                    }
                })
                .execute();
    }

    protected void disconnectBluetooth(boolean force) {

        if (force) {
            log.errorIf(force, "WARNING: disconnectBluetooth-force is not yet tested.  Do not use.");

            //Log errors raised while force-disconnecting
            subscribeOnCardReaderError(new MeaningfulErrorListener() {
                @Override
                public void onError(MeaningfulError error) {
                    log.error("WARNING: received error " + error.toString() + " but no handlers implemented.");

                    if (error.src == BBDeviceController.Error.CMD_NOT_AVAILABLE ||
                            error.src == BBDeviceController.Error.COMM_LINK_UNINITIALIZED ||
                            error.src == BBDeviceController.Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE ||
                            error.src == BBDeviceController.Error.DEVICE_BUSY) {

                    }
                }
            });
            getController().disconnectBT();
        } else {
            // Completion goes to onBluetoothDeviceDisconnected, which changes status only for a
            // CONNECTED Bluetooth link. A timeout raises a general timeout error, not a connect
            // failure.
            new BBPOSDeviceWorkflowAction("disconnectBT")
                    .handleConnectionEventsManually()
                    .onCompletionEvent("onBTDisconnected", onBluetoothDeviceDisconnected)
                    .onUnanticipatedError(defaultUnanticipatedErrorListener)
                    .setTimeout(DEFAULT_BLUETOOTH_CONNECTION_TIMEOUT, defaultTimeoutEvent)
                    .execute();
        }
    }

    protected void disconnectBluetooth() {
        // Non-forced path used by disconnectReader: the disconnectBT workflow rather than a direct
        // controller call.
        disconnectBluetooth(false);
    }

    protected void disconnectUSB() {


        // Like disconnectAudioJack, an uninitialized link or an unavailable command resets the
        // controller before reporting disconnected. A normal onUsbDisconnected completion goes
        // through onUSBDeviceDisconnected, which checks status and method first.
        new BBPOSDeviceWorkflowAction("stopUsb")
                .handleConnectionEventsManually()
                .onUnanticipatedError(defaultUnanticipatedErrorListener)
                .onAnticipatedError(BBDeviceController.Error.COMM_LINK_UNINITIALIZED, new MeaningfulErrorListener() {
                    @Override
                    public void onError(MeaningfulError error) {
                        resetController();
                        fireCardReaderDisconnectedEvent();
                    }
                })
                .onAnticipatedError(BBDeviceController.Error.CMD_NOT_AVAILABLE, new MeaningfulErrorListener() {
                    @Override
                    public void onError(MeaningfulError error) {
                        resetController();
                        fireCardReaderDisconnectedEvent();
                    }
                })
                .onCompletionEvent("onUsbDisconnected", onUSBDeviceDisconnected)
                .setTimeout(DEFAULT_USB_CONNECTION_TIMEOUT, new GenericEventListener() {
                    @Override
                    public void onEvent() {
                        //This is not an error
                        fireCardReaderDisconnectedEvent();
                    }
                })
                .execute();
    }

    /**
     * Runs when startAudio detects a plug: status goes to CONNECTING and listeners are told before
     * identification starts, and AUDIO and CONNECTED are set only once getDeviceInfo returns a
     * reader.
     */
    protected GenericEventListener onUnknownDevicePluggedInToAudioJackEventHandler = new GenericEventListener() {
        @Override
        public void onEvent() {

            log.warning("onUnknownDevicePluggedInToAudioJackEventHandler");
            deviceConnectionStatus = ConnectionStatus.CONNECTING;

            fireCardReaderConnectingEvent();

            BBPOSDeviceCardReaderController.this.getDeviceInfo(new TaskWithReturnValueListener<CardReader>() {
                @Override
                public void onTaskComplete(CardReader retrievedReader) {
                    deviceConnectionStatus = ConnectionStatus.CONNECTED;
                    deviceConnectionMethod = CardReader.ConnectionMethod.AUDIO;
                    startMonitoringCardReaderNotificationEvents();
                    fireCardReaderConnectedEvent(retrievedReader, deviceConnectionMethod);
                }

                @Override
                public void onTaskFailed(MeaningfulError error) {
                    fireCardReaderConnectFailedEvent(error);

                }
            });
        }
    };

    //Event raised when a card reader that we are currently loosely connected to is disconnected by the user
    protected GenericEventListener onDeviceUnpluggedFromAudioJackEventHandler = new GenericEventListener() {
        @Override
        public void onEvent() {

            log.trace("onDeviceUnpluggedFromAudioJackEventHandler");

            // deviceConnectionMethod becomes AUDIO only after an audio reader is identified, so
            // unplugs are ignored until that has happened. After that, an unplug during CONNECTED
            // or CONNECTING fires one disconnected event and leaves the status DISCONNECTED.
            if (BBPOSDeviceCardReaderController.this.deviceConnectionMethod == CardReader.ConnectionMethod.AUDIO) {
                if (deviceConnectionStatus == ConnectionStatus.CONNECTED) {
                    fireCardReaderDisconnectedEvent();
                }
                if (deviceConnectionStatus == ConnectionStatus.CONNECTING) {
                    fireCardReaderDisconnectedEvent();
                }

                deviceConnectionStatus = ConnectionStatus.DISCONNECTED;
                interruptCurrentAction();
            }

        }
    };

    /**
     * Runs on onUsbConnected. USB monitoring starts first, so an unplug during identification is
     * already subscribed; identification then decides whether the link becomes CONNECTED over USB.
     */
    protected GenericEventListener onDevicePluggedInToUSBEventHandler = new GenericEventListener() {
        @Override
        public void onEvent() {

            log.trace("onDevicePluggedInToUSBEventHandler");
            startMonitoringUsbConnection();

            deviceConnectionStatus = ConnectionStatus.CONNECTING;
            fireCardReaderConnectingEvent();

            BBPOSDeviceCardReaderController.this.getDeviceInfo(new TaskWithReturnValueListener<CardReader>() {
                @Override
                public void onTaskComplete(CardReader retrievedReader) {
                    deviceConnectionStatus = ConnectionStatus.CONNECTED;
                    deviceConnectionMethod = CardReader.ConnectionMethod.USB;
                    startMonitoringCardReaderNotificationEvents();
                    fireCardReaderConnectedEvent(retrievedReader, deviceConnectionMethod);
                }

                @Override
                public void onTaskFailed(MeaningfulError error) {
                    fireCardReaderConnectFailedEvent(error);

                }
            });
        }
    };

    /**
     * On success this captures the device for tryReconnectDevice and subscribes to
     * onBTDisconnected so later link drops are seen. A failed identification drops the link and
     * is reported as a connect failure.
     */
    private GenericEventListenerWithParam<BluetoothDevice> onUnknownBluetoothDeviceConnected = new GenericEventListenerWithParam<BluetoothDevice>() {
        @Override
        public void onEvent(final BluetoothDevice bluetoothDevice) {
            BBPOSDeviceCardReaderController.this.getDeviceInfo(new TaskWithReturnValueListener<CardReader>() {
                @Override
                public void onTaskComplete(CardReader retrievedReader) {
                    deviceConnectionStatus = ConnectionStatus.CONNECTED;
                    deviceConnectionMethod = CardReader.ConnectionMethod.BLUETOOTH;

                    //Capture the fact that we SPECIFICALLY connected to this address
                    BBPOSDeviceCardReaderController.this.bluetoothDeviceAddress = bluetoothDevice;
                    startMonitoringCardReaderNotificationEvents();
                    getEventDispatch().subscribeSpecificEvent("onBTDisconnected", onBluetoothDeviceDisconnected);

                    fireCardReaderConnectedEvent(retrievedReader, deviceConnectionMethod);
                }

                @Override
                public void onTaskFailed(final MeaningfulError error) {
                    // The link is dropped first, so its disconnect cannot reach a later attempt
                    final MeaningfulErrorListener reportFailure = new MeaningfulErrorListener() {
                        @Override
                        public void onError(MeaningfulError disconnectError) {
                            fireCardReaderConnectFailedEvent(error);
                        }
                    };
                    // The original identification error is held in reportFailure, and both the
                    // disconnect completion and any disconnect error report it, so the caller sees
                    // why identification failed rather than how the disconnect went.
                    new BBPOSDeviceWorkflowAction("disconnectBT")
                            .handleConnectionEventsManually()
                            .onCompletionEvent("onBTDisconnected", new GenericEventListener() {
                                @Override
                                public void onEvent() {
                                    // null is passed because reportFailure ignores the
                                    // disconnect's own error and reports the captured one.
                                    reportFailure.onError(null);
                                }
                            })
                            .onUnanticipatedError(reportFailure)
                            .execute();
                }
            });
        }

    };

    /**
     * Reached from three places: the disconnectBT completion, the onBTDisconnected subscription
     * made after a connection, and the status broadcast receiver. The first call for a CONNECTED
     * Bluetooth link sets DISCONNECTED, so later calls for the same drop fire no second
     * disconnected event.
     */
    private GenericEventListener onBluetoothDeviceDisconnected = new GenericEventListener() {
        @Override
        public void onEvent() {
            //If we successfully connected
            if (deviceConnectionStatus == ConnectionStatus.CONNECTED &&
                    deviceConnectionMethod == CardReader.ConnectionMethod.BLUETOOTH) {
                deviceConnectionStatus = ConnectionStatus.DISCONNECTED;
                fireCardReaderDisconnectedEvent();
                interruptCurrentAction();
            }

            // Runs whatever the status was, so the broadcast receiver is removed even when the
            // link was never fully connected.
            if (mReceiver != null) {

                SDKManager.getAppContext().unregisterReceiver(mReceiver);
                mReceiver = null;
            }


        }
    };

    private GenericEventListener onUSBDeviceDisconnected = new GenericEventListener() {
        @Override
        public void onEvent() {

            //If we successfully connected via USB
            if (deviceConnectionStatus == ConnectionStatus.CONNECTED &&
                    deviceConnectionMethod == CardReader.ConnectionMethod.USB) {
                // Stopping USB monitoring unsubscribes this handler and clears polling before the
                // status changes, so the same unplug event is not handled again.
                stopMonitoringUsbConnection();
                deviceConnectionStatus = ConnectionStatus.DISCONNECTED;
                fireCardReaderDisconnectedEvent();
                interruptCurrentAction();
            }

            if (mReceiver != null) {

                SDKManager.getAppContext().unregisterReceiver(mReceiver);
                mReceiver = null;
            }


        }
    };

    MeaningfulErrorListener defaultDeviceErrorEvent = new MeaningfulErrorListener() {
        @Override
        public void onError(MeaningfulError error) {
            log.error("defaultDeviceErrorEvent " + error.toString());
            fireCardReaderErrorEvent(error);
        }
    };

    /**
     * Used for errors expected while connecting, so they end the attempt as connect failures
     * rather than general reader errors.
     */
    MeaningfulErrorListener defaultDeviceConnectionErrorEvent = new MeaningfulErrorListener() {
        @Override
        public void onError(MeaningfulError error) {
            log.error("defaultDeviceConnectionErrorEvent " + error.toString());
            fireCardReaderConnectFailedEvent(error);
        }
    };

    /**
     * Errors with no specific handler raise the general error event, even during a connect, so
     * such a connect attempt ends without a connect-failed callback.
     */
    MeaningfulErrorListener defaultUnanticipatedErrorListener = new MeaningfulErrorListener() {
        @Override
        public void onError(MeaningfulError error) {
            log.error("defaultUnanticipatedErrorListener " + error.toString());
            fireCardReaderErrorEvent(error);
        }
    };

    /**
     * Also used by defaultBatteryLowEvent and by the scan-stopped handler; it reports
     * operationInterrupted as a general error event.
     */
    GenericEventListener defaultInterruptionListener = new GenericEventListener() {
        @Override
        public void onEvent() {
            log.error("defaultInterruptionListener");
            fireCardReaderErrorEvent(CommonErrors.operationInterrupted);
        }
    };

    /**
     * Used by the non-forced disconnectBluetooth path; it reports a general timeout error.
     */
    GenericEventListener defaultTimeoutEvent = new GenericEventListener() {
        @Override
        public void onEvent() {
            log.error("defaultTimeoutEvent");
            fireCardReaderErrorEvent(CommonErrors.timeout);
        }
    };

    GenericEventListenerWithParam<BBDeviceController.DisplayText> defaultNotificationEventListener = new GenericEventListenerWithParam<BBDeviceController.DisplayText>() {
        @Override
        public void onEvent(BBDeviceController.DisplayText notification) {
            log.trace("defaultNotificationEvent");
            // The library's display-text value is translated by BBPOSUtilities before it reaches
            // notification listeners.
            fireCardReaderNotificationEvent(BBPOSUtilities.translateBBPOSMessageToFriendlyMessage(notification));
        }
    };

    GenericEventListenerWithParam<BBDeviceController.BatteryStatus> defaultBatteryLowEvent = new GenericEventListenerWithParam<BBDeviceController.BatteryStatus>() {
        @Override
        public void onEvent(BBDeviceController.BatteryStatus batteryStatus) {
            // Two levels of battery warning: critically low interrupts and raises an error, and
            // any other low status raises only a notification. Both take their text from the app's
            // string resources.
            if (batteryStatus == BBDeviceController.BatteryStatus.CRITICALLY_LOW) {

                //An interruption listener must be called here to 'abort' all workflow action
                defaultInterruptionListener.onEvent();
                String message = SDKManager.getAppResources().getString(R.string.battery_critically_low);
                MeaningfulError error = new MeaningfulError(message);
                getInstance().fireCardReaderErrorEvent(error);
            } else {
                String message = SDKManager.getAppResources().getString(R.string.battery_low);
                MeaningfulError error = new MeaningfulError(message);
                getInstance().fireCardReaderNotificationEvent(error);
            }
        }
    };

    private GenericEventListener onTryingToConnectToUnsupportedBluetoothDevice = new GenericEventListener() {
        @Override
        public void onEvent() {
            // Used when the Bluetooth link drops before the reader is identified; the attempt is
            // reported as a connection to an unsupported device.
            MeaningfulError error = CommonErrors.Devices.attemptToConnectToUnsuppportedDevice;
            fireCardReaderConnectFailedEvent(error);
        }
    };

    /**
     * STATIC BBPOS Updater and Firmware-configuration methods
     */

    public static void subscribeFirmwareUpdateCheckEvents(UpdateCheckListener listener) {
        // The contains check keeps a listener from being added twice, so each subscribed listener
        // is called once per event.
        if (!firmwareUpdateCheckListeners.contains(listener)) {
            firmwareUpdateCheckListeners.add(listener);
        }
    }

    public static void unsubscribeFirmwareUpdateCheckEvents(UpdateCheckListener listener) {
        // Removing a listener that was never added does nothing.
        if (firmwareUpdateCheckListeners.contains(listener)) {
            firmwareUpdateCheckListeners.remove(listener);
        }
    }

    private static void fireUpdateAvailableEvent(FirmwareVersion version) {

        // Each listener is called inside its own try, so an exception from one is logged and the
        // rest are still told.
        for (UpdateCheckListener listener : firmwareUpdateCheckListeners) {
            try {
                listener.onUpdateAvailable(version);
            } catch (Exception e) {
                log.exception(e);
            }
        }
    }

    private static void fireUpdateNotRequiredEvent() {

        for (UpdateCheckListener listener : firmwareUpdateCheckListeners) {
            try {
                listener.onUpdateNotRequired();
            } catch (Exception e) {
                log.exception(e);
            }
        }
    }

    private static void fireUpdateCheckFailedEvent(MeaningfulError error) {

        for (UpdateCheckListener listener : firmwareUpdateCheckListeners) {
            try {
                listener.onUpdateCheckFailed(error);
            } catch (Exception e) {
                log.exception(e);
            }
        }
    }

    public static void subscribeFirmwareUpdateEvents(UpdateListener listener) {

        // Duplicate-free, as with the update-check list; these listeners receive progress, success
        // and failure of firmware updates only.
        if (!firmwareUpdateListeners.contains(listener)) {
            firmwareUpdateListeners.add(listener);
        }
    }

    public static void unsubscribeFirmwareUpdateEvents(UpdateListener listener) {

        if (firmwareUpdateListeners.contains(listener)) {
            firmwareUpdateListeners.remove(listener);
        }

    }

    private static void fireUpdateProgressEvent(float progress) {

        // Progress reaches these listeners as a float, narrowed from the Double that
        // startFirmwareUpdate receives.
        for (UpdateListener listener : firmwareUpdateListeners) {
            try {
                listener.onUpdateProgress(progress);
            } catch (Exception e) {
                log.exception(e);
            }
        }
    }

    private static void fireUpdateSucceededEvent() {
        for (UpdateListener listener : firmwareUpdateListeners) {
            try {
                listener.onUpdateSucceeded();
            } catch (Exception e) {
                log.exception(e);
            }
        }
    }

    private static void fireUpdateFailedEvent(MeaningfulError error) {

        for (UpdateListener listener : firmwareUpdateListeners) {
            try {
                listener.onUpdateFailed(error);
            } catch (Exception e) {
                log.exception(e);
            }
        }
    }

    public static void initializeOTA() {
        try {
            // The IllegalStateException is caught by this method's own catch and only logged, so
            // without a device controller the call returns normally and otaController stays null.
            if (BBPOSDeviceCardReaderController.getController() == null) {
                throw new IllegalStateException("Attempt to initialize OTA server before BBPOSDeviceProxy initialized.  Call tryConnectDevice first");
            }
            // The event dispatcher is registered as the OTA controller's listener, which is how
            // OTA results reach BBPOSDeviceOTAWorkflowAction completion handlers; the OTA
            // controller is then linked to the same device controller.
            otaController = BBDeviceOTAController.getInstance(SDKManager.getAppContext(), getEventDispatch());
            otaController.setBBDeviceController(BBPOSDeviceCardReaderController.getController());
            BBDeviceOTAController.setDebugLogEnabled(true);
        } catch (Exception e) {
            log.exception(e);
        }
    }

    /**
     * Builds a new table each call from otaCredential, with forceUpdate set to true, so callers
     * can add their own keys without affecting other requests. As a side effect it sets the server
     * URL on otaController, so otaController must already exist.
     */
    private Hashtable<String, Object> getOTAConfigCredential() {
        Hashtable<String, Object> inputData = new Hashtable<String, Object>();
        inputData.put("vendorID", getOtaCredential().getVendorID());
        inputData.put("appID", getOtaCredential().getAppID());
        inputData.put("vendorSecret", getOtaCredential().getVendorSecret());
        inputData.put("appSecret", getOtaCredential().getAppSecret());
        inputData.put("forceUpdate", true);
        otaController.setOTAServerURL(getOtaCredential().getOtaServerURL());

        return inputData;
    }

    /**
     * This uses otaCredential when the app has set one, else the class-wide static credentials.
     * Results arrive through the event dispatch that initializeOTA registered with the OTA
     * controller.
     */
    public static void checkForFirmwareUpdate() {
        // This table is built on every call but sent only when no otaCredential is set.
        Hashtable<String, String> otaConfigCredential = new Hashtable<String, String>();

        otaConfigCredential.put("vendorID", vendorID);
        otaConfigCredential.put("appID", appID);
        otaConfigCredential.put("vendorSecret", vendorSecret);
        otaConfigCredential.put("appSecret", appSecret);

        // Created on first use; if initializeOTA cannot build it, the workflow below still runs.
        if (otaController == null) {
            initializeOTA();
        }

        // The result is compared with the connected reader's firmware and reported to the
        // update-check listeners.
        new BBPOSDeviceOTAWorkflowAction("getTargetVersionWithData", getInstance().getOtaCredential() != null ? getInstance().getOTAConfigCredential() : otaConfigCredential)
                .onCompletionEvent("onReturnTargetVersionResult", new GenericEventListenerWithTwoParams<BBDeviceOTAController.OTAResult, Hashtable<String, String>>() {
                    @Override
                    public void onEvent(BBDeviceOTAController.OTAResult result, Hashtable<String, String> targetVersionResult) {
                        if (result != BBDeviceOTAController.OTAResult.SUCCESS) {
                            // A failed lookup reports the errorMessage entry of the result table
                            // to update-check listeners, translated with the OTA result.
                            fireUpdateCheckFailedEvent(BBPOSUtilities.translateOTAUpdateResultToError(result, targetVersionResult.get("errorMessage")));
                            return;
                        }
                        // A version object is built from null and given only the server's firmware
                        // string, then compared with the version parsed from the connected reader:
                        // only NEWER fires update-available, and an equal or older server version
                        // fires update-not-required.
                        FirmwareVersion targetVersion = FirmwareVersion.parse(null);
                        targetVersion.firmwareVersion = targetVersionResult.get("firmwareVersion");
                        if (targetVersion.compareTo(FirmwareVersion.parse(connectedReader)) == FirmwareVersion.NEWER) {
                            fireUpdateAvailableEvent(targetVersion);
                        } else {
                            fireUpdateNotRequiredEvent();
                        }
                    }
                })
                .execute();
    }

    public static void checkForFirmwareUpdate(UpdateCheckListener listener) {
        // The listener stays subscribed after this check finishes and also receives later checks,
        // until it is unsubscribed or cancelFirmwareUpdateCheck clears the list.
        subscribeFirmwareUpdateCheckEvents(listener);
        checkForFirmwareUpdate();
    }

    public static void cancelFirmwareUpdate() {
        // Listeners are cleared before the stop, so whatever the stop causes is not delivered to
        // them.
        firmwareUpdateListeners.clear();
        otaController.stop();
    }

    public static void cancelFirmwareUpdateCheck() {
        firmwareUpdateCheckListeners.clear();
        otaController.stop();
    }

    public static void performDeviceHealthCheck() {

    }

    public BBPOSOTACredential getOtaCredential() {
        return otaCredential;
    }

    /**
     * The credential is read on each OTA request, so setting it affects every later request,
     * including checkForFirmwareUpdate's choice of credential source.
     */
    public void setOtaCredential(BBPOSOTACredential otaCredential) {
        this.otaCredential = otaCredential;
    }

    /**
     * A null config, or one with all three versions empty, fails at once. When a firmware version
     * is set, the firmware target is set first and then the config target. The caller's listener
     * receives only the final result or the first failure. When no firmware version is set, only
     * the config target is set.
     */
    public void setOTAConfiguration(final BBPOSOTAConfiguration config, final RequestListener requestListener) {

        if (config == null) {
            requestListener.onRequestFailed(BBPOSUtilities.translateOTAUpdateResultToError(BBDeviceOTAController.OTAResult.SETUP_ERROR, "Config object is null"));
            return;
        } else if (TextUtils.isEmpty(config.getFirmwareVersion()) && TextUtils.isEmpty(config.getDeviceSettingVersion()) && TextUtils.isEmpty(config.getTerminalSettingVersion())) {
            requestListener.onRequestFailed(BBPOSUtilities.translateOTAUpdateResultToError(BBDeviceOTAController.OTAResult.SETUP_ERROR, "Config object is null"));
            return;
        }
        if (!TextUtils.isEmpty(config.getFirmwareVersion())) {
            setOTAConfiguration(config, BBDeviceOTAController.TargetVersionType.FIRMWARE, new RequestListener() {

                @Override
                public void onRequestComplete(Object result) {
                    // The config step starts only in the firmware step's success callback, and it
                    // receives the caller's listener directly, so the caller gets one result. For
                    // example, a firmware version with both settings null still sends a CONFIG
                    // request with no setting keys.
                    setOTAConfiguration(config, BBDeviceOTAController.TargetVersionType.CONFIG, requestListener);
                }

                @Override
                public void onRequestFailed(MeaningfulError error) {
                    requestListener.onRequestFailed(error);
                }
            });
        } else if (!TextUtils.isEmpty(config.getTerminalSettingVersion()) || !TextUtils.isEmpty(config.getDeviceSettingVersion())) {
            setOTAConfiguration(config, BBDeviceOTAController.TargetVersionType.CONFIG, requestListener);
        }
    }

    private void setOTAConfiguration(BBPOSOTAConfiguration config, BBDeviceOTAController.TargetVersionType targetVersionType, final RequestListener requestListener) {
        if (otaController == null) {
            initializeOTA();
        }

        try {
            BBDeviceOTAController.getApiVersion();

            final Hashtable<String, Object> otaConfigCredential = getOTAConfigCredential();
            if (targetVersionType == BBDeviceOTAController.TargetVersionType.FIRMWARE) {
                otaConfigCredential.put("firmwareVersion", config.getFirmwareVersion());
            } else if (targetVersionType == BBDeviceOTAController.TargetVersionType.CONFIG) {
                // These checks test only for null, so an empty setting version is still sent under
                // its key.
                if (config.getDeviceSettingVersion() != null) {
                    otaConfigCredential.put("deviceSettingVersion", config.getDeviceSettingVersion());
                }
                if (config.getTerminalSettingVersion() != null) {
                    otaConfigCredential.put("terminalSettingVersion", config.getTerminalSettingVersion());
                }
            }
            // The target type goes in the same table as the credentials and versions, so one
            // setTargetVersionWithData command carries both.
            otaConfigCredential.put("targetVersionType", targetVersionType);

            new BBPOSDeviceOTAWorkflowAction("setTargetVersionWithData", otaConfigCredential)
                    .onCompletionEvent("onReturnSetTargetVersionResult", new GenericEventListenerWithTwoParams<BBDeviceOTAController.OTAResult, String>() {
                        @Override
                        public void onEvent(BBDeviceOTAController.OTAResult otaResult, String s) {
                            // SUCCESS reaches the listener as a fixed success string; any other
                            // result is translated with the returned text.
                            if (otaResult == BBDeviceOTAController.OTAResult.SUCCESS) {
                                requestListener.onRequestComplete("Set Configuration successful");
                            } else {
                                requestListener.onRequestFailed(BBPOSUtilities.translateOTAUpdateResultToError(otaResult, s));
                            }
                        }
                    })
                    .execute();
        } catch (Exception e) {
            // Only exceptions raised while building or starting the request land here and are
            // reported as SETUP_ERROR with the exception message; failures reported by the server
            // arrive through the completion event.
            log.exception(e);
            requestListener.onRequestFailed(BBPOSUtilities.translateOTAUpdateResultToError(BBDeviceOTAController.OTAResult.SETUP_ERROR, e.getMessage()));
        }
    }

    public void getTargetVersion(final GenericEventListenerWithTwoParams<Hashtable<String, String>, MeaningfulError> listener) {

        if (otaController == null) {
            initializeOTA();
        }

        final Hashtable<String, Object> otaConfigCredential = getOTAConfigCredential();
        new BBPOSDeviceOTAWorkflowAction("getTargetVersionWithData", otaConfigCredential)
                .onCompletionEvent("onReturnTargetVersionResult", new GenericEventListenerWithTwoParams<BBDeviceOTAController.OTAResult, Hashtable<String, String>>() {
                    @Override
                    public void onEvent(BBDeviceOTAController.OTAResult result, Hashtable<String, String> targetVersionResult) {
                        // The listener gets exactly one of its two values: the result table with a
                        // null error, or null with an error whose text is the errorMessage entry,
                        // or "" when that key is missing.
                        if (result == BBDeviceOTAController.OTAResult.SUCCESS) {
                            listener.onEvent(targetVersionResult, null);
                        } else {
                            listener.onEvent(null, BBPOSUtilities.translateOTAUpdateResultToError(result, (targetVersionResult.containsKey("errorMessage") ? targetVersionResult.get("errorMessage") : "")));
                        }
                    }
                })
                .execute();
    }

    public void getTargetFirmwareVersions(final GenericEventListenerWithTwoParams<ArrayList, MeaningfulError> listener) {
        if (otaController == null) {
            initializeOTA();
        }

        final Hashtable<String, Object> otaConfigCredential = getOTAConfigCredential();
        otaConfigCredential.put("targetVersionType", BBDeviceOTAController.TargetVersionType.FIRMWARE);
        new BBPOSDeviceOTAWorkflowAction("getTargetVersionListWithData", otaConfigCredential)
                .onCompletionEvent("onReturnTargetVersionListResult", new GenericEventListenerWithThreeParams<BBDeviceOTAController.OTAResult, List, String>() {
                    @Override
                    public void onEvent(BBDeviceOTAController.OTAResult otaResult, List targetVersionListResult, String s) {
                        // Each entry of the returned list is a table, and only its firmwareVersion
                        // value is kept. An empty list on SUCCESS is still reported as an error,
                        // built with that SUCCESS result and a "No Firmware Versions available"
                        // text.
                        if (otaResult == BBDeviceOTAController.OTAResult.SUCCESS) {
                            if (targetVersionListResult.size() > 0) {
                                ArrayList<String> firmwareVersionList = new ArrayList<>();
                                for (Hashtable<String, String> version : (List<Hashtable<String, String>>) targetVersionListResult) {
                                    firmwareVersionList.add(version.get("firmwareVersion"));
                                }
                                listener.onEvent(firmwareVersionList, null);
                            } else {
                                listener.onEvent(null, new MeaningfulError(otaResult, "No Firmware Versions available"));
                            }
                        } else {
                            listener.onEvent(null, BBPOSUtilities.translateOTAUpdateResultToError(otaResult, s));
                        }
                    }
                })
                .execute();
    }

    public void updateToFirmwareVersion(String firmwareVersion, final GenericEventListenerWithParam<Double> progressResultListener, final GenericEventListenerWithTwoParams<Boolean, MeaningfulError> updateResultListener) {
        if (otaController == null) {
            initializeOTA();
        }

        try {
            // Hashtable rejects null values, so a null firmwareVersion makes put throw, and the
            // catch below reports it as SETUP_ERROR.
            final Hashtable inputData = getOTAConfigCredential();
            inputData.put("firmwareVersion", firmwareVersion);
            inputData.put("targetVersionType", BBDeviceOTAController.TargetVersionType.FIRMWARE);
            new BBPOSDeviceOTAWorkflowAction("setTargetVersionWithData", inputData)
                    .onCompletionEvent("onReturnSetTargetVersionResult", new GenericEventListenerWithTwoParams<BBDeviceOTAController.OTAResult, String>() {
                        @Override
                        public void onEvent(BBDeviceOTAController.OTAResult otaResult, String s) {
                            if (otaResult == BBDeviceOTAController.OTAResult.SUCCESS) {
                                // The same table is reused to start the update, so
                                // startRemoteFirmwareUpdate receives the firmwareVersion and
                                // target type as well as the credentials.
                                startFirmwareUpdate(inputData, progressResultListener, updateResultListener);
                            } else {
                                updateResultListener.onEvent(false, BBPOSUtilities.translateOTAUpdateResultToError(otaResult, s));
                            }
                        }
                    })
                    .execute();
        } catch (Exception e) {
            log.exception(e);
            updateResultListener.onEvent(false, BBPOSUtilities.translateOTAUpdateResultToError(BBDeviceOTAController.OTAResult.SETUP_ERROR, e.getMessage()));
        }
    }

    /**
     * otaController is created first if needed, because getOTAConfigCredential uses it.
     */
    public void updateFirmware(final GenericEventListenerWithParam<Double> progressResultListener, final GenericEventListenerWithTwoParams<Boolean, MeaningfulError> updateResultListener) {
        if (otaController == null) {
            initializeOTA();
        }
        final Hashtable inputData = getOTAConfigCredential();
        // No target is set first, and the table carries only the credentials and forceUpdate.
        startFirmwareUpdate(inputData, progressResultListener, updateResultListener);
    }

    /**
     * Progress and result go both to the static update listeners and to the per-call listeners;
     * the static listeners are called first.
     */
    private void startFirmwareUpdate(final Hashtable inputData, final GenericEventListenerWithParam<Double> progressResultListener, final GenericEventListenerWithTwoParams<Boolean, MeaningfulError> updateResultListener) {
        new BBPOSDeviceOTAWorkflowAction("startRemoteFirmwareUpdate", inputData)
                .onNotificationEvent("onReturnOTAProgress", new GenericEventListenerWithParam<Double>() {
                    @Override
                    public void onEvent(Double progress) {
                        fireUpdateProgressEvent(progress.floatValue());
                        progressResultListener.onEvent(progress);
                    }
                })
                .onCompletionEvent("onReturnRemoteFirmwareUpdateResult", new GenericEventListenerWithTwoParams<BBDeviceOTAController.OTAResult, String>() {
                    @Override
                    public void onEvent(BBDeviceOTAController.OTAResult result, String s) {
                        if (result == BBDeviceOTAController.OTAResult.SUCCESS) {
                            fireUpdateSucceededEvent();
                            updateResultListener.onEvent(true, null);
                        } else {
                            fireUpdateFailedEvent(BBPOSUtilities.translateOTAUpdateResultToError(result, s));
                            updateResultListener.onEvent(false, BBPOSUtilities.translateOTAUpdateResultToError(result, s));
                        }
                    }
                })
                .execute();
    }

    public void getTargetConfigVersions(final GenericEventListenerWithTwoParams<ArrayList<Hashtable<String, String>>, MeaningfulError> listener) {
        if (otaController == null) {
            initializeOTA();
        }

        final Hashtable<String, Object> otaConfigCredential = getOTAConfigCredential();
        otaConfigCredential.put("targetVersionType", BBDeviceOTAController.TargetVersionType.CONFIG);

        new BBPOSDeviceOTAWorkflowAction("getTargetVersionListWithData", otaConfigCredential)
                .onCompletionEvent("onReturnTargetVersionListResult", new GenericEventListenerWithThreeParams<BBDeviceOTAController.OTAResult, List, String>() {
                    @Override
                    public void onEvent(BBDeviceOTAController.OTAResult otaResult, List targetVersionListResult, String s) {
                        if (otaResult == BBDeviceOTAController.OTAResult.SUCCESS) {
                            if (targetVersionListResult.size() > 0) {
                                ArrayList<Hashtable<String, String>> configVersionList = new ArrayList<>();
                                // Unlike the firmware list, each version table is passed on whole,
                                // so the caller sees every field the server returned for a config
                                // version.
                                for (Hashtable<String, String> version : (List<Hashtable<String, String>>) targetVersionListResult) {
                                    configVersionList.add(version);
                                }

                                listener.onEvent(configVersionList, null);
                            } else {
                                listener.onEvent(null, new MeaningfulError(otaResult, "No Config Versions available"));
                            }
                        } else {
                            listener.onEvent(null, BBPOSUtilities.translateOTAUpdateResultToError(otaResult, s));
                        }
                    }
                })
                .execute();
    }

    public void updateToConfigVersion(String deviceSettingVersion, String terminalSettingVersion, final GenericEventListenerWithParam<Double> progressResultListener, final GenericEventListenerWithTwoParams<Boolean, MeaningfulError> updateResultListener) {
        if (otaController == null) {
            initializeOTA();
        }

        try {
            final Hashtable inputData = getOTAConfigCredential();
            inputData.put("targetVersionType", BBDeviceOTAController.TargetVersionType.CONFIG);
            // A null deviceSettingVersion or terminalSettingVersion makes Hashtable.put throw,
            // which the catch reports as SETUP_ERROR. Unlike setOTAConfiguration, both keys are
            // always sent.
            inputData.put("deviceSettingVersion", deviceSettingVersion);
            inputData.put("terminalSettingVersion", terminalSettingVersion);
            new BBPOSDeviceOTAWorkflowAction("setTargetVersionWithData", inputData)
                    .onCompletionEvent("onReturnSetTargetVersionResult", new GenericEventListenerWithTwoParams<BBDeviceOTAController.OTAResult, String>() {
                        @Override
                        public void onEvent(BBDeviceOTAController.OTAResult otaResult, String s) {
                            if (otaResult == BBDeviceOTAController.OTAResult.SUCCESS) {
                                startConfigUpdate(inputData, progressResultListener, updateResultListener);
                            } else {
                                updateResultListener.onEvent(false, BBPOSUtilities.translateOTAUpdateResultToError(otaResult, s));
                            }
                        }
                    })
                    .execute();
        } catch (Exception e) {
            log.exception(e);
            updateResultListener.onEvent(false, BBPOSUtilities.translateOTAUpdateResultToError(BBDeviceOTAController.OTAResult.SETUP_ERROR, e.getMessage()));
        }
    }

    public void updateConfig(final GenericEventListenerWithParam<Double> progressResultListener, final GenericEventListenerWithTwoParams<Boolean, MeaningfulError> updateResultListener) {
        if (otaController == null) {
            initializeOTA();
        }
        // As in updateFirmware, no target is set here, so the table has only the credentials and
        // forceUpdate.
        final Hashtable inputData = getOTAConfigCredential();
        startConfigUpdate(inputData, progressResultListener, updateResultListener);
    }

    /**
     * Unlike startFirmwareUpdate, progress and results go only to the per-call listeners; the
     * static update listeners are not told about config updates.
     */
    private void startConfigUpdate(final Hashtable inputData, final GenericEventListenerWithParam<Double> progressResultListener, final GenericEventListenerWithTwoParams<Boolean, MeaningfulError> updateResultListener) {

        new BBPOSDeviceOTAWorkflowAction("startRemoteConfigUpdate", inputData)
                .onNotificationEvent("onReturnOTAProgress", new GenericEventListenerWithParam<Double>() {
                    @Override
                    public void onEvent(Double progress) {
                        progressResultListener.onEvent(progress);
                    }
                })
                .onCompletionEvent("onReturnRemoteConfigUpdateResult", new GenericEventListenerWithTwoParams<BBDeviceOTAController.OTAResult, String>() {
                    @Override
                    public void onEvent(BBDeviceOTAController.OTAResult result, String s) {
                        if (result == BBDeviceOTAController.OTAResult.SUCCESS) {
                            updateResultListener.onEvent(true, null);
                        } else {
                            updateResultListener.onEvent(false, BBPOSUtilities.translateOTAUpdateResultToError(result, s));
                        }
                    }
                })
                .execute();
    }

    private String[] getDeviceNamesForConnection() {
        ArrayList<String> targetDevices = new ArrayList<String>();
        // An enforced reader limits the scan to its class's product ids; otherwise every known
        // model name is accepted. Each name is added twice, once plain and once through
        // ByteArrayTools.stringToHex, so one product id gives two entries.
        if (BBPOSDeviceCardReaderController.enforcedCardReader != null) {
            String[] enforcedProductNames = BBPOSDevice.productIdsFromClass.get(BBPOSDeviceCardReaderController.enforcedCardReader.getClass());
            for (String enforcedProductId : enforcedProductNames) {
                targetDevices.add(enforcedProductId);
                targetDevices.add(ByteArrayTools.stringToHex(enforcedProductId));
            }
        } else {
            for (String modelName : BBPOSDevice.modelNames.keySet()) {
                targetDevices.add(modelName);
                targetDevices.add(ByteArrayTools.stringToHex(modelName));
            }
        }
        log.trace("Discoverable devices: " + targetDevices.toString());
        log.warnIf(targetDevices.size() == 0, "Warning:  No discoverable devices found for connection.");
        // If no names were gathered, BBPOSUtilities.DEVICE_NAMES is used, so the scan never starts
        // with an empty filter.
        if (targetDevices.size() == 0) {
            targetDevices.addAll(Arrays.asList(BBPOSUtilities.DEVICE_NAMES));
        }
        return targetDevices.toArray(new String[targetDevices.size()]);
    }

    /**
     * Three levels of fallback: the model's product ids, then every model name if that gives
     * nothing, then DEVICE_NAMES if that is still empty. For example, a class with two product ids
     * gives four names, each plain and in hex.
     */
    private String[] getDeviceNamesForConnection(Class targetModel) {

        if (targetModel == null) {
            return getDeviceNamesForConnection();
        } else {
            ArrayList<String> deviceNameList = new ArrayList<String>();
            String[] productIds = BBPOSDevice.productIdsFromClass.get(targetModel);
            for (String targetProductId : productIds) {
                deviceNameList.add(targetProductId);
                deviceNameList.add(ByteArrayTools.stringToHex(targetProductId));
            }
            if (deviceNameList.size() == 0) {
                for (String modelName : BBPOSDevice.modelNames.keySet()) {
                    deviceNameList.add(modelName);
                    deviceNameList.add(ByteArrayTools.stringToHex(modelName));
                }
            }
            log.trace("Discoverable devices: " + deviceNameList.toString());
            log.warnIf(deviceNameList.size() == 0, "Warning:  No discoverable devices found for connection.");
            if (deviceNameList.size() == 0) {
                deviceNameList.addAll(Arrays.asList(BBPOSUtilities.DEVICE_NAMES));
            }

            return deviceNameList.toArray(new String[deviceNameList.size()]);
        }
    }

    public void readTerminalSettings(String requestedTags, GenericEventListenerWithParam<Hashtable<String,Object>> listener) {
        // The requested tags string is sent unchanged. Only the completion event is wired, so
        // errors and timeouts do not reach this listener.
        new BBPOSDeviceWorkflowAction("readTerminalSetting", requestedTags)
                .onCompletionEvent("onReturnReadTerminalSettingResult", listener)
                .execute();
    }

    public void updateTerminalSettings(List<TLV> tags, GenericEventListenerWithParam<BBDeviceController.TerminalSettingStatus> updateResponse) {
        // An empty list throws IllegalArgumentException on the caller's thread. Otherwise the
        // tags' toString forms are joined with no separator, so tags rendering as t1 and t2 are
        // sent as t1t2.
        if (tags.size()> 0) {
            StringBuilder data = new StringBuilder();
            for(TLV tagData:tags) {
                data.append(tagData.toString());
            }
            if (!TextUtils.isEmpty(data)) {
                new BBPOSDeviceWorkflowAction("updateTerminalSettings", data.toString())
                        .onCompletionEvent("onReturnUpdateTerminalSettingResult", updateResponse)
                        .execute();
            } else {
                // If every tag renders as an empty string, the listener gets null at once and
                // nothing is sent to the reader.
                updateResponse.onEvent(null);
            }
        } else {
            throw new IllegalArgumentException("No Tag provided");
        }
    }
}
