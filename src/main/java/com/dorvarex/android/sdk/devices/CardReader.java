/*
 * Base class for card reader devices, plus the static entry points that connect one. Each connect
 * variant checks its arguments and records the caller's listener as the single pending
 * connectionListener. It then subscribes the shared static connectCompleteHandler and
 * connectErrorHandler on the controller and asks the controller to start an audio, Bluetooth or
 * other link. The controller's connected or failed event runs one of those handlers, which
 * unsubscribes them, clears the pending listener and forwards the result, so only one attempt owns
 * the callbacks at a time. Instance methods report state by comparing this reader with
 * CardReaderController's connected reader, and derive a serial number from the stored KSNs.
 */
package com.dorvarex.android.sdk.devices;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.dorvarex.android.sdk.CommonErrors;
import com.dorvarex.android.sdk.GenericEventListenerWithParam;
import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.MeaningfulErrorListener;
import com.dorvarex.android.sdk.devices.bbpos.BBPOSDevice;
import com.dorvarex.android.sdk.models.Ksn;
import com.dorvarex.android.sdk.transactions.Transaction;

import java.util.EnumSet;
import java.util.List;

public abstract class CardReader extends PeripheralDevice {
    private static transient LogStream log = LogStream.withContext("CardReader").withType("device");


    public enum ConnectionMethod {
        UNSPECIFIED,
        AUDIO,
        BLUETOOTH,
        SERIAL,
        USB,
        WIFI,
        CLOUD
    }

    /**
     * Resolved once, when the class loads; every connect variant and handler uses this one
     * controller, and a null here makes connect report "No controller found" to the listener
     * instead of starting a link.
     */
    protected static CardReaderController controller = getController();
    public String emvKsn;
    public String macKsn;
    public String pinKsn;
    public String trackKsn;
    /**
     * Set by CardReaderController.fireCardReaderConnectedEvent(reader, method) just before
     * listeners run; stays UNSPECIFIED until a connection is reported that way.
     */
    ConnectionMethod connectionMethod = ConnectionMethod.UNSPECIFIED;

    /**
     * Starts as the supported interfaces and is replaced by setEnabledInterfaces; the constructor
     * and getCardInterfaces turn null into an empty set.
     */
    public EnumSet<CardInterface> interfaces;


    //---Interface---------------------------------------------------------------------------------

    public ConnectionMethod getConnectionMethod() {
        return connectionMethod;
    }

    public ConnectionStatus getConnectionStatus() {
        // Identity check against the one static connected reader shared by all controllers, so a
        // different instance describing the same physical device reports DISCONNECTED.
        return CardReaderController.getConnectedReader() == this ? ConnectionStatus.CONNECTED : ConnectionStatus.DISCONNECTED;
    }

    public CardReader(EnumSet<CardInterface> availableInterfaces) {
        super();
        interfaces = availableInterfaces;
        // A null argument becomes an empty set, so the contains calls in setEnabledInterfaces need
        // no null check.
        if(interfaces == null) {
            interfaces = EnumSet.noneOf(CardInterface.class);
        }
        log.verbose(this.getClass().getName() + " - " + interfaces.toString());
    }

    public abstract String getModelDisplayName();


    public abstract TransactionWorkflow getTransactionWorkflow(Transaction transaction);



    public EnumSet<CardInterface> getCardInterfaces() {
        // Checked again because the public field can be set to null from outside after
        // construction.
        if(interfaces == null) {
            interfaces = EnumSet.noneOf(CardInterface.class);
        }
        return interfaces;
    }


    public void setEnabledInterfaces(EnumSet<CardInterface> enabledInterfaces) throws CardInterfaceNotSupportedException, CardInterfaceDisabledException {
        // Unsupported entries are collected first and removed in a second loop, because removing
        // from enabledInterfaces while iterating it would throw ConcurrentModificationException.
        // Example: supported {A, B}, requested {B, C}: C is collected and removed, and interfaces
        // becomes the caller's own set, now {B}, not a copy.
        EnumSet<CardInterface> unsupportedInterfaces = EnumSet.noneOf(CardInterface.class);
        for(CardInterface current : enabledInterfaces) {
            if(!getCardInterfaces().contains(current)) {
                unsupportedInterfaces.add(current);
            }
        }

        for(CardInterface unsupported : unsupportedInterfaces) {
            enabledInterfaces.remove(unsupported);
        }
        interfaces = enabledInterfaces;
    }

