/*
 * Runs terminal events as REST calls and posts each outcome back onto the terminal's queue as a
 * new event. handle branches on the event type and reads the payload from the event data map under
 * fixed keys. It calls one static RestConnector method, then wraps the result under a key for
 * terminalBase.sendToQueue. Sales have an extra path: in manual offline mode, or after a network
 * or timeout failure when comms-down fallback is enabled, a qualifying sale is queued as a
 * deferred authorization and not sent. Every exception raised inside the dispatch ends as an error
 * event rather than propagating to the caller.
 */
package com.elvevo.core.admin;

import com.elvevo.core.CoreBalanceInquiryEbt;
import com.elvevo.core.CoreCloseBatchResponse;
import com.elvevo.core.CoreRefund;
import com.elvevo.core.CoreResponse;
import com.elvevo.core.CoreReversal;
import com.elvevo.core.CoreSale;
import com.elvevo.core.CoreSaleEmv;
import com.elvevo.core.CoreSaleKeyed;
import com.elvevo.core.CoreSaleResponse;
import com.elvevo.core.CoreSaleTrack;
import com.elvevo.core.CoreSecureCard;
import com.elvevo.core.CoreSecureCardResponse;
import com.elvevo.core.CoreSettings;
import com.elvevo.core.CoreTerminal;
import com.elvevo.core.CoreTerminalUpdate;
import com.elvevo.core.CoreTransactionFilter;
import com.elvevo.core.CoreTransactionReports;
import com.elvevo.core.CoreTransactionSummary;
import com.elvevo.core.CoreUnreferencedRefund;
import com.elvevo.core.CoreUpdate;
import com.elvevo.core.CoreUtil;
import com.elvevo.core.admin.rest.PlatformInterface;
import com.elvevo.core.admin.rest.RestConnector;
import com.elvevo.core.common.CoreException;
import com.elvevo.core.common.enums.CoreEmvType;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreTransactionInputMethod;
import com.elvevo.core.common.enums.DeviceEnum;
import com.elvevo.core.common.enums.LogLevel;
import com.elvevo.core.common.enums.TransactionType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

/**
 * Bound to one TerminalBase, which supplies the device type and receives every result or error
 * event this listener produces.
 */
class RestConnectorListener extends EventListener {

    private static final String LOG_NAME = "RestConnectorListener: ";

    private TerminalBase terminalBase;

    RestConnectorListener(TerminalBase terminalBase) {
        this.terminalBase = terminalBase;
    }

    /*
     * Offline Transactions
     */
    private void processOffline(CoreSale offlineSaleRequest, CoreTerminal coreTerminal) {
        // An expired card is refused instead of being stored, on the manual and the comms-down
        // offline path alike.
        if (CoreUtil.isCardExpired(offlineSaleRequest.getExpiryDate())) {
            HashMap<String, Object> expiredMap = new HashMap<>();
            expiredMap.put("error", CoreError.CARD_EXPIRED);
            expiredMap.put("message", "Card is expired");
            terminalBase.sendToQueue(EventTypeEnum.ERROR_SALE, expiredMap);
            return;
        }

        if (offlineSaleRequest.getSignature() != null) {
            offlineSaleRequest.getSignature().signatureText();
        }

        // A timestamp already set by the caller is kept; only a missing one is filled with the
        // current local time, using a numeric zone offset such as +0100.
        if (offlineSaleRequest.getDateTime() == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            offlineSaleRequest.setDateTime(sdf.format(new Date()));
        }
        // Whatever type the sale had, it is marked DEFERRED_AUTH before it is handed on.
        offlineSaleRequest.setTransactionType(TransactionType.DEFERRED_AUTH);

        HashMap<String, Object> offlineRequestMap = new HashMap<>();
        // The sale and its terminal travel together so the OFFLINE_TRANSACTION receiver gets both
        // in one map.
        offlineRequestMap.put("offlineRequest", offlineSaleRequest);
        offlineRequestMap.put("coreTerminal", coreTerminal);
        terminalBase.sendToQueue(EventTypeEnum.OFFLINE_TRANSACTION, offlineRequestMap);
    }

    private boolean allowProcessSaleOffline(CoreSale offlineSaleRequest) {
        // True for every track sale; an EMV sale qualifies only when it is quick chip or tapped,
        // and keyed or other sale types never qualify. For example, an EMV sale with a full chip
        // insert and no tap returns false.
        return (offlineSaleRequest instanceof CoreSaleTrack)
                || ((offlineSaleRequest instanceof CoreSaleEmv)
                && (Objects.equals(offlineSaleRequest.getEmvType(), CoreEmvType.QUICK_CHIP)
                || Objects.equals(offlineSaleRequest.getTransactionInputMethod(), CoreTransactionInputMethod.TAP)));
    }

