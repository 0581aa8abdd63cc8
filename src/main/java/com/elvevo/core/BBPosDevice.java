/*
 * Drives a BBPOS card reader through BBDeviceController and passes its events on to the terminal's
 * TerminalConnector (host). Connecting runs init, then a link event, then a device-info request,
 * and the first onReturnDeviceInfo announces the reader. A sale runs onRequestCard, startEmv, the
 * amount and card prompts, goOnline and onSaleRetrieved; for chip or tap it also runs
 * onReturnTransactionResult. Every path ends in endSale or onSignatureCompleted. onRequestCard
 * resets the sale fields, and the later callbacks read them to tell which step the sale has
 * reached; clearing sale makes onReturnTransactionResult and onSignatureCompleted ignore any
 * further events.
 */
package com.elvevo.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.CAPK;
import com.elvevo.core.admin.AndroidPlugin;
import com.elvevo.core.admin.TerminalBase;
import com.elvevo.core.common.contracts.StateConnector;
import com.elvevo.core.common.contracts.TerminalConnector;
import com.elvevo.core.common.enums.CoreDeviceError;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.CoreTransactionInputMethod;
import com.elvevo.core.common.enums.DeviceConnectionType;
import com.elvevo.core.common.enums.DeviceEnum;
import com.elvevo.core.common.enums.LogLevel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Device plugin for BBPOS readers (Walker, Nomad, WisePad). It connects the reader when the
 * terminal initialises the device, reads the card for a sale, sends the card data online through
 * the terminal and completes the reader's EMV flow with the gateway's answer. A sale that the
 * cardholder signs for asks for the signature and updates the transaction with it before the
 * sale is finished.
 */
public class BBPosDevice extends AndroidPlugin implements BBDeviceController.BBDeviceControllerListener {

    /**
     * Prefix for this plugin's log lines; the trailing space separates it from the reader's error
     * name.
     */
    private static final String LOG = "BBPosDevice ";
    /** Scan names of the BBPOS products, matched against the start of the device name. */
    private static final String[] READER_NAMES = {"CHB", "WPC", "WPP", "WPS", "WSC", "WSS", "CHC"};

    /**
     * The terminal this plugin reports to, set in init. Every connection, prompt and sale event
     * reaches the app through it.
     */
    private TerminalConnector host;
    /**
     * Created in init, with this object as the listener that receives every reader event. stop
     * does nothing while it is still null.
     */
    private BBDeviceController controller;
    /**
     * The link chosen in init. stop switches on the same value, so it stops the same kind of link
     * that init started.
     */
    private DeviceConnectionType link;
    /**
     * Set by the first device-info answer. Until then, errors and link drops count as connection
     * failures; after that, they count as device errors or a disconnect.
     */
    private boolean connected;
    /**
     * Set by deviceInfo() so that the next device-info answer is forwarded to the terminal and not
     * only stored.
     */
    private boolean infoRequested;
    /**
     * The last info the reader returned. Its serialNumber and firmwareVersion are copied into
     * every sale sent online.
     */
    private HashMap<String, String> deviceInfo = new HashMap<>();
    /**
     * The latest scan results, in the same order as the names sent to the app, so that the index
     * the app selects points back into this list.
     */
    private List<BluetoothDevice> foundDevices = new ArrayList<>();

    // The sale in progress
    private CoreSale sale;
    /**
     * The card sale that was sent online. Whether it is a CoreSaleEmv decides how the gateway's
     * answer and a permanent error are handled.
     */
    private CoreSale cardSale;
    /**
     * The gateway's answer. It stays null until onSaleRetrieved, which onErrorPerm and
     * onSignatureCompleted both check.
     */
    private CoreSaleResponse response;
    /**
     * Set when the card data comes in. endSale reads it to decide whether an approved sale waits
     * for a signature.
     */
    private boolean signatureRequired;
    /**
     * True from startEmv until card data arrives or the card read is cancelled. cancelTransaction
     * only asks the reader to cancel while it is true.
     */
    private boolean awaitingCard;

    /**
     * Takes the Context in its constructor, the form that
     * AndroidPluginConnector.getPluginInstanceWithContext calls.
     */
    public BBPosDevice(Context context) {
        super(context);
        deviceType = DeviceEnum.BBPOSDEVICE;
    }

    //---Connection--------------------------------------------------------------------------------

