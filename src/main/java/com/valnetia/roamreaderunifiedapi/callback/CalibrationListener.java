package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.constants.CalibrationResult;
import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;

/**
 * Receives the end of an audio calibration; the parameters, when there are any, can be handed to
 * initialize.
 */
public interface CalibrationListener {

    void onComplete(CalibrationResult result, CalibrationParameters parameters);
}
