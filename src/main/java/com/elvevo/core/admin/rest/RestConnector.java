package com.elvevo.core.admin.rest;

import com.google.gson.JsonParseException;
import com.elvevo.core.CoreBalanceInquiryEbt;
import com.elvevo.core.CoreCloseBatchResponse;
import com.elvevo.core.CoreRefund;
import com.elvevo.core.CoreRefundResponse;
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
import com.elvevo.core.admin.AdminLogger;
import com.elvevo.core.admin.rest.openapi.api.CardsApi;
import com.elvevo.core.admin.rest.openapi.api.CredentialsApi;
import com.elvevo.core.admin.rest.openapi.api.PaymentsApi;
import com.elvevo.core.admin.rest.openapi.api.RefundsApi;
import com.elvevo.core.admin.rest.openapi.api.SettingsApi;
import com.elvevo.core.admin.rest.openapi.api.TransactionsApi;
import com.elvevo.core.admin.rest.openapi.model.BalanceInquiryRequest;
import com.elvevo.core.admin.rest.openapi.model.Error;
import com.elvevo.core.admin.rest.openapi.model.ErrorDetail;
import com.elvevo.core.admin.rest.openapi.model.Payment;
import com.elvevo.core.admin.rest.openapi.model.PaymentRequest;
import com.elvevo.core.admin.rest.openapi.model.Refund;
import com.elvevo.core.admin.rest.openapi.model.RefundPaymentRequest;
import com.elvevo.core.admin.rest.openapi.model.RefundRequest;
import com.elvevo.core.admin.rest.openapi.model.ReversePaymentRequest;
import com.elvevo.core.admin.rest.openapi.model.StoreCredentialsRequest;
import com.elvevo.core.admin.rest.openapi.model.Terminal;
import com.elvevo.core.admin.rest.openapi.model.TransactionPaginatedResult;
import com.elvevo.core.admin.rest.openapi.model.UpdateCredentialsRequest;
import com.elvevo.core.admin.rest.openapi.model.UpdatePaymentRequest;
import com.elvevo.core.admin.rest.openapi.model.UpdateTerminalRequest;
import com.elvevo.core.common.CoreException;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.LogLevel;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

/**
 * RestConnector is the connector that evaluates the current validations of the
 * request and generate an object of the validation containing the expected
 * values to be send.
 */
public class RestConnector extends RestConnectorBase {

    private static String healthCheckUrl = "http://health-check.gateway.example/healthCheck";

    /**
     * Sets the fixed health host that healthCheck(CoreTerminal, int) tries before the terminal's
     * own server.
     *
     * @param url full URL of the health host
     */
    public static void setHealthCheckUrl(String url) {
        healthCheckUrl = url;
    }

    /**
     * Discards token/platform from cache to force new validation.
     */
    public static void cleanApiKey() {
        ApiUtil.cleanApiKey();
    }

    /**
     * Sets {@link RestConnector#connectionTimeout} after validating timeout is
     * at least 1 second, if timeout is not valid, client will not update
     * timeout and return false validation.
     *
     * @param timeout in milliseconds to set for connection, 1000 millis min.
     **/
    public static boolean setConnectionTimeOut(int timeout) {
        // Values below 1000 ms, including zero and negatives, are rejected and the current timeout
        // stays in force; 1000 itself is accepted.
        if (timeout >= 1000) {
            connectionTimeout = timeout;
            return true;
        } else
            return false;
    }

    /**
     * Request balance inquiry Converts transaction object and creates request
     * object.
     * Successful transaction
     *
     * <pre>
     * {
     *   "status": "Approved",
     *   "statusCode": "S:00",
     *   "txnResult": "0",
     *   "txnLabel": "Approved",
     *   "isoResponseCode": "00",
     *   "isoResponseDescription": "The transaction is approved",
     *   "availableBalance": "1.50",
     *   "currencyCode": "USD"
     * }
     * </pre>
     * <p>
     * Decline transaction
     *
     * <pre>
     * {
     *   "status": "Declined",
     *   "statusCode": "S:06",
     *   "txnResult": "0",
     *   "txnLabel": "Declined",
     *   "isoResponseCode": "51",
     *   "isoResponseDescription": "The transaction is declined by the authorization host"
     * }
     * </pre>
     *
     * @param balance  balance inquiry object
     * @param terminal terminal object with information required for transaction,
     *                 this object changes for every transaction, because developer
     *                 may need to change any values of required fields
     * @return CoreResponse
     */
    public static CoreResponse requestBalanceInquiry(CoreBalanceInquiryEbt balance, CoreTerminal terminal) throws CoreException {
        // validateTerminal runs outside the try, so its CoreException reaches the caller
        // unchanged. Failures from the API key check onward are reclassified by processException.
        // The same split applies to every request method below.
        validateTerminal(terminal);
        try {
            ApiUtil.validateApiKey(terminal);

            BalanceInquiryRequest request = ParserUtil.parse(balance, terminal);
            return ParserUtil.parse(balance,
                    ApiUtil.execute(ApiUtil.createService(terminal, CardsApi.class).balanceInquiry(request)));
        } catch (Exception e) {
            processException(e, ERROR_SALE);
        }
        return null;
    }

    /**
     * Validates the terminal and its API key. Transaction reports are not
     * retrieved by this connector, so the result is always null.
     *
     * @param terminal         terminal object with required values which changes for every
     *                         transaction
     * @param settlementDate   not used
     * @param criterionType    not used
     * @param criterionValue   not used
     * @return always null
     */
    public static CoreTransactionReports requestTransactionReport(CoreTerminal terminal, String settlementDate, String criterionType, String criterionValue) throws CoreException {
        // Only the terminal and the key are checked. No report is fetched, and null is returned on
        // success.
        validateTerminal(terminal);
        try {
            ApiUtil.validateApiKey(terminal);
        } catch (Exception e) {
            processException(e, ERROR_REPORTING);
        }
        return null;
    }

