package com.dorvarex.android.sdk.devices;

import com.dorvarex.android.sdk.MeaningfulError;

/**
 * Result of CardReader.connect. The listener type picks the connection method: this one connects
 * over the audio jack.
 */
public interface CardReaderConnectionListener<T extends CardReader> {
    void onCardReaderConnected(T cardReader);

    void onCardReaderConnectionFailed(MeaningfulError error);
}
