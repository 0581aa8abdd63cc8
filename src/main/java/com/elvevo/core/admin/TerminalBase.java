package com.elvevo.core.admin;

import com.elvevo.core.CoreApplication;
import com.elvevo.core.CoreBalanceInquiryEbt;
import com.elvevo.core.CoreCaCertificate;
import com.elvevo.core.CoreEmvTag;
import com.elvevo.core.CoreLoyaltyCardData;
import com.elvevo.core.CoreRefund;
import com.elvevo.core.CoreRefundResponse;
import com.elvevo.core.CoreReversal;
import com.elvevo.core.CoreSale;
import com.elvevo.core.CoreSaleResponse;
import com.elvevo.core.CoreSecureCard;
import com.elvevo.core.CoreSettings;
import com.elvevo.core.CoreSignature;
import com.elvevo.core.CoreTerminal;
import com.elvevo.core.CoreTerminalUpdate;
import com.elvevo.core.CoreTip;
import com.elvevo.core.CoreTransactionFilter;
import com.elvevo.core.CoreUnreferencedRefund;
import com.elvevo.core.CoreUpdate;
import com.elvevo.core.CoreUtil;
import com.elvevo.core.admin.rest.PlatformInterface;
import com.elvevo.core.common.contracts.CoreAPIDeviceListener;
import com.elvevo.core.common.contracts.CoreAPIListener;
import com.elvevo.core.common.contracts.CoreAPILogsListener;
import com.elvevo.core.common.contracts.CoreAPIMessageListener;
import com.elvevo.core.common.contracts.CoreAPIRefundListener;
import com.elvevo.core.common.contracts.CoreAPIReportingListener;
import com.elvevo.core.common.contracts.CoreAPIReversalListener;
import com.elvevo.core.common.contracts.CoreAPISaleListener;
import com.elvevo.core.common.contracts.CoreAPISecureCardListener;
import com.elvevo.core.common.contracts.CoreAPISettingsListener;
import com.elvevo.core.common.contracts.CoreAPIUpdateListener;
import com.elvevo.core.common.contracts.TerminalConnector;
import com.elvevo.core.common.enums.Button;
import com.elvevo.core.common.enums.CoreDeviceError;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.CoreMode;
import com.elvevo.core.common.enums.CoreTransactionInputMethod;
import com.elvevo.core.common.enums.CoreTransactionState;
import com.elvevo.core.common.enums.DeviceEnum;
import com.elvevo.core.common.enums.DeviceState;
import com.elvevo.core.common.enums.LogLevel;
import com.elvevo.core.common.enums.RequestPinType;
import com.elvevo.core.common.enums.SignatureCollection;
import com.elvevo.core.common.enums.TerminalState;
import com.elvevo.core.common.enums.TipType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Used for configuration and communication with the terminal
 * and most of the general payment related operations.
 */
@SuppressWarnings ("unchecked")
public class TerminalBase extends CoreTerminal implements TerminalConnector {
    protected static String LOG_NAME = "TerminalBase: ";

    protected PlatformInterface platform;

    /**
     * Queue filler responsible for adding tasks to the queue.
     */
    Controller controller;
    /**
     * plugin instance responsible for communication with device.
     */
    protected Plugin pluginCallBack;

    /**
     * internal cached settings on this device.
     */
    protected  CoreSettings settings;

    /**
     * type of device to be connected.
     */
    protected DeviceEnum device;
    /**
     * Currently connected device.
     */
    protected DeviceEnum connectedDevice;

    protected DeviceEnum previousConnectedDevice;

    /**
     * Holds the terminal and device state, updated atomically.
     */
    protected AtomicReference<TerminalContext> terminalCtx;

    public interface TerminalHealthListener {

        void onHealthCheckStarted();

        void onHealthCheckStopped();

        void onError(CoreError error);
    }

    /*
     * AdminListener
     */
    private AdminListenerBase adminListenerBase;


    //region Start
    TerminalBase() {
        // Both super arguments are null. The terminal ID and platform are supplied later through
        // initWithConfiguration.
        super(null, null);
        device = DeviceEnum.NODEVICE;
        connectedDevice = DeviceEnum.NODEVICE;
        previousConnectedDevice = DeviceEnum.NODEVICE;
        // Every terminal starts as PENDING_INIT with its device DISCONNECTED. The pair is replaced
        // as one object so the two states never diverge.
        terminalCtx = new AtomicReference<>(new TerminalContext(TerminalState.PENDING_INIT, DeviceState.DISCONNECTED));
        controller = new Controller();
    }

    //Registers the internal listeners for all callbacks
    protected void initListener() {
        // The controller's listeners are cleared first, so repeated initialisation does not
        // register the internal listeners twice. Any listener added before this call must be added
        // again afterwards.
        controller.clearListeners();
        addConnectorListener(new RestConnectorListener(this));
        addCoreAPIBaseListener(new TerminalListener(this));
    }

    protected void initWithConfiguration(String terminalId, PlatformInterface platform) {
        log(LOG_NAME + " initWithConfiguration", LogLevel.LEVEL_INFO);
        log(LOG_NAME + " SDK version " + getSdkVersion(), LogLevel.LEVEL_INFO);

        // The terminal ID and platform are stored before the settings request is queued, so the
        // queued task can use them.
        setTerminalId(terminalId);
        setPlatform(platform);

        // Settings retrieval is only queued when a controller exists to queue it.
        if (controller != null) {
            retrieveSettings();
        }
    }


    /**
     * Retrieves the terminal settings from the platform.
     * This method is called when initializing a terminal.
     */
    public void retrieveSettings() {
        log(LOG_NAME + " retrieveSettings", LogLevel.LEVEL_INFO);
        HashMap<String, Object> data = new HashMap<>();
        data.put("coreTerminal", this);
        // The "platform" entry is omitted when no platform is set, so handlers must tolerate its
        // absence.
        if (platform != null)
            data.put("platform", platform);

        controller.sendToQueue(EventTypeEnum.RETRIEVE_SETTINGS, data);
    }


    /**
     * Requests device settings from the server.
     * <p>
     * Sends ERROR_DEVICE_SETTINGS if the settings or the device type are missing.
     */
    @Override
    public void retrieveDeviceSettings() {
        log(LOG_NAME + " retrieveDeviceSettings", LogLevel.LEVEL_INFO);
        // Missing settings are reported before a missing device type. When both are missing, only
        // SETTINGS_MISSING is sent.
        if (settings != null && !CoreUtil.isNullOrEmpty(getDeviceType())) {

            HashMap<String, Object> data = new HashMap<>();
            data.put("coreSettings", settings);
            data.put("coreTerminal", this);
            controller.sendToQueue(EventTypeEnum.RETRIEVE_DEVICE_SETTINGS, data);
        } else if (settings == null) {
            sendError(CoreError.SETTINGS_MISSING, EventTypeEnum.ERROR_DEVICE_SETTINGS);
        } else {
            sendError(CoreError.DEVICE_TYPE_MISSING, EventTypeEnum.ERROR_DEVICE_SETTINGS);
        }
    }

    /**
     * Fetches device settings using the specified device type.
     *
     * @param deviceType type of the device.
     */
    @Override
    public void retrieveDeviceSettings(String deviceType) {
        // The device type is stored even if the retrieval that follows fails.
        setDeviceType(deviceType);
        retrieveDeviceSettings();
    }

    /**
     * Registers a possibility to intercept logs from SDK.
     * This intercept gets called for each log entry generated in SDK.
     *
     * @param listener
     */
    public void registerLogListener(CoreAPILogsListener listener) {
        AdminLogger.getInstance().setLogListener(listener);
    }

    //Remove listeners

    /**
     * Unregister CoreAPIListener.
     */
    public void unRegisterCoreAPIListener(CoreAPIListener listener) {
        adminListenerBase.unRegisterCoreAPIListener(listener);
    }