    /**
     * Searches/Filters transactions list.
     * <p>
     * When search results containing more than one transaction, the core will set
     * the "next" attribute in the passed filter object. This can be used
     * (re-sent) to the core to retrieve the next set of results.
     * <p>
     * You must not alter any other attribute of the filter object when doing so,
     * otherwise the core will create a new search.
     *
     * @param filter   filtering transaction object containing filtering criteria
     *                 like card brand/type, DateTime range and other filtering
     *                 criteria.
     *                 <p>
     *                 Example
     *                 <p>
     *                 <pre>
     * {
     *     "resultsPerPage": 1,
     *     "filters": {
     *       "statuses": [
     *         "string"
     *       ],
     *       "brands": [
     *         "string"
     *       ],
     *       "orderId": "string",
     *       "uuid": "string",
     *       "rrn": "string",
     *       "authCode": "string",
     *       "platform": "string",
     *       "currency": "string"
     *     },
     *     "range": {
     *       "interval": "string",
     *       "start": "2018-04-04T17:35:16.745Z ",
     *       "end": "2018-04-04T17:35:16.745Z"
     *     },
     *     "next": "string"
     *   }
     * </pre>
     * @param terminal terminal object with information required for transaction, this
     *                 object changes for every transaction, because developer may need
     *                 to change any values of required fields
     * @return list of CoreTransactionSummary
     */
    public static ArrayList<CoreTransactionSummary> requestTransactionList(CoreTransactionFilter filter,
                                                                    CoreTerminal terminal) throws CoreException {
        validateTerminal(terminal);
        try {
            ApiUtil.validateApiKey(terminal);
            // Unused search criteria are sent as null. Only terminal id, date range, batch type,
            // order id, uniqueRef, page size and the next cursor come from the filter. A null
            // filter ends in processException as ERROR_UNKNOWN.
            TransactionPaginatedResult tpr = ApiUtil
                    .execute(ApiUtil.createService(terminal, TransactionsApi.class).searchTransactions(
                            terminal.getTerminalId(), filter.getStartDate(), filter.getEndDate(),
                            ParserUtil.getBatchType(filter), null, null, filter.getOrderId(), filter.getUniqueRef(),
                            null, null, null, null, null, filter.getResultsPerPage(), filter.getNext()));
            if (tpr != null) {
                // The filter passed in is changed: its next cursor is replaced by the server's, so
                // resending the same object fetches the following page. A null result skips this
                // and returns null.
                filter.setNext(tpr.getNext());
                return ParserUtil.parseTxnCompactList(tpr.getData());
            }
        } catch (Exception e) {
            processException(e, ERROR_REPORTING);
        }
        return null;
    }

    /**
     * The Sale request/transaction. Converts transaction object and creates request
     * multiple objects depending on transaction type.
     * <p>
     * Successful transaction
     *
     * <pre>
     * {
     *   "uniqueRef": "1510959012630-174988819",
     *   "orderId": "1510959012630-174988819",
     *   "timestamp": "2018-04-20T23:19:40.559Z",
     *   "status": "Accepted",
     *   "handlerId": "1510959012630-174988819",
     *   "terminalId": "VR001",
     *   "paymentId": 153220923281,
     *   "authorisationCode": "22375",
     *   "retrievalRef": "149105362589",
     *   "maskedPan": "555555******4444",
     *   "brand": "VISA",
     *   "paymentType": "DEBIT",
     *   "processorReference": "147292846000",
     *   "txnType": "SALE"
     * }
     * </pre>
     * <p>
     * Decline transaction
     *
     * <pre>
     * {
     *   "uniqueRef": "1510959420952-2142181701",
     *   "orderId": "1510959420952-2142181701",
     *   "timestamp": "2018-07-20T17:42:11.098Z",
     *   "status": "Declined",
     *   "handlerId": "1510959420952-2142181701",
     *   "terminalId": "VR001",
     *   "paymentId": 153204413123,
     *   "authorisationCode": "",
     *   "retrievalRef": "149105484549",
     *   "maskedPan": "555555******4444",
     *   "brand": "VISA",
     *   "paymentType": "DEBIT",
     *   "processorReference": "147293128000",
     *   "txnType": "SALE"
     * }
     * </pre>
     *
     * @param json     JSON string with information required for sale transaction,
     *                 this JSON changes for every transaction, because developer may
     *                 need to change any values of required fields
     * @param terminal current transaction will use this terminal object to get
     *                 information about terminal settings such as what card brands
     *                 are allowed, EMV floor limits, CVM limits and all possible
     *                 EMV settings
     * @return CoreSaleResponse
     */
    public static CoreSaleResponse sendSale(String json, CoreTerminal terminal) throws CoreException {
        // The sale type is detected from the keys present in the JSON
        CoreSale sale = null;
        // Key detection is a plain substring search over the raw JSON, so a key name appearing
        // inside any value also counts. EMV markers are checked first and win over every other
        // key. Among the rest, encryptedTrackData wins over cardNumber or encryptedData. JSON with
        // none of these keys is read as a plain CoreSale. A null json throws NullPointerException
        // here, outside any CoreException handling.
        if (!json.contains("tlvString") && !json.contains("emvTags")) {
            if (json.contains("encryptedTrackData")) {
                sale = ApiUtil.fromJson(json, CoreSaleTrack.class);
            } else if (json.contains("cardNumber") || json.contains("encryptedData")) {
                sale = ApiUtil.fromJson(json, CoreSaleKeyed.class);
            } else {
                sale = ApiUtil.fromJson(json, CoreSale.class);
            }
        } else {
            sale = ApiUtil.fromJson(json, CoreSaleEmv.class);
        }
        return sendSale(sale, terminal);
    }