    public void disconnect() {
        // Looks up the controller from this reader's runtime class rather than using the static
        // controller; a class that is neither a BBPOSDevice nor a Rambler makes getControllerFor
        // throw UnsupportedDeviceException.
        CardReaderController.getControllerFor(this.getClass()).disconnectReader();
    }

    public boolean isConnected() {
        return CardReaderController.getConnectedReader() == this;
    }


    // Key identifier of the EMV KSN, falling back to the track KSN
    public String getSerialNumber() {
        String ksn = emvKsn;
        // TextUtils.isEmpty treats null and an empty string alike, so either one falls through to
        // trackKsn.
        if(TextUtils.isEmpty(ksn)) {
            ksn = trackKsn;
        }
        return Ksn.parse(ksn).getKeyIdentifier();
    }

    public boolean isTestDevice() {
        String serialNumber = getSerialNumber();

        // Prefix match: a serial counts as a test device when it starts with any range from
        // DeviceRegistry, and an empty serial never does.
        if(!TextUtils.isEmpty(serialNumber)) {
            for(String s : DeviceRegistry.getTestDeviceSerialRanges()) {
                if(serialNumber.startsWith(s)) {
                    return true;
                }
            }
        }

        return false;
    }


    //---Static Interface--------------------------------------------------------------------------

    protected static CardReaderController getController() {
        // Object.class has no enclosing class, so clazz is null here and the BBPOSDevice
        // controller is returned.
        Class clazz = (new Object()).getClass().getEnclosingClass();
        return clazz != null && !clazz.equals(CardReader.class) ? CardReaderController.getControllerFor(clazz) : CardReaderController.getControllerFor(BBPOSDevice.class);
    }

    // When connection completes, let the connection listener know
    protected static CardReaderConnectionListener connectionListener = null;
    /**
     * Both handlers (and the reader-error subscription of connect(serial, method, listener)) are
     * unsubscribed first so a later attempt gets no stale callbacks. The pending
     * listener is cleared before it is called, so it can start a new connect from inside the
     * callback without being interrupted as still pending.
     */
    protected static GenericEventListenerWithParam<CardReader> connectCompleteHandler = new GenericEventListenerWithParam<CardReader>() {
        @Override
        public void onEvent(CardReader cardReader) {
            controller.unsubscribeOnCardReaderConnected(connectCompleteHandler);
            controller.unsubscribeOnCardReaderConnectFailed(connectErrorHandler);
            controller.unsubscribeOnCardReaderError(connectErrorHandler);
            if(connectionListener != null) {
                CardReaderConnectionListener listener = connectionListener;
                connectionListener = null;
                listener.onCardReaderConnected(cardReader);
            }
        }
    };

    // When connection fails, let the connection listener know
    protected static MeaningfulErrorListener connectErrorHandler = new MeaningfulErrorListener() {
        @Override
        public void onError(MeaningfulError error) {
            controller.unsubscribeOnCardReaderConnected(connectCompleteHandler);
            controller.unsubscribeOnCardReaderConnectFailed(connectErrorHandler);
            // Removing the error subscription is harmless for attempts that never added it, since
            // unsubscribe checks contains first.
            controller.unsubscribeOnCardReaderError(connectErrorHandler);
            if(connectionListener != null) {
                CardReaderConnectionListener listener = connectionListener;
                connectionListener = null;
                listener.onCardReaderConnectionFailed(error);
            }
        }
    };


    public static <T extends CardReader> void connect(CardReaderConnectionListener<T> listener) {
        // Picks the link from the listener's type; a listener that is none of the Bluetooth,
        // serial or USB subtypes falls back to the audio jack.
        if(listener instanceof BluetoothCardReaderConnectionListener) {
            connect(ConnectionMethod.BLUETOOTH, listener);
        } else if(listener instanceof SerialCardReaderConnectionListener) {
            connect(ConnectionMethod.SERIAL, listener);
        } else if(listener instanceof USBCardReaderConnectionListener) {
            connect(ConnectionMethod.USB, listener);
        } else {
            connect(ConnectionMethod.AUDIO, listener);
        }
    }