    /**
     * Connects the reader over the configured link: Bluetooth to the given address (or, without
     * one, to the reader the app picks from a scan), USB, serial or the audio jack. Without a
     * configured link, a Bluetooth address means Bluetooth and otherwise USB is used.
     */
    @Override
    public void init(TerminalConnector connector) {
        host = connector;
        // Registers this plugin with the terminal before the link starts, so that the terminal's
        // requests can reach it once connected.
        host.setPluginCallBack(this);
        controller = BBDeviceController.getInstance(context, this);
        // For example, with no configured type and an address set, the link is BLUETOOTH; with
        // neither, it is USB.
        link = connectionType != null ? connectionType : (bluetoothDeviceAddress != null ? DeviceConnectionType.BLUETOOTH : DeviceConnectionType.USB);
        host.sendUserMessages(CoreMessage.TRYING_TO_CONNECT);
        switch (link) {
            case BLUETOOTH:
                if (bluetoothDeviceAddress != null) {
                    controller.connectBT(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetoothDeviceAddress));
                } else {
                    // The scan looks only for devices whose names start with a READER_NAMES entry.
                    // It ends in onBTReturnScanResults or onBTScanTimeout.
                    controller.startBTScan(READER_NAMES, 120);
                }
                break;
            case SERIAL:
                controller.startSerial();
                break;
            case AUDIOJACK:
                // Plug detection is switched on first, so that plugging the reader in arrives as
                // onAudioDevicePlugged and then linkUp; stop switches it off again.
                controller.setDetectAudioDevicePlugged(true);
                controller.startAudio();
                break;
            default:
                controller.startUsb();
                break;
        }
    }

    @Override
    public void init(TerminalConnector connector, StateConnector stateConnector) {
        // The state connector is not used; both init forms connect the same way.
        init(connector);
    }

    @Override
    public void onSelectedBluetoothCompleted(int index) {
        // A negative index, or one past the last scan result, is not a device, so it is reported
        // as a connection error.
        if (index >= 0 && index < foundDevices.size()) {
            controller.connectBT(foundDevices.get(index));
        } else {
            host.sendConnectionError(CoreDeviceError.DEVICE_CONNECTION_ERROR);
        }
    }

    /**
     * Disconnects the reader; the terminal hears it through the disconnected event.
     */
    @Override
    public void stop() {
        // Calling stop before init does nothing.
        if (controller == null) {
            return;
        }
        controller.setDetectAudioDevicePlugged(false);
        switch (link) {
            case BLUETOOTH:
                controller.disconnectBT();
                break;
            case SERIAL:
                controller.stopSerial();
                break;
            case AUDIOJACK:
                controller.stopAudio();
                break;
            default:
                controller.stopUsb();
                break;
        }
    }

    @Override
    public void deviceInfo() {
        // The flag is set before the request so that onReturnDeviceInfo forwards the answer.
        infoRequested = true;
        controller.getDeviceInfo();
    }

    /**
     * A link event alone does not announce the reader. Device info is fetched first, and
     * onReturnDeviceInfo announces the connection with that info attached.
     */
    private void linkUp() {
        controller.getDeviceInfo();
    }

    private void linkDown() {
        // A running sale is ended with a null result (aborted) before the disconnect is reported.
        // A link that drops before the first device info counts as a failed connection.
        if (connected) {
            connected = false;
            if (sale != null) {
                endSale(null);
            }
            host.sendDeviceDisconnected(DeviceEnum.BBPOSDEVICE);
        } else {
            host.sendConnectionError(CoreDeviceError.DEVICE_CONNECTION_ERROR);
        }
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> info) {
        deviceInfo = new HashMap<>(info);
        // The first answer after a link comes up becomes the connected event. Later answers reach
        // the terminal only when deviceInfo() asked for them.
        if (!connected) {
            connected = true;
            HashMap<String, Object> data = new HashMap<>();
            data.put("device", DeviceEnum.BBPOSDEVICE);
            // A copy is sent, so the terminal's map and the stored info can change without
            // affecting each other.
            data.put("deviceInfo", new HashMap<>(deviceInfo));
            host.sendDeviceConnected(data);
        } else if (infoRequested) {
            infoRequested = false;
            host.sendDeviceInfo(new HashMap<>(deviceInfo));
        }
    }

    @Override
    public void onBTReturnScanResults(List<BluetoothDevice> devices) {
        // The scan stops at the first list of results. The app then chooses a device by index, and
        // that choice comes back in onSelectedBluetoothCompleted.
        controller.stopBTScan();
        foundDevices = new ArrayList<>(devices);
        ArrayList<Object> names = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            names.add(device.getName());
        }
        host.sendSelectBluetoothRequired(names);
    }

    @Override
    public void onBTScanTimeout() {
        // The scan found nothing usable in time, so connecting fails.
        host.sendConnectionError(CoreDeviceError.DEVICE_CONNECTION_ERROR);
    }

    @Override
    public void onBTConnected(BluetoothDevice bluetoothDevice) {
        // All four link types come up through linkUp and go down through linkDown, so every link
        // type is treated the same from this point.
        linkUp();
    }

    @Override
    public void onUsbConnected() {
        linkUp();
    }

    @Override
    public void onSerialConnected() {
        linkUp();
    }

    @Override
    public void onAudioDevicePlugged() {
        linkUp();
    }

    @Override
    public void onBTDisconnected() {
        linkDown();
    }

    @Override
    public void onUsbDisconnected() {
        linkDown();
    }

    @Override
    public void onSerialDisconnected() {
        linkDown();
    }

    @Override
    public void onAudioDeviceUnplugged() {
        linkDown();
    }

    //---Sale------------------------------------------------------------------------------------------

    /**
     * Reads the card for the sale: the reader asks for the amount, waits for the card and either
     * returns the swiped card's data or runs the chip/contactless flow until it goes online.
     */
    @Override
    public void onRequestCard(CoreSale coreSale) {
        // The per-sale fields are reset so that an answer, signature flag or card sale left from
        // an earlier sale cannot affect this one.
        sale = coreSale;
        cardSale = null;
        response = null;
        signatureRequired = false;
        awaitingCard = true;
        Hashtable<String, Object> emv = new Hashtable<>();
        emv.put("emvOption", BBDeviceController.EmvOption.START);
        // The sale's own input method wins, and the plugin's configured inputMethod is used only
        // when the sale has none.
        emv.put("checkCardMode", checkCardMode(sale.getTransactionInputMethod() != null ? sale.getTransactionInputMethod() : inputMethod));
        emv.put("transactionType", BBDeviceController.TransactionType.GOODS);
        // Twelve digits, two each for year, month, day, hour, minute and second, taken from the
        // phone's clock.
        emv.put("terminalTime", new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
        controller.startEmv(emv);
    }

    private static BBDeviceController.CheckCardMode checkCardMode(CoreTransactionInputMethod method) {
        try {
            // The two enums are matched by identical constant names, so a new input method is
            // handled only if the reader has a mode with the same name.
            return BBDeviceController.CheckCardMode.valueOf(method.name());
        } catch (Exception e) {
            // No input method, or one the reader has no mode for (keyed): any card
            return BBDeviceController.CheckCardMode.SWIPE_OR_INSERT_OR_TAP;
        }
    }

    @Override
    public void onRequestSetAmount() {
        Hashtable<String, Object> amount = new Hashtable<>();
        // Rounded to two decimal places with HALF_UP, so 10.005 gives "10.01" and 5 gives "5.00".
        // toPlainString keeps the text free of exponent form.
        amount.put("amount", sale.getAmount().setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        amount.put("currencyCode", currencyNumber());
        amount.put("transactionType", BBDeviceController.TransactionType.GOODS);
        controller.setAmount(amount);
    }

    private String currencyNumber() {
        try {
            // The terminal's currency becomes its zero-padded three-digit numeric code, for
            // example JPY gives "392". Any failure along the way gives "840".
            return String.format("%03d", java.util.Currency.getInstance(host.getCurrency().value()).getNumericCode());
        } catch (Exception e) {
            return "840";
        }
    }

    @Override
    public void onWaitingForCard(BBDeviceController.CheckCardMode checkCardMode) {
        // SWIPE and TAP get their own prompts; any other mode, including insert, gets the combined
        // prompt.
        host.sendUserMessages(checkCardMode == BBDeviceController.CheckCardMode.SWIPE ? CoreMessage.CARD_SWIPE
                : checkCardMode == BBDeviceController.CheckCardMode.TAP ? CoreMessage.CARD_TAP : CoreMessage.INSERT_OR_SWIPE_OR_TAP_CARD);
    }

    @Override
    public void onRequestSelectApplication(ArrayList<String> applications) {
        // The app shows the card's applications, and the chosen index comes back in
        // onSelectApplicationCompleted, which passes it to the reader unchanged.
        host.sendSelectApplicationRequired(applications);
    }

    @Override
    public void onSelectApplicationCompleted(int index) {
        controller.selectApplication(index);
    }

    @Override
    public void onRequestPinEntry(BBDeviceController.PinEntrySource pinEntrySource) {
        // The PIN is entered on the reader itself; the app only shows a prompt.
        host.sendUserMessages(CoreMessage.ENTER_PIN);
    }

    @Override
    public void onRequestFinalConfirm() {
        // The final confirmation is always accepted, so the reader never waits for the user at
        // this step.
        controller.sendFinalConfirmResult(true);
    }

    /**
     * The chip or contactless card goes online: its TLV data is sent as an EMV sale. A card that
     * verified the cardholder by signature (CVM result 1E) is signed for after approval.
     */
    @Override
    public void onRequestOnlineProcess(String tlv) {
        // The card has been read, so a cancel from this point on no longer stops the card read.
        awaitingCard = false;
        Hashtable<String, String> tags = BBDeviceController.decodeTlv(tlv);
        CoreSaleEmv emv = new CoreSaleEmv(sale.getAmount(), sale.getOrderId());
        emv.setKsn(tags.get("onlineMessageKsn"));
        emv.setTlvString(tlv);
        // Tag 4f holds the card's application identifier, which sets the card type.
        if (tags.containsKey("4f")) {
            emv.setCardTypeBasedOnAid(tags.get("4f"));
        }
        // Entry mode "07" in tag 9f39 marks the card as tapped and not inserted.
        if ("07".equals(tags.get("9f39"))) {
            emv.setTransactionInputMethod(CoreTransactionInputMethod.TAP);
        }
        signatureRequired = tags.containsKey("9f34") && tags.get("9f34").startsWith("1E");
        goOnline(emv);
    }

    /**
     * The swiped card goes online as a track sale and is signed for after approval.
     */
    @Override
    public void onReturnCheckCardResult(BBDeviceController.CheckCardResult result, Hashtable<String, String> data) {
        awaitingCard = false;
        // Any result other than MCR, or no data, ends the sale with a null result, so the terminal
        // is told it finished with no answer.
        if (result != BBDeviceController.CheckCardResult.MCR || data == null) {
            // No good swipe: the sale ends without going online
            if (sale != null) {
                endSale(null);
            }
            return;
        }
        CoreSaleTrack track = new CoreSaleTrack(sale.getAmount(), sale.getOrderId());
        track.setKsn(data.get("ksn"));
        track.setEncryptedTrackData(data.get("encTrack2"));
        track.setCardHolderName(data.get("cardholderName"));
        track.setMaskedPAN(data.get("maskedPAN"));
        track.setExpiryDate(data.get("expiryDate"));
        if (data.get("maskedPAN") != null) {
            // The first six characters of the masked number are used as the BIN for the card type.
            track.setCardTypeBasedOnBin(data.get("maskedPAN").substring(0, 6));
        }
        // A swiped card always needs a signature once the sale is approved.
        signatureRequired = true;
        goOnline(track);
    }

    private void goOnline(CoreSale withCard) {
        withCard.setDeviceType(DeviceEnum.BBPOSDEVICE.getPluginName());
        withCard.setSerial(deviceInfo.get("serialNumber"));
        withCard.setDeviceFirmware(deviceInfo.get("firmwareVersion"));
        // The tip and signature setting come from the sale the terminal started, since the card
        // sale is a new object built from the card data.
        withCard.setTip(sale.getTip());
        withCard.setSignatureCollection(sale.getSignatureCollection());
        // Stored before sending, so that onSaleRetrieved can tell an EMV sale from a track sale.
        cardSale = withCard;
        host.sendSaleOnline(withCard);
    }

    /**
     * The gateway's answer: a chip or contactless card gets the issuer data to finish its flow; a
     * swiped sale is finished at once.
     */
    @Override
    public void onSaleRetrieved(CoreSaleResponse result) {
        response = result;
        if (cardSale instanceof CoreSaleEmv) {
            // The answer goes back to the reader as TLV, and the sale then ends in
            // onReturnTransactionResult.
            controller.sendOnlineProcessResult(CoreUtil.convertToTLV(result, false).getTlv());
        } else {
            endSale(result);
        }
    }

    @Override
    public void onErrorPerm(CoreError error) {
        // The sale could not go online: the reader ends the card's flow as declined
        if (sale != null && cardSale instanceof CoreSaleEmv && response == null) {
            // Giving the reader a null result lets it end the card's flow. The sale then ends in
            // onReturnTransactionResult with no gateway answer.
            controller.sendOnlineProcessResult(null);
        } else if (sale != null) {
            endSale(null);
        }
    }

    @Override
    public void onReturnTransactionResult(BBDeviceController.TransactionResult result) {
        // There is no sale left to end, for example when a disconnect has already finished it.
        if (sale == null) {
            return;
        }
        if (response != null && result != BBDeviceController.TransactionResult.APPROVED && "A".equals(response.getCode())) {
            // Approved by the gateway but declined by the card: the payment is reversed
            host.sendTransactionReversal(new CoreReversal(DeviceEnum.BBPOSDEVICE.getPluginName(), response.getUniqueRef(), "Declined by card"), false, true);
            // Setting the code to "D" stops endSale from asking for a signature and makes the
            // terminal see the sale as declined.
            response.setCode("D");
        }
        // A null response here means the gateway never answered, so the sale ends aborted.
        endSale(response);
    }

    /**
     * An approved sale that the cardholder signs for waits for the signature; any other sale is
     * finished. Without a gateway answer the sale ends as aborted.
     */
    private void endSale(CoreSaleResponse result) {
        if (result != null && "A".equals(result.getCode()) && signatureRequired) {
            // The sale is kept set while waiting, so that onSignatureCompleted still has a sale to
            // finish.
            host.sendSignatureRequired(sale);
            return;
        }
        // Cleared before reporting, so that reader callbacks arriving later for this sale find no
        // sale.
        sale = null;
        host.sendTransactionFinished(result);
    }

    /**
     * The signature is stored with the transaction, then the sale is finished.
     */
    @Override
    public void onSignatureCompleted(CoreSignature signature) {
        // A signature that arrives with no approved sale waiting for it is ignored.
        if (sale == null || response == null) {
            return;
        }
        CoreUpdate update = new CoreUpdate(response.getUniqueRef());
        update.setSignature(signature);
        // The signature is stored only when the host is a TerminalBase; with any other host, the
        // sale still finishes without storing it.
        if (host instanceof TerminalBase) {
            ((TerminalBase) host).updateTransaction(update);
        }
        sale = null;
        host.sendTransactionFinished(response);
    }

    @Override
    public void cancelTransaction() {
        // Cancelling only works while the reader waits for a card; once the sale is online, this
        // does nothing. The reader answers in onReturnCancelCheckCardResult.
        if (sale != null && awaitingCard) {
            controller.cancelCheckCard();
        }
    }

    @Override
    public void onReturnCancelCheckCardResult(boolean cancelled) {
        // The sale ends only when the reader reports that the cancel worked; a failed cancel
        // leaves the sale running.
        if (cancelled && sale != null) {
            awaitingCard = false;
            host.sendUserMessages(CoreMessage.TRANSACTION_CANCELLED_BY_USER);
            endSale(null);
        }
    }

    @Override
    public void onError(BBDeviceController.Error error, String message) {
        host.log(LOG + error + " " + message, LogLevel.LEVEL_ERROR);
        CoreDeviceError deviceError;
        try {
            // The reader's error is matched to CoreDeviceError by the same constant name, and
            // falls back to UNKNOWN when there is no match.
            deviceError = CoreDeviceError.valueOf(error.name());
        } catch (IllegalArgumentException e) {
            deviceError = CoreDeviceError.UNKNOWN;
        }
        // Errors do not end a running sale; they are reported as connection errors before the
        // first device info and as device errors after it.
        if (!connected) {
            host.sendConnectionError(deviceError);
        } else {
            host.sendDeviceError(deviceError);
        }
    }

    /**
     * Left empty; onRequestCard passes terminalTime to startEmv.
     */
    @Override
    public void onRequestTerminalTime() {
    }

    //---Terminal requests this plugin does not offer--------------------------------------------------

    @Override
    public void onRequestSecureCard(CoreSecureCard coreSecureCard) {
    }

    @Override
    public void onRequestUnreferencedRefund(CoreUnreferencedRefund refund) {
    }

    /**
     * Left empty, so going offline changes no sale field.
     */
    @Override
    public void transactionWentOffline() {
    }

    /**
     * The reversal sent from onReturnTransactionResult gets no follow-up here.
     */
    @Override
    public void onReversalCompleted(CoreResponse response) {
    }

    @Override
    public void startAutoConfig() {
    }

    @Override
    public void deviceSettingsRetrieved(CoreSettings settings) {
    }

    //---Events this plugin does not use---------------------------------------------------------------

    @Override
    public void onRequestDisplayText(BBDeviceController.DisplayText displayText, String displayMessage) {
    }

    @Override
    public void onWaitingReprintOrPrintNext() {
    }

    /**
     * onBTReturnScanResults stops the scan itself, so the stop notice needs no action.
     */
    @Override
    public void onBTScanStopped() {
    }

    @Override
    public void onBTRequestPairing() {
    }

    @Override
    public void onReturnBatchData(String tlv) {
    }

    @Override
    public void onReturnReversalData(String tlv) {
    }

    @Override
    public void onReturnAmountConfirmResult(boolean isSuccess) {
    }

    @Override
    public void onReturnPinEntryResult(BBDeviceController.PinEntryResult pinEntryResult, Hashtable<String, String> data) {
    }

    @Override
    public void onReturnPrintResult(BBDeviceController.PrintResult printResult) {
    }

    @Override
    public void onReturnAccountSelectionResult(BBDeviceController.AccountSelectionResult result, int selectedAccountType) {
    }

    @Override
    public void onReturnAmount(Hashtable<String, String> data) {
    }

    @Override
    public void onReturnUpdateAIDResult(Hashtable<String, BBDeviceController.TerminalSettingStatus> data) {
    }

    @Override
    public void onReturnUpdateGprsSettingsResult(boolean isSuccess, Hashtable<String, BBDeviceController.TerminalSettingStatus> data) {
    }

    @Override
    public void onReturnUpdateTerminalSettingResult(BBDeviceController.TerminalSettingStatus terminalSettingStatus) {
    }

    @Override
    public void onReturnUpdateTerminalSettingsResult(Hashtable<String, BBDeviceController.TerminalSettingStatus> data) {
    }

    @Override
    public void onReturnUpdateWiFiSettingsResult(boolean isSuccess, Hashtable<String, BBDeviceController.TerminalSettingStatus> data) {
    }

    @Override
    public void onReturnReadAIDResult(Hashtable<String, Object> data) {
    }

    @Override
    public void onReturnReadGprsSettingsResult(boolean isSuccess, Hashtable<String, Object> data) {
    }

    @Override
    public void onReturnReadTerminalSettingResult(Hashtable<String, Object> data) {
    }

    @Override
    public void onReturnReadWiFiSettingsResult(boolean isSuccess, Hashtable<String, Object> data) {
    }

    @Override
    public void onReturnRemoveCAPKResult(boolean isSuccess) {
    }

    @Override
    public void onDeviceDisplayingPrompt() {
    }

    @Override
    public void onRequestKeypadResponse() {
    }

    @Override
    public void onReturnDisplayPromptResult(BBDeviceController.DisplayPromptResult result) {
    }

    @Override
    public void onReturnFunctionKey(BBDeviceController.FunctionKey functionKey) {
    }

    @Override
    public void onReturnEnableAccountSelectionResult(boolean isSuccess) {
    }

    @Override
    public void onReturnEnableInputAmountResult(boolean isSuccess) {
    }

    @Override
    public void onReturnDisableAccountSelectionResult(boolean isSuccess) {
    }

    @Override
    public void onReturnDisableInputAmountResult(boolean isSuccess) {
    }

    @Override
    public void onReturnCAPKList(List<CAPK> capkList) {
    }

    @Override
    public void onReturnCAPKDetail(CAPK capk) {
    }

    @Override
    public void onReturnCAPKLocation(String location) {
    }

    @Override
    public void onReturnUpdateCAPKResult(boolean isSuccess) {
    }

    @Override
    public void onReturnEmvReportList(Hashtable<String, String> data) {
    }

    @Override
    public void onReturnEmvReport(String tlv) {
    }

    @Override
    public void onReturnPhoneNumber(BBDeviceController.PhoneEntryResult result, String phoneNumber) {
    }

    @Override
    public void onReturnEmvCardDataResult(boolean isSuccess, String tlv) {
    }

    @Override
    public void onReturnEmvCardNumber(boolean isSuccess, String cardNumber) {
    }

    @Override
    public void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> data) {
    }

    @Override
    public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data) {
    }

    @Override
    public void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> data) {
    }

    @Override
    public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength) {
    }

    @Override
    public void onReturnPowerOffIccResult(boolean isSuccess) {
    }

    @Override
    public void onReturnApduResult(boolean isSuccess, Hashtable<String, Object> data) {
    }

    @Override
    public void onRequestDisplayAsterisk(int numOfAsterisk) {
    }

    @Override
    public void onRequestDisplayLEDIndicator(BBDeviceController.ContactlessStatus contactlessStatus) {
    }

    @Override
    public void onRequestProduceAudioTone(BBDeviceController.ContactlessStatusTone contactlessStatusTone) {
    }

    @Override
    public void onRequestClearDisplay() {
    }

    @Override
    public void onRequestPrintData(int index, boolean isReprint) {
    }

    @Override
    public void onPrintDataCancelled() {
    }

    @Override
    public void onPrintDataEnd() {
    }

    @Override
    public void onBatteryLow(BBDeviceController.BatteryStatus batteryStatus) {
    }

    @Override
    public void onSessionInitialized() {
    }

    @Override
    public void onSessionError(BBDeviceController.SessionError sessionError, String errorMessage) {
    }

    @Override
    public void onAudioAutoConfigProgressUpdate(double percentage) {
    }

    @Override
    public void onAudioAutoConfigCompleted(boolean isDefaultSettings, String autoConfigSettings) {
    }

    @Override
    public void onAudioAutoConfigError(BBDeviceController.AudioAutoConfigError autoConfigError) {
    }

    @Override
    public void onNoAudioDeviceDetected() {
    }

    @Override
    public void onDeviceHere(boolean isHere) {
    }

    @Override
    public void onPowerDown() {
    }

    @Override
    public void onPowerButtonPressed() {
    }

    @Override
    public void onEnterStandbyMode() {
    }

    @Override
    public void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> data) {
    }

    @Override
    public void onReturnNfcDetectCardResult(BBDeviceController.NfcDetectCardResult result, Hashtable<String, Object> data) {
    }

    @Override
    public void onReturnControlLEDResult(boolean isSuccess, String errorMessage) {
    }

    @Override
    public void onReturnVasResult(BBDeviceController.VASResult result, Hashtable<String, Object> data) {
    }

    /**
     * onRequestCard calls startEmv directly, so this request needs no action.
     */
    @Override
    public void onRequestStartEmv() {
    }

    @Override
    public void onBarcodeReaderConnected() {
    }

    @Override
    public void onBarcodeReaderDisconnected() {
    }

    @Override
    public void onReturnBarcode(String barcode) {
    }

    @Override
    public void onReturnSetPinPadButtonsResult(boolean isSuccess) {
    }

    @Override
    public void onReturnSetPinPadOrientationResult(boolean isSuccess) {
    }

    @Override
    public void onReturnUpdateDisplaySettingsProgress(double percentage) {
    }

    @Override
    public void onReturnUpdateDisplaySettingsResult(boolean isSuccess, String message) {
    }

    @Override
    public void onReturnUpdateDisplayStringResult(boolean isSuccess, String message) {
    }

    @Override
    public void onReturnReadDisplayStringResult(boolean isSuccess, Hashtable<String, String> data) {
    }

    @Override
    public void onReturnReadDisplaySettingsResult(boolean isSuccess, Hashtable<String, Object> data) {
    }

    @Override
    public void onRequestSelectAccountType() {
    }

    @Override
    public void onRequestOtherAmount(BBDeviceController.AmountInputType amountInputType) {
    }

    @Override
    public void onRequestAmountConfirm(Hashtable<String, String> data) {
    }

    @Override
    public void onReturnDebugLog(Hashtable<String, Object> data) {
    }

    @Override
    public void onDeviceReset(boolean isSuccess, BBDeviceController.DeviceResetReason reason) {
    }

    @Override
    public void onHardwareFunctionalTestResult(int testNumber, int result, String message) {
    }

    @Override
    public void onPowerConnected(BBDeviceController.PowerSource powerSource, BBDeviceController.BatteryStatus batteryStatus) {
    }

    @Override
    public void onPowerDisconnected(BBDeviceController.PowerSource powerSource) {
    }

    /**
     * Left empty like the other unused events; the reader's reset alerts do not reach the
     * terminal.
     */
    @Override
    public void onDeviceResetAlert(int remainingTime) {
    }
}
