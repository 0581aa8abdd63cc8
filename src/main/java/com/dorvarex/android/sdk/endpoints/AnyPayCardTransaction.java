/*
 * Holds the card-related state that card-entry transaction subclasses share: card identity,
 * expiry, cardholder, entry and verification method, keyed-entry fields, signature, the reader in
 * use and event listeners. Some setters derive other fields: a card number always resets the card
 * type from its BIN, a masked PAN does so only when no type is known yet, and four-digit expiry
 * years are cut to two digits. applyGatewayResponse copies card details from a Worldnet response
 * before delegating to the base class. cancel chains to the base class and then cancels the reader
 * workflow, and running the transaction is left to subclasses through the abstract execute.
 */
package com.dorvarex.android.sdk.endpoints;

import android.text.TextUtils;

import com.dorvarex.android.sdk.GenericEventListener;
import com.dorvarex.android.sdk.Logger;
import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.devices.CardReader;
import com.dorvarex.android.sdk.endpoints.worldnet.WorldnetGatewayResponse;
import com.dorvarex.android.sdk.models.AccountType;
import com.dorvarex.android.sdk.models.BatchStatus;
import com.dorvarex.android.sdk.models.CardholderVerificationMethod;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.models.Signature;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.transactions.CardTransaction;
import com.dorvarex.android.sdk.transactions.KeyedTransaction;
import com.dorvarex.android.sdk.transactions.listener.CardTransactionListener;
import com.dorvarex.android.sdk.util.CreditCardFactory;

public abstract class AnyPayCardTransaction extends AnyPayTransactionBase implements CardTransaction, KeyedTransaction {

    protected BatchStatus batchStatus;
    protected String cardType;
    protected String maskedPAN;
    protected String cardExpiryMonth;
    protected String cardExpiryYear;
    protected String cardholderName;

    /**
     * Listener fields are transient, so Java serialization and Gson's default settings skip them
     * when the transaction is serialized.
     */
    protected transient GenericEventListener accountSelectionRequiredListener;
    protected AccountType accountType;

    /**
     * Signature captured for this transaction.
     */
    protected Signature signature;

    protected CardInterface entryMode;
    protected CardholderVerificationMethod cardholderVerificationMethod;

    protected String cardNumber;
    protected String CVV2;
    protected String address;
    protected String postalCode;

    protected CardReader cardReader;

    protected transient GenericEventListener signatureRequiredListener;
    protected transient GenericEventListener securePINEntryRequiredListener;

    public String getCVV2() {
        return CVV2;
    }

    public void setCVV2(String CVV2) {
        this.CVV2 = CVV2;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        // Always replaces any card type set earlier, including one taken from a gateway response.
        this.setCardType(CreditCardFactory.getCardTypeFromBin(cardNumber));
    }

    @Override
    public Signature getSignature() {
        return signature;
    }

    @Override
    public void setSignature(Signature signature) {
        this.signature = signature;
    }

    public CardInterface getEntryMode() {
        return entryMode;
    }

    public void setEntryMode(CardInterface entryMode) {
        this.entryMode = entryMode;
    }

    public CardholderVerificationMethod getCardholderVerificationMethod() {
        return cardholderVerificationMethod;
    }

    public void setCardholderVerificationMethod(CardholderVerificationMethod cardholderVerificationMethod) {
        this.cardholderVerificationMethod = cardholderVerificationMethod;
    }

    /**
     * Get the short name of the card type.
     *
     * @return The card type short name
     */
    public String getCardType() { return cardType; }

    public void setCardType(String cardType) { this.cardType = cardType; }

    public BatchStatus getBatchStatus() {
        return batchStatus;
    }

    public void setBatchStatus(BatchStatus batchStatus) {
        this.batchStatus = batchStatus;
    }


    /**
     * If present, the expiry month of the credit card used in this transaction.
     *
     * @return The expiry month of the credit card used in this transaction
     */
    public String getCardExpiryMonth() {
        return cardExpiryMonth;
    }

    /**
     * If present, the expiry year of the credit card used in this transaction.
     *
     * @return The expiry year of the credit card used in this transaction
     */
    public String getCardExpiryYear() {
        return cardExpiryYear;
    }

    public void setCardExpiryMonth(String expiryMonth) {
        this.cardExpiryMonth = expiryMonth;
    }

