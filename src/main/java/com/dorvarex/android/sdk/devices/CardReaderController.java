/*
 * Base class for controllers that connect card readers, working at two levels. Static state,
 * shared by all controllers, holds the connected reader, a reader to restrict connections to and
 * an overall status, and getControllerFor maps a device class to a controller singleton. Each
 * instance keeps six listener lists (connected, connecting, disconnected, connect-failed, error,
 * notification), each with subscribe, unsubscribe and a protected fire method that subclasses call
 * when the device reports an event. Subscribing is idempotent. Every fire method iterates a copy
 * of its list and logs, rather than propagates, a listener's exception, so one failing or
 * self-removing listener does not stop the rest.
 */
package com.dorvarex.android.sdk.devices;

import android.bluetooth.BluetoothDevice;

import com.dorvarex.android.sdk.GenericEventListener;
import com.dorvarex.android.sdk.GenericEventListenerWithParam;
import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.MeaningfulErrorListener;
import com.dorvarex.android.sdk.MeaningfulMessage;
import com.dorvarex.android.sdk.MeaningfulMessageListener;
import com.dorvarex.android.sdk.devices.bbpos.BBPOSDevice;
import com.dorvarex.android.sdk.devices.bbpos.BBPOSDeviceCardReaderController;
import com.dorvarex.android.sdk.devices.bbpos.Rambler;
import com.dorvarex.android.sdk.devices.bbpos.RamblerDeviceManager;

import java.util.ArrayList;

public abstract class CardReaderController  {
    protected static transient LogStream log = LogStream.withContext("CardReaderController").withType("device");

    public static void restrictConnectionTo(CardReader cardReader) {
        // Only stores the reader in the shared static field; passing null clears it.
        enforcedCardReader = cardReader;
    }


    //---Static Interface--------------------------------------------------------------------------
    protected static CardReader connectedReader;
    protected static CardReader enforcedCardReader;
    /**
     * isAssignableFrom matches the class and any subtype, and BBPOSDevice is tested first, so it
     * wins for a class that matches both. Anything else throws UnsupportedDeviceException, which
     * must be unchecked since this method declares none.
     */
    public static CardReaderController getControllerFor(Class deviceClass) {
        // Assume correct controller based on device class
        if(BBPOSDevice.class.isAssignableFrom(deviceClass)) {
            return BBPOSDeviceCardReaderController.getInstance();
        } else if(Rambler.class.isAssignableFrom(deviceClass)){
            return RamblerDeviceManager.getInstance();
        } else {
            throw new UnsupportedDeviceException();
        }
    }

    public static CardReader getConnectedReader() {
        return connectedReader;
    }

    public static boolean isCardReaderConnected() {
        // CardReader.getConnectionStatus reports CONNECTED exactly when that reader is
        // connectedReader, so this reduces to a non-null check unless a subclass overrides that
        // method.
        return connectedReader != null && connectedReader.getConnectionStatus() == ConnectionStatus.CONNECTED;
    }


    /**
     * Shared by all controllers and starts as UNKNOWN; it is separate from the status a reader
     * reports for itself.
     */
    protected static ConnectionStatus deviceConnectionStatus = ConnectionStatus.UNKNOWN;
    public static ConnectionStatus getConnectionStatus() {
        return deviceConnectionStatus;
    }


    //---Instance Interface------------------------------------------------------------------------
    // Use an audio jack connected card reader
    public abstract void connectAudioJack();
    // If multiple devices are found, the callback lets the client choose the correct one.
    public abstract void connectBluetooth(MultipleBluetoothDevicesFoundListener foundCallback);
    // Connect to the given bluetooth device
    public abstract void connectSpecificBluetoothDevice(BluetoothDevice device);
    // Connect to bluetooth device with provided serial id
    public abstract void connectBluetoothWithSerialId(String serial);
    /**
     * Used by CardReader.connect(serial, method, listener), which also passes a multiple-devices
     * callback.
     */
    public abstract void connectBluetooth(String serial, MultipleBluetoothDevicesFoundListener foundCallback);
    /**
     * Called by CardReader.connect for SERIAL and USB, the accepted methods that are neither audio
     * nor Bluetooth.
     */
    public abstract void connectOther(CardReader.ConnectionMethod method);