    public static <T extends CardReader> void connect(ConnectionMethod method, CardReaderConnectionListener<T> listener) {
        // Null arguments, and at the next check UNSPECIFIED, WIFI or CLOUD, throw to the caller
        // before any listener state changes; failures after that point go to the listener instead.
        if(method == null || listener == null) {
            throw new IllegalArgumentException();
        }
        if(method != ConnectionMethod.AUDIO && method != ConnectionMethod.BLUETOOTH && method != ConnectionMethod.SERIAL && method != ConnectionMethod.USB) {
            throw new UnsupportedOperationException("Only audiojack, usb, serial, and bluetooth connections currently supported.");
        }
        // A pending attempt is told it was interrupted, and any exception from its callback is
        // swallowed so the new attempt still proceeds; the new listener then takes its place.
        if(connectionListener != null) {
            try { connectionListener.onCardReaderConnectionFailed(CommonErrors.operationInterrupted); } catch(Exception e) { ; }
            connectionListener = listener;
        }

        try {
            // Thrown here so a missing controller goes through the same cleanup and listener
            // callback as the other failures below.
            if (controller == null) {
                throw new UnsupportedDeviceException();
            }

            connectionListener = listener;
            // Subscribed before the controller starts connecting, so a result fired during the
            // connect call itself is not missed; subscribe ignores a handler already listed, so
            // repeated attempts don't receive an event twice.
            controller.subscribeOnCardReaderConnected(connectCompleteHandler);
            controller.subscribeOnCardReaderConnectFailed(connectErrorHandler);

            if(method == ConnectionMethod.BLUETOOTH) {
                // BLUETOOTH requires a BluetoothCardReaderConnectionListener, since this callback
                // casts to it. The callback ends the attempt by clearing the listener and
                // unsubscribing, so the caller can pick a device and call connect(BluetoothDevice,
                // listener), which throws while an attempt is pending.
                controller.connectBluetooth(new MultipleBluetoothDevicesFoundListener() {
                    @Override
                    public void onMultipleBluetoothDevicesFound(List<BluetoothDevice> bluetoothDevices) {
                        connectionListener = null;
                        controller.unsubscribeOnCardReaderConnected(connectCompleteHandler);
                        controller.unsubscribeOnCardReaderConnectFailed(connectErrorHandler);
                        ((BluetoothCardReaderConnectionListener)listener).onMultipleBluetoothDevicesFound(bluetoothDevices);

                    }
                });
            } else if(method == ConnectionMethod.AUDIO) {
                controller.connectAudioJack();
            } else {
                controller.connectOther(method);
            }
        } catch(UnsupportedDeviceException ude) {
            log.exception(ude);
            // Needed because this exception is raised exactly when controller is null.
            if (controller != null) {
                controller.unsubscribeOnCardReaderConnected(connectCompleteHandler);
                controller.unsubscribeOnCardReaderConnectFailed(connectErrorHandler);
            }
            connectionListener = null;
            listener.onCardReaderConnectionFailed(new MeaningfulError("No controller found for provided device"));
        } catch(Exception e) {
            log.exception(e);
            controller.unsubscribeOnCardReaderConnected(connectCompleteHandler);
            controller.unsubscribeOnCardReaderConnectFailed(connectErrorHandler);
            connectionListener = null;
            listener.onCardReaderConnectionFailed(new MeaningfulError(e));
        }
    }