    public void setCardExpiryYear(String expiryYear) {
        // Four-character years keep only their last two digits, so "1234" is stored as "34". Any
        // other length, null or empty value is stored unchanged.
        if (!TextUtils.isEmpty(expiryYear) && expiryYear.length() == 4) {
            this.cardExpiryYear = expiryYear.substring(2);
        } else {
            this.cardExpiryYear = expiryYear;
        }
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
        // The type is derived from the masked PAN only when nothing set it first, so an explicit
        // or gateway-supplied type wins.
        if (cardType == null) {
            setCardType(CreditCardFactory.getCardTypeFromBin(maskedPAN));
        }
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getCardExpiryDate() {
        // Needs a month and at least two year characters; otherwise null.
        if (TextUtils.isEmpty(cardExpiryYear) || TextUtils.isEmpty(cardExpiryMonth) || cardExpiryYear.length() < 2) {
            return null;
        }
        // Uses the first two characters of the year, so month "07" with year "34" gives "07/34". A
        // three-character year "345" also yields "07/34".
        return cardExpiryMonth + "/" + cardExpiryYear.substring(0,2);
    }

    @Override
    public String getKeywords() {
        // Explicit keywords, inherited from the base class, take precedence. The fallback joins
        // cardholder name, masked PAN, external id, approval code and card type with "|", and
        // string concatenation renders null parts as "null".
        if (!TextUtils.isEmpty(keywords)) {
            return keywords;
        }

        return cardholderName + "|" + maskedPAN + "|" + externalId + "|"+ getApprovalCode() +"|"  + getCardType();
    }

    @Override
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    @Override
    public void useCardReader(CardReader reader) {
        cardReader = reader;
    }

    @Override
    public CardReader getCardReader() {
        return cardReader;
    }

    @Override
    public void setOnSignatureRequiredListener(GenericEventListener listener) {
        // Only this listener logs a warning when it replaces an existing one; the other listener
        // setters overwrite silently.
        Logger.warnIf(this.signatureRequiredListener != null, "signatureRequiredListener already set.  Replacing existing listener.");
        this.signatureRequiredListener = listener;
    }

    @Override
    public void setOnSecurePINEntryRequiredListener(GenericEventListener listener) {
        this.securePINEntryRequiredListener = listener;
    }

    @Override
    public void applyGatewayResponse(GatewayResponse response) {
        if (response instanceof WorldnetGatewayResponse) {
            WorldnetGatewayResponse resp = (WorldnetGatewayResponse) response;

            // The gateway expiry is read month first: "0734" gives month "07" and year "34". An
            // empty expiry clears both to "".
            this.setCardExpiryMonth(!TextUtils.isEmpty(resp.getExpiryDate()) ? resp.getExpiryDate().substring(0, 2) : "");
            this.setCardExpiryYear(!TextUtils.isEmpty(resp.getExpiryDate()) ? resp.getExpiryDate().substring(2) : "");
            this.setCardholderName(resp.getCardHolderName());
            // Card type is set before the masked PAN, so setMaskedPAN keeps the gateway type
            // unless the response type is null.
            this.setCardType(resp.getCardType());
            this.setMaskedPAN(resp.getCardNumber());
        }
        // Card fields are filled before the base class handles the response, so its processing
        // already sees them.
        super.applyGatewayResponse(response);
    }

    public void setAccountType(AccountType type) {
        this.accountType = type;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    @Override
    public void setOnAccountSelectionRequiredListener(GenericEventListener listener) {
        this.accountSelectionRequiredListener = listener;
    }

    @Override
    public void cancel() {
        // Base cancellation runs first, then the reader workflow is cancelled.
        super.cancel();
        releaseCardReader();
    }

    public void markForFallback() {
        // Sets only the inherited pendingStatus field to PENDING; other transaction state is left
        // unchanged.
        pendingStatus = TransactionStatus.PENDING;
    }

    @Override
    public abstract void execute(CardTransactionListener listener);

    @Override
    public void releaseCardReader() {
        // Cancels the workflow only when a reader was assigned through useCardReader, a workflow
        // exists and it reports itself cancellable; otherwise nothing happens.
        if (cardReader != null && transactionWorkflow != null && transactionWorkflow.isCancellable()) {
            transactionWorkflow.cancel();
        }
    }
}
