/*
 * Assembles JSON request objects for ProPay transactions from an AnyPayTransaction. Void, capture
 * and reverse-auth all go through one update path that adds only a reference transaction number.
 * Credit chooses between that update path and the sale path, and auth-only reuses the sale path.
 * The sale path writes swiped or keyed card fields and, when split funding applies, a secondary
 * amount and a receiving account read from the terminal's applied configuration. Both
 * BuildGenericUpdate and BuildSale start from the object CreateBaseRequest returns and write into
 * its nested XMLRequest.XMLTrans object.
 */
package com.dorvarex.android.sdk.endpoints.propay;

import android.text.TextUtils;

import com.dorvarex.android.sdk.Logger;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.models.TransactionType;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.dorvarex.android.sdk.util.Amount;

import org.json.JSONObject;

/**
 * @exclude
 */
@SuppressWarnings("DanglingJavadoc")
public class PropayJsonTransactionBuilder {

    /**
     * Transaction-type codes are kept as strings; getTransactionType picks one for each
     * TransactionType.
     */
    private static final String PROPAY_TRANSTYPE_SALE = "04";
    private static final String PROPAY_TRANSTYPE_VOID = "07";
    private static final String PROPAY_TRANSTYPE_CAPTURE = "06";
    private static final String PROPAY_TRANSTYPE_AUTHONLY = "05";
    private static final String PROPAY_TRANSTYPE_BSAVESALE = "33";

    /**
     * Returns a new, empty JSONObject on each call; the cast throws ClassCastException when the
     * transaction is not an AnyPayTransaction, before anything is built.
     */
    private static JSONObject CreateBaseRequest(Transaction transaction) {
        final AnyPayTransaction tx = (AnyPayTransaction)transaction;

        return new JSONObject();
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
     * Shared by void, capture, reverse-auth and referenced credits. Any exception while locating
     * XMLTrans or adding the reference is logged and swallowed, so the caller still gets obj back.
     */
    private JSONObject BuildGenericUpdate(AnyPayTransaction transaction) {
        JSONObject obj = CreateBaseRequest(transaction);

        try {
            JSONObject trans = obj.getJSONObject("XMLRequest").getJSONObject("XMLTrans");

            // The external reference id wins, and the internal id is used only when the external
            // one is null or empty; if both are empty, no transNum key is written.
            String txnNum = !TextUtils.isEmpty(transaction.getRefTransactionId())
                    ? transaction.getRefTransactionId()
                    : transaction.getRefTransactionInternalId()
            ;

            if (!TextUtils.isEmpty(txnNum))
                trans.put("transNum", txnNum);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        return obj;
    }

    /**
     * SALE gives 04, or 33 when convertSaveToSale is true, and VOID, REFUND and REVERSEAUTH all
     * share 07. Any other type throws IllegalArgumentException rather than returning the empty
     * default.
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
     * Returns null when the terminal has no SplitFundingRate, and BuildSale then adds no split
     * fields. The base is the approved amount if one is set, otherwise the total amount.
     */
    private static Amount getSplitFundingAmount(AnyPayTransaction transaction) {
        Amount amount = Terminal.getInstance().getAppliedConfiguration().getPropertyAsAmount("SplitFundingRate");
        if (amount == null)
            return null;
        Amount totalAmount = transaction.getApprovedAmount() != null ? transaction.getApprovedAmount() : transaction.getTotalAmount();
        // A percentage rate is applied to the base and the result is scaled to two decimal places.
        if (amount.isPercentageType())
            amount = totalAmount.multiplyBy(amount).setScale(2);
        else { /* a fixed split amount never exceeds the transaction amount */
            Amount newAmount = new Amount(amount);
            // For example, a fixed rate of 60.00 on a 50.00 transaction yields 50.00, while a
            // fixed rate of 20.00 on the same transaction stays 20.00.
            amount = newAmount.isGreaterThan(totalAmount) ? new Amount(totalAmount) : newAmount;
        }
        return amount;
    }

    /**
     * Either reference id being present sends the credit down the update path, checked in the same
     * order BuildGenericUpdate uses to pick transNum.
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
     * Unlike the update path, any exception here is logged and then rethrown wrapped in a
     * RuntimeException, so callers never receive a half-built request.
     */
    protected JSONObject BuildSale(AnyPayTransaction transaction) {
        final JSONObject obj = CreateBaseRequest(transaction);
        try {
            final JSONObject trans = obj.getJSONObject("XMLRequest").getJSONObject("XMLTrans");

            // Non-null encrypted track 2 data marks a swipe; its key serial number is sent with it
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

            /** PROPAY SPLIT FUNDING **/
            if (Terminal.getInstance().getAppliedConfiguration().getPropertyAsString("SplitFundingMode", "").equalsIgnoreCase("Auto")
                    || (transaction.getConfiguration() != null && !TextUtils.isEmpty(transaction.getConfiguration().getPropertyAsString("SplitFundingAmount")))) {
                // Split funding is considered when the terminal's SplitFundingMode equals Auto,
                // compared without case, or when the transaction's own configuration has a
                // non-empty SplitFundingAmount. In both cases, the amount itself comes from the
                // terminal's SplitFundingRate.
                Amount splitFundingAmount = getSplitFundingAmount(transaction);

                if (splitFundingAmount != null) {
                    // The decimal point is stripped from the amount's string form, so a value
                    // printing as 12.50 is sent as 1250; recAccntNumSpecified is set to true
                    // alongside the account taken from SplitFundingAccountNumber.
                    trans.put("secondaryAmount", splitFundingAmount.toString().replace(".", ""));
                    trans.put("recAccntNumSpecified", true);
                    trans.put("recAccntNum", Terminal.getInstance().getAppliedConfiguration().getPropertyAsString("SplitFundingAccountNumber"));
                }
            }

            return obj;
        } catch (Exception ex) {
            Logger.logException(ex);
            throw new RuntimeException(ex);
        }
    }

}