    /**
     * Register CoreAPIDeviceListener.
     */
    public void registerCoreAPIDeviceListener(CoreAPIDeviceListener listener) {
        adminListenerBase.registerCoreAPIDeviceListener(listener);
    }

    /**
     * Unregister CoreAPIDeviceListener.
     */
    public void unRegisterCoreAPIDeviceListener(CoreAPIDeviceListener listener) {
        adminListenerBase.unRegisterCoreAPIDeviceListener(listener);
    }

    /**
     * Register CoreAPIReportingListener.
     */
    public void registerCoreAPIReportingListener(CoreAPIReportingListener listener) {
        adminListenerBase.registerCoreAPIReportingListener(listener);
    }

    /**
     * Unregister CoreAPIReportingListener.
     */
    public void unRegisterCoreAPIReportingListener(CoreAPIReportingListener listener) {
        adminListenerBase.unRegisterCoreAPIReportingListener(listener);
    }

    /**
     * Register CoreAPISaleListener.
     */
    public void registerCoreAPISaleListener(CoreAPISaleListener listener) {
        adminListenerBase.registerCoreAPISaleListener(listener);
    }

    /**
     * Unregister CoreAPISaleListener.
     */
    public void unRegisterCoreAPISaleListener(CoreAPISaleListener listener) {
        adminListenerBase.unRegisterCoreAPISaleListener(listener);
    }

    /**
     * Register CoreAPISecureCardListener.
     */
    public void registerCoreAPISecureCardListener(CoreAPISecureCardListener listener) {
        adminListenerBase.registerCoreAPISecureCardListener(listener);
    }

    /**
     * Unregister CoreAPISecureCardListener.
     */
    public void unRegisterCoreAPISecureCardListener(CoreAPISecureCardListener listener) {
        adminListenerBase.unRegisterCoreAPISecureCardListener(listener);
    }

    /**
     * Register CoreAPISettingsListener.
     */
    public void registerCoreAPISettingsListener(CoreAPISettingsListener listener) {
        adminListenerBase.registerCoreAPISettingsListener(listener);
    }

    /**
     * Unregister CoreAPISettingsListener.
     */
    public void unRegisterCoreAPISettingsListener(CoreAPISettingsListener listener) {
        adminListenerBase.unRegisterCoreAPISettingsListener(listener);
    }

    /**
     * Register CoreAPIRefundListener.
     */
    public void registerCoreAPIRefundListener(CoreAPIRefundListener listener) {
        adminListenerBase.registerCoreAPIRefundListener(listener);
    }

    /**
     * Unregister CoreAPIRefundListener.
     */
    public void unRegisterCoreAPIRefundListener(CoreAPIRefundListener listener) {
        adminListenerBase.unRegisterCoreAPIRefundListener(listener);
    }

    /**
     * Register CoreAPIReversalListener.
     */
    public void registerCoreAPIReversalListener(CoreAPIReversalListener listener) {
        adminListenerBase.registerCoreAPIReversalListener(listener);
    }

    /**
     * Unregister CoreAPIReversalListener.
     */
    public void unRegisterCoreAPIReversalListener(CoreAPIReversalListener listener) {
        adminListenerBase.unRegisterCoreAPIReversalListener(listener);
    }

    /**
     * Register CoreAPIUpdateListener.
     */
    public void registerCoreAPIUpdateListener(CoreAPIUpdateListener listener) {
        adminListenerBase.registerCoreAPIUpdateListener(listener);
    }

    /**
     * Unregister CoreAPIUpdateListener.
     */
    public void unRegisterCoreAPIUpdateListener(CoreAPIUpdateListener listener) {
        adminListenerBase.unRegisterCoreAPIUpdateListener(listener);
    }

    /**
     * Register CoreAPIMessageListener
     *
     * @param listener
     */
    public void registerCoreAPIMessageListener(CoreAPIMessageListener listener) {
        adminListenerBase.registerCoreAPIMessageListener(listener);
    }

    /**
     * Unregister CoreAPIMessageListener
     */
    public void unRegisterCoreAPIMessageListener(CoreAPIMessageListener listener) {
        adminListenerBase.unRegisterCoreAPIMessageListener(listener);
    }
    //endregion Start

    /**
     * Processes a sale using terminal defined device.
     *
     * @param sale CoreSale object containing information to be processed on this device.
     */
    public void processSale(CoreSale sale) {
        log(LOG_NAME + " processSale", LogLevel.LEVEL_INFO);
        HashMap<String, Object> data = new HashMap<>();
        data.put("coreTerminal", this);
        data.put("coreSale", sale);
        // Only IDTECH gets the GOING_ONLINE message at this point. sendSaleOnline sends it for
        // every device.
        if (connectedDevice == DeviceEnum.IDTECH) {
            sendUserMessages(CoreMessage.GOING_ONLINE);
        }
        sendCallback(EventTypeEnum.SALE, data);
    }

    /**
     * Processes a refund for a referenced sale.
     *
     * @param refund CoreRefund containing uniqueReference for already processed sale.
     */
    public void processRefund(CoreRefund refund) {
        log(LOG_NAME + " processRefund", LogLevel.LEVEL_INFO);
        HashMap<String, Object> data = new HashMap<>();
        data.put("refund", refund);
        data.put("coreTerminal", this);
        // The "unreferenced" flag is what distinguishes this refund from the unreferenced ones
        // sharing the REFUND event.
        data.put("unreferenced", false);

        controller.sendToQueue(EventTypeEnum.REFUND, data);
    }

    /**
     * Processes a balance inquiry request for Ebt snap cards.
     *
     * @param ebt CoreBalanceInquiryEbt containing the amount, applicationName and the balance type.
     */
    public void processBalanceInquiry(CoreBalanceInquiryEbt ebt) {
        log(LOG_NAME + " processRefund", LogLevel.LEVEL_INFO);

        // without encrypted track data the card is read on the connected device first
        if (connectedDevice != null && connectedDevice != DeviceEnum.NODEVICE && pluginCallBack != null && CoreUtil.isNullOrEmpty(ebt.getEncryptedTrackData())) {
            pluginCallBack.onBalanceInquiry(ebt);
        } else {
            sendBalanceInquiryOnline(ebt);
        }
    }

    public void processReversal(CoreReversal reversal) {
        // A null isRefund leaves the key out of the request entirely.
        processReversal(reversal, null);
    }

    /**
     * Send reversal to API.
     *
     * @param reversal CoreReversal containing the reversal data.
     */
    public void processReversal(CoreReversal reversal, Boolean isRefund) {
        log(LOG_NAME + " processReversal", LogLevel.LEVEL_INFO);
        // Reversals started through the API are marked as non-plugin requests. Plugins use
        // sendTransactionReversal with true.
        sendTransactionReversal(reversal, isRefund, false);
    }

    /**
     * Processes a refund that does not reference a previous sale. If no card number is set and a device
     * is connected, the card details are requested from the device.
     *
     * @param refund CoreUnreferencedRefund object containing information to be processed on this device.
     */
    public void processUnreferencedRefund(CoreUnreferencedRefund refund) {
        log(LOG_NAME + " processUnreferencedRefund", LogLevel.LEVEL_INFO);
        // A null or empty card number sends the refund to the device for card capture, provided
        // one is connected. With a card number, or with no device, the refund is queued online as
        // unreferenced.
        if (connectedDevice != null && connectedDevice != DeviceEnum.NODEVICE && pluginCallBack != null &&
                (refund.getCardNumber() == null || refund.getCardNumber().isEmpty())) {
            pluginCallBack.onRequestUnreferencedRefund(refund);
        } else {
            HashMap<String, Object> data = new HashMap<>();
            data.put("refund", refund);
            data.put("coreTerminal", this);
            data.put("unreferenced", true);

            controller.sendToQueue(EventTypeEnum.REFUND, data);
        }

    }

