package com.dorvarex.android.sdk.devices;

import com.dorvarex.android.sdk.MeaningfulError;

/**
 * Progress and result of a reader firmware update.
 */
public interface UpdateListener {
    void onUpdateProgress(float progress);

    void onUpdateSucceeded();

    void onUpdateFailed(MeaningfulError error);
}
