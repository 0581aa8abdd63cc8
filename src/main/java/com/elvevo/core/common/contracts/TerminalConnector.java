/*
 * Operations on the host side of the terminal link. The send methods push sale, refund, reversal,
 * balance inquiry, device, selection and message events outward. requestExpiryDate, requestCVV and
 * onRequestPinEntry ask for card details. The getters expose settings, device type, certificates,
 * EMV tags, applications, terminal, mode and currency. setPluginCallBack and getPluginCallBack
 * form a pair for handing over and reading the Plugin.
 */
package com.elvevo.core.common.contracts;

import com.elvevo.core.CoreApplication;
import com.elvevo.core.CoreBalanceInquiryEbt;
import com.elvevo.core.CoreCaCertificate;
import com.elvevo.core.CoreEmvTag;
import com.elvevo.core.CoreLoyaltyCardData;
import com.elvevo.core.CoreRefundResponse;
import com.elvevo.core.CoreReversal;
import com.elvevo.core.CoreSale;
import com.elvevo.core.CoreSaleResponse;
import com.elvevo.core.CoreSecureCard;
import com.elvevo.core.CoreSettings;
import com.elvevo.core.CoreTerminal;
import com.elvevo.core.CoreUnreferencedRefund;
import com.elvevo.core.admin.Plugin;
import com.elvevo.core.common.enums.Button;
import com.elvevo.core.common.enums.CoreMode;
import com.elvevo.core.common.enums.Currency;
import com.elvevo.core.common.enums.DeviceEnum;
import com.elvevo.core.common.enums.LogLevel;
import com.elvevo.core.common.enums.RequestPinType;

import java.util.ArrayList;
import java.util.HashMap;

public interface TerminalConnector {
    void sendSaleOnline(CoreSale sale);

    void sendTransactionFinished(CoreSaleResponse result);

    void sendUnreferencedRefundByPlugin(CoreUnreferencedRefund refund);

    /**
     * The parameter is typed as Object, so the interface puts no limit on what form a connection
     * error takes.
     */
    void sendConnectionError(Object connectionError);

    void sendLoyaltyCardData(CoreLoyaltyCardData loyaltyCardData);

    /**
     * Gift card details travel as string key and value pairs, together with the sale they belong
     * to.
     */
    void sendGiftCardData(HashMap<String, String> giftCardData, CoreSale coreSale);

    void sendSelectApplicationRequired(ArrayList<String> applicationList);

    /**
     * Bluetooth devices come as plain Objects, while the application and serial lists are lists of
     * Strings.
     */
    void sendSelectBluetoothRequired(ArrayList<Object> bluetoothDevices);

    void sendSelectSerialRequired(ArrayList<String> serialDevices);

    void sendDeviceDisconnected(DeviceEnum deviceEnum);

    void sendDeviceError(Object deviceError);

    void sendSignatureRequired(CoreSale sale);

    void requestExpiryDate();

    void requestCVV();

    void onRequestPinEntry(RequestPinType requestPinType);

    CoreSettings getSettings();

    void setSettings(CoreSettings settings);

    DeviceEnum getDevice();

    DeviceEnum getPreviouslyConnectedDevice();

    void setPluginCallBack(Plugin plugin);

    void setCustomDisplayMessage(String message, boolean force);

    ArrayList<CoreCaCertificate> getCertificates();

    ArrayList<CoreEmvTag> getEmvTags();

    ArrayList<CoreApplication> getApplications();

    /**
     * additionalInfo is an untyped map from String to Object. sendUpdateRequest,
     * sendDeviceNotSupportedError and sendDeviceConnected take the same shape.
     */
    void startInitDevice(DeviceEnum deviceType, HashMap<String, Object> additionalInfo);

    Plugin getPluginCallBack();

    CoreTerminal getTerminal();

    void setButtonPressed(Button button);

    void log(String message, LogLevel logLevel);

    void sendUpdateRequest(HashMap<String, Object> updateParams);

    void sendBalanceInquiryOnline(CoreBalanceInquiryEbt balanceInquiry);

    void sendDeviceNotSupportedError(HashMap<String, Object> additionalInfo);

    void sendDeviceConnected(HashMap<String, Object> deviceInfo);

    /**
     * Unlike sendDeviceConnected, this takes device info as a map from String to String.
     */
    void sendDeviceInfo(HashMap<String, String> deviceInfo);

    void sendRefundTransactionFinished(CoreRefundResponse result);

    /**
     * The flags are boxed Booleans and so may be null, and unboxing a null one throws
     * NullPointerException.
     */
    void sendTransactionReversal(CoreReversal reversal, Boolean isRefund, Boolean isPluginRequest);

    CoreMode getMode();

    Currency getCurrency();

    void sendUserMessages(Object message);

    void sendAutoConfigProgressUpdate(String message);

    void onCompleteReadSecureCard(CoreSecureCard coreSecureCard);

    /**
     * This overload names a device by its serial string, and the overload below takes no argument.
     */
    void retrieveDeviceSettings(String serial);

    void retrieveDeviceSettings();

    void sendOnRequestAmount(CoreSale sale);
}
