/*
 * Routes core events to application listeners. Each register method adds one listener object to
 * the per-event-type lists for its group, and unregister removes it again. When `handle` receives
 * an `Event`, it copies the list for that event's type and passes each listener to
 * `handleAllListeners`. That method tests the listener against every listener interface and hands
 * it to the matching `listenerHandle*` method, which pulls the payload out of the event data by a
 * fixed key and calls one callback. The error events of every group except the device group go
 * through the shared `listenerHandleError`.
 */
package com.elvevo.core.admin;

import com.elvevo.core.CoreCloseBatchResponse;
import com.elvevo.core.CoreLoyaltyCardData;
import com.elvevo.core.CoreResponse;
import com.elvevo.core.CoreSale;
import com.elvevo.core.CoreSaleResponse;
import com.elvevo.core.CoreSecureCardResponse;
import com.elvevo.core.CoreSettings;
import com.elvevo.core.CoreSignature;
import com.elvevo.core.CoreTransactionReports;
import com.elvevo.core.CoreTransactions;
import com.elvevo.core.common.contracts.CoreAPIDeviceListener;
import com.elvevo.core.common.contracts.CoreAPIErrorListener;
import com.elvevo.core.common.contracts.CoreAPIListener;
import com.elvevo.core.common.contracts.CoreAPIMessageListener;
import com.elvevo.core.common.contracts.CoreAPIRefundListener;
import com.elvevo.core.common.contracts.CoreAPIReportingListener;
import com.elvevo.core.common.contracts.CoreAPIReversalListener;
import com.elvevo.core.common.contracts.CoreAPISaleListener;
import com.elvevo.core.common.contracts.CoreAPISecureCardListener;
import com.elvevo.core.common.contracts.CoreAPISettingsListener;
import com.elvevo.core.common.contracts.CoreAPIUpdateListener;
import com.elvevo.core.common.enums.Button;
import com.elvevo.core.common.enums.CoreDeviceError;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.DeviceEnum;
import com.elvevo.core.common.enums.LogLevel;
import com.elvevo.core.common.enums.RequestPinType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclass of `EventListener` whose `handle` override is the single entry point for dispatch; all
 * registration state lives in the `listeners` map below.
 */
class AdminListenerBase extends EventListener {
    /**
     * Prefix put in front of every log line written by this class, so its messages can be picked
     * out of the shared `AdminLogger` output.
     */
    private static String LOG_NAME = "AdminListenerBase: ";

    /**
     * Maps each event type to the listeners that want it. The lists are typed as the common
     * supertype `CoreAPIErrorListener` because every typed register method passes its listener
     * straight to `addListener`. A list is created the first time its type is registered and is
     * kept even after it becomes empty, so once a type has been registered `handle` logs a count
     * of 0 instead of "not registered".
     */
    private HashMap<EventTypeEnum, ArrayList<CoreAPIErrorListener>> listeners = new HashMap<>();
    /**
     * Starts with an empty map; nothing is delivered until one of the register methods is called.
     */
    AdminListenerBase() {
        AdminLogger.getInstance().log(LOG_NAME + " init ", LogLevel.LEVEL_INFO );
    }

