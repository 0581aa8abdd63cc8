/*
 * Builds the nested JSON form of ProPay XML requests. XMLRequest carries the certificate string,
 * terminal id and partner class, and XMLTrans carries the transaction fields. CreateBaseRequest
 * fills these from the transaction's PropayEndpoint and totals. BuildSale then adds card and
 * cardholder data, and BuildGenericUpdate adds the referenced transaction number for void,
 * capture, reverse-auth and referenced credits. Keyed credits and auth-only reuse the sale path,
 * while BuildFetchTransactions builds a search request from explicit credentials rather than from
 * a transaction.
 */
package com.dorvarex.android.sdk.endpoints.propay;

import android.text.TextUtils;

import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.models.TransactionType;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.dorvarex.android.sdk.util.Amount;

import org.json.JSONObject;

/**
 * @exclude
 */
@SuppressWarnings("DanglingJavadoc")
public class PropayXmlTransactionBuilder {

    /**
     * Instance logger for the non-static builders; the static CreateBaseRequest creates its own
     * logger with the same context instead.
     */
    private LogStream log = LogStream.withContext("ProPayEndpoint").withType("endpoint");

    /**
     * Codes written into transType; SEARCH (34) is used only by BuildFetchTransactions.
     */
    private static final String PROPAY_TRANSTYPE_SALE = "04";
    private static final String PROPAY_TRANSTYPE_VOID = "07";
    private static final String PROPAY_TRANSTYPE_CAPTURE = "06";
    private static final String PROPAY_TRANSTYPE_AUTHONLY = "05";
    private static final String PROPAY_TRANSTYPE_BSAVESALE = "33";
    private static final String PROPAY_TRANSTYPE_SEARCH = "34";

    /**
     * The first cast sits outside the try and throws ClassCastException for a
     * non-AnyPayTransaction. The endpoint casts sit inside the try, so a non-PropayEndpoint is
     * only logged. XMLRequest is attached last, so any failure before it, including an unmapped
     * type from getTransactionType, leaves obj empty.
     */
    private static JSONObject CreateBaseRequest(Transaction transaction) {
        final AnyPayTransaction tx = (AnyPayTransaction)transaction;

        final JSONObject obj = new JSONObject();

        try {
            JSONObject xmlReq = new JSONObject();
            xmlReq.put("certStr", ((PropayEndpoint)tx.getEndpoint()).certStr);
            xmlReq.put("termid", ((PropayEndpoint)tx.getEndpoint()).terminalId);
            xmlReq.put("class", "partner");

            JSONObject xmlTran = new JSONObject();
            // convertSaveToSale is always false here, so a SALE is always sent as 04.
            xmlTran.put("transType", getTransactionType(transaction.getTransactionType(), false));
            xmlTran.put("accountNum", ((PropayEndpoint)tx.getEndpoint()).accountNum);

            // invNum is added only for a non-empty invoice number.
            if (!TextUtils.isEmpty(tx.getInvoiceNumber()))
                xmlTran.put("invNum", tx.getInvoiceNumber());
            // amount is written only when a total is set, using the value from toCents.
            if (tx.getTotalAmount() != null)
                xmlTran.put("amount", tx.getTotalAmount().toCents());

            xmlReq.put("XMLTrans", xmlTran);
            obj.put("XMLRequest", xmlReq);
        } catch (Exception ex) {
            LogStream.withContext("ProPayEndpoint").withType("endpoint").exception(ex);
        }

        return obj;
    }

    protected JSONObject BuildReverseAuth(AnyPayTransaction transaction) {
        return BuildGenericUpdate(transaction);
    }

    protected JSONObject BuildCapture(AnyPayTransaction transaction) {
        return BuildGenericUpdate(transaction);
    }

    protected JSONObject BuildVoid(AnyPayTransaction transaction) {
        return BuildGenericUpdate(transaction);
    }

    /**
     * The four strings go straight into the request with no endpoint lookup, and only a non-empty
     * invoice adds a filter. Errors are logged and the possibly partial object is returned.
     */
    protected JSONObject BuildFetchTransactions(final String certStr, final String terminalId, final String acctNum, final String invoiceTxd) {
        /**
         * Builds a search request for existing transactions rather than a core transaction.
         */
        JSONObject obj = new JSONObject();
        try {
            JSONObject xmlReq = new JSONObject();
            xmlReq.put("certStr", certStr);
            xmlReq.put("termid", terminalId);
            xmlReq.put("class", "partner");

            JSONObject xmlTran = new JSONObject();
            xmlTran.put("transType", PROPAY_TRANSTYPE_SEARCH);
            xmlTran.put("accountNum", acctNum);

            if (!TextUtils.isEmpty(invoiceTxd))
                xmlTran.put("Comment1", invoiceTxd); /* the invoice number is searched through the Comment1 filter */

            xmlReq.put("XMLTrans", xmlTran);
            obj.put("XMLRequest", xmlReq);
        } catch (Exception ex) {
            log.exception(ex);
        }
        return obj;
    }

