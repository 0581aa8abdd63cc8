/*
 * Single callback that delivers a MeaningfulMessage, the base type that MeaningfulError extends.
 */
package com.dorvarex.android.sdk;

/**
 * Receives messages.
 */
public interface MeaningfulMessageListener {
    void onMessage(MeaningfulMessage message);
}
