/*
 * Carries the encrypted swipe data of a card transaction on top of the shared card state.
 * setEncryptedSwipe unpacks a string key/value table into expiry, masked PAN, cardholder, KSN and
 * track fields, and EPB values are set separately through their own setters. Both execute
 * overloads throw NotImplementedException, so running a swipe requires a subclass that overrides
 * them.
 */
package com.dorvarex.android.sdk.endpoints;

import com.dorvarex.android.sdk.NotImplementedException;
import com.dorvarex.android.sdk.transactions.SwipeTransaction;
import com.dorvarex.android.sdk.transactions.listener.CardTransactionListener;
import com.dorvarex.android.sdk.transactions.listener.TransactionListener;

import java.util.Hashtable;

public class AnyPaySwipeTransaction extends AnyPayCardTransaction implements SwipeTransaction {

    protected String ksn;
    protected String epb;
    protected String epbKsn;
    protected String encWorkingKey;
    protected String encTracks;
    protected String encTrack1;
    protected String encTrack2;
    protected String encTrack3;

    /**
     * The raw table given to setEncryptedSwipe, kept alongside the individual fields copied out of
     * it.
     */
    protected Hashtable<String, String> encryptedSwipe;

    protected String data;
    protected String PAN;
    protected String trackEncoding;
    protected String track1Length;
    protected String track2Length;
    protected String track3Length;
    protected String formatID;
    protected String serialNumber;
    protected String serviceCode;

    protected String bID;
    protected String posEntryMode;
    protected String cardDataMacAlgorithmIdAndMacDOL;
    protected String mac;
    protected String firstSubsidiaryAccountNumber;
    protected String secondSubsidiaryAccountNumber;
    protected String partialTrack;
    protected String productType;

    protected String finalMessage;
    protected String track1Status;
    protected String track2Status;
    protected String track3Status;

    @Override
    public String getTrackKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getKsn() {
        return ksn;
    }

    public String getTrackEncoding() {
        // Returns the encTrack2 field, not the trackEncoding field filled by setEncryptedSwipe.
        return encTrack2;
    }

    @Override
    public Hashtable<String, String> getEncryptedSwipe() {
        return encryptedSwipe;
    }

    public String getEncryptedTrack1Data() {
        return encTrack1;
    }

    public String getEncryptedTrack2Data() {
        return encTrack2;
    }

    @Override
    public void setEncryptedSwipe(Hashtable<String, String> encryptedSwipe) {
        // Replacing earlier swipe data only logs a warning. The fields are overwritten from the
        // new table, and keys missing from it become null.
        log.warnIf(this.encryptedSwipe != null, "encryptedSwipe already exists.  Replacing existing data.");
        this.encryptedSwipe = encryptedSwipe;
        if (encryptedSwipe != null) {
            String expiryDate = encryptedSwipe.get("expiryDate");
            // expiryDate is read year first: "3407" gives month "07" and year "34". A value
            // shorter than two characters would make substring throw.
            setCardExpiryMonth(expiryDate != null ? expiryDate.substring(2) : null);
            setCardExpiryYear(expiryDate != null ? expiryDate.substring(0, 2) : null);
            // Goes through setMaskedPAN, so the card type is derived from the BIN only if none is
            // set yet.
            setMaskedPAN(encryptedSwipe.get("maskedPAN"));
            setCardholderName(encryptedSwipe.get("cardholderName"));
            // Stored directly in ksn, which both getKsn and getTrackKsn return.
            this.ksn = encryptedSwipe.get("ksn");
            this.trackEncoding = encryptedSwipe.get("trackEncoding");
            this.data = encryptedSwipe.get("data");
            this.track1Length = encryptedSwipe.get("track1Length");
            this.track2Length = encryptedSwipe.get("track2Length");
            this.posEntryMode = encryptedSwipe.get("posEntryMode");
            this.encTrack1 = encryptedSwipe.get("encTrack1");
            this.encTrack2 = encryptedSwipe.get("encTrack2");
            this.encTrack3 = encryptedSwipe.get("encTrack3");
            this.formatID = encryptedSwipe.get("formatID");
            this.serialNumber = encryptedSwipe.get("serialNumber");
            this.serviceCode = encryptedSwipe.get("serviceCode");
        }
    }

    @Override
    public void execute(TransactionListener resultHandler) {
        throw new NotImplementedException();
    }

    @Override
    public void execute(CardTransactionListener listener) {
        throw new NotImplementedException();
    }

    @Override
    public void setEPB(String epb) {
        this.epb = epb;
    }

    @Override
    public String getEPB() {
        return epb;
    }

    @Override
    public void setEPBKsn(String ksn) {
        // Kept apart from the track ksn, so setting one never changes the other.
        this.epbKsn = ksn;
    }

    @Override
    public String getEPBKsn() {
        return epbKsn;
    }
}