    @Override
    public void sendUnreferencedRefundByPlugin(CoreUnreferencedRefund refund) {
        log(LOG_NAME + " sendUnreferencedRefundByPlugin", LogLevel.LEVEL_INFO);
        // Unlike processUnreferencedRefund, this plugin path announces GOING_ONLINE before
        // queuing.
        sendUserMessages(CoreMessage.GOING_ONLINE);
        HashMap<String, Object> data = new HashMap<>();
        data.put("refund", refund);
        data.put("coreTerminal", this);
        data.put("unreferenced", true);

        controller.sendToQueue(EventTypeEnum.REFUND, data);
    }

    /**
     * Updates the terminal with the specified values.
     *
     * @param updateTerminal containing the values to be updated on the terminal
     */
    public void updateSettings(CoreTerminalUpdate updateTerminal) {
        log(LOG_NAME + " updateSettings", LogLevel.LEVEL_INFO);
        HashMap<String, Object> data = new HashMap<>();
        data.put("updateTerminal", updateTerminal);
        data.put("coreTerminal", this);
        sendCallback(EventTypeEnum.TERMINAL_UPDATE, data);
    }

    /**
     * Retrieves details of a sale transaction.
     * On successful retrieval CoreSale object will be sent with all the details inside the callback.
     * <p>
     * On error a descriptive error is sent with the callback.
     *
     * @param uniqueRef unique identifier of a transaction stored on the platform.
     */
    public void getTransaction(String uniqueRef) {
        getTransaction(uniqueRef, null);
    }

    /**
     * Retrieves details of a transaction.
     * On successful retrieval CoreSale or CoreRefund object will be sent with all the details inside the callback.
     * <p>
     * On error a descriptive error is sent with the callback.
     *
     * @param uniqueRef unique identifier of a transaction stored on the platform.
     * @param isRefund  boolean indicator if a specific reference is refund, in case of the same reference for sale and refund.
     */
    public void getTransaction(String uniqueRef, Boolean isRefund) {
        log(LOG_NAME + " getTransaction", LogLevel.LEVEL_INFO);
        HashMap<String, Object> data = new HashMap<>();
        data.put("uniqueRef", uniqueRef);
        data.put("coreTerminal", this);
        // The key is present only when the caller specifies it. Absence means the sale-or-refund
        // ambiguity is left to the handler.
        if (isRefund != null) {
            data.put("isRefund", isRefund);
        }
        sendCallback(EventTypeEnum.RETRIEVE_TRANSACTION, data);
    }

    /**
     * Obtains a list of transactions filtered with specified parameters.
     * On successful retrieval ArrayList of transactions is returned in the response.
     * <p>
     * On error a descriptive error is sent with the callback.
     *
     * @param filter transaction filter
     */
    public void getTransactions(CoreTransactionFilter filter) {
        log(LOG_NAME + " getTransactions", LogLevel.LEVEL_INFO);
        HashMap<String, Object> data = new HashMap<>();
        data.put("filter", filter);
        data.put("coreTerminal", this);
        sendCallback(EventTypeEnum.LIST_TRANSACTIONS, data);
    }

    /**
     * Obtains a list of transactions of the current day, 10 transactions per page, in any state.
     * <p>
     * On error a descriptive error is sent with the callback.
     */
    public void getTransactions() {
        log(LOG_NAME + " getTransactions", LogLevel.LEVEL_INFO);
        CoreTransactionFilter filter = new CoreTransactionFilter();
        // The default listing is 10 results per page.
        filter.setResultsPerPage(10);

        // The day bounds use the default Calendar, meaning the device's local time zone. For the
        // current day they run from 00:00:00.000 to 23:59:59.999.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        filter.setStartDate(calendar.getTime());

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        filter.setEndDate(calendar.getTime());
        // ALL includes transactions in any state.
        filter.setState(CoreTransactionState.ALL);

        HashMap<String, Object> data = new HashMap<>();
        data.put("filter", filter);
        data.put("coreTerminal", this);
        sendCallback(EventTypeEnum.LIST_TRANSACTIONS, data);
    }

    /**
     * Submits a sale signature.
     *
     * @param signature CoreSignature object containing data representing a signature in plain text format.
     */
    public void submitSignature(CoreSignature signature) {
        log(LOG_NAME + " submitSignature", LogLevel.LEVEL_INFO);
        // A signature that is not ready is rejected on ERROR_SALE. A ready one with no plugin set
        // is dropped without any callback.
        if (signature.isReady()) {
            if (pluginCallBack != null)
                pluginCallBack.onSignatureCompleted(signature);
        } else {
            sendError(CoreError.ERROR_SIGNATURE_NULL, EventTypeEnum.ERROR_SALE);
        }
    }

    /**
     * Updates transaction on the platform.
     *
     * @param update CoreUpdate object containing the values to update.
     */
    public void updateTransaction(CoreUpdate update) {
        log(LOG_NAME + " updateTransaction", LogLevel.LEVEL_INFO);
        HashMap<String, Object> data = new HashMap<>();
        data.put("coreUpdate", update);
        data.put("coreTerminal", this);
        controller.sendToQueue(EventTypeEnum.UPDATE_TRANSACTION, data);
    }


    /**
     * Adjust amount of the specific transaction
     *
     * @param uniqueRef transaction unique reference
     * @param amount    new amount, sent as a fixed amount adjustment.
     */
    public void adjustAmount(String uniqueRef, BigDecimal amount) {
        log(LOG_NAME + " adjustAmount", LogLevel.LEVEL_INFO);
        // The new amount is sent as a fixed-amount tip flagged as an amount adjustment, not as a
        // direct amount change.
        CoreUpdate update = new CoreUpdate(uniqueRef);
        CoreTip tip = new CoreTip();
        tip.setAmount(amount);
        tip.setTipType(TipType.FIXED_AMOUNT);
        tip.setIsAmountAdjustment(true);
        update.setTip(tip);
        HashMap<String, Object> data = new HashMap<>();
        data.put("coreUpdate", update);
        data.put("coreTerminal", this);

        controller.sendToQueue(EventTypeEnum.UPDATE_TRANSACTION, data);
    }

    /**
     * Cancels the transaction in progress if there is one going on.
     */
    public void cancelTransaction() {
        log(LOG_NAME + " cancelTransaction", LogLevel.LEVEL_INFO);
        // Unlike the other requests, cancellation uses sendToStartQueue and carries no data map.
        controller.sendToStartQueue(EventTypeEnum.CANCEL_TRANSACTION);
    }

    /*
     * Communication with plugin for platform
     */

    @Override
    public void sendDeviceNotSupportedError(HashMap<String, Object> data) {
        log(LOG_NAME + " sendDeviceNotSupportedError", LogLevel.LEVEL_ERROR);
        sendCallback(EventTypeEnum.ERROR_DEVICE, data);
    }


    /**
     * Sets a plugin callback to complete sale operations.
     *
     * @param plugin plugin that serves as callback between various device and SDK.
     */
    @Override
    public void setPluginCallBack(Plugin plugin) {
        this.pluginCallBack = plugin;
    }

    /**
     * Sets CoreSettings on CoreTerminal and takes over the currency from them.
     *
     * @param settings settings used by CoreTerminal.
     */
    @Override
    public void setSettings(CoreSettings settings) {
        // The currency is taken from the settings before the field is assigned. A null argument
        // throws at this line and leaves both unchanged.
        setCurrency(settings.getCurrency());
        this.settings = settings;
    }

    @Override
    public void sendSaleOnline(CoreSale sale) {
        log(LOG_NAME + " sendSaleOnline", LogLevel.LEVEL_INFO);
        sendUserMessages(CoreMessage.GOING_ONLINE);
        HashMap<String, Object> data = new HashMap<>();
        data.put("coreTerminal", this);
        data.put("coreSale", sale);
        sendCallback(EventTypeEnum.SALE, data);
    }