    /**
     * Registers the given listener for every group at once, so it receives all event types handled
     * here.
     */
    AdminListenerBase(CoreAPIListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " init ", LogLevel.LEVEL_INFO );
        registerCoreAPIBaseListener(listener);
    }

    /**
     * Creates the list for the type on first use, then removes the listener before adding it.
     * Re-registering the same object therefore never yields duplicate callbacks: calling
     * `registerCoreAPIBaseListener` and then `registerCoreAPISaleListener` with one object still
     * leaves a single entry in the `TRANSACTION_FINISHED` list. Any exception is caught and
     * dropped, so registration never throws to the caller.
     */
    private void addListener(EventTypeEnum ete, CoreAPIErrorListener listener) {
        try {
            if (listeners.get(ete) == null) {
                listeners.put(ete, new ArrayList<CoreAPIErrorListener>());
            }

            removeListener(ete, listener);

            listeners.get(ete).add(listener);
        }catch (Exception e ){}
    }

    /**
     * Does nothing for a type that was never registered. Otherwise `ArrayList.remove(Object)`
     * drops the first element equal to the listener, and `addListener` keeps at most one such
     * element. Exceptions are caught and dropped, as in `addListener`.
     */
    private void removeListener(EventTypeEnum ete, CoreAPIErrorListener listener) {
        try {
            if (listeners.containsKey(ete)) {
                listeners.get(ete).remove(listener);
            }
        }catch (Exception e ){}
    }

    /**
     * The one object is handed to all nine typed register methods, so a `CoreAPIListener` has to
     * be assignable to each of those interfaces for this to compile. Each typed method covers a
     * separate set of event types, so the order of the calls does not change which lists the
     * listener ends up in.
     */
    private void registerCoreAPIBaseListener(CoreAPIListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " registerCoreAPIBaseListener ", LogLevel.LEVEL_INFO);
        registerCoreAPIDeviceListener(listener);
        registerCoreAPIReportingListener(listener);
        registerCoreAPISaleListener(listener);
        registerCoreAPISecureCardListener(listener);
        registerCoreAPISettingsListener(listener);
        registerCoreAPIRefundListener(listener);
        registerCoreAPIReversalListener(listener);
        registerCoreAPIUpdateListener(listener);
        registerCoreAPIMessageListener(listener);
    }

    /**
     * Mirrors `registerCoreAPIBaseListener`. It is harmless for a listener that was only
     * registered for some groups, because `removeListener` ignores types and lists that do not
     * hold it.
     */
    void unRegisterCoreAPIListener(CoreAPIListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " unRegisterCoreAPIListener ", LogLevel.LEVEL_INFO);
        unRegisterCoreAPIDeviceListener(listener);
        unRegisterCoreAPIReportingListener(listener);
        unRegisterCoreAPISaleListener(listener);
        unRegisterCoreAPISecureCardListener(listener);
        unRegisterCoreAPISettingsListener(listener);
        unRegisterCoreAPIRefundListener(listener);
        unRegisterCoreAPIReversalListener(listener);
        unRegisterCoreAPIUpdateListener(listener);
        unRegisterCoreAPIMessageListener(listener);
    }

    /**
     * Subscribes to the ten device event types that `listenerHandleDevice` dispatches. This
     * includes `ERROR_DEVICE`, which that method handles itself rather than through
     * `listenerHandleError`.
     */
    void registerCoreAPIDeviceListener(CoreAPIDeviceListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " registerCoreAPIDeviceListener ", LogLevel.LEVEL_INFO);

        addListener(EventTypeEnum.DEVICE_CONNECTED, listener);
        addListener(EventTypeEnum.DEVICE_DISCONNECTED, listener);
        addListener(EventTypeEnum.ERROR_DEVICE,listener);
        addListener(EventTypeEnum.SELECT_APPLICATION_REQUIRED, listener);
        addListener(EventTypeEnum.SELECT_BLUETOOTH_REQUIRED, listener);
        addListener(EventTypeEnum.DEVICE_CONNECTION_ERROR, listener);
        addListener(EventTypeEnum.AUTO_CONFIG_PROGRESS_UPDATE, listener);
        addListener(EventTypeEnum.SELECT_SERIAL_REQUIRED, listener);
        addListener(EventTypeEnum.DEVICE_INFO_RETRIEVED, listener);
        addListener(EventTypeEnum.BUTTON_PRESS, listener);
    }

    /**
     * Removes the listener from exactly the ten types added by `registerCoreAPIDeviceListener`;
     * the two lists must be kept in step when a device event is added.
     */
    void unRegisterCoreAPIDeviceListener(CoreAPIDeviceListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " unRegisterCoreAPIDeviceListener ", LogLevel.LEVEL_INFO);

        removeListener(EventTypeEnum.DEVICE_CONNECTED, listener);
        removeListener(EventTypeEnum.DEVICE_DISCONNECTED, listener);
        removeListener(EventTypeEnum.ERROR_DEVICE,listener);
        removeListener(EventTypeEnum.SELECT_APPLICATION_REQUIRED, listener);
        removeListener(EventTypeEnum.SELECT_BLUETOOTH_REQUIRED, listener);
        removeListener(EventTypeEnum.DEVICE_CONNECTION_ERROR, listener);
        removeListener(EventTypeEnum.AUTO_CONFIG_PROGRESS_UPDATE, listener);
        removeListener(EventTypeEnum.SELECT_SERIAL_REQUIRED, listener);
        removeListener(EventTypeEnum.DEVICE_INFO_RETRIEVED, listener);
        removeListener(EventTypeEnum.BUTTON_PRESS, listener);
    }

    /**
     * Subscribes to the four reporting results and `ERROR_REPORTING`, matching the branches of
     * `listenerHandleReporting`.
     */
    void registerCoreAPIReportingListener(CoreAPIReportingListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " registerCoreAPIReportingListener ", LogLevel.LEVEL_INFO);

        addListener(EventTypeEnum.TRANSACTIONS_RETRIEVED, listener);
        addListener(EventTypeEnum.TRANSACTION_RETRIEVED, listener);
        addListener(EventTypeEnum.CLOSE_TRANSACTION_BATCH_RESPONSE, listener);
        addListener(EventTypeEnum.ERROR_REPORTING, listener);
        addListener(EventTypeEnum.TRANSACTION_REPORT_RETRIEVED, listener);
    }

    /**
     * Must list the same five types as `registerCoreAPIReportingListener`, or a removed listener
     * would keep receiving some reporting events.
     */
    void unRegisterCoreAPIReportingListener(CoreAPIReportingListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " unRegisterCoreAPIReportingListener ", LogLevel.LEVEL_INFO);

        removeListener(EventTypeEnum.TRANSACTIONS_RETRIEVED, listener);
        removeListener(EventTypeEnum.TRANSACTION_RETRIEVED, listener);
        removeListener(EventTypeEnum.CLOSE_TRANSACTION_BATCH_RESPONSE, listener);
        removeListener(EventTypeEnum.ERROR_REPORTING, listener);
        removeListener(EventTypeEnum.TRANSACTION_REPORT_RETRIEVED, listener);
    }

    /**
     * Subscribes to the twelve sale-flow event types that `listenerHandleSale` handles: results,
     * prompts, offline and balance events, and `ERROR_SALE`.
     */
    void registerCoreAPISaleListener(CoreAPISaleListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " registerCoreAPISaleListener ", LogLevel.LEVEL_INFO);

        addListener(EventTypeEnum.TRANSACTION_FINISHED, listener);
        addListener(EventTypeEnum.SALE_RETRIEVED, listener);
        addListener(EventTypeEnum.SIGNATURE_REQUIRED, listener);
        addListener(EventTypeEnum.REQUEST_AMOUNT, listener);
        addListener(EventTypeEnum.LOYALTY_CARD_DATA_RETRIEVED, listener);
        addListener(EventTypeEnum.GIFT_CARD_DATA_RETRIEVED, listener);
        addListener(EventTypeEnum.OFFLINE_TRANSACTION, listener);
        addListener(EventTypeEnum.ERROR_SALE, listener);
        addListener(EventTypeEnum.BALANCE_INQUIRY_RETRIEVED, listener);

        // The prompts for PIN, expiry date and CVV belong to the sale group as well; they are
        // removed in the same block of `unRegisterCoreAPISaleListener`.
        addListener(EventTypeEnum.REQUEST_PIN, listener);
        addListener(EventTypeEnum.REQUEST_EXPIRY_DATE, listener);
        addListener(EventTypeEnum.REQUEST_CVV, listener);
    }

    /**
     * Removes the same twelve types added by `registerCoreAPISaleListener`.
     */
    void unRegisterCoreAPISaleListener(CoreAPISaleListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " unRegisterCoreAPISaleListener ", LogLevel.LEVEL_INFO);

        removeListener(EventTypeEnum.TRANSACTION_FINISHED, listener);
        removeListener(EventTypeEnum.SALE_RETRIEVED, listener);
        removeListener(EventTypeEnum.SIGNATURE_REQUIRED, listener);
        removeListener(EventTypeEnum.REQUEST_AMOUNT, listener);
        removeListener(EventTypeEnum.LOYALTY_CARD_DATA_RETRIEVED, listener);
        removeListener(EventTypeEnum.GIFT_CARD_DATA_RETRIEVED, listener);
        removeListener(EventTypeEnum.OFFLINE_TRANSACTION, listener);
        removeListener(EventTypeEnum.ERROR_SALE, listener);
        removeListener(EventTypeEnum.BALANCE_INQUIRY_RETRIEVED, listener);

        removeListener(EventTypeEnum.REQUEST_PIN, listener);
        removeListener(EventTypeEnum.REQUEST_EXPIRY_DATE, listener);
        removeListener(EventTypeEnum.REQUEST_CVV, listener);
    }

    /**
     * Secure-card result and its error type, matching `listenerHandleSecure`.
     */
    void registerCoreAPISecureCardListener(CoreAPISecureCardListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " registerCoreAPISecureCardListener ", LogLevel.LEVEL_INFO);

        addListener(EventTypeEnum.SECURECARD_RESPONSE, listener);
        addListener(EventTypeEnum.ERROR_SECURE_CARD, listener);
    }

    /**
     * Removes the two secure-card types.
     */
    void unRegisterCoreAPISecureCardListener(CoreAPISecureCardListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " unRegisterCoreAPISecureCardListener ", LogLevel.LEVEL_INFO);

        removeListener(EventTypeEnum.SECURECARD_RESPONSE, listener);
        removeListener(EventTypeEnum.ERROR_SECURE_CARD, listener);

    }

    /**
     * Settings result and its error type, matching `listenerHandleSettings`.
     */
    void registerCoreAPISettingsListener(CoreAPISettingsListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " registerCoreAPISettingsListener ", LogLevel.LEVEL_INFO);

        addListener(EventTypeEnum.SETTINGS_RETRIEVED_AND_PARSED, listener);
        addListener(EventTypeEnum.ERROR_SETTINGS, listener);
    }

    /**
     * Removes the two settings types.
     */
    void unRegisterCoreAPISettingsListener(CoreAPISettingsListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " unRegisterCoreAPISettingsListener ", LogLevel.LEVEL_INFO);

        removeListener(EventTypeEnum.SETTINGS_RETRIEVED_AND_PARSED, listener);
        removeListener(EventTypeEnum.ERROR_SETTINGS, listener);
    }

    /**
     * Refund result and its error type, matching `listenerHandleRefund`.
     */
    void registerCoreAPIRefundListener(CoreAPIRefundListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " registerCoreAPIRefundListener ", LogLevel.LEVEL_INFO);

        addListener(EventTypeEnum.REFUND_RETRIEVED, listener);
        addListener(EventTypeEnum.ERROR_REFUND, listener);
    }

    /**
     * Removes the two refund types.
     */
    void unRegisterCoreAPIRefundListener(CoreAPIRefundListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " unRegisterCoreAPIRefundListener ", LogLevel.LEVEL_INFO);

        removeListener(EventTypeEnum.REFUND_RETRIEVED, listener);
        removeListener(EventTypeEnum.ERROR_REFUND, listener);
    }

    /**
     * Reversal result and its error type. Delivery of both can still be suppressed per event by
     * the `isPluginRequest` flag in `listenerHandleReversal`.
     */
    void registerCoreAPIReversalListener(CoreAPIReversalListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " registerCoreAPIReversalListener ", LogLevel.LEVEL_INFO);

        addListener(EventTypeEnum.TRANSACTION_REVERSAL_RETRIEVED, listener);
        addListener(EventTypeEnum.ERROR_REVERSAL, listener);
    }

    /**
     * Removes the two reversal types.
     */
    void unRegisterCoreAPIReversalListener(CoreAPIReversalListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " unRegisterCoreAPIReversalListener ", LogLevel.LEVEL_INFO);

        removeListener(EventTypeEnum.TRANSACTION_REVERSAL_RETRIEVED, listener);
        removeListener(EventTypeEnum.ERROR_REVERSAL, listener);
    }

    /**
     * Update result and its error type, matching `listenerHandleUpdate`.
     */
    void registerCoreAPIUpdateListener(CoreAPIUpdateListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " registerCoreAPIUpdateListener ", LogLevel.LEVEL_INFO);

        addListener(EventTypeEnum.UPDATE_TRANSACTION_RETRIEVED, listener);
        addListener(EventTypeEnum.ERROR_UPDATE, listener);
    }

    /**
     * Removes the two update types.
     */
    void unRegisterCoreAPIUpdateListener(CoreAPIUpdateListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " unRegisterCoreAPIUpdateListener ", LogLevel.LEVEL_INFO);

        removeListener(EventTypeEnum.UPDATE_TRANSACTION_RETRIEVED, listener);
        removeListener(EventTypeEnum.ERROR_UPDATE, listener);

    }

    /**
     * The message group has a single event type and no error type.
     */
    void registerCoreAPIMessageListener(CoreAPIMessageListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " registerCoreAPIMessageListener ", LogLevel.LEVEL_INFO);

        addListener(EventTypeEnum.USER_MESSAGES, listener);
    }

    /**
     * Removes the only message type.
     */
    void unRegisterCoreAPIMessageListener(CoreAPIMessageListener listener) {
        AdminLogger.getInstance().log(LOG_NAME + " unRegisterCoreAPIMessageListener ", LogLevel.LEVEL_INFO);

        removeListener(EventTypeEnum.USER_MESSAGES, listener);
    }


    /**
     * Looks up listeners by the event's type. It iterates over a copy of the list, so a callback
     * that registers or unregisters a listener does not disturb the loop. Such changes take effect
     * from the next event. Null entries are skipped. A type that never had a list gets only an
     * error log line and no callbacks.
     */
    @Override
    void handle(Event event) {
        if (listeners.containsKey(event.getEnumType())){
            ArrayList<CoreAPIErrorListener> al = new ArrayList<>(listeners.get(event.getEnumType()));
            AdminLogger.getInstance().log(LOG_NAME + " Number of listeners " + al.size(), LogLevel.LEVEL_INFO);

            for (CoreAPIErrorListener listener : al) {
                if (listener != null) {
                    handleAllListeners(event, listener);
                }
            }
        }else {
            AdminLogger.getInstance().log(LOG_NAME + " LISTENER NOT REGISTERED", LogLevel.LEVEL_ERROR);
        }
    }

    /**
     * Uses independent `if` checks, not `else if`, so a listener that implements several
     * interfaces is offered the event by every matching handler. Each handler acts only on its own
     * event types, and those sets do not overlap, so one event yields at most one callback per
     * listener. A full `CoreAPIListener` passes all nine checks, but only the handler that owns
     * the event's type responds.
     */
    private void handleAllListeners(Event event, CoreAPIErrorListener listener) {
         if (listener instanceof  CoreAPIDeviceListener) {
             listenerHandleDevice(event, (CoreAPIDeviceListener) listener);
        }
        if (listener instanceof  CoreAPIReportingListener) {
            listenerHandleReporting(event, (CoreAPIReportingListener) listener);
        }
        if (listener instanceof  CoreAPISaleListener) {
            listenerHandleSale(event, (CoreAPISaleListener) listener);
        }
        if (listener instanceof  CoreAPISecureCardListener) {
            listenerHandleSecure(event, (CoreAPISecureCardListener) listener);
        }
        if (listener instanceof  CoreAPISettingsListener) {
            listenerHandleSettings(event, (CoreAPISettingsListener) listener);
        }
        if (listener instanceof CoreAPIReversalListener) {
            listenerHandleReversal(event, (CoreAPIReversalListener) listener);
        }
        if (listener instanceof CoreAPIRefundListener) {
            listenerHandleRefund(event, (CoreAPIRefundListener) listener);
        }
        if (listener instanceof CoreAPIUpdateListener) {
            listenerHandleUpdate(event, (CoreAPIUpdateListener) listener);
        }
        if (listener instanceof CoreAPIMessageListener) {
            listenerHandleMessage(event,(CoreAPIMessageListener) listener);
        }
    }

    /**
     * Expects a `CoreMessage` under the `message` key. The value must be non-null, because it is
     * turned into text for the log before `onMessage` is called.
     */
    private void listenerHandleMessage(Event event, CoreAPIMessageListener listener) {
        if (event.getEnumType().equals(EventTypeEnum.USER_MESSAGES)) {
            CoreMessage message = (CoreMessage) event.getEventData().get("message");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIMessageListener onMessage " + message.toString(), LogLevel.LEVEL_INFO);

            listener.onMessage(message);
        }
    }

    /**
     * Passes the value under `updateResponse` as is, with no null check. `ERROR_UPDATE` is
     * delegated to the shared error path.
     */
    private void listenerHandleUpdate(Event event, CoreAPIUpdateListener listener) {
        if (event.getEnumType().equals(EventTypeEnum.UPDATE_TRANSACTION_RETRIEVED)) {
            CoreResponse response = (CoreResponse) event.getEventData().get("updateResponse");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIUpdateListener updateResponse ", LogLevel.LEVEL_INFO);

            listener.onRequestUpdateResponse(response);

        }else if (event.getEnumType().equals(EventTypeEnum.ERROR_UPDATE)) {
            listenerHandleError(event, listener);
        }
    }

    /**
     * Reads the result from the `response` key. The refund error type goes to
     * `listenerHandleError`.
     */
    private void listenerHandleRefund(Event event, CoreAPIRefundListener listener) {
        if (event.getEnumType().equals(EventTypeEnum.REFUND_RETRIEVED)) {
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIRefundListener onRefundResponse ", LogLevel.LEVEL_INFO);

            listener.onRefundResponse((CoreResponse) event.getEventData().get("response"));
        } else  if (event.getEnumType().equals(EventTypeEnum.ERROR_REFUND)) {
            listenerHandleError(event, listener);
        }
    }

    /**
     * Reads an optional `isPluginRequest` flag from the event data. A missing key and a null value
     * are both treated as false. When the flag is true, neither the reversal result nor
     * `ERROR_REVERSAL` reaches this listener. For example, data with `isPluginRequest` set to true
     * and a `reversal` response produces no callback at all.
     */
    private void listenerHandleReversal(Event event, CoreAPIReversalListener listener) {
        Boolean b ;
        if (event.getEventData().containsKey("isPluginRequest")) {
            b = (Boolean) event.getEventData().get("isPluginRequest");
        }else {
            b = null;
        }

        if (b == null || !b) {
            if (event.getEnumType().equals(EventTypeEnum.TRANSACTION_REVERSAL_RETRIEVED)) {
                CoreResponse response = (CoreResponse) event.getEventData().get("reversal");
                AdminLogger.getInstance().log(LOG_NAME + " CoreAPIReversalListener onReversalRetrieved ", LogLevel.LEVEL_INFO);

                listener.onReversalRetrieved(response);
            } else if (event.getEnumType().equals(EventTypeEnum.ERROR_REVERSAL)) {
                listenerHandleError(event, listener);
            }
        }
    }

    /**
     * Each branch reads its own payload key: `device`, `deviceInfo`, `error`, `message`,
     * `applications`, `devices`, `progress`, `ports` or `button`. Raw `ArrayList` and `HashMap`
     * values are passed through unchanged.
     */
    private void listenerHandleDevice(Event event, CoreAPIDeviceListener listener) {
        if (event.getEnumType().equals(EventTypeEnum.DEVICE_CONNECTED)) {
            // For connect events, the value under `device` must be non-null, because its
            // `toString` is logged before the callback.
            DeviceEnum de = (DeviceEnum) event.getEventData().get("device");
            HashMap map = (HashMap) event.getEventData().get("deviceInfo");

            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIDeviceListener onDeviceConnected " + de.toString(), LogLevel.LEVEL_INFO);
            listener.onDeviceConnected(de, map);

        } else if (event.getEnumType().equals(EventTypeEnum.DEVICE_DISCONNECTED)) {
            DeviceEnum de = (DeviceEnum) event.getEventData().get("device");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIDeviceListener onDeviceDisconnected " + de.toString(), LogLevel.LEVEL_INFO);

            listener.onDeviceDisconnected(de);

        } else if (event.getEnumType().equals(EventTypeEnum.ERROR_DEVICE)) {
            // Device errors are delivered here instead of through `listenerHandleError`, so a null
            // `error` is not replaced by `ERROR_UNKNOWN`; it must be present because it is logged
            // with `toString`. The message defaults to an empty string when it is missing or not a
            // `String`.
            CoreDeviceError e = (CoreDeviceError) event.getEventData().get("error");
            String s = "";
            if (event.getEventData().containsKey("message")) {
                if (event.getEventData().get("message") instanceof String) {
                    s = (String) event.getEventData().get("message");
                }
            }
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIDeviceListener onDeviceError " + e.toString(), LogLevel.LEVEL_ERROR);

            listener.onDeviceError(e, s);

        } else if (event.getEnumType().equals(EventTypeEnum.SELECT_APPLICATION_REQUIRED)) {
            ArrayList list = (ArrayList) event.getEventData().get("applications");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIDeviceListener onSelectApplication ", LogLevel.LEVEL_INFO);

            listener.onSelectApplication(list);

        } else if (event.getEnumType().equals(EventTypeEnum.SELECT_BLUETOOTH_REQUIRED)) {
            ArrayList list = (ArrayList) event.getEventData().get("devices");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIDeviceListener onSelectBTDevice ", LogLevel.LEVEL_INFO);
            listener.onSelectBTDevice(list);

        } else if (event.getEnumType().equals(EventTypeEnum.DEVICE_CONNECTION_ERROR)) {
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIDeviceListener onDeviceConnectionError ", LogLevel.LEVEL_ERROR);
            // This callback takes no arguments, so any data carried by the event is ignored.
            listener.onDeviceConnectionError();

        } else if (event.getEnumType().equals(EventTypeEnum.AUTO_CONFIG_PROGRESS_UPDATE)) {
            String s = (String) event.getEventData().get("progress");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIDeviceListener onAutoConfigProgressUpdate ", LogLevel.LEVEL_INFO);

            listener.onAutoConfigProgressUpdate(s);

        } else if (event.getEnumType().equals(EventTypeEnum.SELECT_SERIAL_REQUIRED)) {
            ArrayList list = (ArrayList) event.getEventData().get("ports");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIDeviceListener onSelectSerialPort ", LogLevel.LEVEL_INFO);
            listener.onSelectSerialPort(list);

        } else if (event.getEnumType().equals(EventTypeEnum.DEVICE_INFO_RETRIEVED)) {
            HashMap map = (HashMap) event.getEventData().get("deviceInfo");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIDeviceListener onDeviceInfoReturned ", LogLevel.LEVEL_INFO);
            listener.onDeviceInfoReturned(map);

        } else if (event.getEnumType().equals(EventTypeEnum.BUTTON_PRESS)) {
            Button button = (Button) event.getEventData().get("button");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIDeviceListener onButtonPressed ", LogLevel.LEVEL_INFO);
            listener.onButtonPressed(button);
        }
    }

    /**
     * Acts only on the seven listed error types; any other type, including `ERROR_DEVICE`, makes
     * no callback. A missing or null `error` becomes `ERROR_UNKNOWN`, and a missing or
     * non-`String` `message` becomes an empty string. For example, data holding `error` null and
     * `message` 42 results in `onError(ERROR_UNKNOWN, "")`.
     */
    private void listenerHandleError(Event event, CoreAPIErrorListener listener) {
        if (listener == null) return;

        if (event.getEnumType().equals(EventTypeEnum.ERROR_SALE) ||
                event.getEnumType().equals(EventTypeEnum.ERROR_REFUND) ||
                event.getEnumType().equals(EventTypeEnum.ERROR_SETTINGS) ||
                event.getEnumType().equals(EventTypeEnum.ERROR_UPDATE) ||
                event.getEnumType().equals(EventTypeEnum.ERROR_SECURE_CARD) ||
                event.getEnumType().equals(EventTypeEnum.ERROR_REVERSAL) ||
                event.getEnumType().equals(EventTypeEnum.ERROR_REPORTING)) {

            CoreError e = (CoreError) event.getEventData().get("error");
            String s = "";
            if (event.getEventData().containsKey("message")) {
                if (event.getEventData().get("message") instanceof String) {
                    s = (String) event.getEventData().get("message");
                }
            }

            if (e == null) {
                e = CoreError.ERROR_UNKNOWN;
            }
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIListener onError " + e.toString() + " " + s, LogLevel.LEVEL_ERROR);
            listener.onError(e, s);
        }
    }

    private void listenerHandleReporting(Event event, CoreAPIReportingListener listener) {
        if (event.getEnumType().equals(EventTypeEnum.TRANSACTIONS_RETRIEVED)) {
            // Unlike the other branches, this one builds `CoreTransactions` from the whole event
            // data map instead of a single keyed value, so every field that constructor needs must
            // be in that map.
            CoreTransactions transactions = new CoreTransactions(event.getEventData());
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIReportingListener onTransactionListResponse ", LogLevel.LEVEL_INFO);

            listener.onTransactionListResponse(transactions);

        } else if (event.getEnumType().equals(EventTypeEnum.TRANSACTION_RETRIEVED)) {
            CoreResponse response = (CoreResponse) event.getEventData().get("transaction");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIReportingListener onTransactionRetrieved ", LogLevel.LEVEL_INFO);

            listener.onTransactionRetrieved(response);

        } else if (event.getEnumType().equals(EventTypeEnum.CLOSE_TRANSACTION_BATCH_RESPONSE)) {
            CoreCloseBatchResponse response = (CoreCloseBatchResponse) event.getEventData().get("closeBatchResponse");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIReportingListener closeBatchResponse ", LogLevel.LEVEL_INFO);

            listener.onRequestCloseBatchResponse(response);

        } else if (event.getEnumType().equals(EventTypeEnum.TRANSACTION_REPORT_RETRIEVED)) {
            CoreTransactionReports reports = (CoreTransactionReports) event.getEventData().get("transactions");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPIReportingListener onTransactionReportRetrieved ", LogLevel.LEVEL_INFO);

            listener.onTransactionReportRetrieved(reports);

        } else if (event.getEnumType().equals(EventTypeEnum.ERROR_REPORTING)) {
            listenerHandleError(event, listener);
        }
    }

    /**
     * Each branch reads its payload by key and casts it to the type its callback expects. Two
     * branches, `SALE_RETRIEVED` and `OFFLINE_TRANSACTION`, also consult the `TerminalBase` stored
     * under `coreTerminal`.
     */
    private void listenerHandleSale(Event event, CoreAPISaleListener listener) {
        if (event.getEnumType().equals(EventTypeEnum.TRANSACTION_FINISHED)) {
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPISaleListener onSaleResponse ", LogLevel.LEVEL_INFO);

            listener.onSaleResponse((CoreSaleResponse) event.getEventData().get("response"));

        } else if (event.getEnumType().equals(EventTypeEnum.SALE_RETRIEVED)) {
            // A retrieved sale is forwarded only when both the terminal's current device and its
            // previously connected device are `NODEVICE`; in every other case this event produces
            // no callback. The `coreTerminal` value must be present, because it is dereferenced
            // before the check.
            TerminalBase base  =(TerminalBase) event.getEventData().get("coreTerminal");
            if (base.getDevice().equals(DeviceEnum.NODEVICE) && base.getPreviouslyConnectedDevice().equals(DeviceEnum.NODEVICE) ) {
                AdminLogger.getInstance().log(LOG_NAME + " CoreAPISaleListener onSaleResponse ", LogLevel.LEVEL_INFO);

                listener.onSaleResponse((CoreSaleResponse) event.getEventData().get("response"));
            }

        } else if (event.getEnumType().equals(EventTypeEnum.SIGNATURE_REQUIRED)) {
            // Creates a fresh `CoreSignature` on every call, so each listener receives its own
            // instance; no event data is read for this event.
            CoreSignature signature = new CoreSignature();
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPISaleListener onSignatureRequired ", LogLevel.LEVEL_INFO);

            listener.onSignatureRequired(signature);

        } else if (event.getEnumType().equals(EventTypeEnum.REQUEST_AMOUNT)) {
            CoreSale sale = (CoreSale) event.getEventData().get("coreSale");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPISaleListener onRequestSetAmount ", LogLevel.LEVEL_INFO);

            listener.onRequestSetAmount(sale);

        } else if (event.getEnumType().equals(EventTypeEnum.LOYALTY_CARD_DATA_RETRIEVED)) {
            CoreLoyaltyCardData data = (CoreLoyaltyCardData) event.getEventData().get("coreLoyaltyCardData");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPISaleListener onLoyaltyCardDataRetrieved ", LogLevel.LEVEL_INFO);

            listener.onLoyaltyCardDataRetrieved(data);

        } else if (event.getEnumType().equals(EventTypeEnum.GIFT_CARD_DATA_RETRIEVED)) {
            HashMap map = (HashMap) event.getEventData().get("giftCardData");
            CoreSale sale = (CoreSale) event.getEventData().get("coreSale");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPISaleListener onGiftCardDataReturned ", LogLevel.LEVEL_INFO);

            listener.onGiftCardDataReturned(map, sale);

        } else if (event.getEnumType().equals(EventTypeEnum.OFFLINE_TRANSACTION)) {
            // When a device is connected (not `NODEVICE`), the plugin callback is told the
            // transaction went offline before the listener sees the request. This runs once per
            // listener dispatched, so two registered sale listeners lead to two
            // `transactionWentOffline` calls.
            TerminalBase base  =(TerminalBase) event.getEventData().get("coreTerminal");
            if (!base.getDevice().equals(DeviceEnum.NODEVICE) ) {
                base.getPluginCallBack().transactionWentOffline();
            }
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPISaleListener OnOfflineSaleRequest ", LogLevel.LEVEL_INFO);

            listener.onOfflineSaleRequest((CoreSale) event.getEventData().get("offlineRequest"));

        } else if (event.getEnumType().equals(EventTypeEnum.BALANCE_INQUIRY_RETRIEVED)) {
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPISaleListener onBalanceInquiryRetrieved " , LogLevel.LEVEL_INFO);

            // The balance result is read from the `balanceInquiryResponse` key and passed on
            // without a null check.
            listener.onBalanceInquiryRetrieved((CoreResponse) event.getEventData().get("balanceInquiryResponse"));
        } else if (event.getEnumType().equals(EventTypeEnum.REQUEST_PIN)) {
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPISaleListener onRequestPin " , LogLevel.LEVEL_INFO);
            // The PIN prompt passes the `RequestPinType` found under `pinType`. The expiry and CVV
            // prompts that follow read no event data.
            listener.onRequestPin((RequestPinType) event.getEventData().get("pinType"));
        } else if (event.getEnumType().equals(EventTypeEnum.REQUEST_EXPIRY_DATE)) {
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPISaleListener onRequestExpiryDate " , LogLevel.LEVEL_INFO);
            listener.onRequestExpiryDate();
        } else if (event.getEnumType().equals(EventTypeEnum.REQUEST_CVV)) {
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPISaleListener onRequestCVV " , LogLevel.LEVEL_INFO);
            listener.onRequestCVV();
        }  else if (event.getEnumType().equals(EventTypeEnum.ERROR_SALE)) {
            // Sale errors go through the shared error handler, which substitutes `ERROR_UNKNOWN`
            // for a missing error value.
            listenerHandleError(event, listener);
        }
    }

    /**
     * Reads the result from `secureCardResponse`; the secure-card error type is delegated to
     * `listenerHandleError`.
     */
    private void listenerHandleSecure(Event event, CoreAPISecureCardListener listener) {
        if (event.getEnumType().equals(EventTypeEnum.SECURECARD_RESPONSE)) {
            CoreSecureCardResponse response = (CoreSecureCardResponse) event.getEventData().get("secureCardResponse");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPISecureCardListener onSecureCardResponse ", LogLevel.LEVEL_INFO);

            listener.onSecureCardResponse(response);
        } else if (event.getEnumType().equals(EventTypeEnum.ERROR_SECURE_CARD)) {
            listenerHandleError(event, listener);
        }
    }

    /**
     * Reads the parsed settings from the `settings` key; `ERROR_SETTINGS` is delegated to
     * `listenerHandleError`.
     */
    private void listenerHandleSettings(Event event, CoreAPISettingsListener listener) {
        if (event.getEnumType().equals(EventTypeEnum.SETTINGS_RETRIEVED_AND_PARSED)) {
            CoreSettings settings = (CoreSettings) event.getEventData().get("settings");
            AdminLogger.getInstance().log(LOG_NAME + " CoreAPISettingsListener onSettingsRetrieved ", LogLevel.LEVEL_INFO);

            listener.onSettingsRetrieved(settings);
        } else if (event.getEnumType().equals(EventTypeEnum.ERROR_SETTINGS)) {
            listenerHandleError(event, listener);
        }
    }
}
