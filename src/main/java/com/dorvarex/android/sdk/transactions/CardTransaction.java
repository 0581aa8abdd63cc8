/*
 * Declares what a card payment adds to Transaction: the masked number and brand, the cardholder
 * verification method and account type, the encrypted PIN block with its KSN, the signature, the
 * card reader in use, and listeners for the reader's signature, PIN and account-selection prompts.
 */
package com.dorvarex.android.sdk.transactions;

import com.dorvarex.android.sdk.GenericEventListener;
import com.dorvarex.android.sdk.devices.CardReader;
import com.dorvarex.android.sdk.models.AccountType;
import com.dorvarex.android.sdk.models.CardholderVerificationMethod;
import com.dorvarex.android.sdk.models.Signature;
import com.dorvarex.android.sdk.transactions.listener.CardTransactionListener;

/**
 * A transaction paid by card, keyed or read by a card reader.
 */
public interface CardTransaction extends Transaction {

    /**
     * This overload takes a CardTransactionListener, which also receives the reader's events while
     * the transaction runs.
     */
    void execute(CardTransactionListener listener);

    String getMaskedPAN();

    String getCardType();

    CardholderVerificationMethod getCardholderVerificationMethod();

    void setCardholderVerificationMethod(CardholderVerificationMethod cardholderVerificationMethod);

    AccountType getAccountType();

    void setAccountType(AccountType type);

    /**
     * Encrypted PIN block and its KSN.
     */
    void setEPB(String epb);

    String getEPB();

    void setEPBKsn(String ksn);

    String getEPBKsn();

    Signature getSignature();

    void setSignature(Signature signature);

    void useCardReader(CardReader reader);

    CardReader getCardReader();

    void releaseCardReader();

    void setOnSignatureRequiredListener(GenericEventListener listener);

    void setOnSecurePINEntryRequiredListener(GenericEventListener listener);

    void setOnAccountSelectionRequiredListener(GenericEventListener listener);
}