    @Override
    public void sendDeviceError(Object error) {
        log(LOG_NAME + " sendDeviceError", LogLevel.LEVEL_ERROR);
        sendCallback(EventTypeEnum.ERROR_DEVICE, "error", error);
    }

    @Override
    public void sendUserMessages(Object message) {
        log(LOG_NAME + " sendUserMessages", LogLevel.LEVEL_INFO);
        sendCallback(EventTypeEnum.USER_MESSAGES, "message", message);
    }

    @Override
    public void sendDeviceDisconnected(DeviceEnum previouslyConnectedDevice) {
        log(LOG_NAME + " sendDeviceDisconnected", LogLevel.LEVEL_INFO);
        // The previous device is recorded and the current one is reset before the callback is
        // queued. Listeners that query getDevice() or getPreviouslyConnectedDevice() therefore see
        // NODEVICE and the old device.
        this.previousConnectedDevice = previouslyConnectedDevice;
        connectedDevice = DeviceEnum.NODEVICE;
        sendCallback(EventTypeEnum.DEVICE_DISCONNECTED, "device", previouslyConnectedDevice);
    }

    @Override
    public void sendDeviceConnected(HashMap<String, Object> data) {
        log(LOG_NAME + " sendDeviceConnected", LogLevel.LEVEL_INFO);
        // The try only wraps the device-info logging, so a malformed "deviceInfo" entry cannot
        // keep the connection from being recorded.
        try {

            if (data != null && data.containsKey("deviceInfo")) {
                HashMap deviceInfo = (HashMap) data.get("deviceInfo");
                log(LOG_NAME + "\n" + CoreUtil.getAsciiTableString("DEVICE INFORMATION", deviceInfo), LogLevel.LEVEL_INFO);
            } else {
                log(LOG_NAME + "Device information unavailable.", LogLevel.LEVEL_ERROR);
            }
        } catch (Exception ex) {
        }
        // The connected device is taken from the "device" entry of the same map that is forwarded
        // to listeners.
        connectedDevice = (DeviceEnum) data.get("device");
        sendCallback(EventTypeEnum.DEVICE_CONNECTED, data);
    }

    @Override
    public void sendSignatureRequired(CoreSale sale) {
        log(LOG_NAME + " sendSignatureRequired", LogLevel.LEVEL_INFO);
        // Any signature collection other than AUTOMATIC skips the SIGNATURE_REQUIRED callback and
        // sends the sale online directly. A null collection is treated the same as AUTOMATIC.
        if (sale.getSignatureCollection() != null && !sale.getSignatureCollection().equals(SignatureCollection.AUTOMATIC)) {
            sendSaleOnline(sale);
        } else {
            sendCallback(EventTypeEnum.SIGNATURE_REQUIRED, "sale", sale);
        }
    }

    @Override
    public void sendUpdateRequest(HashMap<String, Object> data) {
        log(LOG_NAME + " sendUpdateRequest", LogLevel.LEVEL_INFO);

        // A missing "uniqueRef" yields a CoreUpdate with a null reference.
        String uniqueRef = data.get("uniqueRef") != null ? (String) data.get("uniqueRef") : null;

        // The caller's map is reused and extended with these two entries, so the caller sees them
        // afterwards.
        data.put("coreUpdate", new CoreUpdate(uniqueRef, "", ""));
        data.put("coreTerminal", this);

        controller.sendToQueue(EventTypeEnum.UPDATE_TRANSACTION, data);
    }

    @Override
    public void sendSelectApplicationRequired(ArrayList<String> applications) {
        log(LOG_NAME + " sendSelectApplicationRequired", LogLevel.LEVEL_INFO);
        sendCallback(EventTypeEnum.SELECT_APPLICATION_REQUIRED, "applications", applications);
    }

    /**
     * @return an array of all available applications
     */
    @Override
    public ArrayList<CoreApplication> getApplications() {
        // getSettings() returns the cached field. This call and the two below require settings to
        // have been set, because the field stays null until setSettings runs.
        return getSettings().getApplications();
    }

    @Override
    public ArrayList<CoreCaCertificate> getCertificates() {
        return getSettings().getCaCertificates();
    }

    @Override
    public ArrayList<CoreEmvTag> getEmvTags() {
        return getSettings().getEmvTags();
    }

    void sendError(Object error, EventTypeEnum type) {
        log(LOG_NAME + " sendError", LogLevel.LEVEL_ERROR);
        sendCallback(type, "error", error);
    }

    @Override
    public void onRequestPinEntry(RequestPinType type) {
        log(LOG_NAME + " onRequestPinEntry", LogLevel.LEVEL_INFO);
        sendCallback(EventTypeEnum.REQUEST_PIN, "pinType", type);
    }

    @Override
    public void requestExpiryDate() {
        log(LOG_NAME + " requestExpiryDate", LogLevel.LEVEL_INFO);
        // The empty key and value mean listeners get only the event type, with no payload.
        sendCallback(EventTypeEnum.REQUEST_EXPIRY_DATE, "", "");
    }

    @Override
    public void sendBalanceInquiryOnline(CoreBalanceInquiryEbt ebt) {
        log(LOG_NAME + " sendBalanceInquiryOnline", LogLevel.LEVEL_INFO);
        sendUserMessages(CoreMessage.GOING_ONLINE);
        HashMap<String, Object> data = new HashMap<>();
        data.put("balanceInquiry", ebt);
        data.put("coreTerminal", this);
        controller.sendToQueue(EventTypeEnum.BALANCE_INQUIRY, data);
    }

    @Override
    public void sendConnectionError(Object o) {
        log(LOG_NAME + " sendConnectionError", LogLevel.LEVEL_ERROR);
        sendCallback(EventTypeEnum.DEVICE_CONNECTION_ERROR, "connection", o);
    }

    @Override
    public void sendAutoConfigProgressUpdate(String progress) {
        log(LOG_NAME + " sendAutoConfigProgressUpdate", LogLevel.LEVEL_INFO);
        sendCallback(EventTypeEnum.AUTO_CONFIG_PROGRESS_UPDATE, "progress", progress);
    }

    @Override
    public void sendTransactionFinished(CoreSaleResponse response) {
        log(LOG_NAME + " sendTransactionFinished", LogLevel.LEVEL_INFO);
        // A null response is treated as an aborted transaction and raised as a device error, not a
        // finished one.
        if (response == null) {
            sendDeviceError(CoreDeviceError.TRANSACTION_ABORTED);
        } else {
            //send finished transaction to platform
            sendCallback(EventTypeEnum.TRANSACTION_FINISHED, "response", response);
        }
    }

    @Override
    public void sendTransactionReversal(CoreReversal reversal, Boolean isRefund, Boolean isPluginRequest) {
        log(LOG_NAME + " sendTransactionReversal", LogLevel.LEVEL_INFO);
        HashMap<String, Object> data = new HashMap<>();
        data.put("reversal", reversal);
        data.put("coreTerminal", this);
        if (isRefund != null) {
            data.put("isRefund", isRefund);
        }
        if (isPluginRequest != null) {
            data.put("isPluginRequest", isPluginRequest);
        }

        controller.sendToQueue(EventTypeEnum.TRANSACTION_REVERSAL, data);
    }

