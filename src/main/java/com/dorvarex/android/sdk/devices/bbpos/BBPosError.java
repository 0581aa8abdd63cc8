package com.dorvarex.android.sdk.devices.bbpos;

import com.bbpos.bbdevice.BBDeviceController;
import com.dorvarex.android.sdk.MeaningfulError;

/**
 * An error reported by the BBPOS reader. The vendor error is the source, which is what the
 * workflow actions look anticipated errors up by.
 */
public class BBPosError extends MeaningfulError {

    public BBPosError(BBDeviceController.Error error) {
        super(error, error.toString());
    }
}