    /**
     * Any exception while locating XMLTrans or adding the reference is logged and swallowed, so
     * the caller still receives obj.
     */
    private JSONObject BuildGenericUpdate(AnyPayTransaction transaction) {
        JSONObject obj = CreateBaseRequest(transaction);

        try {
            JSONObject trans = obj.getJSONObject("XMLRequest").getJSONObject("XMLTrans");

            // The external reference id wins, and the internal id is used only when the external
            // one is null or empty; if both are empty, transNum is omitted.
            String txnNum = !TextUtils.isEmpty(transaction.getRefTransactionId())
                    ? transaction.getRefTransactionId()
                    : transaction.getRefTransactionInternalId()
                    ;

            if (!TextUtils.isEmpty(txnNum))
                trans.put("transNum", txnNum);
        } catch (Exception ex) {
            log.exception(ex);
        }

        return obj;
    }

    /**
     * SALE gives 04, or 33 when convertSaveToSale is true, and VOID, REFUND and REVERSEAUTH all
     * share 07. Any other type throws IllegalArgumentException.
     */
    private static String getTransactionType(TransactionType type, boolean convertSaveToSale) {
        String transType = "";
        switch (type) {
            case SALE:
                transType = convertSaveToSale ? PROPAY_TRANSTYPE_BSAVESALE : PROPAY_TRANSTYPE_SALE;
                break;
            case AUTHONLY:
                transType = PROPAY_TRANSTYPE_AUTHONLY;
                break;
            case CAPTURE:
                transType = PROPAY_TRANSTYPE_CAPTURE;
                break;
            case VOID:
            case REFUND:
            case REVERSEAUTH:
                transType = PROPAY_TRANSTYPE_VOID;
                break;
            default:
                throw new IllegalArgumentException("There is no mapping for the sent transaction type of " + type.toString());
        }
        return transType;
    }

    /**
     * Starts from an Amount built from "0" rather than from configuration. The base is the
     * approved amount if set, otherwise the total amount.
     */
    private static Amount getSplitFundingAmount(AnyPayTransaction transaction) {
        Amount amount = new Amount("0");
        Amount totalAmount = transaction.getApprovedAmount() != null ? transaction.getApprovedAmount() : transaction.getTotalAmount();
        if (amount.isPercentageType())
            amount = totalAmount.multiplyBy(amount).setScale(2);
        else { /* a fixed split amount never exceeds the transaction amount */
            Amount newAmount = new Amount(amount);
            // A fixed value above the base is replaced by the base, so the result never exceeds
            // the transaction amount.
            amount = newAmount.isGreaterThan(totalAmount) ? new Amount(totalAmount) : newAmount;
        }
        return amount;
    }

    /**
     * Either reference id being present sends the credit to the update path, checked in the same
     * order as BuildGenericUpdate.
     */
    protected JSONObject BuildCredit(AnyPayTransaction transaction) {
        /**
         * If transaction contains a transaction reference treat like a refund.
         * Else this is a keyed refund so build like a sale.
         */
        String id = !TextUtils.isEmpty(transaction.getRefTransactionId())
                ? transaction.getRefTransactionId()
                : transaction.getRefTransactionInternalId();
        if (!TextUtils.isEmpty(id)) {  /* this refund references a transaction - treat as update */
            return BuildGenericUpdate(transaction);
        } else { /* this refund is keyed - build as sale */
            return BuildSale(transaction);
        }
    }

    protected JSONObject BuildAuthOnly(AnyPayTransaction transaction) {
        return BuildSale(transaction);
    }

    /**
     * Any exception is logged and rethrown as a RuntimeException, unlike the update and search
     * builders, which return what they built. No split-funding fields are written on this path.
     */
    protected JSONObject BuildSale(AnyPayTransaction transaction) {
        final JSONObject obj = CreateBaseRequest(transaction);
        try {
            final JSONObject trans = obj.getJSONObject("XMLRequest").getJSONObject("XMLTrans");

            // Non-null encrypted track 2 data marks a swipe; its key serial number goes with it
            // and no keyed card fields are added.
            if (transaction.getEncryptedTrack2Data() != null) { /* Swiped */
                trans.put("encryptedTrackData", transaction.getEncryptedTrack2Data());
                trans.put("encryptingDeviceType", "BBPOS");
                trans.put("keySerialNumber", transaction.getTrackKsn());
            } else { /* Keyed */
                trans.put("ccNum", transaction.getCardNumber());
                trans.put("expDate", transaction.getCardExpiryMonth() + transaction.getCardExpiryYear());
                trans.put("CVV2", transaction.getCVV2());
            }

            trans.put("cardholderName", transaction.getCardholderName());
            trans.put("addr", transaction.getAddress());
            trans.put("Zip",transaction.getPostalCode());

            return obj;
        } catch (Exception ex) {
            log.exception(ex);
            throw new RuntimeException(ex);
        }
    }

}