    @Override
    public void sendDeviceInfo(HashMap<String, String> deviceInfo) {
        log(LOG_NAME + " sendDeviceInfo", LogLevel.LEVEL_INFO);
        // A null or empty map is logged as unavailable but is still queued as
        // DEVICE_INFO_RETRIEVED below.
        if (deviceInfo != null && deviceInfo.size() > 0) {
            // The map is copied into a raw HashMap only for the table formatter. The original map
            // is what gets queued.
            HashMap infoMap = new HashMap<>(deviceInfo);
            log(LOG_NAME + "\n" + CoreUtil.getAsciiTableString("DEVICE INFORMATION", infoMap), LogLevel.LEVEL_INFO);
        } else {
            log(LOG_NAME + "Device information unavailable.", LogLevel.LEVEL_ERROR);
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("deviceInfo", deviceInfo);
        data.put("coreTerminal", this);

        controller.sendToQueue(EventTypeEnum.DEVICE_INFO_RETRIEVED, data);
    }

    @Override
    public void sendSelectSerialRequired(ArrayList<String> ports) {
        log(LOG_NAME + " sendSelectSerialRequired", LogLevel.LEVEL_INFO);
        sendCallback(EventTypeEnum.SELECT_SERIAL_REQUIRED, "ports", ports);
    }

    @Override
    public void log(String msg, LogLevel logLevel) {
        try {
            AdminLogger.getInstance().log(msg, logLevel);
        } catch (Exception e) {
            // failures inside the logger are ignored
        }
    }

    @Override
    public void sendSelectBluetoothRequired(ArrayList<Object> devices) {
        log(LOG_NAME + " sendSelectBluetoothRequired", LogLevel.LEVEL_INFO);
        sendCallback(EventTypeEnum.SELECT_BLUETOOTH_REQUIRED, "devices", devices);
    }

    /**
     * Used to send Refund transaction Finished.
     *
     * @param refundResponse
     */
    @Override
    public void sendRefundTransactionFinished(CoreRefundResponse refundResponse) {
        log(LOG_NAME + " SendRefundTransactionFinished ", LogLevel.LEVEL_INFO);
        // A null refund response is raised as an aborted transaction on ERROR_DEVICE, the same as
        // for sales.
        if (refundResponse == null) {
            sendDeviceError(CoreDeviceError.TRANSACTION_ABORTED);
        } else {
            //send finished transaction to platform
            log("Terminal: SendRefundTransactionFinished", LogLevel.LEVEL_INFO);
            sendCallback(EventTypeEnum.REFUND_RETRIEVED, "response", refundResponse);
        }
    }

    /**
     * Request to disconnect device you are using.
     */
    public void disconnectDevice() {
        log(LOG_NAME + " disconnectDevice", LogLevel.LEVEL_INFO);
        // Resources are released only when a device is connected. connectedDevice must not be null
        // here, because equals is called on it.
        if (!connectedDevice.equals(DeviceEnum.NODEVICE))
            releaseResources();
    }

    /**
     * Method to release all resources before exiting.
     */
    public void releaseResources() {
        log(LOG_NAME + " releaseResources", LogLevel.LEVEL_INFO);
        // The plugin is stopped and then dropped. Later calls hit the null guards, so a second
        // release does nothing.
        if (pluginCallBack != null) {
            pluginCallBack.stop();
            pluginCallBack = null;
        }
    }

    /**
     * Method to submit application on Payment device.
     *
     * @param selectedApp
     */
    public void submitApplication(int selectedApp) {
        // The index refers to the application list previously sent with
        // SELECT_APPLICATION_REQUIRED. Without a plugin the selection is ignored.
        log(LOG_NAME + " submitApplication", LogLevel.LEVEL_INFO);
        if (pluginCallBack != null) {
            pluginCallBack.onSelectApplicationCompleted(selectedApp);
        }
    }


    public void startAutoConfig() {
        log(LOG_NAME + " startAutoConfig", LogLevel.LEVEL_INFO);
        if (pluginCallBack != null) {
            pluginCallBack.startAutoConfig();
        }
    }


    /**
     * Method to submit the Bluetooth device selected.
     *
     * @param selectedBt
     */
    public void selectBTDevice(int selectedBt) {
        // The index refers to the device list from SELECT_BLUETOOTH_REQUIRED. Without a plugin it
        // is ignored.
        log(LOG_NAME + " selectBTDevice", LogLevel.LEVEL_INFO);
        if (pluginCallBack != null) {
            pluginCallBack.onSelectedBluetoothCompleted(selectedBt);
        }
    }


    /**
     * List supported input methods of the connected device.
     *
     * @return the supported input methods, or null if no device is connected
     */
    public ArrayList<CoreTransactionInputMethod> listSupportedInputMethods() {
        log(LOG_NAME + " listSupportedInputMethods ", LogLevel.LEVEL_INFO);
        if (isPluginNull()) return null;
        // Returns null when no plugin is set, and DEVICE_NOT_CONNECTED is posted in that case.
        return pluginCallBack.listSupportedInputMethods();
    }

    /**
     * Sends gift card details back to the platform.
     *
     * @param map
     * @param sale
     */
    @Override
    public void sendGiftCardData(HashMap<String, String> map, CoreSale sale) {
        log(" SendGiftCardData ", LogLevel.LEVEL_INFO);
        HashMap<String, Object> data = new HashMap<>();
        data.put("giftCardData", map);
        data.put("coreSale", sale);
        sendCallback(EventTypeEnum.GIFT_CARD_DATA_RETRIEVED, data);
    }

    /**
     * Notifies onRequestAmount when user is required to enter an amount prior to a transaction on a plugin.
     *
     * @param sale
     */
    @Override
    public void sendOnRequestAmount(CoreSale sale) {
        sendCallback(EventTypeEnum.REQUEST_AMOUNT, "coreSale", sale);
    }

    /**
     * Notifies onLoyaltyCardRead when a Loyalty CardData is read
     *
     * @param coreLoyaltyCardData
     */
    @Override
    public void sendLoyaltyCardData(CoreLoyaltyCardData coreLoyaltyCardData) {
        sendCallback(EventTypeEnum.LOYALTY_CARD_DATA_RETRIEVED, "coreLoyaltyCardData", coreLoyaltyCardData);
    }

    /**
     * Method that notifies the requestCVV is called when CVV is required.
     */
    @Override
    public void requestCVV() {
        log(LOG_NAME + " requestCVV", LogLevel.LEVEL_INFO);
        // The CVV request carries no payload. The event type alone signals it.
        sendCallback(EventTypeEnum.REQUEST_CVV, "", "");
    }

    /**
     * Submits the amount for current running transaction. Current amount entered
     * while in delayed auth mode need to be submitted using this method.
     *
     * @param sale         contains all sale information about current transaction.
     * @param autoComplete passed on to the plugin together with the sale.
     */
    public void submitAmount(CoreSale sale, boolean autoComplete) {
        // isPluginNull posts DEVICE_NOT_CONNECTED itself, so a plain return here is enough to
        // inform the user.
        if (isPluginNull()) return;

        // The amount is rounded to the currency exponent before the zero check, so sub-unit
        // amounts count as zero. With exponent 2, 0.004 becomes 0.00 and is rejected. HALF_EVEN
        // also sends 0.005 to 0.00, while 0.006 becomes 0.01 and passes.
        if (sale.getAmount().setScale(getCurrency().getExponent(), RoundingMode.HALF_EVEN)
                .compareTo(BigDecimal.ZERO) == 0) {
            // A zero amount is reported as a device error and the running transaction is
            // cancelled. Nothing reaches the plugin in that case.
            sendDeviceError(CoreDeviceError.AMOUNT_CANNOT_BE_ZERO);
            cancelTransaction();
            return;
        }

        // Both the plugin and the sale must have delayed auth enabled. If either one lacks it, the
        // sale gets DELAYED_AUTH_NOT_SUPPORTED on ERROR_SALE instead.
        if (pluginCallBack.isDelayedAuthEnabled() && sale.isDelayedAuthEnabled()) {
            pluginCallBack.submitAmount(sale, autoComplete);
        } else {
            sendError(CoreError.DELAYED_AUTH_NOT_SUPPORTED, EventTypeEnum.ERROR_SALE);
        }
    }

    /**
     * @return true if delayed auth is enabled, false if not.
     */
    public boolean isDelayedAuthEnabled() {
        // The plain null check returns false without posting a user message.
        if (pluginCallBack == null) return false;
        return pluginCallBack.isDelayedAuthEnabled();
    }

    /**
     * Returns initial default amount at the start of the transaction during delayed auth.
     */
    public BigDecimal getDelayedAuthInitialAmount() {
        // With no plugin the initial amount reads as zero, and no message is sent.
        if (pluginCallBack == null) return BigDecimal.valueOf(0);
        return pluginCallBack.getDelayedAuthInitialAmount();
    }

    /**
     * Enables delayed auth mode. Amount entry completes once submit amount method is called.
     * @param amount - default amount which is displayed as user input start option.
     */
    public void enableDelayedAuth(BigDecimal amount) {
        log(LOG_NAME + " EnableDelayedAuth ", LogLevel.LEVEL_INFO);
        if (isPluginNull()) return;
        // A false return from the plugin means the device cannot do delayed auth, and it is
        // reported as a device error.
        if (!pluginCallBack.enableDelayedAuth(amount, true)) {
            sendDeviceError(CoreDeviceError.DELAYED_AUTH_NOT_SUPPORTED);
        }
    }

    /**
     * Disables delayed auth if its enabled.
     */
    public void disableDelayedAuth() {
        log(LOG_NAME + " DisableDelayedAuth ", LogLevel.LEVEL_INFO);
        if (isPluginNull()) return;
        // Disabling reuses the enable call with a zero amount and the flag set to false.
        pluginCallBack.enableDelayedAuth(BigDecimal.valueOf(0), false);
    }

    // Returns true when no plugin is set, and also posts DEVICE_NOT_CONNECTED as a user message.
    // Getters that must stay silent check pluginCallBack directly instead.
    protected boolean isPluginNull() {
        if (pluginCallBack == null) {
            // This message goes through the regular queue like other user messages.
            sendCallback(EventTypeEnum.USER_MESSAGES, "message", CoreMessage.DEVICE_NOT_CONNECTED);
            return true;
        }
        return false;
    }

    /**
     * Enables polling mode on the connected device.
     *
     * @param amount initial amount of the transaction.
     */
    public void enablePolling(BigDecimal amount) {
        enablePolling(amount, null);
    }

    /**
     * Enables polling mode on the connected device.
     *
     * @param amount      initial amount of the transaction.
     * @param inputMethod if specified, polling is limited to this input method; can be left null.
     */
    public void enablePolling(BigDecimal amount, CoreTransactionInputMethod inputMethod) {
        log(LOG_NAME + " EnablePolling ", LogLevel.LEVEL_INFO);
        if (isPluginNull()) return;
        // This overload reports an unsupported device as a device error. The timeout and
        // controlled overloads report it on ERROR_SALE instead.
        if (!pluginCallBack.enablePolling(amount, true, inputMethod)) {
            sendDeviceError(CoreDeviceError.POLLING_NOT_SUPPORTED);
        }
    }

    /**
     * Enables polling mode with a timeout.
     *
     * @param amount:  initial amount of the transaction.
     * @param timeout: in minutes
     */
    public void enablePolling(BigDecimal amount, int timeout) {
        enablePolling(amount, timeout, null);
    }

    /**
     * Enables polling mode with a timeout.
     *
     * @param amount:     initial amount of the transaction.
     * @param timeout:    in minutes
     * @param inputMethod if specified, polling is limited to this input method; can be left null.
     */
    public void enablePolling(BigDecimal amount, int timeout, CoreTransactionInputMethod inputMethod) {
        log(LOG_NAME + " EnablePolling timeout", LogLevel.LEVEL_INFO);
        if (isPluginNull()) return;
        // The timeout is in minutes and is passed to the plugin unchanged.
        if (!pluginCallBack.enablePolling(amount, true, timeout, inputMethod)) {
            sendError(CoreError.POLLING_NOT_SUPPORTED, EventTypeEnum.ERROR_SALE);
        }
    }

    /**
     * Enables controlled or uncontrolled polling mode.
     *
     * @param amount:    initial amount of the transaction.
     * @param controlled true for controlled polling, false for uncontrolled polling.
     */
    public void enablePolling(BigDecimal amount, boolean controlled) {
        enablePolling(amount, controlled, null);
    }

    /**
     * Enables controlled or uncontrolled polling mode.
     *
     * @param amount:     initial amount of the transaction.
     * @param controlled  true for controlled polling, false for uncontrolled polling.
     * @param inputMethod if specified, polling is limited to this input method; can be left null.
     */
    public void enablePolling(BigDecimal amount, boolean controlled, CoreTransactionInputMethod inputMethod) {
        log(LOG_NAME + " EnablePolling timeout", LogLevel.LEVEL_INFO);
        if (isPluginNull()) return;
        // Polling is always switched on here. The controlled flag only selects the mode.
        if (!pluginCallBack.enablePolling(amount, true, controlled, inputMethod)) {
            sendError(CoreError.POLLING_NOT_SUPPORTED, EventTypeEnum.ERROR_SALE);
        }
    }

    /**
     * Disables polling mode if its enabled.
     */
    public void disablePolling() {
        log(LOG_NAME + " DisablePolling ", LogLevel.LEVEL_INFO);
        if (isPluginNull()) return;
        // Disabling uses the two-argument plugin overload with a zero amount and false, and no
        // input method.
        pluginCallBack.enablePolling(new BigDecimal(0), false);
    }

    /**
     * @return true if polling is enabled, false if not.
     */
    public boolean isPollingEnabled() {
        if (pluginCallBack == null) return false;
        return pluginCallBack.isPollingEnabled();
    }

    /**
     * @return true if polling is controlled, false if not.
     */
    public boolean isControlledPollingEnabled() {
        return pluginCallBack != null ? pluginCallBack.isControlledPollingEnabled() : false;
    }

    /**
     * Returns initial default amount at the start of the transaction during polling.
     */
    public BigDecimal getPollingInitialAmount() {
        if (pluginCallBack == null) return new BigDecimal(0);
        return pluginCallBack.getPollingInitialAmount();
    }

    /**
     * Returns  polling input method for which polling has started.
     */
    public CoreTransactionInputMethod getPollingInputMethod(){
        // Null means either no plugin or no input-method restriction.
        if (pluginCallBack == null) return null;
        return pluginCallBack.getPollingInputMethod();
    }

    /**
     * Sets the mode of the terminal and the logger.
     *
     * @param mode determines the mode
     */
    public void setMode(CoreMode mode) {
        log(LOG_NAME + " setMode", LogLevel.LEVEL_INFO);
        this.mode = mode;
        // The logger's mode is updated together with the terminal's, so both always match after
        // this call.
        AdminLogger.getInstance().setMode(mode);
    }

    /**
     * Gets the current mode.
     *
     * @return mode
     */
    @Override
    public CoreMode getMode() {
        return mode;
    }

    /**
     * Sets log level.
     *
     * @param logLevel - level of logging
     */
    public void setLogLevel(LogLevel logLevel) {
        AdminLogger.getInstance().setLogLevel(logLevel);
    }

    /**
     * Gets log level.
     *
     * @return
     */
    public LogLevel getLogLevel() {
        return AdminLogger.getInstance().getLogLevel();
    }


    /**
     * Gets device information.
     */
    public void getDeviceInfo() {
        log(LOG_NAME + " getDeviceInfo", LogLevel.LEVEL_INFO);
        // Device info is only requested when a plugin exists. The result comes back later through
        // sendDeviceInfo.
        if (pluginCallBack != null) {
            pluginCallBack.deviceInfo();
        }
    }

    public String getSdkVersion() {
        log(LOG_NAME + " getSdkVersion", LogLevel.LEVEL_INFO);
        return "1_6_3";
    }

    @Override
    public CoreSettings getSettings() {
        return settings;
    }

    @Override
    public Plugin getPluginCallBack() {
        return pluginCallBack;
    }

    @Override
    public DeviceEnum getDevice() {
        // This returns the connected device, not the configured device field set by setDevice.
        return connectedDevice;
    }

    @Override
    public DeviceEnum getPreviouslyConnectedDevice(){
        return previousConnectedDevice;
    }

    @Override
    public CoreTerminal getTerminal() {
        return this;
    }

    @Override
    public void startInitDevice(DeviceEnum device, HashMap<String, Object> data) {
    }

    /*
     * HELPERS
     */
    //Device
    void setDevice(DeviceEnum device) {
        // This only records the device type to use. It does not connect anything or change
        // connectedDevice.
        this.device = device;
    }

    // Callbacks are handed to the controller's queue, not invoked on listeners directly.
    protected void sendCallback(EventTypeEnum type, HashMap<String, Object> data) {
        controller.sendToQueue(type, data);
    }

    protected void sendCallback(EventTypeEnum type, String key, Object data) {
        controller.sendToQueue(type, key, data);
    }

    //SecureCard
    protected HashMap<String, Object> createSecureCardRequestData(CoreSecureCard secureCard, String action) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("coreTerminal", this);
        data.put("coreSecureCard", secureCard);
        data.put("action", action);
        return data;
    }

