/*
 * Abstract base for card-reader device plugins. It holds the device configuration that callers set
 * before or between transactions, and the concrete plugins read it through the protected fields.
 * Polling, delayed-auth, init, load and callback methods here are empty or return false, so a
 * device subclass must override the ones it supports. The only state this class changes on its own
 * is the inputMethods list, which grows through listSupportedInputMethods and is handed out by
 * reference. transactionState is exposed but never assigned here.
 */
package com.elvevo.core.admin;

import com.elvevo.core.CoreBalanceInquiryEbt;
import com.elvevo.core.CoreCustomTips;
import com.elvevo.core.CoreLoyaltyConfig;
import com.elvevo.core.CoreRefundResponse;
import com.elvevo.core.CoreSale;
import com.elvevo.core.common.contracts.PluginListener;
import com.elvevo.core.common.contracts.StateConnector;
import com.elvevo.core.common.contracts.TerminalConnector;
import com.elvevo.core.common.enums.CoreEmvType;
import com.elvevo.core.common.enums.CorePinBypassFlag;
import com.elvevo.core.common.enums.CoreTransactionInputMethod;
import com.elvevo.core.common.enums.DeviceConnectionType;
import com.elvevo.core.common.enums.DeviceEnum;
import com.elvevo.core.common.enums.LogLevel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public abstract class Plugin implements PluginListener {

  protected DeviceEnum deviceType;
  protected CoreTransactionInputMethod inputMethod;
  /**
   * Returned directly by listSupportedInputMethods. addInputMethod skips entries already present,
   * so repeated calls keep the same seven entries plus whatever a subclass has added.
   */
  protected ArrayList<CoreTransactionInputMethod> inputMethods = new ArrayList<>();
  protected boolean devicePolling = false;
  protected boolean delayedAuth = false;
  /**
   * Nothing in this class writes this or pollingInitialAmount. The enablePolling and
   * enableDelayedAuth defaults return false without storing the amount, so the getters return zero
   * until a subclass assigns them.
   */
  protected BigDecimal delayedAuthInitialAmount = new BigDecimal(0);
  protected BigDecimal pollingInitialAmount = new BigDecimal(0);
  /**
   * The polling default includes keyed entry, which listSupportedInputMethods does not add to
   * inputMethods.
   */
  protected CoreTransactionInputMethod pollingInputMethod =
      CoreTransactionInputMethod.SWIPE_OR_INSERT_OR_TAP_OR_KEYED;
  protected CoreEmvType emvType = CoreEmvType.STANDARD;
  protected String portName;
  protected PluginConnector connection;
  protected DeviceConnectionType connectionType;
  protected String bluetoothDeviceAddress;
  protected boolean enableTips = false;
  protected int tipPreDefinedAmount = 0;
  protected boolean enableSurcharges = false;
  protected boolean performCardExpirationCheckInOfflineMode = false;
  /**
   * Six attempts at the 5000 ms interval below span about 30 seconds, if the caller waits one
   * interval between attempts.
   */
  protected int reconnectionAttempts = 6;
  protected int reconnectionInterval = 5000; // 5 seconds
  /**
   * An AtomicReference lets one thread set the value and another read the latest one. It starts
   * non-null, so getSelfCheckTime returns a string until someone sets null.
   */
  protected AtomicReference<String> selfCheckTime = new AtomicReference<>("");
  protected boolean languageSelection = false;
  protected boolean enableDeviceLogs = false;
  protected CoreLoyaltyConfig loyaltyConfig;
  protected CoreCustomTips customTips;
  /**
   * No setter exists here, so getTransactionState returns null until a subclass assigns a value.
   */
  protected TransactionState transactionState;

  protected String debitAIDPreference;
  protected boolean externalPinpad = false;
  protected boolean enableCvv = false;
  protected boolean enableControlledPolling = false;
  protected String customGiftCardMessage;

  protected String customOfflineMessage;
  protected CorePinBypassFlag pinBypassFlag;
  protected String neo2DevicesXmlAbsolutePath;

  /**
   * Protected, so instances come only from subclasses or from classes in the same package.
   */
  protected Plugin() {}

  public TransactionState getTransactionState() {
    return this.transactionState;
  }

  /** Set this to true to enable prompt for tip entry */
  public void setEnableTips(boolean enable) {
    enableTips = enable;
  }

  public boolean isEnableTips() {
    return enableTips;
  }

  /** Set the availble tip options if using the embedded terminal UI */
  public void setTipPreDefinedAmount(int tipAmount) {
    tipPreDefinedAmount = tipAmount;
  }

  /** Set this to true to enable surcharges. */
  public void setEnableSurcharges(boolean enable) {
    enableSurcharges = enable;
  }

  public boolean isSurchargesEnabled() {
    return enableSurcharges;
  }

  public String getBluetoothDeviceAddress() {
    return bluetoothDeviceAddress;
  }

  public boolean isDelayedAuthEnabled() {
    return delayedAuth;
  }

  public boolean isPollingEnabled() {
    return devicePolling;
  }

  public BigDecimal getPollingInitialAmount() {
    return pollingInitialAmount;
  }

  public CoreTransactionInputMethod getPollingInputMethod() {
    return pollingInputMethod;
  }

  public BigDecimal getDelayedAuthInitialAmount() {
    return delayedAuthInitialAmount;
  }

  public void setPortName(String portName) {
    this.portName = portName;
  }

  public String getPortName() {
    return portName;
  }

  /**
   * Appends the seven non-keyed methods to the inputMethods field, skipping any already present,
   * and returns that field itself, so every caller shares the same list.
   */
  public ArrayList<CoreTransactionInputMethod> listSupportedInputMethods() {
    addInputMethod(CoreTransactionInputMethod.SWIPE);
    addInputMethod(CoreTransactionInputMethod.INSERT);
    addInputMethod(CoreTransactionInputMethod.TAP);
    addInputMethod(CoreTransactionInputMethod.SWIPE_OR_INSERT);
    addInputMethod(CoreTransactionInputMethod.SWIPE_OR_TAP);
    addInputMethod(CoreTransactionInputMethod.INSERT_OR_TAP);
    addInputMethod(CoreTransactionInputMethod.SWIPE_OR_INSERT_OR_TAP);
    return inputMethods;
  }

  /**
   * The linear contains check keeps the list free of duplicates and keeps the order of first
   * insertion. For example, SWIPE added twice appears once, at its first position.
   */
  private void addInputMethod(CoreTransactionInputMethod method) {
    if (!inputMethods.contains(method)) {
      inputMethods.add(method);
    }
  }

  public void setEmvType(CoreEmvType emvType) {
    this.emvType = emvType;
  }

  public void setConnectionType(DeviceConnectionType connectionType) {
    this.connectionType = connectionType;
  }

  public void setBluetoothDeviceAddress(String bluetoothDeviceAddress) {
    this.bluetoothDeviceAddress = bluetoothDeviceAddress;
  }

  public void setConnection(PluginConnector connection) {
    this.connection = connection;
  }

  public void setInputMethod(CoreTransactionInputMethod im) {
    this.inputMethod = im;
  }

  /**
   * Has the same name as its field and returns the value set through
   * setPerformCardExpirationCheckInOfflineMode, which defaults to false.
   */
  public boolean performCardExpirationCheckInOfflineMode() {
    return performCardExpirationCheckInOfflineMode;
  }

  /** Sets the flag for card expiration check in the case of offline transactions */
  public void setPerformCardExpirationCheckInOfflineMode(boolean value) {
    this.performCardExpirationCheckInOfflineMode = value;
  }

  public int getReconnectionAttempts() {
    return reconnectionAttempts;
  }

  public void setReconnectionAttempts(int reconnectionAttempts) {
    this.reconnectionAttempts = reconnectionAttempts;
  }

  public int getReconnectionInterval() {
    return reconnectionInterval;
  }

  public void setReconnectionInterval(int reconnectionInterval) {
    this.reconnectionInterval = reconnectionInterval;
  }

  /**
   * Retrieve the configured self check time.
   *
   * @return the {@link String} time of the self check.
   */
  public String getSelfCheckTime() {
    return selfCheckTime.get();
  }

  /**
   * Set the self check time.
   *
   * @param time the desired time to execute the self check.
   */
  public void setSelfCheckTime(String time) {
    selfCheckTime.set(time);
  }

  public boolean deviceLogsEnabled() {
    return enableDeviceLogs;
  }

  public void setDeviceLogsEnabled(boolean flag) {
    enableDeviceLogs = flag;
  }

  public CoreLoyaltyConfig getLoyaltyConfig() {
    return loyaltyConfig;
  }

  public void setLoyaltyConfig(CoreLoyaltyConfig loyaltyConfig) {
    this.loyaltyConfig = loyaltyConfig;
  }

  public void setCustomTips(CoreCustomTips customTips) {
    this.customTips = customTips;
  }

  public String getCustomOfflineMessage() {
    return customOfflineMessage;
  }

  public void setCustomOfflineMessage(String customOfflineMessage) {
    this.customOfflineMessage = customOfflineMessage;
  }

  public boolean getLanguageSelection() {
    return languageSelection;
  }

  public void setLanguageSelection(boolean languageSelection) {
    this.languageSelection = languageSelection;
  }

  public boolean getExternalPinpad() {
    return this.externalPinpad;
  }

  public void setExternalPinpad(boolean externalPinpad) {
    this.externalPinpad = externalPinpad;
  }

  public boolean isControlledPollingEnabled() {
    return enableControlledPolling;
  }

  public void setEnableControlledPolling(boolean enableControlledPolling) {
    this.enableControlledPolling = enableControlledPolling;
  }

  public String getDebitAIDPreference() {
    return debitAIDPreference;
  }

  /** Sets a preferred AID for device to use in cases where debit cards are used. */
  public void setDebitAIDPreference(String aid) {
    this.debitAIDPreference = aid;
  }

  public boolean cvvEnabled() {
    return this.enableCvv;
  }

  public void setCvvEnabled(boolean flag) {
    this.enableCvv = flag;
  }

  public String getCustomGiftCardMessage() {
    return customGiftCardMessage;
  }

  public void setCustomGiftCardMessage(String customGiftMessage) {
    this.customGiftCardMessage = customGiftMessage;
  }

  public CorePinBypassFlag getPinBypassFlag() {
    return pinBypassFlag;
  }

  public void setPinBypassFlag(CorePinBypassFlag pinBypassFlag) {
    // The flag is stored and readable through getPinBypassFlag, but each call also writes an
    // error-level log entry.
    this.pinBypassFlag = pinBypassFlag;
    AdminLogger.getInstance().log("pinBypassFlag not supported", LogLevel.LEVEL_ERROR);
  }

  public String getNeo2DevicesXmlAbsolutePath() {
    return neo2DevicesXmlAbsolutePath;
  }

  public void setNeo2DevicesXmlAbsolutePath(String absolutePath) {
    this.neo2DevicesXmlAbsolutePath = absolutePath;
  }

  /**
   * Only the constants are defined here. No method in this class moves between them.
   */
  public enum TransactionState {
    DEFAULT,
    IN_TRANSACTION,
    CANCELLED,
    GOING_ONLINE,
    TRANSACTION_OFFLINE,
    SIGNATURE_REQUIRED,
    AUTHORIZE_CARD,
    AWAITING_POLLING_SIGNAL,
    AWAITING_CARD_REMOVAL,
    AWAITING_REVERSAL,
    AWAITING_SUBMIT_AMOUNT
  }

  /**
   * Like the other three enablePolling overloads, it returns false and leaves devicePolling
   * unchanged, so isPollingEnabled stays false unless a subclass overrides it.
   */
  public boolean enablePolling(BigDecimal amount, boolean enable) {
    return false;
  }

  public void selectPort(String port) {}

  public boolean enablePolling(
      BigDecimal amount, boolean enable, CoreTransactionInputMethod oim) {
    return false;
  }

  public boolean enablePolling(
      BigDecimal amount, boolean enable, int pollingCount, CoreTransactionInputMethod oim) {
    return false;
  }

  /**
   * Returns false without setting delayedAuth or delayedAuthInitialAmount, so isDelayedAuthEnabled
   * stays false by default.
   */
  public boolean enableDelayedAuth(BigDecimal amount, boolean enable) {
    return false;
  }

  public boolean enablePolling(
      BigDecimal amount, boolean enable, boolean bypassDisplay, CoreTransactionInputMethod oim) {
    return false;
  }

  @Override
  public void init(TerminalConnector connector) {}

  /**
   * A separate overload that also takes a StateConnector. It does not forward to the
   * single-argument init, so a subclass overriding only one receives only that call.
   */
  public void init(TerminalConnector connector, StateConnector stateConnector) {}

  public void setCustomDisplayMessage(String messages, boolean sendLed) {}

  public void resetDevice() {}

  public void submitAmount(CoreSale sale, boolean changeAmount) {}

  public void onConfirmCardNum(String maskedCardNum) {}

  public void onBalanceInquiry(CoreBalanceInquiryEbt balanceEbt) {}

  public void onCvvSubmitted(String enteredCvv) {}

  public void terminalWasSetToOffline() {}

  public void onExpiryDateSubmitted(String enteredExpiryDate) {}

  public void requestPrint(HashMap<String, Object> requestConfig) {}

  public void onRefundRetrieved(CoreRefundResponse refundRsp) {}

  /**
   * PluginBluetoothConnector calls this once its socket is connected. The empty default means
   * nothing starts talking to the device unless a subclass overrides it.
   */
  public void readyToConnectToDevice() {}

  public void continuePolling() {}

  /**
   * These four file-loading hooks ignore the path by default.
   */
  public void loadConfiguration(String filepath) {}

  public void loadRKI(String filepath) {}

  public void loadAsset(String filepath) {}

  public void loadFirmware(String filepath) {}
}