    /**
     * Sale transaction request. Converts transaction object and creates request
     * multiple objects depending on transaction type.
     * <p>
     * Successful transaction
     *
     * <pre>
     * {
     *   "uniqueRef": "1510959012630-174988819",
     *   "orderId": "1510959012630-174988819",
     *   "timestamp": "2018-04-20T23:19:40.559Z",
     *   "status": "Accepted",
     *   "handlerId": "1510959012630-174988819",
     *   "terminalId": "VR001",
     *   "paymentId": 153220923281,
     *   "authorisationCode": "22375",
     *   "retrievalRef": "149105362589",
     *   "maskedPan": "555555******4444",
     *   "brand": "VISA",
     *   "paymentType": "DEBIT",
     *   "processorReference": "147292846000",
     *   "txnType": "SALE"
     * }
     * </pre>
     * <p>
     * Decline transaction
     *
     * <pre>
     * {
     *   "uniqueRef": "1510959420952-2142181701",
     *   "orderId": "1510959420952-2142181701",
     *   "timestamp": "2018-07-20T17:42:11.098Z",
     *   "status": "Declined",
     *   "handlerId": "1510959420952-2142181701",
     *   "terminalId": "VR001",
     *   "paymentId": 153204413123,
     *   "authorisationCode": "",
     *   "retrievalRef": "149105484549",
     *   "maskedPan": "555555******4444",
     *   "brand": "VISA",
     *   "paymentType": "DEBIT",
     *   "processorReference": "147293128000",
     *   "txnType": "SALE"
     * }
     * </pre>
     *
     * @param sale     sale object with information required for sale transaction, this
     *                 object changes for every transaction, because developer may need
     *                 to change any values of required fields
     * @param terminal current transaction will use this terminal object to get
     *                 information about terminal settings such as what card brands
     *                 are allowed, EMV floor limits, CVM limits and all possible EMV
     *                 settings
     * @return CoreSaleResponse
     */
    public static CoreSaleResponse sendSale(CoreSale sale, CoreTerminal terminal) throws CoreException {
        // Fields are validated before the terminal, so a sale missing a field fails with "Missing
        // field: ..." even when the terminal is also invalid. Neither check goes through
        // processException.
        CoreUtil.Validator validator = CoreUtil.validateFields(sale);
        if (validator.isError()) {
            throw new CoreException(validator.getErrorType(),
                    "Missing field: " + validator.getMissingField(), ERROR_SALE);
        }
        validateTerminal(terminal);
        try {
            ApiUtil.validateApiKey(terminal);
            PaymentRequest request = ParserUtil.parse(sale, terminal);
            Payment payment = ApiUtil.execute(ApiUtil.createService(terminal, PaymentsApi.class).payment(request));
            CoreSaleResponse response;
            // Masking happens only after the payment call returns, so the request was built from
            // the full number. If the call throws, the caller's sale object keeps the unmasked
            // card number and CVV. Only keyed sales with a non-null number are touched.
            if (sale instanceof CoreSaleKeyed && ((CoreSaleKeyed) sale).getCardNumber() != null){
                ((CoreSaleKeyed) sale).setCardNumber(CoreUtil.maskString(4, 4, ((CoreSaleKeyed) sale).getCardNumber()));
                ((CoreSaleKeyed) sale).setCardCvv("***");
            }
            // The parsed result must be a CoreSaleResponse, or this cast throws and
            // processException reports it as ERROR_UNKNOWN.
            response = (CoreSaleResponse) ParserUtil.parse(payment, false);
            // The order id sent in the request overrides whatever the parsed payment carried.
            // Without a request order, the parsed value stays.
            if (request != null && request.getOrder() != null) {
                response.setOrderId(request.getOrder().getOrderId());
            }
            return response;
        } catch (Exception e) {
            processException(e, ERROR_SALE);
        }
        return null;
    }

    /**
     * The unreferenced refund request Converts transaction object that will be used
     * to create the proper request.
     * <p>
     * Successful transaction
     *
     * <pre>
     * {
     *   "status": "Accepted",
     *   "handlerId": "1510956903087-762415183",
     *   "terminalId": "VR003",
     *   "paymentId": 150279405488,
     *   "authorisationCode": "160859",
     *   "retrievalRef": "166411418828",
     *   "maskedPan": "377742******0002",
     *   "brand": "VISA",
     *   "paymentType": "DEBIT",
     *   "processorReference": "164894345000",
     *   "txnType": "SALE"
     * }
     * </pre>
     * <p>
     * Decline transaction
     *
     * <pre>
     * {
     *   "status": "Declined",
     *   "handlerId": "1510956903087-762415183",
     *   "terminalId": "VR003",
     *   "paymentId": 150279405488,
     *   "authorisationCode": "160859",
     *   "retrievalRef": "166411418828",
     *   "maskedPan": "377742******0002",
     *   "brand": "VISA",
     *   "paymentType": "DEBIT",
     *   "processorReference": "164894345000",
     *   "txnType": "SALE"
     * }
     * </pre>
     *
     * @param refund   refund object with information required for sale transaction,
     *                 this object changes for every transaction, because developer
     *                 may need to change any values of required fields
     * @param terminal current transaction will use this terminal object to get
     *                 information about terminal settings such as what card brands
     *                 are allowed, EMV floor limits, CVM limits and all possible EMV
     *                 settings
     * @return CoreRefundResponse
     */
    public static CoreRefundResponse requestUnreferencedRefund(CoreUnreferencedRefund refund, CoreTerminal terminal)
            throws CoreException {
        validateTerminal(terminal);
        try {
            ApiUtil.validateApiKey(terminal);
            RefundRequest request = ParserUtil.parse(refund, terminal);
            Refund ur = ApiUtil.execute(ApiUtil.createService(terminal, RefundsApi.class).unreferencedRefund(request));
            // As in sendSale, the number is masked only after a successful server call, and only
            // when it is non-empty. The card object passed in is changed in place.
            if (!CoreUtil.isNullOrEmpty(refund.getCardNumber())){
                refund.setCardNumber(CoreUtil.maskString(4, 4, refund.getCardNumber()));
            }
            return (CoreRefundResponse) ParserUtil.parse(ur);
        } catch (Exception e) {
            processException(e, ERROR_REFUND);
        }
        return null;
    }

