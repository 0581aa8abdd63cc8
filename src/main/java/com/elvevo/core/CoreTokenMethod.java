/*
 * Holds up to four card-input variants for tokenising a card, each in its own field with its own
 * setter; setting one never clears the others, so keeping a single one non-null is left to the
 * caller.
 */
package com.elvevo.core;

/**
 * How the card of a secure card is given: keyed, scanned (OCR), EMV or swiped. Set one of them.
 */
public class CoreTokenMethod {

    /**
     * All four fields start null, so a method that was never set reads back as null from its
     * getter.
     */
    private CoreKeyedSecureCard keyedSecureCard;
    private CoreOCRSecureCard ocrSecureCard;
    private CoreEmvSecureCard emvSecureCard;
    private CoreTrackSecureCard trackSecureCard;

    public CoreTokenMethod() {
    }

    public CoreKeyedSecureCard getKeyedSecureCard() {
        return keyedSecureCard;
    }

    public void setKeyedSecureCard(CoreKeyedSecureCard keyedSecureCard) {
        this.keyedSecureCard = keyedSecureCard;
    }

    public CoreOCRSecureCard getOcrSecureCard() {
        return ocrSecureCard;
    }

    public void setOcrSecureCard(CoreOCRSecureCard ocrSecureCard) {
        this.ocrSecureCard = ocrSecureCard;
    }

    public CoreEmvSecureCard getEmvSecureCard() {
        return emvSecureCard;
    }

    public void setEmvSecureCard(CoreEmvSecureCard emvSecureCard) {
        this.emvSecureCard = emvSecureCard;
    }

    public CoreTrackSecureCard getTrackSecureCard() {
        return trackSecureCard;
    }

    public void setTrackSecureCard(CoreTrackSecureCard trackSecureCard) {
        this.trackSecureCard = trackSecureCard;
    }
}