    // This field is static, so every TerminalBase shares it. It holds the action of the most
    // recent secure card call from any instance.
    protected static String action = "";

    /**
     * Register a Secure Card.
     *
     * @param secureCard CoreSecureCard object containing a card token, card currency, reference that must be unique for same card, consent and card holders full name.
     */
    public void registerSecureCard(CoreSecureCard secureCard) {
        log(LOG_NAME + " registerSecureCard", LogLevel.LEVEL_INFO);
        // The action string sent with the request is always the one just written, so the handler
        // never sees another method's action.
        action = "register";
        sendCallback(EventTypeEnum.SECURE_CARD, createSecureCardRequestData(secureCard, "register"));
    }

    /**
     * Edit an existing Secure Card
     *
     * @param secureCard CoreSecureCard object containing a card token, card currency, reference that must be unique for same card, consent and card holders full name
     */
    public void editSecureCard(CoreSecureCard secureCard) {
        log(LOG_NAME + " editSecureCard", LogLevel.LEVEL_INFO);
        action = "update";
        sendCallback(EventTypeEnum.SECURE_CARD, createSecureCardRequestData(secureCard, "update"));
    }

    /**
     * Delete an existing Secure Card.
     *
     * @param secureCard CoreSecureCard object containing a card token, card currency, reference that must be unique for same card, consent and card holders full name
     */
    public void deleteSecureCard(CoreSecureCard secureCard) {
        log(LOG_NAME + " deleteSecureCard", LogLevel.LEVEL_INFO);
        action = "remove";
        sendCallback(EventTypeEnum.SECURE_CARD, createSecureCardRequestData(secureCard, "remove"));
    }