    /**
     * The referenced refund request Converts refund object that will be used to
     * create the proper request.
     * <p>
     * Successful transaction
     *
     * <pre>
     * {
     *   "uniqueRef": "1510965003041-1524759623",
     *   "orderId": "1510965003041-1524759623",
     *   "timestamp": "2018-05-18T17:13:42.788Z",
     *   "status": "Accepted",
     *   "handlerId": "1510965003041-1524759623",
     *   "terminalId": "VR002",
     *   "paymentId": 154522193463,
     *   "authorisationCode": "150438",
     *   "retrievalRef": "164893986011",
     *   "maskedPan": "377742******6883",
     *   "brand": "VISA",
     *   "paymentType": "DEBIT",
     *   "processorReference": "160973090000",
     *   "txnType": "SALE"
     * }
     * </pre>
     * <p>
     * Decline transaction
     *
     * <pre>
     * {
     *   "uniqueRef": "1510965003041-1524759623",
     *   "orderId": "1510965003041-1524759623",
     *   "timestamp": "2017-11-17T17:13:42.788Z",
     *   "status": "Declined",
     *   "handlerId": "1510965003041-1524759623",
     *   "terminalId": "VR002",
     *   "paymentId": 154522193463,
     *   "authorisationCode": "150438",
     *   "retrievalRef": "164893986011",
     *   "maskedPan": "377742******6883",
     *   "brand": "VISA",
     *   "paymentType": "DEBIT",
     *   "processorReference": "160973090000",
     *   "txnType": "SALE"
     * }
     * </pre>
     *
     * @param refund          object with information required for refund
     *                        transaction, this object changes for every transaction,
     *                        because developer may need to change any values of
     *                        required fields
     * @param coreTerminalObj current transaction will use this terminal object to get
     *                        information about terminal settings such as what card
     *                        brands are allowed, EMV floor limits, CVM limits and
     *                        all possible EMV settings
     * @return CoreResponse
     * @see CoreResponse
     */
    public static CoreResponse requestReferencedRefund(CoreRefund refund, CoreTerminal coreTerminalObj) throws CoreException {
        validateTerminal(coreTerminalObj);
        try {
            ApiUtil.validateApiKey(coreTerminalObj);
            RefundPaymentRequest request = ParserUtil.parse(refund);
            return ParserUtil.parse(ApiUtil.execute(
                    ApiUtil.createService(coreTerminalObj, PaymentsApi.class).refundPayment(refund.getUniqueRef(), request)));
        } catch (Exception e) {
            // Work-around to handle server behaviour when a refund is requested but a
            // reversal should be got done instead
            if (!CoreUtil.isNullOrEmpty(e.getMessage()) && e.getMessage().contains("X_422_037")) {
                AdminLogger.getInstance().log("Txn should be reversed instead of refunded, requesting reversal", LogLevel.LEVEL_INFO);
                // The check is on the raw exception message, before processException would map
                // X_422_037 to CANT_REFUND_TRANSACTION. The reversal copies only amount, reason
                // and uniqueRef. It passes isRefund false, so no lookup is made and the
                // payment-reversal path is taken.
                CoreReversal reversal = new CoreReversal();
                reversal.setAmount(refund.getAmount());
                reversal.setReason(refund.getReason());
                reversal.setUniqueRef(refund.getUniqueRef());
                try {
                    return requestReversal(reversal, false, coreTerminalObj);
                } catch (Exception e1) {
                    // Errors from the fallback reversal are reported with ERROR_REVERSAL, not
                    // ERROR_REFUND, so the caller of a refund sees a reversal failure.
                    processException(e1, ERROR_REVERSAL);
                }
            } else {
                processException(e, ERROR_REFUND);
            }
        }
        return null;
    }

    /**
     * Returns true only when a search by uniqueRef finds a transaction and its first entry has a
     * negative amount. With -12.99, ZERO.compareTo gives 1, so the result is true. With 12.99 it
     * gives -1 and with 0.00 it gives 0, both false. A null list, an empty list or a null amount
     * also give false, which selects the payment path. Each call costs one extra transaction
     * search.
     */
    private static boolean isRefund(String uniqueRef, CoreTerminal coreTerminalObj) throws CoreException {
        // A fresh filter is used so that the next cursor written by requestTransactionList stays
        // inside this lookup.
        CoreTransactionFilter filter = new CoreTransactionFilter();
        filter.setUniqueRef(uniqueRef);
        ArrayList<CoreTransactionSummary> list = requestTransactionList(filter, coreTerminalObj);
        return !(list == null || list.size() <= 0 || list.get(0).getAmount() == null || BigDecimal.ZERO.compareTo(list.get(0).getAmount()) <= 0);
    }

    /**
     *
     * @param coreTerminalObj terminal object with information required for transaction, this
     *                 object changes for every transaction, because developer may need
     *                 to change any values of required fields
     * @param uniqueRef unique reference
     * @param isRefund optional parameter (can be null) allows you to not depend on isRefund() call to backend
     * @return CoreResponse
     */
    public static CoreResponse requestTransaction(CoreTerminal coreTerminalObj,  String uniqueRef, Boolean isRefund) throws CoreException {
        validateTerminal(coreTerminalObj);
        try {
            ApiUtil.validateApiKey(coreTerminalObj);
            // A non-null isRefund is used as given and skips the search; null triggers it.
            if (isRefund == null ? isRefund(uniqueRef, coreTerminalObj) : isRefund) {
                return ParserUtil.parse(ApiUtil.execute(
                        ApiUtil.createService(coreTerminalObj, RefundsApi.class).getRefund(uniqueRef)));
            } else {
                return ParserUtil.parse(ApiUtil.execute(
                        ApiUtil.createService(coreTerminalObj, PaymentsApi.class).getPayment(uniqueRef)), false);
            }
        } catch (Exception e) {
            processException(e, ERROR_REPORTING);
        }
        return null;
    }

    /**
     * Reverses transaction or refund. The common attribute for reversal or refund
     * transaction is unique reference.
     * <p>
     * Reversal:
     * <p>
     * Successful transaction
     *
     * <pre>
     * {
     *   "paymentId": 154521189266,
     *   "status": "Voided",
     *   "batchId": "074080",
     *   "autoClosed": false,
     *   "orderId": "R:0000000001",
     *   "handlerId": "R:0000000001",
     *   "taxAmount": "0",
     *   "tipAmount": "0",
     *   "cashBackAmount": "0",
     *   "surchargeAmount": "0",
     *   "totalAmount": "10",
     *   "transactionAmount": "10",
     *   "currencyCode": "USD",
     *   "authorisationCode": "115056",
     *   "retrievalRef": "164894489987",
     *   "paymentType": "DEBIT",
     *   "txnType": "SALE"
     * }
     * </pre>
     * <p>
     * Unsuccessful transaction
     *
     * <pre>
     * {
     *   "debugIdentifier": "a996fed6-024c-407e-8aa7-f00b86721980",
     *   "details": [
     *     {
     *       "errorCode": "X_422_037",
     *       "errorMessage": "Transaction can not be voided"
     *     }
     *   ]
     * }
     * </pre>
     * <p>
     * Refund
     * <p>
     * Successful transaction
     *
     * <pre>
     * {
     *   "status": "Accepted",
     *   "refundId": 153205071630,
     *   "totalAmount": 12.99,
     *   "handlerId": "123456"
     * }
     * </pre>
     * <p>
     * Unsuccessful transaction
     *
     * <pre>
     * {
     *   "status": "Declined",
     *   "refundId": 153205071630,
     *   "totalAmount": 12.99,
     *   "handlerId": "123456"
     * }
     * </pre>
     *
     * @param reversal Reversal object with information required for transaction, this
     *                 object changes for every transaction, because developer may need
     *                 to change any values of required fields.
     * @param isRefund optional parameter (can be null) allows you to not depend on isRefund() call to backend
     * @param terminal terminal object with information required for transaction, this
     *                 object changes for every transaction, because developer may need
     *                 to change any values of required fields
     * @return CoreResponse
     */
    public static CoreResponse requestReversal(CoreReversal reversal, Boolean isRefund, CoreTerminal terminal) throws CoreException {
        validateTerminal(terminal);
        try {
            ApiUtil.validateApiKey(terminal);
            // This is the same refund-or-payment decision as requestTransaction. The refund path
            // sends only the uniqueRef to the server. The payment path also sends a
            // ReversePaymentRequest built from the reversal.
            if (isRefund == null ? isRefund(reversal.getUniqueRef(), terminal) : isRefund) {
                Refund refund = ApiUtil.execute(ApiUtil.createService(terminal, RefundsApi.class).reverseRefund(reversal.getUniqueRef()));
                return ParserUtil.parse(reversal, refund);
            } else {
                ReversePaymentRequest request = ParserUtil.parseReversePaymentRequest(reversal);
                Payment payment = ApiUtil.execute(ApiUtil.createService(terminal, PaymentsApi.class).reversePayment(reversal.getUniqueRef(), request));
                return ParserUtil.parse(reversal, payment);
            }
        } catch (Exception e) {
            processException(e, ERROR_REVERSAL);
        }
        return null;
    }

