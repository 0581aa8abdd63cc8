package com.dorvarex.android.sdk;

/**
 * Receives the outcome of an asynchronous request.
 * @param <T> the type of the result
 */
public interface RequestListener<T> {
    void onRequestComplete(T result);

    void onRequestFailed(MeaningfulError error);
}