    public abstract void disconnectReader();

    public abstract boolean isPollingForConnection();

    public abstract void release();


    // Event Listeners
    protected ArrayList<GenericEventListenerWithParam<CardReader>> cardReaderConnectedListeners = new ArrayList<>();
    public CardReaderController subscribeOnCardReaderConnected(GenericEventListenerWithParam<CardReader> listener) {
        // The contains check keeps each listener at most once, so re-subscribing CardReader's
        // shared handlers on every attempt never delivers an event to them twice.
        if(!cardReaderConnectedListeners.contains(listener)) {
            cardReaderConnectedListeners.add(listener);
        }
        return this;
    }

    public CardReaderController unsubscribeOnCardReaderConnected(GenericEventListenerWithParam<CardReader> listener) {
        // Removing a listener that is not subscribed is a no-op, as in every unsubscribe method
        // here.
        if(cardReaderConnectedListeners.contains(listener)) {
            cardReaderConnectedListeners.remove(listener);
        }
        return this;
    }

    /**
     * Records on the reader the method it was connected by, then fires the connected event.
     */
    protected void fireCardReaderConnectedEvent(CardReader cardReader, CardReader.ConnectionMethod method) {
        // Set before firing, so listeners such as CardReader's connectCompleteHandler already see
        // the new method on the reader.
        cardReader.connectionMethod = method;
        fireCardReaderConnectedEvent(cardReader);
    }

    protected void fireCardReaderConnectedEvent(CardReader cardReader) {
        // Iterates a copy because CardReader's handlers unsubscribe themselves from inside
        // onEvent, which would otherwise make the ArrayList iterator throw
        // ConcurrentModificationException.
        ArrayList<GenericEventListenerWithParam<CardReader>> listeners = new ArrayList<GenericEventListenerWithParam<CardReader>>(cardReaderConnectedListeners);
        for(GenericEventListenerWithParam<CardReader> listener : listeners) {
            try {
                listener.onEvent(cardReader);
            } catch(Exception e) {
                log.exception(e);
            }
        }
    }


    protected ArrayList<GenericEventListener> cardReaderConnectingListeners = new ArrayList<>();
    public CardReaderController subscribeOnCardReaderConnecting(GenericEventListener listener) {
        if(!cardReaderConnectingListeners.contains(listener)) {
            cardReaderConnectingListeners.add(listener);
        }
        return this;
    }

    public CardReaderController unsubscribeOnCardReaderConnecting(GenericEventListener listener) {
        if(cardReaderConnectingListeners.contains(listener)) {
            cardReaderConnectingListeners.remove(listener);
        }
        return this;
    }

    protected void fireCardReaderConnectingEvent() {
        ArrayList<GenericEventListener> listeners = new ArrayList<GenericEventListener>(cardReaderConnectingListeners);
        for(GenericEventListener listener : listeners) {
            try {
                listener.onEvent();
            } catch(Exception e) {
                log.exception(e);
            }
        }
    }


    protected ArrayList<GenericEventListener> cardReaderDisconnectedListeners = new ArrayList<>();
    public CardReaderController subscribeOnCardReaderDisconnected(GenericEventListener listener) {
        if(!cardReaderDisconnectedListeners.contains(listener)) {
            cardReaderDisconnectedListeners.add(listener);
        }
        return this;
    }

    public CardReaderController unsubscribeOnCardReaderDisconnected(GenericEventListener listener) {
        if(cardReaderDisconnectedListeners.contains(listener)) {
            cardReaderDisconnectedListeners.remove(listener);
        }
        return this;
    }

    protected void fireCardReaderDisconnectedEvent() {
        ArrayList<GenericEventListener> listeners = new ArrayList<GenericEventListener>(cardReaderDisconnectedListeners);
        for(GenericEventListener listener : listeners) {
            try {
                listener.onEvent();
            } catch(Exception e) {
                log.exception(e);
            }
        }
        // Cleared after the listeners run, so they can still call getConnectedReader during the
        // event; afterwards every CardReader's isConnected returns false.
        connectedReader = null;
    }