    /**
     * Request settings from Core with given PlatformInterface for the given
     * {@link com.elvevo.core.CoreTerminal}, then loads its device settings.
     *
     * @param terminal terminal object with information required to validate settings, this
     *                 object changes for every transaction, because developer may need
     *                 to change any values of required fields
     * @param platform an implementation of PlatformInterface
     * @return CoreSettings parsed from Core response
     */
    public static CoreSettings requestSettings(CoreTerminal terminal, PlatformInterface platform) throws CoreException {
        validateTerminal(terminal, true);
        try {
            // The platform is stored before the key check, and the access token is read only after
            // it, so the parser receives the token from that validation.
            ApiUtil.setPlatform(platform);
            ApiUtil.validateApiKey(terminal);
            CoreSettings settings = ParserUtil.parse(ApiUtil
                            .execute(ApiUtil.createService(terminal, SettingsApi.class).loadTerminal(terminal.getTerminalId())),
                    ApiUtil.getAccessToken());
            // throwOnFailure is false here, so a missing or unsupported device type is skipped
            // without error. An error while loading a supported device's settings still throws,
            // because processException always throws.
            requestDeviceSettings(settings, terminal, false);
            return settings;
        } catch (Exception e) {
            processException(e, ERROR_SETTINGS);
        }
        return null;
    }

    /**
     * Request PIN and other device type settings from Core with given
     * {@link com.elvevo.core.CoreTerminal}, if the CoreTerminal supports a
     * device returns parsed settings from Core response. If CoreTerminal doesn't
     * support defined device, skip it.
     *
     * @param settings       current settings already loaded for given terminal, will be used
     *                       to check if the terminal supports the device of the terminal
     * @param terminal       terminal object with information required for transaction, this
     *                       object changes for every transaction, because developer may need
     *                       to change any values of required fields
     * @param throwOnFailure whether to throw when the device settings can't be loaded
     */
    public static void requestDeviceSettings(CoreSettings settings, CoreTerminal terminal, boolean throwOnFailure) throws CoreException {
        /* If device found, load the device type from server, if not skip it. */
        if (terminal != null && settings != null && !CoreUtil.isNullOrEmpty(terminal.getDeviceType()) && settings.getSupportedDeviceTypes() != null
                && settings.getSupportedDeviceTypes().contains(terminal.getDeviceType())) {
            // The server response is merged into the given settings object; nothing is returned.
            try {
                AdminLogger.getInstance().log(String.format("Supported device: %s", terminal.getDeviceType()), LogLevel.LEVEL_INFO);
                ParserUtil.parse(settings, ApiUtil.execute(ApiUtil.createService(terminal, SettingsApi.class)
                        .loadDeviceType(terminal.getTerminalId(), terminal.getDeviceType(), null)));
            } catch (Exception e) {
                processException(e, ERROR_DEVICE_SETTINGS);
            }
        } else if (throwOnFailure) {
            // These checks run only when the condition above failed, so exactly one of them
            // throws. The order is null objects, then a missing device type, then an unsupported
            // type.
            if (terminal == null || settings == null) {
                throw new CoreException(CoreError.SETTINGS_MISSING, "Core Terminal or Core Settings are null.",
                        ERROR_DEVICE_SETTINGS);
            } else if (CoreUtil.isNullOrEmpty(terminal.getDeviceType())) {
                throw new CoreException(CoreError.DEVICE_TYPE_MISSING, "Device Type is not set.", ERROR_DEVICE_SETTINGS);
            } else if (settings.getSupportedDeviceTypes() == null
                    || !settings.getSupportedDeviceTypes().contains(terminal.getDeviceType())) {
                throw new CoreException(CoreError.DEVICE_NOT_SUPPORTED_BY_TERMINAL,
                        String.format("Terminal %s doesn't support device %s.", terminal.getTerminalId(), terminal.getDeviceType()),
                        ERROR_DEVICE_SETTINGS);
            }
        }
    }

    /**
     * Update Core Terminal in Server.
     *
     * @param coreTerminalUpdateObj with CoreTerminal attributes that will updated in Core.
     * @param terminal updates terminal in Core.
     * @return true if terminal update process is valid, false otherwise.
     */
    public static boolean updateTerminal(CoreTerminalUpdate coreTerminalUpdateObj, CoreTerminal terminal) throws CoreException {
        validateTerminal(terminal, true);
        try {
            ApiUtil.validateApiKey(terminal);
            // Current taxes and tips are loaded first and copied into the request. Unless the
            // update object overrides them in the parse below, they are sent back as they were. A
            // null terminal from this load ends in processException as ERROR_UNKNOWN.
            Terminal terminalRequest = ApiUtil.execute(ApiUtil.createService(terminal, SettingsApi.class)
                    .loadTerminal(terminal.getTerminalId()));
            UpdateTerminalRequest request = new UpdateTerminalRequest();
            request.setTerminalTaxes(ParserUtil.getTaxSet(terminalRequest.getTerminalTaxes()));
            request.setTerminalTips(ParserUtil.getTipSet(terminalRequest.getTerminalTips()));
            ParserUtil.parse(request, coreTerminalUpdateObj, terminal);
            Terminal terminalResponse = ApiUtil.execute(ApiUtil.createService(terminal, SettingsApi.class)
                    .updateTerminal(terminal.getTerminalId(), request));
            // A null response gives false; every failure throws instead of returning false.
            if (terminalResponse != null)
                return true;
        } catch (Exception e) {
            processException(e, ERROR_UPDATE);
        }
        return false;
    }

