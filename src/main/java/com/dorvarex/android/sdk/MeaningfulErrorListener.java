/*
 * Single callback that delivers a MeaningfulError, with no success path.
 */
package com.dorvarex.android.sdk;

/**
 * Receives errors.
 */
public interface MeaningfulErrorListener {
    void onError(MeaningfulError error);
}