    private void sendInputNotSupportedMessage(CoreSale coreSale) {
        // The QUICK-CHIP hint is added for exactly the EMV sales that allowProcessSaleOffline
        // rejects. Other rejected sales, such as a keyed sale, get only "Terminal offline. Input
        // method not supported."
        String input = coreSale instanceof CoreSaleEmv
                && !(Objects.equals(coreSale.getEmvType(), CoreEmvType.QUICK_CHIP))
                && !(Objects.equals(coreSale.getTransactionInputMethod(), CoreTransactionInputMethod.TAP))
                ? "Input method not supported. QUICK-CHIP must be enabled."
                : "Input method not supported.";

        HashMap<String, Object> offlineRequestMap = new HashMap<>();
        offlineRequestMap.put("error", CoreError.TERMINAL_OFFLINE_INPUT_METHOD_NOT_SUPPORTED);
        offlineRequestMap.put("message", "Terminal offline. " + input);
        terminalBase.sendToQueue(EventTypeEnum.ERROR_SALE, offlineRequestMap);
    }

    @Override
    void handle(Event event) {
        AdminLogger.getInstance().log(LOG_NAME + event.getEnumType().name(), LogLevel.LEVEL_INFO);
        // The terminal is read under "coreTerminal" for every event type and handed to each REST
        // call.
        CoreTerminal terminal = (CoreTerminal) event.getEventData().get("coreTerminal");
        try {
            if (event.getEnumType().equals(EventTypeEnum.SALE)) {
                CoreSale coreSale = (CoreSale) event.getEventData().get("coreSale");
                // Manual offline mode never touches the network: the sale is either queued offline
                // or rejected, and the return skips the response routing below.
                if (terminal.getOfflineMode()) {
                    if (allowProcessSaleOffline(coreSale)) {
                        processOffline(coreSale, terminal);
                    } else {
                        sendInputNotSupportedMessage(coreSale);
                    }
                    return;
                }

                CoreSaleResponse coreSaleResponse;
                try {
                    coreSaleResponse = RestConnector.sendSale(coreSale, terminal);
                } catch (Exception ex) {
                    if (ex instanceof CoreException) {
                        CoreError error = ((CoreException) ex).getError();

                        // The fallback applies only to a CoreException carrying ERROR_NETWORK or
                        // ERROR_TIMEOUT while the terminal allows offline processing on comms
                        // failure. Any other failure is rethrown to the outer catch and becomes an
                        // error event.
                        if (terminal.getProcessOfflineWhenCommsDown() && (error.equals(CoreError.ERROR_NETWORK)
                                || error.equals(CoreError.ERROR_TIMEOUT))) {
                            if (allowProcessSaleOffline(coreSale)) {
                                processOffline(coreSale, terminal);
                            } else {
                                sendInputNotSupportedMessage(coreSale);
                            }
                            return;
                        }
                    }

                    throw ex;
                }

                // Non-keyed sales, and keyed sales with encrypted data, go to SALE_RETRIEVED
                // together with the terminal. A keyed sale without encrypted data is reported as
                // finished at once.
                if (!(coreSale instanceof CoreSaleKeyed) || ((CoreSaleKeyed) coreSale).getEncryptedData() != null) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("response", coreSaleResponse);
                    map.put("coreTerminal", event.getEventData().get("coreTerminal"));
                    terminalBase.sendToQueue(EventTypeEnum.SALE_RETRIEVED, map);
                } else {
                    terminalBase.sendToQueue(EventTypeEnum.TRANSACTION_FINISHED, "response", coreSaleResponse);
                }

            } else if (event.getEnumType().equals(EventTypeEnum.REFUND)) {
                CoreResponse coreRefundResponse;
                // The flag is unboxed, so REFUND events must carry "unreferenced". It selects
                // between the unreferenced and referenced refund requests.
                if ((boolean) event.getEventData().get("unreferenced")) {
                    CoreUnreferencedRefund coreRefund = (CoreUnreferencedRefund) event.getEventData().get("refund");
                    coreRefundResponse = RestConnector.requestUnreferencedRefund(coreRefund, terminal);
                    // An unreferenced refund with no card number, on a terminal that has a device,
                    // ends here with REFUND_TRANSACTION_FINISHED. Every other refund is reported
                    // as REFUND_RETRIEVED.
                    if (coreRefund.getCardNumber() == null && !terminalBase.getDevice().equals(DeviceEnum.NODEVICE)) {
                        terminalBase.sendToQueue(EventTypeEnum.REFUND_TRANSACTION_FINISHED, "response", coreRefundResponse);
                        return;
                    }
                } else {
                    CoreRefund coreRefund = (CoreRefund) event.getEventData().get("refund");
                    coreRefundResponse = RestConnector.requestReferencedRefund(coreRefund, terminal);
                }
                terminalBase.sendToQueue(EventTypeEnum.REFUND_RETRIEVED, "response", coreRefundResponse);
            } else if (event.getEnumType().equals(EventTypeEnum.LIST_TRANSACTIONS)) {
                CoreTransactionFilter transactionFilter = (CoreTransactionFilter) event.getEventData().get("filter");
                ArrayList<CoreTransactionSummary> coreTransactionList = RestConnector.requestTransactionList(transactionFilter, terminal);
                // A null list posts nothing. The filter's next value is read after the request,
                // and forwarded only when it is non-empty.
                if (coreTransactionList != null) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("transactions", coreTransactionList);
                    if (!CoreUtil.isNullOrEmpty(transactionFilter.getNext())) {
                        map.put("next", transactionFilter.getNext());
                    }
                    terminalBase.sendToQueue(EventTypeEnum.TRANSACTIONS_RETRIEVED, map);
                }
            } else if (event.getEnumType().equals(EventTypeEnum.RETRIEVE_TRANSACTION)) {
                // isRefund stays null when the key is absent, so the request gets three states:
                // true, false or unspecified.
                Boolean isRefund = null;
                if (event.getEventData().containsKey("isRefund")) {
                    isRefund = (Boolean) event.getEventData().get("isRefund");
                }

                CoreResponse transactionResponse = RestConnector.requestTransaction(terminal, (String) event.getEventData().get("uniqueRef"),
                        isRefund);
                if (transactionResponse != null) {
                    terminalBase.sendToQueue(EventTypeEnum.TRANSACTION_RETRIEVED, "transaction", transactionResponse);
                }
            } else if (event.getEnumType().equals(EventTypeEnum.RETRIEVE_SETTINGS)) {
                PlatformInterface platform = null;
                if (event.getEventData().containsKey("platform")) {
                    platform = (PlatformInterface) event.getEventData().get("platform");
                }
                // The API key is cleared before this settings fetch. The fetch after a terminal
                // update further down does not clear it.
                RestConnector.cleanApiKey();
                CoreSettings terminalConfiguration = RestConnector.requestSettings(terminal, platform);

                if (terminalConfiguration != null) {
                    terminalBase.sendToQueue(EventTypeEnum.SETTINGS_RETRIEVED, "terminalConfiguration", terminalConfiguration);
                }
            } else if (event.getEnumType().equals(EventTypeEnum.RETRIEVE_DEVICE_SETTINGS)) {
                CoreSettings coreSettings = (CoreSettings) event.getEventData().get("coreSettings");
                // The return value is not read; the same coreSettings object that was passed in is
                // the one posted back.
                RestConnector.requestDeviceSettings(coreSettings, terminal, true);
                terminalBase.sendToQueue(EventTypeEnum.DEVICE_SETTINGS_RETRIEVED, "coreSettings", coreSettings);
            } else if (event.getEnumType().equals(EventTypeEnum.UPDATE_TRANSACTION)) {
                // The whole event data map is passed along with the update object.
                CoreResponse updateResponse = RestConnector.updateTransaction((CoreUpdate) event.getEventData().get("coreUpdate"), terminal,
                        event.getEventData());
                if (updateResponse != null) {
                    terminalBase.sendToQueue(EventTypeEnum.UPDATE_TRANSACTION_RETRIEVED, "updateResponse", updateResponse);
                }
            } else if (event.getEnumType().equals(EventTypeEnum.TERMINAL_UPDATE)) {
                boolean updateResponse = RestConnector.updateTerminal((CoreTerminalUpdate) event.getEventData().get("updateTerminal"), terminal);
                // A false result posts nothing. On success, a flag-only SETTINGS_RETRIEVED is
                // posted first. Then, if the refetch returns settings, a second one carries the
                // configuration marked terminalHasBeenUpdated.
                if (updateResponse) {
                    terminalBase.sendToQueue(EventTypeEnum.SETTINGS_RETRIEVED, "terminalUpdateResponse", true);
                    CoreSettings terminalConfiguration = RestConnector.requestSettings(terminal, null);

                    if (terminalConfiguration != null) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("terminalConfiguration", terminalConfiguration);
                        map.put("terminalHasBeenUpdated", true);
                        terminalBase.sendToQueue(EventTypeEnum.SETTINGS_RETRIEVED, map);
                    }
                }
            } else if (event.getEnumType().equals(EventTypeEnum.TRANSACTION_REVERSAL)) {
                CoreReversal reversal = (CoreReversal) event.getEventData().get("reversal");
                // Both flags are optional. isPluginRequest is echoed back only when it was
                // supplied, while the reversal response is posted even when null.
                Boolean isRefund = event.getEventData().containsKey("isRefund") ? (Boolean) event.getEventData().get("isRefund") : null;

                Boolean isPluginRequest = null;
                if (event.getEventData().containsKey("isPluginRequest")) {
                    isPluginRequest = (Boolean) event.getEventData().get("isPluginRequest");
                }

                CoreResponse reversalResponse = RestConnector.requestReversal(reversal, isRefund, terminal);

                HashMap<String, Object> map = new HashMap<>();
                map.put("reversal", reversalResponse);
                if (isPluginRequest != null) {
                    map.put("isPluginRequest", isPluginRequest);
                }
                terminalBase.sendToQueue(EventTypeEnum.TRANSACTION_REVERSAL_RETRIEVED, map);
            } else if (event.getEnumType().equals(EventTypeEnum.SECURE_CARD)) {
                CoreSecureCard coreSecureCard;
                String action = (String) event.getEventData().get("action");
                // action must be present. "get" builds a card holding only the merchant reference;
                // any other action sends the supplied card unchanged.
                if (action.equals("get")) {
                    String merchantReference = (String) event.getEventData().get("merchantReference");
                    coreSecureCard = new CoreSecureCard();
                    coreSecureCard.setMerchantReference(merchantReference);
                } else {
                    coreSecureCard = (CoreSecureCard) event.getEventData().get("coreSecureCard");
                }
                CoreSecureCardResponse response = RestConnector.requestSecureCard(coreSecureCard, terminal, action);
                terminalBase.sendToQueue(EventTypeEnum.SECURECARD_RESPONSE, "secureCardResponse", response);
            } else if (event.getEnumType().equals(EventTypeEnum.CLOSE_TRANSACTION_BATCH)) {
                // Close-batch and balance-inquiry results are posted without a null check, unlike
                // the list, transaction and report branches.
                CoreCloseBatchResponse closeBatchResponse = RestConnector.closeTransactionsBatch(terminal);
                terminalBase.sendToQueue(EventTypeEnum.CLOSE_TRANSACTION_BATCH_RESPONSE, "closeBatchResponse", closeBatchResponse);
            } else if (event.getEnumType().equals(EventTypeEnum.BALANCE_INQUIRY)) {
                CoreBalanceInquiryEbt ebtRequest = (CoreBalanceInquiryEbt) event.getEventData().get("balanceInquiry");
                CoreResponse ebtResponse = RestConnector.requestBalanceInquiry(ebtRequest, terminal);
                terminalBase.sendToQueue(EventTypeEnum.BALANCE_INQUIRY_RETRIEVED, "balanceInquiryResponse", ebtResponse);
            } else if (event.getEnumType().equals(EventTypeEnum.TRANSACTION_REPORT)) {
                // The settlement date and criterion strings are passed as they are; a null report
                // posts nothing.
                CoreTransactionReports transactionResponse = RestConnector.requestTransactionReport(terminal,
                        (String) event.getEventData().get("settlementDate"), (String) event.getEventData().get("criterionType"),
                        (String) event.getEventData().get("criterionValue"));
                if (transactionResponse != null) {
                    terminalBase.sendToQueue(EventTypeEnum.TRANSACTION_REPORT_RETRIEVED, "transactions", transactionResponse);
                }
            }
        } catch (Exception ex) {
            HashMap<String, Object> map = new HashMap<>();
            // A CoreException names its own event type, which is resolved with valueOf. Any other
            // exception is reported as ERROR_SETTINGS with ERROR_UNKNOWN, whatever event failed.
            if (ex instanceof CoreException) {
                CoreException coreException = ((CoreException) ex);
                map.put("error", coreException.getError());
                map.put("message", (coreException.getMessage() != null ? coreException.getMessage() : ex.getMessage()));
                terminalBase.sendToQueue(EventTypeEnum.valueOf(coreException.getEventType()), map);
            } else {
                map.put("error", CoreError.ERROR_UNKNOWN);
                map.put("message", "ERROR_UNKNOWN");
                terminalBase.sendToQueue(EventTypeEnum.ERROR_SETTINGS, map);
            }
        }
    }
}
