/*
 * Carries a swiped card for a secure card request: the cardholder name, the encrypted track data
 * with its ksn, and an encrypted PIN block with a separate pinBlockKsn, all plain strings stored
 * unchecked.
 */
package com.elvevo.core;

public class CoreTrackSecureCard {

    private String cardHolderName;
    private String encryptedTrackData;
    /**
     * ksn belongs with encryptedTrackData and pinBlockKsn with encryptedPinBlock; the two pairs
     * are set independently.
     */
    private String ksn;
    private String encryptedPinBlock;
    private String pinBlockKsn;

    public CoreTrackSecureCard() {
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getEncryptedTrackData() {
        return encryptedTrackData;
    }

    public void setEncryptedTrackData(String encryptedTrackData) {
        this.encryptedTrackData = encryptedTrackData;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getEncryptedPinBlock() {
        return encryptedPinBlock;
    }

    public void setEncryptedPinBlock(String encryptedPinBlock) {
        this.encryptedPinBlock = encryptedPinBlock;
    }

    public String getPinBlockKsn() {
        return pinBlockKsn;
    }

    public void setPinBlockKsn(String pinBlockKsn) {
        this.pinBlockKsn = pinBlockKsn;
    }
}
