// Stand-in for the BBPOS device SDK controller, a simulated reader holding a test card; not part of the library.
package com.bbpos.bbdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Simulated reader. Every command is answered through the listener, on the looper thread
 * "BBDeviceController". The reader is a test reader (KSNs in the 888888 range) that holds one
 * test card, a Visa card 4761 7390 0101 0119 with a chip, a stripe and contactless.
 *
 * Links: the audio jack reader is plugged in when Android reports a wired headset (and plug
 * changes arrive as ACTION_HEADSET_PLUG); a Bluetooth scan finds the paired devices whose name
 * starts with one of the scan names; a device named "PRODUCTID-SERIAL" is a reader of that
 * product id, any other device is not a reader and drops the link. The USB and serial readers
 * are always attached. Audio readers report product id CHC13, USB readers WPC32 and serial
 * readers WSC51.
 *
 * The card is inserted if the check card mode allows it, otherwise tapped, otherwise swiped. The
 * cents of the amount choose how the card behaves, as on a test card: .11 holds two applications,
 * .22 asks for a PIN that the cardholder enters, .33 asks for a PIN that the cardholder cancels,
 * .44 asks for a PIN that times out (the same holds for a PIN keyed after a swipe, and .11 only
 * matters for the chip). The card approves when the online result carries response
 * code 00 (tag 8A 3030) and declines otherwise.
 */
public class BBDeviceController {

    public enum Error {
        COMM_LINK_UNINITIALIZED,
        CMD_NOT_AVAILABLE,
        INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE,
        VOLUME_WARNING_NOT_ACCEPTED,
        BLUETOOTH_LOCATION_PERMISSION_DENIED,
        BLUETOOTH_PERMISSION_DENIED,
        COMM_ERROR,
        DEVICE_BUSY
    }

    public enum BatteryStatus { LOW, CRITICALLY_LOW }

    public enum CheckCardMode { SWIPE, INSERT, TAP, SWIPE_OR_TAP, SWIPE_OR_INSERT, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP, MANUAL_PAN_ENTRY, QR_CODE }

    public enum TransactionResult {
        APPROVED, APPLICATION_BLOCKED, CARD_BLOCKED, CANCELED, CANCELED_OR_TIMEOUT, DEVICE_ERROR, DECLINED, TERMINATED,
        NO_EMV_APPS, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, CARD_SCHEME_NOT_MATCHED, INVALID_ICC_DATA,
        ICC_CARD_REMOVED, SELECT_APP_FAIL, CAPK_FAIL, NOT_ICC, TIMEOUT, CONDITION_NOT_SATISFIED
    }

    public enum DisplayText {
        LAST_PIN_TRY, TRY_AGAIN, APPROVED, DECLINED, CALL_YOUR_BANK, USE_MAG_STRIPE, TIMEOUT, INSERT_CARD, NOT_ACCEPTED,
        PIN_OK, PIN_TRY_LIMIT_EXCEEDED, NOT_ICC_CARD, CARD_INSERTED, INCORRECT_PIN, REFER_TO_YOUR_PAYMENT_DEVICE,
        REMOVE_CARD, TRANSACTION_TERMINATED, PLEASE_WAIT, PROCESSING, ENTER_AMOUNT, CARD_REMOVED, ENTER_PIN,
        PRESENT_CARD, NO_EMV_APPS, SELECT_ACCOUNT, APPROVED_PLEASE_SIGN, PRESENT_CARD_AGAIN, AUTHORISING,
        INSERT_SWIPE_OR_TRY_ANOTHER_CARD, MULTIPLE_CARDS_DETECTED, INSERT_OR_SWIPE_CARD, SHOW_THANK_YOU,
        FINAL_CONFIRM, APPLICATION_EXPIRED, CTL_NO_EMV_APPS
    }

    public enum PinEntryResult { CANCEL, ENTERED, BYPASS, WRONG_PIN_LENGTH, INCORRECT_PIN, TIMEOUT }

    public enum PinEntrySource { SMARTPOS }

    public enum AccountSelectionResult { SUCCESS }

    public enum AudioAutoConfigError { INTERRUPTED, PHONE_NOT_SUPPORTED }

    public enum TransactionType { GOODS, PAYMENT, REFUND, VOID, REVERSAL }

    public enum EmvOption { START }

    public enum ConnectionMode { AUDIO, BLUETOOTH }

    public enum TerminalSettingStatus { SUCCESS, TAG_NOT_FOUND }

    public enum CheckCardResult { MCR }

    /**
     * This enum and the other empty enums below have no constants in this stub, while the SDK's
     * versions list the values the reader reports, so no listener call that carries one of them
     * can be made here.
     */
    public enum PrintResult { }

    public enum DisplayPromptResult { }

    public enum FunctionKey { }

    public enum PhoneEntryResult { }

    public enum ContactlessStatus { }

    public enum ContactlessStatusTone { }

    public enum SessionError { }

    public enum NfcDetectCardResult { }

    public enum VASResult { }

    public enum SPoCError { }

    public enum AmountInputType { }

    public enum DeviceResetReason { }

    public enum PowerSource { }