    /**
     * Gets, registers, updates or removes stored card credentials on the server.
     * Converts card object into a request then validates the success of the
     * operation.
     *
     * @param coreSecureCardObj Secure card object with information required for
     *                          transaction, this object changes for every
     *                          transaction, because developer may need to change any
     *                          values of required fields
     * @param terminal          terminal object with information required for
     *                          transaction, this object changes for every
     *                          transaction, because developer may need to change any
     *                          values of required fields
     * @param mode              mode of card update : registering new card, updating,
     *                          removing or getting already registered card
     * @return CoreSecureCardResponse, or null for an unknown mode.
     */
    public static CoreSecureCardResponse requestSecureCard(CoreSecureCard coreSecureCardObj, CoreTerminal terminal,
                                                    String mode) throws CoreException {
        validateTerminal(terminal);
        try {
            ApiUtil.validateApiKey(terminal);
            // The mode match is exact and case-sensitive. A null or unknown mode skips all
            // branches and returns null, after the key has been validated.
            if ("get".equals(mode)) {
                return ParserUtil.parse(ApiUtil.execute(ApiUtil.createService(terminal, CredentialsApi.class)
                        .getCredentials(coreSecureCardObj.getMerchantReference(), terminal.getTerminalId())), coreSecureCardObj);
            } else if ("register".equals(mode)) {
                StoreCredentialsRequest request = ParserUtil.parseStoreCredentialsRequest(coreSecureCardObj, terminal);
                return ParserUtil.parse(ApiUtil
                        .execute(ApiUtil.createService(terminal, CredentialsApi.class).storeCredentials(request)), coreSecureCardObj);
            } else if ("update".equals(mode)) {
                UpdateCredentialsRequest request = ParserUtil.parseUpdateCredentialsRequest(coreSecureCardObj, terminal);
                return ParserUtil.parse(ApiUtil.execute(ApiUtil.createService(terminal, CredentialsApi.class)
                        .updateCredentials(coreSecureCardObj.getMerchantReference(), request)), coreSecureCardObj);
            } else if ("remove".equals(mode)) {
                // The deletion response is not read; the result below is built from the input card
                // object.
                ApiUtil.execute(ApiUtil.createService(terminal, CredentialsApi.class)
                        .deleteCredentials(coreSecureCardObj.getMerchantReference(), terminal.getTerminalId()));
                return ParserUtil.parseCoreSecureCardResponse(coreSecureCardObj);
            }
        } catch (Exception e) {
            processException(e, ERROR_SECURE_CARD);
        }
        return null;
    }

    /**
     * Update connector is responsible for updating different transaction things
     * that are allowed to update once the transaction is already accepted like
     * void, void refund and tip adjustment.
     *
     * @param update       update object with information required to update transaction
     * @param terminal     terminal object with information required for transaction,
     *                     this object changes for every transaction, because developer
     *                     may need to change any values of required fields
     * @param headersCache not used
     * @return CoreResponse
     * @see CoreResponse
     */
    public static CoreResponse updateTransaction(CoreUpdate update, CoreTerminal terminal,
                                          HashMap<String, Object> headersCache) throws CoreException {
        validateTerminal(terminal, true);
        try {
            ApiUtil.validateApiKey(terminal);
            UpdatePaymentRequest request = ParserUtil.parse(update);
            // The second argument is true only when a tip is present and marked as an amount
            // adjustment.
            return ParserUtil.parse(ApiUtil.execute(ApiUtil.createService(terminal, PaymentsApi.class)
                            .updatePayment(update.getUniqueRef(), request)),
                    (update.getTip() != null && update.getTip().getIsAmountAdjustment()));
        } catch (Exception e) {
            processException(e, ERROR_UPDATE);
        }
        return null;
    }

    /**
     * Close Transactions Batch closing operation. Converts terminal object into
     * server request then validates the success of the creation.
     *
     * @param terminal terminal object with information required to close open batch
     * @return CoreCloseBatchResponse
     */
    public static CoreCloseBatchResponse closeTransactionsBatch(CoreTerminal terminal) throws CoreException {
        validateTerminal(terminal);
        try {
            ApiUtil.validateApiKey(terminal);
            return ParserUtil.parseCloseBatch(ApiUtil.execute(
                    ApiUtil.createService(terminal, SettingsApi.class).endOfDay(terminal.getTerminalId())));
        } catch (Exception e) {
            processException(e, ERROR_REPORTING);
        }
        return null;
    }

