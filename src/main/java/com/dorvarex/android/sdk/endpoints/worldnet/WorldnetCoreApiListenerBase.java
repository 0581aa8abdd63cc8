/*
 * Gives the core terminal a listener whose callbacks all do nothing, so one object can be
 * registered both as the API listener and as the logs listener. A subclass overrides only the
 * replies it waits for, and every other callback is dropped. The name given at construction is the
 * only state. It comes back from toString, so a log line that prints the listener shows what it
 * was waiting for.
 */
package com.dorvarex.android.sdk.endpoints.worldnet;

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
import com.elvevo.core.common.contracts.CoreAPIListener;
import com.elvevo.core.common.contracts.CoreAPILogsListener;
import com.elvevo.core.common.enums.Button;
import com.elvevo.core.common.enums.CoreDeviceError;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.DeviceEnum;
import com.elvevo.core.common.enums.RequestPinType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the core terminal's listener groups: every callback does nothing, so a request
 * overrides only the replies it waits for. One object can be registered as any of the groups.
 */
public class WorldnetCoreApiListenerBase implements CoreAPIListener, CoreAPILogsListener {

    /**
     * Set once by the constructor and only read through toString.
     */
    protected final String name;

    /**
     * A listener built without a name logs under this generic name.
     */
    public WorldnetCoreApiListenerBase() {
        this("WorldnetCoreApiListener");
    }

    /**
     * @param name what the listener waits for, shown in logs
     */
    public WorldnetCoreApiListenerBase(String name) {
        this.name = name;
    }

    /**
     * Logs that print a listener show this name rather than the default object text.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Ignored unless overridden, so a subclass that waits for a reply but leaves this empty never
     * learns that the request failed.
     */
    @Override
    public void onError(CoreError error, String message) { }

    /**
     * Log text from the core is dropped here; a listener overrides this to forward it.
     */
    @Override
    public void onLogMessage(String message) { }

    @Override
    public void onDeviceConnected(DeviceEnum device, HashMap<String, String> deviceInfo) { }

    @Override
    public void onDeviceDisconnected(DeviceEnum device) { }

    /**
     * Device failures are ignored too, unless a subclass overrides this alongside onError.
     */
    @Override
    public void onDeviceError(CoreDeviceError error, String message) { }

    @Override
    public void onSelectApplication(ArrayList<String> applications) { }

    @Override
    public void onSelectBTDevice(ArrayList<Object> devices) { }

    @Override
    public void onDeviceConnectionError() { }

    @Override
    public void onAutoConfigProgressUpdate(String progress) { }

    @Override
    public void onSelectSerialPort(ArrayList<String> ports) { }

    @Override
    public void onDeviceInfoReturned(HashMap<String, String> deviceInfo) { }

    @Override
    public void onButtonPressed(Button button) { }

    @Override
    public void onTransactionRetrieved(CoreResponse transactionResponse) { }

    @Override
    public void onTransactionListResponse(CoreTransactions transactions) { }

    @Override
    public void onTransactionReportRetrieved(CoreTransactionReports transactionReports) { }

    @Override
    public void onRequestCloseBatchResponse(CoreCloseBatchResponse coreCloseBatchResponse) { }

    @Override
    public void onRequestCVV() { }

    @Override
    public void onRequestExpiryDate() { }

    /**
     * Empty here, so a listener that must answer a PIN prompt has to override it.
     */
    @Override
    public void onRequestPin(RequestPinType requestPinType) { }

    /**
     * A sale's listener overrides this; with this default, the sale result is lost.
     */
    @Override
    public void onSaleResponse(CoreSaleResponse result) { }

    @Override
    public void onBalanceInquiryRetrieved(CoreResponse transactionResponse) { }

    @Override
    public void onOfflineSaleRequest(CoreSale coreSale) { }

    @Override
    public void onSignatureRequired(CoreSignature signature) { }

    @Override
    public void onLoyaltyCardDataRetrieved(CoreLoyaltyCardData loyaltyCardData) { }

    @Override
    public void onGiftCardDataReturned(HashMap<String, String> giftCardData, CoreSale coreSale) { }

    @Override
    public void onRequestSetAmount(CoreSale sale) { }

    @Override
    public void onSecureCardResponse(CoreSecureCardResponse secureCardResponse) { }

    @Override
    public void onSettingsRetrieved(CoreSettings settings) { }

    @Override
    public void onRefundResponse(CoreResponse refundResponse) { }

    @Override
    public void onReversalRetrieved(CoreResponse reversalResponse) { }

    @Override
    public void onRequestUpdateResponse(CoreResponse updateResponse) { }

    /**
     * General core messages are ignored by default, like every other callback in this adapter.
     */
    @Override
    public void onMessage(CoreMessage message) { }
}