    public interface BBDeviceControllerListener {
        void onWaitingForCard(CheckCardMode checkCardMode);
        void onWaitingReprintOrPrintNext();
        void onBTReturnScanResults(List<BluetoothDevice> foundDevices);
        void onBTScanTimeout();
        void onBTScanStopped();
        void onBTConnected(BluetoothDevice bluetoothDevice);
        void onBTDisconnected();
        void onBTRequestPairing();
        void onUsbConnected();
        void onUsbDisconnected();
        void onSerialConnected();
        void onSerialDisconnected();
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onReturnCancelCheckCardResult(boolean isSuccess);
        void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData);
        void onReturnTransactionResult(TransactionResult transactionResult);
        void onReturnBatchData(String tlv);
        void onReturnReversalData(String tlv);
        void onReturnAmountConfirmResult(boolean isSuccess);
        void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> data);
        void onReturnPrintResult(PrintResult printResult);
        void onReturnAccountSelectionResult(AccountSelectionResult result, int selectedAccountType);
        void onReturnAmount(Hashtable<String, String> data);
        void onReturnUpdateAIDResult(Hashtable<String, TerminalSettingStatus> data);
        void onReturnUpdateGprsSettingsResult(boolean isSuccess, Hashtable<String, TerminalSettingStatus> data);
        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus terminalSettingStatus);
        void onReturnUpdateTerminalSettingsResult(Hashtable<String, TerminalSettingStatus> data);
        void onReturnUpdateWiFiSettingsResult(boolean isSuccess, Hashtable<String, TerminalSettingStatus> data);
        void onReturnReadAIDResult(Hashtable<String, Object> data);
        void onReturnReadGprsSettingsResult(boolean isSuccess, Hashtable<String, Object> data);
        void onReturnReadTerminalSettingResult(Hashtable<String, Object> data);
        void onReturnReadWiFiSettingsResult(boolean isSuccess, Hashtable<String, Object> data);
        void onReturnRemoveCAPKResult(boolean isSuccess);
        void onDeviceDisplayingPrompt();
        void onRequestKeypadResponse();
        void onReturnDisplayPromptResult(DisplayPromptResult result);
        void onReturnFunctionKey(FunctionKey functionKey);
        void onReturnEnableAccountSelectionResult(boolean isSuccess);
        void onReturnEnableInputAmountResult(boolean isSuccess);
        void onReturnDisableAccountSelectionResult(boolean isSuccess);
        void onReturnDisableInputAmountResult(boolean isSuccess);
        void onReturnCAPKList(List<CAPK> capkList);
        void onReturnCAPKDetail(CAPK capk);
        void onReturnCAPKLocation(String location);
        void onReturnUpdateCAPKResult(boolean isSuccess);
        void onReturnEmvReportList(Hashtable<String, String> data);
        void onReturnEmvReport(String tlv);
        void onReturnPhoneNumber(PhoneEntryResult result, String phoneNumber);
        void onReturnEmvCardDataResult(boolean isSuccess, String tlv);
        void onReturnEmvCardNumber(boolean isSuccess, String cardNumber);
        void onReturnEncryptPinResult(boolean isSuccess, Hashtable<String, String> data);
        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data);
        void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> data);
        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onReturnApduResult(boolean isSuccess, Hashtable<String, Object> data);
        void onRequestSelectApplication(ArrayList<String> appList);
        void onRequestSetAmount();
        void onRequestPinEntry(PinEntrySource pinEntrySource);
        void onRequestOnlineProcess(String tlv);
        void onRequestTerminalTime();
        void onRequestDisplayText(DisplayText displayText, String displayMessage);
        void onRequestDisplayAsterisk(int numOfAsterisk);
        void onRequestDisplayLEDIndicator(ContactlessStatus contactlessStatus);
        void onRequestProduceAudioTone(ContactlessStatusTone contactlessStatusTone);
        void onRequestClearDisplay();
        void onRequestFinalConfirm();
        void onRequestPrintData(int index, boolean isReprint);
        void onPrintDataCancelled();
        void onPrintDataEnd();
        void onBatteryLow(BatteryStatus batteryStatus);
        void onAudioDevicePlugged();
        void onAudioDeviceUnplugged();
        void onError(Error errorState, String errorMessage);
        void onSessionInitialized();
        void onSessionError(SessionError sessionError, String errorMessage);
        void onAudioAutoConfigProgressUpdate(double percentage);
        void onAudioAutoConfigCompleted(boolean isDefaultSettings, String autoConfigSettings);
        void onAudioAutoConfigError(AudioAutoConfigError autoConfigError);
        void onNoAudioDeviceDetected();
        void onDeviceHere(boolean isHere);
        void onPowerDown();
        void onPowerButtonPressed();
        void onEnterStandbyMode();
        void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> data);
        void onReturnNfcDetectCardResult(NfcDetectCardResult result, Hashtable<String, Object> data);
        void onReturnControlLEDResult(boolean isSuccess, String errorMessage);
        void onReturnVasResult(VASResult result, Hashtable<String, Object> data);
        void onRequestStartEmv();
        void onBarcodeReaderConnected();
        void onBarcodeReaderDisconnected();
        void onReturnBarcode(String barcode);
        void onReturnSetPinPadButtonsResult(boolean isSuccess);
        void onReturnSetPinPadOrientationResult(boolean isSuccess);
        void onReturnUpdateDisplaySettingsProgress(double percentage);
        void onReturnUpdateDisplaySettingsResult(boolean isSuccess, String message);
        void onReturnUpdateDisplayStringResult(boolean isSuccess, String message);
        void onReturnReadDisplayStringResult(boolean isSuccess, Hashtable<String, String> data);
        void onReturnReadDisplaySettingsResult(boolean isSuccess, Hashtable<String, Object> data);
        void onRequestSelectAccountType();
        void onRequestOtherAmount(AmountInputType amountInputType);
        void onRequestAmountConfirm(Hashtable<String, String> data);
        void onReturnDebugLog(Hashtable<String, Object> data);
        void onDeviceReset(boolean isSuccess, DeviceResetReason reason);
        void onHardwareFunctionalTestResult(int testNumber, int result, String message);
        void onPowerConnected(PowerSource powerSource, BatteryStatus batteryStatus);
        void onPowerDisconnected(PowerSource powerSource);
        void onDeviceResetAlert(int remainingTime);
    }

    public interface BBDeviceControllerSPoCListener {
        void onSPoCError(SPoCError error, String errorMessage);
        void onSPoCSetupSecureSessionCompleted();
        void onSPoCRequestSetupSecureSession();
        void onSPoCAttestationInProgress();
        void onSPoCAttestationStart();
        void onSPoCAttestationCompleted();
        void onSPoCAttestationRescheduled();
    }

    //---The simulated reader-----------------------------------------------------------------------

    private static final String CARD_PAN = "4761739001010119";
    private static final String CARD_MASKED_PAN = "476173******0119";
    private static final String CARD_EXPIRY = "2512";
    private static final String CARD_NAME = "TEST/CARD";
    private static final String[] CARD_APPLICATIONS = {"VISA CREDIT", "VISA DEBIT"};
    private static final String[] CARD_AIDS = {"A0000000031010", "A0000000032010"};
    /** Time the cardholder takes to present the card or to key the PIN. */
    private static final long CARDHOLDER_DELAY_MS = 300;

    private enum Link { NONE, AUDIO, BLUETOOTH, USB, SERIAL }

    private enum Step { IDLE, AMOUNT, CARD, APPLICATION, PIN, CONFIRM, ONLINE }

    private static BBDeviceController instance;
    private static HandlerThread looperThread;

    private final Context context;
    private final Handler handler;
    private final Timer timer = new Timer("BBDeviceController cardholder", true);
    private volatile BBDeviceControllerListener listener;
    private BBDeviceControllerSPoCListener spocListener;
    private boolean released;

    private Link link = Link.NONE;
    private boolean audioStarted;
    private boolean detectAudioDevicePlugged;
    private BroadcastReceiver headsetReceiver;
    private boolean scanning;
    private BluetoothDevice connectedDevice;
    private String productId;
    private String deviceId;
    private int transactionCounter = 1;

    // Read and written by reflection from the OTA controller stand-in, as the firmware installed in the reader.
    private String firmwareVersion = "1.00.03.45";
    private String deviceSettingVersion = "0.01";
    private String terminalSettingVersion = "0.01";

    private final Hashtable<String, String> terminalSettings = new Hashtable<String, String>() {
        {
            put("9F1A", "0840");
            put("5F2A", "0840");
            put("9F35", "22");
            put("9F33", "E0F8C8");
            put("9F40", "6000F0A001");
        }
    };

    // The transaction in progress
    private Step step = Step.IDLE;
    private int session;
    private CheckCardMode checkCardMode;
    private String amount = "0.00";
    private int cents;
    private String currencyCode = "840";
    private String entryMode;
    private int selectedApplication;
    private boolean pinEntered;
    private String pinBlock;

    private BBDeviceController(Context context) {
        this.context = context;
        if (looperThread == null || !looperThread.isAlive()) {
            looperThread = new HandlerThread("BBDeviceController");
            looperThread.start();
        }
        handler = new Handler(looperThread.getLooper());
    }

    public static synchronized BBDeviceController getInstance(Context context, BBDeviceControllerListener listener) {
        if (instance == null || instance.released || !looperThread.isAlive()) {
            instance = new BBDeviceController(context);
        }
        instance.listener = listener;
        return instance;
    }

    /**
     * The flag is ignored in this stub and nothing is logged, unlike the SDK, where this call
     * switches the library's debug logging on or off.
     */
    public static void setDebugLogEnabled(boolean enabled) {
    }

    public static String getApiVersion() {
        return "3.24.0";
    }

    /**
     * Parses BER-TLV hex. Standard EMV tags are keyed in lower case ("4f", "9f34"), the reader's
     * own tags (first byte C0 and above) in upper case ("C4"); tag C0 is also given as
     * "onlineMessageKsn" and tag C1 as "batchKsn". Constructed tags are opened.
     */
    public static Hashtable<String, String> decodeTlv(String tlv) {
        Hashtable<String, String> result = new Hashtable<String, String>();
        if (tlv == null) {
            return result;
        }
        parseTlv(tlv.toUpperCase(), result);
        return result;
    }

    private static void parseTlv(String hex, Hashtable<String, String> out) {
        int i = 0;
        try {
            while (i + 4 <= hex.length()) {
                int first = Integer.parseInt(hex.substring(i, i + 2), 16);
                int tagEnd = i + 2;
                if ((first & 0x1F) == 0x1F) {
                    while ((Integer.parseInt(hex.substring(tagEnd, tagEnd + 2), 16) & 0x80) != 0) {
                        tagEnd += 2;
                    }
                    tagEnd += 2;
                }
                String tag = hex.substring(i, tagEnd);
                int length = Integer.parseInt(hex.substring(tagEnd, tagEnd + 2), 16);
                int valueStart = tagEnd + 2;
                if (length > 0x80) {
                    int bytes = length - 0x80;
                    length = Integer.parseInt(hex.substring(valueStart, valueStart + bytes * 2), 16);
                    valueStart += bytes * 2;
                }
                String value = hex.substring(valueStart, valueStart + length * 2);
                if ((first & 0x20) != 0 && first < 0xC0) {
                    parseTlv(value, out);
                } else {
                    String key = first >= 0xC0 ? tag : tag.toLowerCase();
                    out.put(key, value);
                    if (tag.equals("C0")) {
                        out.put("onlineMessageKsn", value);
                    } else if (tag.equals("C1")) {
                        out.put("batchKsn", value);
                    }
                }
                i = valueStart + length * 2;
            }
        } catch (RuntimeException e) {
            // Stops at the first malformed entry; what was read so far is returned
        }
    }

    public void setSPoCListener(BBDeviceControllerSPoCListener listener) {
        this.spocListener = listener;
    }

    public synchronized ConnectionMode getConnectionMode() {
        if (link == Link.AUDIO) {
            return ConnectionMode.AUDIO;
        } else if (link == Link.BLUETOOTH) {
            return ConnectionMode.BLUETOOTH;
        }
        return null;
    }

    public synchronized void releaseBBDeviceController() {
        setDetectAudioDevicePlugged(false);
        link = Link.NONE;
        step = Step.IDLE;
        released = true;
    }

    /**
     * While set, plugging the reader in or out of the audio jack is reported.
     */
    public synchronized void setDetectAudioDevicePlugged(boolean detect) {
        detectAudioDevicePlugged = detect;
        if (detect && headsetReceiver == null) {
            headsetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    onHeadsetPlug(intent.getIntExtra("state", 0) == 1);
                }
            };
            context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG), Context.RECEIVER_EXPORTED);
        } else if (!detect && headsetReceiver != null) {
            try {
                context.unregisterReceiver(headsetReceiver);
            } catch (IllegalArgumentException e) {
                // The context has already dropped it
            }
            headsetReceiver = null;
        }
    }

    private synchronized void onHeadsetPlug(boolean plugged) {
        if (!detectAudioDevicePlugged) {
            return;
        }
        if (plugged && link == Link.NONE && audioStarted) {
            link = Link.AUDIO;
            connected("CHC13", "A0001");
            post(l -> l.onAudioDevicePlugged());
        } else if (!plugged && link == Link.AUDIO) {
            link = Link.NONE;
            endTransaction();
            post(l -> l.onAudioDeviceUnplugged());
        }
    }

    //---Links---------------------------------------------------------------------------------------

    public synchronized void startAudio() {
        if (link != Link.NONE && link != Link.AUDIO) {
            error(Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, "Another link is open");
            return;
        }
        audioStarted = true;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && audio.isWiredHeadsetOn()) {
            link = Link.AUDIO;
            connected("CHC13", "A0001");
            post(l -> l.onAudioDevicePlugged());
        } else {
            post(l -> l.onNoAudioDeviceDetected());
        }
    }

    public synchronized void stopAudio() {
        audioStarted = false;
        if (link == Link.AUDIO) {
            link = Link.NONE;
            endTransaction();
            post(l -> l.onAudioDeviceUnplugged());
        } else {
            error(Error.COMM_LINK_UNINITIALIZED, "Audio is not started");
        }
    }

    /**
     * In this stub scanTime is ignored and no radio discovery runs: only bonded devices whose name
     * starts with a non-empty scan name are found. With no match, onBTScanTimeout is posted at
     * once, whereas the SDK searches for nearby readers for the given scan time before it times
     * out.
     */
    public synchronized void startBTScan(String[] deviceNames, int scanTime) {
        if (link != Link.NONE) {
            error(Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, "A link is open");
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            error(Error.CMD_NOT_AVAILABLE, "Bluetooth is off");
            return;
        }
        scanning = true;
        final List<BluetoothDevice> found = new ArrayList<BluetoothDevice>();
        Set<BluetoothDevice> paired = adapter.getBondedDevices();
        if (paired != null) {
            for (BluetoothDevice device : paired) {
                String name = device.getName();
                for (String wanted : deviceNames) {
                    if (name != null && !wanted.isEmpty() && name.startsWith(wanted)) {
                        found.add(device);
                        break;
                    }
                }
            }
        }
        if (found.isEmpty()) {
            // Only paired devices are in range, so an empty result is known at once
            scanning = false;
            post(l -> l.onBTScanTimeout());
        } else {
            post(l -> l.onBTReturnScanResults(found));
        }
    }

    public synchronized void stopBTScan() {
        scanning = false;
        post(l -> l.onBTScanStopped());
    }

    public synchronized void connectBT(final BluetoothDevice device) {
        if (link != Link.NONE) {
            error(Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, "A link is open");
            return;
        }
        String name = device.getName();
        if (name == null || name.indexOf('-') < 1) {
            // The device answers, but it is not a reader, so the link is dropped
            post(l -> l.onBTDisconnected());
            return;
        }
        connectedDevice = device;
        link = Link.BLUETOOTH;
        connected(name.substring(0, name.indexOf('-')), name.substring(name.indexOf('-') + 1));
        post(l -> l.onBTConnected(device));
    }

    public synchronized void disconnectBT() {
        if (link == Link.BLUETOOTH) {
            link = Link.NONE;
            connectedDevice = null;
            endTransaction();
        }
        post(l -> l.onBTDisconnected());
    }

    public synchronized void startUsb() {
        if (link != Link.NONE) {
            error(Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, "A link is open");
            return;
        }
        link = Link.USB;
        connected("WPC32", "U0001");
        post(l -> l.onUsbConnected());
    }

    public synchronized void stopUsb() {
        if (link != Link.USB) {
            error(Error.COMM_LINK_UNINITIALIZED, "USB is not connected");
            return;
        }
        link = Link.NONE;
        endTransaction();
        post(l -> l.onUsbDisconnected());
    }

    public synchronized void startSerial() {
        if (link != Link.NONE) {
            error(Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, "A link is open");
            return;
        }
        link = Link.SERIAL;
        connected("WSC51", "S0001");
        post(l -> l.onSerialConnected());
    }

    public synchronized void stopSerial() {
        if (link != Link.SERIAL) {
            error(Error.CMD_NOT_AVAILABLE, "Serial is not connected");
            return;
        }
        link = Link.NONE;
        endTransaction();
        post(l -> l.onSerialDisconnected());
    }

    private void connected(String productId, String serial) {
        this.productId = productId;
        StringBuilder id = new StringBuilder();
        for (char c : serial.toCharArray()) {
            id.append(Character.forDigit(Character.digit(c, 36) % 16, 16));
        }
        while (id.length() < 8) {
            id.insert(0, '0');
        }
        deviceId = id.substring(id.length() - 8).toUpperCase();
    }

    //---Reader information and settings------------------------------------------------------------

    public synchronized void isDeviceHere() {
        final boolean here = link != Link.NONE;
        post(l -> l.onDeviceHere(here));
    }

    public synchronized void getDeviceInfo() {
        if (!linked()) {
            return;
        }
        final Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("productId", productId);
        info.put("serialNumber", "5G" + deviceId);
        info.put("uid", "UID" + deviceId);
        info.put("bootloaderVersion", "1.00.00.05");
        info.put("hardwareVersion", "3.0");
        info.put("firmwareVersion", firmwareVersion);
        info.put("deviceSettingVersion", deviceSettingVersion);
        info.put("terminalSettingVersion", terminalSettingVersion);
        // Versions, battery level "4.10", battery percentage "87" and the track and NFC support
        // flags are fixed values in this stub, unlike a real reader, which reports what its
        // hardware and installed firmware give. Only productId, the device id and the charging and
        // USB flags vary, and they follow the open link.
        info.put("emvKSN", ksn("88888800", 0));
        info.put("trackKSN", ksn("88888801", 0));
        info.put("pinKSN", ksn("FFFF9876", 0));
        info.put("macKSN", ksn("FFFF9877", 0));
        info.put("batteryLevel", "4.10");
        info.put("batteryPercentage", "87");
        info.put("isCharging", String.valueOf(link == Link.USB));
        info.put("isUsbConnected", String.valueOf(link == Link.USB));
        info.put("isSupportedTrack1", "true");
        info.put("isSupportedTrack2", "true");
        info.put("isSupportedTrack3", "false");
        info.put("isSupportedNfc", "true");
        info.put("vendorID", "BBPOS");
        info.put("bID", "00");
        post(l -> l.onReturnDeviceInfo(info));
    }

    private String ksn(String keySet, int counter) {
        return (keySet + deviceId + String.format("%04X", 0xE000 + counter)).toUpperCase();
    }

    /**
     * Each requested tag is read from the reader's terminal settings; unknown tags are left out.
     */
    public synchronized void readTerminalSetting(String tags) {
        if (!linked()) {
            return;
        }
        final Hashtable<String, Object> result = new Hashtable<String, Object>();
        String hex = tags.toUpperCase();
        int i = 0;
        while (i + 2 <= hex.length()) {
            int end = i + 2;
            if ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x1F) == 0x1F) {
                while (end + 2 <= hex.length() && (Integer.parseInt(hex.substring(end, end + 2), 16) & 0x80) != 0) {
                    end += 2;
                }
                end += 2;
            }
            String tag = hex.substring(i, Math.min(end, hex.length()));
            if (terminalSettings.containsKey(tag)) {
                result.put(tag, terminalSettings.get(tag));
            }
            i = end;
        }
        post(l -> l.onReturnReadTerminalSettingResult(result));
    }

    /**
     * Writes every tag of the TLV data into the terminal settings. Only settings the reader has
     * can be changed: any other tag fails the whole update with TAG_NOT_FOUND.
     */
    public synchronized void updateTerminalSettings(String tlv) {
        if (!linked()) {
            return;
        }
        Hashtable<String, String> parsed = new Hashtable<String, String>();
        parseTlv(tlv.toUpperCase(), parsed);
        Hashtable<String, String> tags = new Hashtable<String, String>();
        for (Map.Entry<String, String> entry : parsed.entrySet()) {
            tags.put(entry.getKey().toUpperCase(), entry.getValue());
        }
        for (String tag : tags.keySet()) {
            if (!terminalSettings.containsKey(tag)) {
                post(l -> l.onReturnUpdateTerminalSettingResult(TerminalSettingStatus.TAG_NOT_FOUND));
                return;
            }
        }
        terminalSettings.putAll(tags);
        post(l -> l.onReturnUpdateTerminalSettingResult(TerminalSettingStatus.SUCCESS));
    }

    //---The transaction------------------------------------------------------------------------------

    public synchronized void startEmv(Hashtable data) {
        if (!linked()) {
            return;
        }
        if (step != Step.IDLE) {
            error(Error.DEVICE_BUSY, "A transaction is in progress");
            return;
        }
        Object mode = data.get("checkCardMode");
        checkCardMode = mode instanceof CheckCardMode ? (CheckCardMode) mode : CheckCardMode.SWIPE_OR_INSERT_OR_TAP;
        session++;
        pinEntered = false;
        pinBlock = null;
        selectedApplication = 0;
        step = Step.AMOUNT;
        post(l -> l.onRequestSetAmount());
    }

    public synchronized void setAmount(Hashtable data) {
        if (!linked()) {
            return;
        }
        if (step != Step.AMOUNT) {
            error(Error.CMD_NOT_AVAILABLE, "No amount requested");
            return;
        }
        amount = String.valueOf(data.get("amount"));
        if (data.get("currencyCode") != null) {
            currencyCode = String.valueOf(data.get("currencyCode"));
        }
        String digits = amount.replaceAll("[^0-9]", "");
        cents = digits.length() >= 2 ? Integer.parseInt(digits.substring(digits.length() - 2)) : 0;
        step = Step.CARD;
        final CheckCardMode mode = checkCardMode;
        post(l -> l.onWaitingForCard(mode));
        final int current = session;
        later(() -> presentCard(current), CARDHOLDER_DELAY_MS);
    }

    private synchronized void presentCard(int forSession) {
        if (forSession != session || step != Step.CARD) {
            return;
        }
        String mode = checkCardMode.name();
        if (mode.contains("INSERT")) {
            entryMode = "05";
            post(l -> l.onRequestDisplayText(DisplayText.PROCESSING, "PROCESSING"));
            if (cents == 11) {
                step = Step.APPLICATION;
                final ArrayList<String> applications = new ArrayList<String>();
                for (String application : CARD_APPLICATIONS) {
                    applications.add(application);
                }
                post(l -> l.onRequestSelectApplication(applications));
            } else {
                cardholderVerification();
            }
        } else if (mode.contains("TAP")) {
            entryMode = "07";
            step = Step.ONLINE;
            final String tlv = onlineData();
            post(l -> l.onRequestOnlineProcess(tlv));
        } else {
            entryMode = "90";
            step = Step.IDLE;
            final Hashtable<String, String> stripe = stripeData();
            post(l -> l.onReturnCheckCardResult(CheckCardResult.MCR, stripe));
        }
    }

    public synchronized void selectApplication(int index) {
        if (!linked()) {
            return;
        }
        if (step != Step.APPLICATION || index < 0 || index >= CARD_APPLICATIONS.length) {
            error(Error.CMD_NOT_AVAILABLE, "No application selection pending");
            return;
        }
        selectedApplication = index;
        cardholderVerification();
    }

    public synchronized void cancelSelectApplication() {
        if (step == Step.APPLICATION) {
            finish(TransactionResult.CANCELED);
        } else {
            error(Error.CMD_NOT_AVAILABLE, "No application selection pending");
        }
    }

    private void cardholderVerification() {
        if (cents == 22 || cents == 33 || cents == 44) {
            step = Step.PIN;
            post(l -> l.onRequestPinEntry(PinEntrySource.SMARTPOS));
            final int current = session;
            final PinEntryResult outcome = cents == 22 ? PinEntryResult.ENTERED : cents == 33 ? PinEntryResult.CANCEL : PinEntryResult.TIMEOUT;
            later(() -> pinResult(current, outcome), CARDHOLDER_DELAY_MS);
        } else {
            step = Step.CONFIRM;
            post(l -> l.onRequestFinalConfirm());
        }
    }

    private synchronized void pinResult(int forSession, PinEntryResult outcome) {
        if (forSession != session || step != Step.PIN) {
            return;
        }
        final Hashtable<String, String> data = new Hashtable<String, String>();
        if (outcome == PinEntryResult.ENTERED) {
            pinEntered = true;
            pinBlock = encrypt("041234FFFFFFFFFF", ksn("FFFF9876", transactionCounter));
            data.put("epb", pinBlock);
            data.put("ksn", ksn("FFFF9876", transactionCounter));
            post(l -> l.onRequestDisplayAsterisk(4));
        }
        post(l -> l.onReturnPinEntryResult(outcome, data));
        if (outcome == PinEntryResult.ENTERED) {
            step = Step.CONFIRM;
            post(l -> l.onRequestFinalConfirm());
        } else {
            finish(outcome == PinEntryResult.CANCEL ? TransactionResult.CANCELED : TransactionResult.TIMEOUT);
        }
    }

    public synchronized void cancelPinEntry() {
        if (step == Step.PIN) {
            post(l -> l.onReturnPinEntryResult(PinEntryResult.CANCEL, new Hashtable<String, String>()));
            finish(TransactionResult.CANCELED);
        } else {
            error(Error.CMD_NOT_AVAILABLE, "No PIN entry pending");
        }
    }

    /**
     * Stand-alone PIN entry (for a swiped card): the cardholder keys the PIN, or cancels it (.33)
     * or lets it time out (.44).
     */
    public synchronized void startPinEntry(Hashtable data) {
        if (!linked()) {
            return;
        }
        post(l -> l.onRequestPinEntry(PinEntrySource.SMARTPOS));
        // In this stub no keypad is read: the outcome is taken from the cents of the last amount
        // set, with .33 giving CANCEL, .44 TIMEOUT and any other value ENTERED. This also holds
        // when no amount was set in this transaction. The data argument is ignored.
        final PinEntryResult outcome = cents == 33 ? PinEntryResult.CANCEL : cents == 44 ? PinEntryResult.TIMEOUT : PinEntryResult.ENTERED;
        final Hashtable<String, String> result = new Hashtable<String, String>();
        if (outcome == PinEntryResult.ENTERED) {
            result.put("epb", encrypt("041234FFFFFFFFFF", ksn("FFFF9876", transactionCounter)));
            result.put("ksn", ksn("FFFF9876", transactionCounter));
        }
        later(() -> {
            BBDeviceControllerListener l = listener;
            if (l != null) {
                if (outcome == PinEntryResult.ENTERED) {
                    l.onRequestDisplayAsterisk(4);
                }
                l.onReturnPinEntryResult(outcome, result);
            }
        }, CARDHOLDER_DELAY_MS);
    }

    public synchronized void sendFinalConfirmResult(boolean isConfirmed) {
        if (step != Step.CONFIRM) {
            error(Error.CMD_NOT_AVAILABLE, "No final confirmation pending");
            return;
        }
        if (!isConfirmed) {
            finish(TransactionResult.CANCELED);
            return;
        }
        step = Step.ONLINE;
        final String tlv = onlineData();
        post(l -> l.onRequestDisplayText(DisplayText.AUTHORISING, "AUTHORISING"));
        post(l -> l.onRequestOnlineProcess(tlv));
    }

    /**
     * The card approves when the issuer's reply holds response code 00 in tag 8A, and declines
     * otherwise (also when there is no reply).
     */
    public synchronized void sendOnlineProcessResult(String tlv) {
        if (step != Step.ONLINE) {
            error(Error.CMD_NOT_AVAILABLE, "No online process pending");
            return;
        }
        // In this stub the result depends only on tag 8A of the reply. "3030" approves, and any
        // other value, a missing tag or a null reply declines. A chip card run through the SDK
        // also weighs the rest of the issuer data before it gives a result.
        String responseCode = tlv == null ? null : decodeTlv(tlv).get("8a");
        boolean approved = "3030".equals(responseCode);
        final String batch = batchData(approved, responseCode);
        post(l -> l.onReturnBatchData(batch));
        finish(approved ? TransactionResult.APPROVED : TransactionResult.DECLINED);
    }

    public synchronized void cancelCheckCard() {
        if (step == Step.AMOUNT || step == Step.CARD) {
            step = Step.IDLE;
            session++;
            post(l -> l.onReturnCancelCheckCardResult(true));
        } else {
            post(l -> l.onReturnCancelCheckCardResult(false));
        }
    }

    public synchronized void cancelSetAmount() {
        if (step == Step.AMOUNT) {
            finish(TransactionResult.CANCELED);
        } else {
            error(Error.CMD_NOT_AVAILABLE, "No amount requested");
        }
    }

    public synchronized void cancelGetPhoneNumber() {
        error(Error.CMD_NOT_AVAILABLE, "No phone number entry pending");
    }

    /**
     * Debit account selection on the reader's keypad: the cardholder picks checking (1).
     */
    public synchronized void enableAccountSelection(Hashtable data) {
        // The options in data are ignored in this stub, and the cardholder always picks account
        // type 1 after CARDHOLDER_DELAY_MS, whereas on the SDK the choice comes from the reader's
        // keypad.
        if (!linked()) {
            return;
        }
        post(l -> l.onReturnEnableAccountSelectionResult(true));
        later(() -> {
            BBDeviceControllerListener l = listener;
            if (l != null) {
                l.onReturnAccountSelectionResult(AccountSelectionResult.SUCCESS, 1);
            }
        }, CARDHOLDER_DELAY_MS);
    }

    private void finish(final TransactionResult result) {
        step = Step.IDLE;
        session++;
        transactionCounter++;
        post(l -> l.onReturnTransactionResult(result));
    }

    private void endTransaction() {
        step = Step.IDLE;
        session++;
    }

    //---Card data------------------------------------------------------------------------------------

    private String onlineData() {
        String ksn = ksn("88888800", transactionCounter);
        StringBuilder clear = new StringBuilder()
                .append(tlv("5A", CARD_PAN))
                .append(tlv("5F24", CARD_EXPIRY + "31"))
                .append(tlv("57", CARD_PAN + "D" + CARD_EXPIRY + "2010000000000F"));
        StringBuilder data = new StringBuilder()
                .append(tlv("4F", CARD_AIDS[selectedApplication]))
                .append(tlv("50", hex(CARD_APPLICATIONS[selectedApplication])))
                .append(tlv("5F20", hex(CARD_NAME)))
                .append(tlv("82", "3C00"))
                .append(tlv("95", "0000008000"))
                .append(tlv("9A", new java.text.SimpleDateFormat("yyMMdd").format(new java.util.Date())))
                .append(tlv("9C", "00"))
                .append(tlv("9F02", String.format("%012d", Long.parseLong("0" + amount.replaceAll("[^0-9]", "")))))
                .append(tlv("5F2A", String.format("%04d", Integer.parseInt(currencyCode))))
                .append(tlv("9F10", "06010A03A00000"))
                .append(tlv("9F26", cryptogram("ARQC")))
                .append(tlv("9F27", "80"))
                .append(tlv("9F34", pinEntered ? "420300" : "1E0300"))
                .append(tlv("9F36", String.format("%04X", transactionCounter)))
                .append(tlv("9F37", cryptogram("UN").substring(0, 8)))
                .append(tlv("9F39", entryMode))
                .append(tlv("C0", ksn))
                .append(tlv("C4", CARD_PAN.substring(0, 6) + "FFFFFF" + CARD_PAN.substring(12)))
                .append(tlv("C2", encrypt(clear.toString(), ksn)));
        if (pinBlock != null) {
            data.append(tlv("99", pinBlock));
        }
        return data.toString();
    }

    private String batchData(boolean approved, String responseCode) {
        return tlv("4F", CARD_AIDS[selectedApplication])
                + tlv("8A", responseCode != null ? responseCode : "5A33")
                + tlv("9F26", cryptogram(approved ? "TC" : "AAC"))
                + tlv("9F27", approved ? "40" : "00")
                + tlv("9F39", entryMode)
                + tlv("C1", ksn("88888800", transactionCounter));
    }

    private Hashtable<String, String> stripeData() {
        String ksn = ksn("88888801", transactionCounter);
        String track1 = "%B" + CARD_PAN + "^" + CARD_NAME + "^" + CARD_EXPIRY + "201" + "0000000000000?";
        String track2 = ";" + CARD_PAN + "=" + CARD_EXPIRY + "201" + "0000000000?";
        Hashtable<String, String> data = new Hashtable<String, String>();
        data.put("formatID", "38");
        data.put("maskedPAN", CARD_MASKED_PAN);
        data.put("PAN", CARD_MASKED_PAN);
        data.put("expiryDate", CARD_EXPIRY);
        data.put("cardholderName", CARD_NAME);
        data.put("serviceCode", "201");
        data.put("ksn", ksn);
        data.put("track1Length", String.valueOf(track1.length()));
        data.put("track2Length", String.valueOf(track2.length()));
        data.put("track3Length", "0");
        data.put("encTrack1", encrypt(hex(track1), ksn));
        data.put("encTrack2", encrypt(hex(track2), ksn));
        data.put("encTrack3", "");
        data.put("trackEncoding", "0");
        data.put("posEntryMode", entryMode);
        data.put("serialNumber", "5G" + deviceId);
        return data;
    }

    private static String tlv(String tag, String value) {
        int length = value.length() / 2;
        String len = length < 0x80 ? String.format("%02X", length) : String.format("81%02X", length);
        return tag + len + value.toUpperCase();
    }

    private static String hex(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            out.append(String.format("%02X", (int) c));
        }
        return out.toString();
    }

    /**
     * Scrambles hex data with a key stream derived from the KSN, as the reader's data key would.
     */
    private static String encrypt(String clearHex, String ksn) {
        String data = clearHex.length() % 2 == 0 ? clearHex : clearHex + "F";
        StringBuilder out = new StringBuilder();
        int seed = ksn.hashCode();
        for (int i = 0; i < data.length(); i += 2) {
            seed = seed * 1103515245 + 12345;
            int b = Integer.parseInt(data.substring(i, i + 2), 16) ^ ((seed >>> 16) & 0xFF);
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }

    /**
     * In this stub the cryptogram is the encrypt stream over sixteen zero digits, keyed by the
     * kind, amount, transaction counter and device id. Two calls with the same values return the
     * same result. A chip card computes its cryptograms inside the card from its own keys.
     */
    private String cryptogram(String kind) {
        return encrypt("0000000000000000", kind + amount + transactionCounter + deviceId);
    }

    //---Delivery----------------------------------------------------------------------------------

    /**
     * Runs the step on the looper thread after the delay in real time (a person's pace, not the
     * looper clock).
     */
    private void later(final Runnable step, long delayMs) {
        // The delay runs on a java.util.Timer in real time, apart from the looper's clock. A test
        // that only advances a paused looper clock therefore does not bring these steps forward;
        // it has to wait at least CARDHOLDER_DELAY_MS of wall time.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(step);
            }
        }, delayMs);
    }

    private interface Callback {
        void call(BBDeviceControllerListener listener);
    }

    private void post(final Callback callback) {
        handler.post(() -> {
            BBDeviceControllerListener l = listener;
            if (l != null) {
                callback.call(l);
            }
        });
    }

    private void error(final Error error, final String message) {
        post(l -> l.onError(error, message));
    }

    private boolean linked() {
        if (link == Link.NONE) {
            error(Error.COMM_LINK_UNINITIALIZED, "No reader is connected");
            return false;
        }
        return true;
    }
}