    /**
     * Ping server to verify if is reachable.
     *
     * @param urlServer Server ip/name
     * @param timeout   time set in millis to timeout for connection and read stream
     * @return boolean responseCode(HTTP 200) or not if is not reachable
     */
    private static boolean pingServer(String urlServer, int timeout) {
        boolean port = false;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlServer);
            if (urlServer.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
                // A TLSv1.2 context initialised with null arguments uses the JVM's default key
                // managers, trust managers and random source.
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            // Connect and read each get the full timeout, so one call can take about twice the
            // value. Zero means no timeout for HttpURLConnection. A negative value throws, which
            // the catch turns into false.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Only 200 counts; any other status, including other 2xx codes, gives false.
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode())
                port = true;
        } catch (Exception ex) {
            // if the server doesnt respond or timeout -> false
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return port;
    }


    /**
     * Ping server to verify if is reachable.
     *
     * @param coreTerminalObj terminal object with information required for transaction,
     *                 this object changes for every transaction, because developer
     *                 may need to change any values of required fields
     * @param timeout   time set in millis to timeout for connection and read stream
     * @return boolean responseCode(HTTP 200) or not if is not reachable
     */
    public static boolean healthCheck(CoreTerminal coreTerminalObj, int timeout) {
        try {
            String server = coreTerminalObj.getTerminalUrl() + "common/healthCheck";
            // The fixed health host is tried first, and the terminal's server is tried only when
            // it fails. A failing first host can therefore double the time spent.
            if (!pingServer(healthCheckUrl, timeout)) {
                AdminLogger.getInstance().log("Server " + healthCheckUrl + " is not responding. Checking "
                        + server, LogLevel.LEVEL_INFO);
                return pingServer(server, timeout);
            }
            return true;
        } catch (Exception ex) {
            // This is reached only when coreTerminalObj is null or getTerminalUrl throws;
            // pingServer catches its own exceptions.
            return false; // if the server doesnt respond or timeout -> false
        }
    }

    /**
     * Ping server to verify if is reachable.
     *
     * @param baseUrl preferred instead of terminal object, this method will only receive
     *                a simple string which is the target server
     * @param timeout time set in millis to timeout for connection and read stream
     * @return boolean responseCode(HTTP 200) or not if is not reachable
     */
    public static boolean healthCheck(String baseUrl, int timeout) {
        boolean port = false;
        HttpURLConnection connection = null;
        try {
            // The same rules as pingServer apply: baseUrl must end with "/", only HTTP 200 counts,
            // and any exception, including a malformed or null URL, gives false.
            URL url = new URL(baseUrl + "common/healthCheck");
            if (baseUrl.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            } else
                connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode())
                port = true;
        } catch (Exception ex) {
            // if the server doesnt respond or timeout -> false
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return port;
    }

    /**
     * This method evaluates the type of exception to send a proper error code and
     * message. Exceptions are categorized as:
     *
     * <pre>
     * <code>IOException</code>:
     * 					-	<code>SocketTimeoutException</code>
     * 					-	<code>SSLHandshakeException</code>
     * JsonParseException
     * ValidationException
     * ApiException
     * Exception (Unknown)
     * </pre>
     *
     * @param e    exception to classify
     * @param type error type passed on to the thrown CoreException
     */
    private static void processException(Exception e, String type) throws CoreException {
        // Every path through this method ends in a thrown CoreException. The "return null" after
        // each caller's catch is therefore reached only when the try block finishes without
        // returning.
        HashMap<String, Object> serverError = new HashMap<>();
        String errorMessage;

        try {
            // Classify errors by the exception type.
            if (e instanceof IOException) {
                // SocketTimeoutException and SSLHandshakeException are both IOException subtypes,
                // so they are tested inside this branch before the generic network case. Testing
                // the generic case first would make them unreachable.
                if (e instanceof SocketTimeoutException) {
                    errorMessage = "Timeout has occurred while waiting for the response";
                    serverError.put("error", CoreError.ERROR_TIMEOUT);
                    serverError.put("message", errorMessage);
                } else if (e instanceof SSLHandshakeException) {
                    errorMessage = "SSLHandshakeException please make sure you are using TLS1.2 and the appropriate certificates are installed.";
                    serverError.put("error", CoreError.ERROR_NETWORK);
                    serverError.put("message", errorMessage);
                } else {
                    errorMessage = "Problem communicating with the server.";
                    serverError.put("error", CoreError.ERROR_NETWORK);
                    serverError.put("message", errorMessage);
                    // Only this generic network branch prints a stack trace.
                    e.printStackTrace();
                }
            } else if (e instanceof JsonParseException) {
                errorMessage = "Network couldn't be reach";
                serverError.put("error", CoreError.ERROR_JSON);
                serverError.put("message", errorMessage);
            } else if (e instanceof ValidationException) {
                errorMessage = "Validation error has occurred";
                serverError.put("error", CoreError.VALIDATION_ERROR);
                serverError.put("message", errorMessage);
            } else if (e instanceof ApiException) {
                ApiException apiEx = (ApiException) e;
                serverError = parseServerError(apiEx);
            } else {
                errorMessage = "Unknown error has occurred: " + e.getClass().getSimpleName() + " :: " + e.getMessage();
                serverError.put("error", CoreError.ERROR_UNKNOWN);
                serverError.put("message", errorMessage);
            }
            AdminLogger.getInstance().log("Error to send is: " + serverError.get("error") + " message: " + serverError.get("message"), LogLevel.LEVEL_ERROR);
            throw new CoreException((CoreError) serverError.get("error"), (String) serverError.get("message"), type);
        } catch (CoreException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new CoreException(CoreError.ERROR_UNKNOWN, "Unknown error has occurred", type);
        }
    }

    private static Error getError(ApiException e) {
        try {
            // The ApiException message is read as the server's error body in JSON. If parsing
            // fails, or yields null so that toString throws, null is returned.
            Error error = ApiUtil.fromJson(e.getMessage(), Error.class);
            AdminLogger.getInstance().log(error.toString(), LogLevel.LEVEL_ERROR);
            return error;
        } catch (Exception ent) {
            return null;
        }
    }

    /**
     * Codes are matched by substring, not by equality. Details are scanned in their own order with
     * the codes inside, so the first detail containing any listed code wins. Null or empty codes
     * are skipped. A null error, null details or no codes give null.
     */
    private static ErrorDetail findInErrorCode(Error error, String... codes) {
        if (error != null && error.getDetails() != null && codes != null && codes.length != 0) {
            for (ErrorDetail ed : error.getDetails()) {
                for (String code : codes) {
                    if (!CoreUtil.isNullOrEmpty(code) && ed.getErrorCode() != null
                            && ed.getErrorCode().contains(code))
                        return ed;
                }
            }
        }
        return null;
    }

    /**
     * Messages are matched as case-sensitive substrings of errorMessage, first detail first.
     * Details with a null message, and null or empty search strings, are skipped.
     */
    private static ErrorDetail findInErrorMessage(Error error, String... messages) {
        if (error != null && error.getDetails() != null && messages != null && messages.length != 0) {
            for (ErrorDetail ed : error.getDetails()) {
                for (String message : messages) {
                    if (!CoreUtil.isNullOrEmpty(message) && ed.getErrorMessage() != null
                            && ed.getErrorMessage().contains(message))
                        return ed;
                }
            }
        }
        return null;
    }

    /**
     * Always false for this connector.
     */
    public static boolean isPayconexSDK() {
        return false;
    }

    private static HashMap<String, Object> parseServerError(ApiException apiEx) {
        HashMap<String, Object> serverError = new HashMap<>();

        Error error = getError(apiEx);
        // A message that cannot be read as Error JSON is reported as ERROR_CONNECTION, not as a
        // request error.
        if (error == null) {
            String errorMessage = String.format("RestConnector parseServerError: could no parse server error: %s", apiEx.getMessage());
            AdminLogger.getInstance().log(errorMessage, LogLevel.LEVEL_ERROR);
            serverError.put("error", CoreError.ERROR_CONNECTION);
            serverError.put("message", "Incorrect endpoint");
        } else {
            serverError.put("debugIdentifier", error.getDebugIdentifier());

            /* It validates all the possible error codes prior to the general. */
            ErrorDetail detail = findInErrorCode(error, "X_401_001", "X_401_005", "X_401_006", "X_401_007");
            if (detail != null) {
                serverError.put("error", CoreError.INCORRECT_API_KEY);
                serverError.put("message", detail.getErrorMessage());
                return serverError;
            }

            detail = findInErrorCode(error, "X_401_002", "X_401_003", "X_401_004");
            if (detail != null) {
                serverError.put("error", CoreError.ERROR_INVALID_AUTHORIZATION_TOKEN);
                serverError.put("message", detail.getErrorMessage());
                return serverError;
            }

            detail = findInErrorCode(error, "X_403_001", "X_403_002", "X_403_003");
            if (detail != null) {
                serverError.put("error", CoreError.INCORRECT_SETTINGS_TERMINAL);
                serverError.put("message", detail.getErrorMessage());
                return serverError;
            }

            detail = findInErrorCode(error, "X_404_001");
            if (detail != null) {
                serverError.put("error", CoreError.ERROR_NOT_AUTHORIZED);
                serverError.put("message", detail.getErrorMessage());
                return serverError;
            }

            detail = findInErrorCode(error, "X_500_001", "X_500_002");
            if (detail != null) {
                serverError.put("error", CoreError.ERROR_SERVER);
                serverError.put("message", detail.getErrorMessage());
                return serverError;
            }

            detail = findInErrorCode(error, "X_422_004");
            if (detail != null) {
                serverError.put("error", CoreError.TERMINAL_DOES_NOT_ALLOW_CHP);
                serverError.put("message", detail.getErrorMessage());
                return serverError;
            }

            detail = RestConnector.findInErrorCode(error, "X_422_053");
            if (detail != null) {
                serverError.put("error", CoreError.ERROR_INVALID_TRACK_DATA);
                serverError.put("message", "Invalid track data. Decryption on the server has failed");
                return serverError;
            }

            detail = RestConnector.findInErrorCode(error, "X_422_051");
            if (detail != null) {
                serverError.put("error", CoreError.ERROR_INVALID_EMV_TAGS);
                serverError.put("message", "Invalid EMV tags. Decryption on the server has failed");
                return serverError;
            }

            detail = findInErrorCode(error, "X_422_033");
            if (detail != null) {
                serverError.put("error", CoreError.ERROR_INVALID_CURRENCY);
                serverError.put("message", "Invalid currency");
                return serverError;
            }

            detail = findInErrorCode(error, "X_422_040", "X_501_003", "X_501_004");
            if (detail != null) {
                serverError.put("error", CoreError.ERROR_DEVICE_NOT_FOUND);
                serverError.put("message", detail.getErrorMessage());
                return serverError;
            }

            detail = findInErrorCode(error, "X_501_005", "X_422_014", "X_422_015");
            if (detail != null) {
                serverError.put("error", CoreError.ERROR_INVALID_APPLE_PAYLOAD);
                serverError.put("message", detail.getErrorMessage());
                return serverError;
            }

            detail = findInErrorCode(error, "X_422_016", "X_422_017");
            if (detail != null) {
                serverError.put("error", CoreError.ERROR_INVALID_ANDROID_PAYLOAD);
                serverError.put("message", detail.getErrorMessage());
                return serverError;
            }

            detail = findInErrorCode(error, "X_422_037");
            if (detail != null) {
                serverError.put("error", CoreError.CANT_REFUND_TRANSACTION);
                serverError.put("message", detail.getErrorMessage());
                return serverError;
            }

            detail = findInErrorCode(error, "X_422_072");
            if (detail != null) {
                serverError.put("error", CoreError.ERROR_TRANSACTION_NOT_FOUND);
                serverError.put("message", detail.getErrorMessage());
                return serverError;
            }

            detail = RestConnector.findInErrorCode(error, "X_422_012");
            if (detail != null) {
                serverError.put("error", CoreError.UNREFERENCED_REFUND_SHOULD_BE_ENABLED);
                serverError.put("message", detail.getErrorMessage());
                return serverError;
            }

            // Message matching runs only after every code group has failed, so a detail with a
            // known code is never classified by its text.
            detail = findInErrorMessage(error, "Order Already Processed", "Order is already in progress");
            if (detail != null) {
                serverError.put("error", CoreError.ERROR_ORDER_ALREADY_PROCESSED);
                serverError.put("message", detail.getErrorMessage());
                return serverError;
            }

            // This gives the same CoreError as the X_422_037 code group, reached only when no code
            // matched.
            detail = findInErrorMessage(error, "Invalid Refund Amount", "Transaction can not be voided");
            if (detail != null) {
                serverError.put("error", CoreError.CANT_REFUND_TRANSACTION);
                serverError.put("message", detail.getErrorMessage());
                return serverError;
            }

            // This is the default for any error not matched above; it may be narrowed to
            // ERROR_INVALID_AMOUNT below.
            serverError.put("error", CoreError.ERROR_INVALID_REQUEST);
            /* Generic error: the message is built from the first error detail. */
            if (!error.getDetails().isEmpty()) {
                // Only the first detail contributes to the message; later details are dropped.
                // With a source, location "BODY", resource "order", property "totalAmount" and
                // message "must be positive" give "Location: BODY, Property: order - totalAmount,
                // Message: must be positive".
                ErrorDetail ed = error.getDetails().iterator().next();
                if (ed.getSource() == null)
                    serverError.put("message", ed.getErrorMessage());
                else {
                    serverError.put("message", String
                            .format("Location: %s, Property: %s - %s, Message: %s", ed.getSource().getLocation(),
                                    ed.getSource().getResource(), ed.getSource().getProperty(), ed.getErrorMessage()));
                    // The property match is exact and case-sensitive. Only totalAmount or
                    // subtotalAmount on the first detail switches the error to
                    // ERROR_INVALID_AMOUNT.
                    if ("totalAmount".equals(ed.getSource().getProperty())
                            || "subtotalAmount".equals(ed.getSource().getProperty()))
                        serverError.put("error", CoreError.ERROR_INVALID_AMOUNT);
                }
            }
        }

        return serverError;
    }
}
