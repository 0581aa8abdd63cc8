package com.dorvarex.android.sdk.transactions;

import java.util.Hashtable;

/**
 * A card transaction read from the magnetic stripe.
 */
public interface SwipeTransaction extends CardTransaction {

    String getTrackKsn();

    /**
     * The encrypted swipe data as the reader gives it (ksn, encTrack1, encTrack2, maskedPAN, ...).
     */
    Hashtable<String, String> getEncryptedSwipe();

    void setEncryptedSwipe(Hashtable<String, String> encryptedSwipe);
}