    /**
     * Retrieve Secure card details.
     *
     * @param merchantReference Unique Card identifier at merchant/user level
     */
    public void retrieveSecureCard(String merchantReference) {
        log(LOG_NAME + " retrieveSecureCard", LogLevel.LEVEL_INFO);
        // Retrieval sends only the merchant reference, with no CoreSecureCard object.
        action = "get";

        HashMap<String, Object> data = new HashMap<>();
        data.put("coreTerminal", this);
        data.put("merchantReference", merchantReference);
        data.put("action", "get");
        sendCallback(EventTypeEnum.SECURE_CARD, data);
    }

    @Override
    public void onCompleteReadSecureCard(CoreSecureCard secureCard) {
        log(LOG_NAME + " onCompleteReadSecureCard", LogLevel.LEVEL_INFO);
    }

    @Override
    public void setButtonPressed(Button button) {
        sendCallback(EventTypeEnum.BUTTON_PRESS, "button", button);
    }

    @Override
    public void setCustomDisplayMessage(String line1, boolean writeToNextLine) {
        // Only connectedDevice is checked here. With no device, the error goes out on ERROR_DEVICE
        // and the plugin is not touched.
        if (connectedDevice == DeviceEnum.NODEVICE) {
            sendError(CoreError.DEVICE_NOT_CONNECTED, EventTypeEnum.ERROR_DEVICE);
        } else {
            // The text goes to the plugin as given. writeToNextLine decides whether it continues
            // on the next display line.
            pluginCallBack.setCustomDisplayMessage(line1, writeToNextLine);
        }
    }

    //
    // SETUP callback listeners for ALL supported callbacks
    protected void addAPIListener(AdminListenerBase listener) {
        // All register and unregister methods above delegate to this field. They need
        // addAPIListener to have run first, or they dereference null.
        adminListenerBase = listener;
        controller.addListener(EventTypeEnum.USER_MESSAGES, listener);
        controller.addListener(EventTypeEnum.TRANSACTION_FINISHED, listener);
        controller.addListener(EventTypeEnum.SALE_RETRIEVED, listener);
        controller.addListener(EventTypeEnum.SIGNATURE_REQUIRED, listener);
        controller.addListener(EventTypeEnum.TRANSACTIONS_RETRIEVED, listener);
        controller.addListener(EventTypeEnum.TRANSACTION_RETRIEVED, listener);
        controller.addListener(EventTypeEnum.REFUND_RETRIEVED, listener);
        controller.addListener(EventTypeEnum.ERROR_SALE, listener);
        controller.addListener(EventTypeEnum.ERROR_REFUND, listener);
        controller.addListener(EventTypeEnum.ERROR_SETTINGS, listener);
        controller.addListener(EventTypeEnum.ERROR_UPDATE, listener);
        controller.addListener(EventTypeEnum.ERROR_SECURE_CARD, listener);
        controller.addListener(EventTypeEnum.ERROR_REVERSAL, listener);
        controller.addListener(EventTypeEnum.ERROR_REPORTING, listener);
        controller.addListener(EventTypeEnum.SETTINGS_RETRIEVED_AND_PARSED, listener);
        controller.addListener(EventTypeEnum.DEVICE_CONNECTED, listener);
        controller.addListener(EventTypeEnum.DEVICE_DISCONNECTED, listener);
        controller.addListener(EventTypeEnum.ERROR_DEVICE, listener);
        controller.addListener(EventTypeEnum.SELECT_APPLICATION_REQUIRED, listener);
        controller.addListener(EventTypeEnum.SELECT_BLUETOOTH_REQUIRED, listener);
        controller.addListener(EventTypeEnum.DEVICE_CONNECTION_ERROR, listener);
        controller.addListener(EventTypeEnum.AUTO_CONFIG_PROGRESS_UPDATE, listener);
        controller.addListener(EventTypeEnum.TRANSACTION_REVERSAL_RETRIEVED, listener);
        controller.addListener(EventTypeEnum.SELECT_SERIAL_REQUIRED, listener);
        controller.addListener(EventTypeEnum.DEVICE_INFO_RETRIEVED, listener);
        controller.addListener(EventTypeEnum.SECURECARD_RESPONSE, listener);
        controller.addListener(EventTypeEnum.REQUEST_AMOUNT, listener);
        controller.addListener(EventTypeEnum.LOYALTY_CARD_DATA_RETRIEVED, listener);
        controller.addListener(EventTypeEnum.UPDATE_TRANSACTION_RETRIEVED, listener);
        controller.addListener(EventTypeEnum.OFFLINE_TRANSACTION, listener);
        controller.addListener(EventTypeEnum.GIFT_CARD_DATA_RETRIEVED, listener);
        controller.addListener(EventTypeEnum.CLOSE_TRANSACTION_BATCH_RESPONSE, listener);
        controller.addListener(EventTypeEnum.BUTTON_PRESS, listener);
        controller.addListener(EventTypeEnum.BALANCE_INQUIRY_RETRIEVED, listener);
        controller.addListener(EventTypeEnum.REQUEST_PIN, listener);
        controller.addListener(EventTypeEnum.REQUEST_EXPIRY_DATE, listener);
        controller.addListener(EventTypeEnum.TRANSACTION_REPORT_RETRIEVED, listener);
        controller.addListener(EventTypeEnum.REQUEST_CVV, listener);

    }

