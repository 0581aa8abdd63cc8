package com.dorvarex.android.sdk.devices;

import com.dorvarex.android.sdk.MeaningfulError;

/**
 * Result of a check for a reader firmware update.
 */
public interface UpdateCheckListener {
    void onUpdateAvailable(FirmwareVersion version);

    void onUpdateNotRequired();

    void onUpdateCheckFailed(MeaningfulError error);
}
