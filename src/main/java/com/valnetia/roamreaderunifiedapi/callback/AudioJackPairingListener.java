package com.valnetia.roamreaderunifiedapi.callback;

/**
 * Follows a Bluetooth pairing done with help over the audio jack. onPairConfirmation asks the user
 * to compare the reader's text with the passkey; the answer goes back through confirmPairing.
 */
public interface AudioJackPairingListener {

    void onPairSucceeded();

    void onPairFailed();

    void onPairConfirmation(String readerText, String passkey);

    void onPairNotSupported();
}