    //Core API BASE contains listeners for core api entities/api (sale, refund, settings, card, reversal, ..) and register them to controller
    //so it filters and forward callbacks to them
    private void addCoreAPIBaseListener(EventListener listener) {
        // Several events, such as the ERROR_* types, SALE_RETRIEVED and DEVICE_CONNECTED, are
        // registered both here and in addAPIListener. Both the internal listener and the API
        // listener receive them.
        controller.addListener(EventTypeEnum.SETTINGS_RETRIEVED, listener);
        controller.addListener(EventTypeEnum.DEVICE_SETTINGS_RETRIEVED, listener);
        controller.addListener(EventTypeEnum.ERROR_SALE, listener);
        controller.addListener(EventTypeEnum.ERROR_REFUND, listener);
        controller.addListener(EventTypeEnum.ERROR_SETTINGS, listener);
        controller.addListener(EventTypeEnum.ERROR_DEVICE_SETTINGS, listener);
        controller.addListener(EventTypeEnum.ERROR_UPDATE, listener);
        controller.addListener(EventTypeEnum.ERROR_SECURE_CARD, listener);
        controller.addListener(EventTypeEnum.ERROR_REVERSAL, listener);
        controller.addListener(EventTypeEnum.ERROR_REPORTING, listener);
        controller.addListener(EventTypeEnum.SALE_RETRIEVED, listener);
        controller.addListener(EventTypeEnum.DEVICE_CONNECTED, listener);
        controller.addListener(EventTypeEnum.DEVICE_DISCONNECTED, listener);
        controller.addListener(EventTypeEnum.CANCEL_TRANSACTION, listener);
        controller.addListener(EventTypeEnum.PRINT_RECEIPT, listener);
        controller.addListener(EventTypeEnum.TRANSACTION_REVERSAL_RETRIEVED, listener);
        controller.addListener(EventTypeEnum.DEVICE_INIT, listener);
        controller.addListener(EventTypeEnum.REQUEST_CARD, listener);
        controller.addListener(EventTypeEnum.TERMINAL_OFFLINE, listener);
        controller.addListener(EventTypeEnum.BUTTON_PRESS, listener);
        controller.addListener(EventTypeEnum.REFUND_TRANSACTION_FINISHED, listener);
        controller.addListener(EventTypeEnum.BALANCE_INQUIRY_RETRIEVED, listener);
    }

    //setup listeners for all entities
    private void addConnectorListener(EventListener listener) {
        // These are the outbound request events that the connector listener turns into platform
        // calls. Removing one leaves requests of that type with no handler here.
        controller.addListener(EventTypeEnum.SALE, listener);
        controller.addListener(EventTypeEnum.REFUND, listener);
        controller.addListener(EventTypeEnum.LIST_TRANSACTIONS, listener);
        controller.addListener(EventTypeEnum.RETRIEVE_TRANSACTION, listener);
        controller.addListener(EventTypeEnum.RETRIEVE_SETTINGS, listener);
        controller.addListener(EventTypeEnum.RETRIEVE_DEVICE_SETTINGS, listener);
        controller.addListener(EventTypeEnum.UPDATE_TRANSACTION, listener);
        controller.addListener(EventTypeEnum.TERMINAL_UPDATE, listener);
        controller.addListener(EventTypeEnum.TRANSACTION_REVERSAL, listener);
        controller.addListener(EventTypeEnum.SECURE_CARD, listener);
        controller.addListener(EventTypeEnum.CLOSE_TRANSACTION_BATCH, listener);
        controller.addListener(EventTypeEnum.BALANCE_INQUIRY, listener);
        controller.addListener(EventTypeEnum.TRANSACTION_REPORT, listener);
    }

    // These package-level forwarders let collaborators in this package queue events without
    // reaching the controller.
    void sendToQueue(EventTypeEnum eventType, String key, Object data) {
        controller.sendToQueue(eventType, key, data);
    }

    void sendToQueue(EventTypeEnum eventType, HashMap<String, Object> data) {
        controller.sendToQueue(eventType, data);
    }

    public boolean setOfflineMode(boolean offlineMode) {
        log(LOG_NAME + " setOfflineMode ", LogLevel.LEVEL_INFO);

        // TerminalHealth decides whether the manual change is accepted. The local flag changes
        // only when it returns true, and that result is passed back to the caller.
        boolean offlineChange = TerminalHealth.terminalOfflineModeManuallyChanged(this, offlineMode);
        if (offlineChange) {
            // The change must pass TerminalHealth first. Calling setOffline directly skips that
            // check.
            setOffline(offlineMode);
        }
        return offlineChange;
    }

    void setOffline(boolean offline) {
        // TERMINAL_OFFLINE is sent only on a transition to offline while a plugin is set. Going
        // back online sends nothing.
        if (pluginCallBack != null && this.offlineMode != offline) {
            if (offline) {
                sendCallback(EventTypeEnum.TERMINAL_OFFLINE, "", "");
            }
        }
        // The flag is updated in every case, even when no callback was sent.
        this.offlineMode = offline;
    }

    /**
     * Loads a firmware to the device if device is previously selected
     *
     * @param firmwarePath
     */
    public void loadFirmware(String firmwarePath) {
        log(" loadFirmware ", LogLevel.LEVEL_INFO);
        // Each load method below needs a plugin. Without one, they post DEVICE_NOT_CONNECTED and
        // return.
        if (isPluginNull()) return;
        pluginCallBack.loadFirmware(firmwarePath);
    }

    /**
     * Loads configuration package to the device if device is previously selected
     *
     * @param configurationPackagePath
     */
    public void loadConfiguration(String configurationPackagePath) {
        log(" loadConfiguration ", LogLevel.LEVEL_INFO);
        if (isPluginNull()) return;
        pluginCallBack.loadConfiguration(configurationPackagePath);
    }

    public void loadAsset(String assetPath) {
        log(" loadAsset ", LogLevel.LEVEL_INFO);
        if (isPluginNull()) return;
        pluginCallBack.loadAsset(assetPath);
    }

    /**
     * Loads RKI to the device if device is previously selected
     *
     * @param rkiData - RKI data
     */
    public void loadRKI(String rkiData) {
        log(" loadRKI ", LogLevel.LEVEL_INFO);
        if (isPluginNull()) return;
        pluginCallBack.loadRKI(rkiData);
    }

    public void resetDevice() {
        log(" resetDevice ", LogLevel.LEVEL_INFO);
        if (isPluginNull()) return;
        pluginCallBack.resetDevice();
    }

    public void continuePolling() {
        log(LOG_NAME + " continuePolling", LogLevel.LEVEL_INFO);
        // Without a plugin this call does nothing and posts no message, unlike the load methods.
        if (pluginCallBack != null) {
            pluginCallBack.continuePolling();
        }
    }


    public TerminalContext getTerminalContext() {
        // The context is read as a single snapshot, and terminal and device state always come from
        // the same object.
        return terminalCtx.get();
    }

    protected void setTerminalContext(TerminalContext ctx) {
        // Callers replace the whole context rather than mutating it, which keeps the pair
        // consistent for concurrent readers.
        terminalCtx.set(ctx);
    }

    protected void setPlatform(PlatformInterface platform) {
        this.platform = platform;
    }

}