    public static <T extends CardReader> void connect(BluetoothDevice selectedDevice, CardReaderConnectionListener<T> listener) {
        // Unlike the other variants, a pending attempt makes this throw IllegalStateException
        // instead of being interrupted; it follows the multiple-devices callback, which has
        // already cleared the pending listener.
        if(selectedDevice == null) {
            throw new IllegalArgumentException();
        }
        if(connectionListener != null) {
            throw new IllegalStateException("Connection already in progress");
        }

        try {
            if (controller == null) {
                throw new UnsupportedDeviceException();
            }

            connectionListener = listener;
            controller.subscribeOnCardReaderConnected(connectCompleteHandler);
            // Only connected and connect-failed events are subscribed here, not reader-error
            // events.
            controller.subscribeOnCardReaderConnectFailed(connectErrorHandler);

            controller.connectSpecificBluetoothDevice(selectedDevice);
        } catch(UnsupportedDeviceException ude) {
            log.exception(ude);
            if (controller != null) {
                controller.unsubscribeOnCardReaderConnected(connectCompleteHandler);
                controller.unsubscribeOnCardReaderConnectFailed(connectErrorHandler);
            }
            connectionListener = null;
            listener.onCardReaderConnectionFailed(new MeaningfulError("No controller found for provided device"));
        } catch(Exception e) {
            log.exception(e);
            controller.unsubscribeOnCardReaderConnected(connectCompleteHandler);
            controller.unsubscribeOnCardReaderConnectFailed(connectErrorHandler);
            connectionListener = null;
            listener.onCardReaderConnectionFailed(new MeaningfulError(e));
        }
    }


    /**
     * Same flow as connect(method, listener), but the serial is passed on only for BLUETOOTH;
     * audio and the other methods ignore it.
     */
    public static <T extends CardReader> void connect(String serial, ConnectionMethod method, CardReaderConnectionListener<T> listener) {
        if(method == null || listener == null) {
            throw new IllegalArgumentException();
        }
        if(method != ConnectionMethod.AUDIO && method != ConnectionMethod.BLUETOOTH && method != ConnectionMethod.SERIAL && method != ConnectionMethod.USB) {
            throw new UnsupportedOperationException("Only audiojack, usb, serial, and bluetooth connections currently supported.");
        }
        if(connectionListener != null) {
            try { connectionListener.onCardReaderConnectionFailed(CommonErrors.operationInterrupted); } catch(Exception e) { ; }
            connectionListener = listener;
        }

        try {
            if (controller == null) {
                throw new UnsupportedDeviceException();
            }

            connectionListener = listener;
            controller.subscribeOnCardReaderConnected(connectCompleteHandler);
            controller.subscribeOnCardReaderConnectFailed(connectErrorHandler);
            // Also subscribes connectErrorHandler to general reader errors, so any reader error
            // raised during this attempt fails it; every cleanup path below removes that
            // subscription too.
            controller.subscribeOnCardReaderError(connectErrorHandler);

            if(method == ConnectionMethod.BLUETOOTH) {
                controller.connectBluetooth(serial, new MultipleBluetoothDevicesFoundListener() {
                    @Override
                    public void onMultipleBluetoothDevicesFound(List<BluetoothDevice> bluetoothDevices) {
                        connectionListener = null;
                        controller.unsubscribeOnCardReaderConnected(connectCompleteHandler);
                        controller.unsubscribeOnCardReaderConnectFailed(connectErrorHandler);
                        controller.unsubscribeOnCardReaderError(connectErrorHandler);
                        ((BluetoothCardReaderConnectionListener)listener).onMultipleBluetoothDevicesFound(bluetoothDevices);
                    }
                });
            } else if(method == ConnectionMethod.AUDIO) {
                controller.connectAudioJack();
            } else {
                controller.connectOther(method);
            }
        } catch(UnsupportedDeviceException ude) {
            log.exception(ude);
            if (controller != null) {
                controller.unsubscribeOnCardReaderConnected(connectCompleteHandler);
                controller.unsubscribeOnCardReaderConnectFailed(connectErrorHandler);
                controller.unsubscribeOnCardReaderError(connectErrorHandler);
            }
            connectionListener = null;
            listener.onCardReaderConnectionFailed(new MeaningfulError("No controller found for provided device"));
        } catch(Exception e) {
            log.exception(e);
            controller.unsubscribeOnCardReaderConnected(connectCompleteHandler);
            controller.unsubscribeOnCardReaderConnectFailed(connectErrorHandler);
            controller.unsubscribeOnCardReaderError(connectErrorHandler);
            connectionListener = null;
            listener.onCardReaderConnectionFailed(new MeaningfulError(e));
        }
    }

}