    protected ArrayList<MeaningfulErrorListener> cardReaderConnectFailedListeners = new ArrayList<>();
    public CardReaderController subscribeOnCardReaderConnectFailed(MeaningfulErrorListener listener) {
        if (!cardReaderConnectFailedListeners.contains(listener)) {
            cardReaderConnectFailedListeners.add(listener);
        }
        return this;
    }

    public CardReaderController unsubscribeOnCardReaderConnectFailed(MeaningfulErrorListener listener) {
        if(cardReaderConnectFailedListeners.contains(listener)) {
            cardReaderConnectFailedListeners.remove(listener);
        }
        return this;
    }

    protected void fireCardReaderConnectFailedEvent(MeaningfulError error) {
        // Same copy-then-dispatch as the connected event; CardReader's connectErrorHandler removes
        // itself from this list during the loop.
        ArrayList<MeaningfulErrorListener> listeners = new ArrayList<MeaningfulErrorListener>(cardReaderConnectFailedListeners);
        for(MeaningfulErrorListener listener : listeners) {
            try {
                listener.onError(error);
            } catch(Exception e) {
                log.exception(e);
            }
        }
    }

    protected ArrayList<MeaningfulErrorListener> cardReaderErrorEventListeners = new ArrayList<>();
    public CardReaderController subscribeOnCardReaderError(MeaningfulErrorListener listener) {
        if(!cardReaderErrorEventListeners.contains(listener)) {
            cardReaderErrorEventListeners.add(listener);
        }
        return this;
    }

    public CardReaderController unsubscribeOnCardReaderError(MeaningfulErrorListener listener) {
        if(cardReaderErrorEventListeners.contains(listener)) {
            cardReaderErrorEventListeners.remove(listener);
        }
        return this;
    }

    protected static int DEFAULT_AUDIOJACK_CONNECTION_TIMEOUT = 15000;
    protected static int DEFAULT_BLUETOOTH_CONNECTION_TIMEOUT = 55000;
    protected static int DEFAULT_USB_CONNECTION_TIMEOUT = 60000;
    protected static int DEFAULT_COMMAND_TIMEOUT = 30000;

    /**
     * connectErrorHandler is also in this list during connect(serial, method, listener), so a
     * reader error fired then ends that attempt with a failure.
     */
    protected void fireCardReaderErrorEvent(MeaningfulError error) {
        ArrayList<MeaningfulErrorListener> listeners = new ArrayList<MeaningfulErrorListener>(cardReaderErrorEventListeners);
        for(MeaningfulErrorListener listener : listeners) {
            try {
                listener.onError(error);
            } catch(Exception e) {
                log.exception(e);
            }
        }
    }


    protected ArrayList<MeaningfulMessageListener> cardReaderNotificationListener = new ArrayList<>();
    public CardReaderController subscribeOnCardReaderNotification(MeaningfulMessageListener listener) {
        if(!cardReaderNotificationListener.contains(listener)) {
            cardReaderNotificationListener.add(listener);
        }
        return this;
    }

    public CardReaderController unsubscribeOnCardReaderNotification(MeaningfulMessageListener listener) {
        if(cardReaderNotificationListener.contains(listener)) {
            cardReaderNotificationListener.remove(listener);
        }
        return this;
    }

    protected void fireCardReaderNotificationEvent(MeaningfulMessage notification) {
        ArrayList<MeaningfulMessageListener> listeners = new ArrayList<MeaningfulMessageListener>(cardReaderNotificationListener);
        for(MeaningfulMessageListener listener : listeners) {
            try {
                listener.onMessage(notification);
            } catch(Exception e) {
                log.exception(e);
            }
        }
    }


    /**
     * Clears every list on this instance, including CardReader's connect handlers if an attempt is
     * pending; other controllers' lists and the static state are untouched.
     */
    public void unsubscribeAllCardReaderListeners() {
        cardReaderConnectedListeners.clear();
        cardReaderConnectFailedListeners.clear();
        cardReaderConnectingListeners.clear();
        cardReaderDisconnectedListeners.clear();
        cardReaderErrorEventListeners.clear();
        cardReaderNotificationListener.clear();
    }
}
