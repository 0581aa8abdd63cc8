package com.dorvarex.android.sdk;

/**
 * Receives the value produced by a background task, or the error that stopped it.
 * @param <T> the type of the value
 */
public interface TaskWithReturnValueListener<T> {
    void onTaskComplete(T taskReturnValue);

    void onTaskFailed(MeaningfulError error);
}
